package com.bralavo.trial;

import android.view.View;
import android.view.ViewGroup;

/**
 * Static helpers that swap one child view for another in a ViewGroup and compute a view's
 * horizontal centre.
 */
public class ViewUtils {

  public static void replaceView(ViewGroup parent, View oldView, View newView) {
    // Does nothing without a parent or when both arguments are the same view, including both null,
    // so a view is never removed and re-added.
    if (parent == null || oldView == newView) {
      return;
    }
    
    if (oldView != null) {
      parent.removeView(oldView);
    }
    if (newView != null) {
      // addView without an index appends the new view after the existing children, not at the old
      // view's position.
      parent.addView(newView);
    }
  }

  public static void replaceViewWithParams(ViewGroup parent, View oldView, View newView, ViewGroup.LayoutParams params) {
    if (parent == null || oldView == newView) {
      return;
    }
    
    if (oldView != null) {
      parent.removeView(oldView);
    }
    if (newView != null) {
      // Null params fall back to the plain addView, which gives the view the parent's default
      // layout params.
      if (params != null) {
        parent.addView(newView, params);
      } else {
        parent.addView(newView);
      }
    }
  }

  public static int getCenterX(View v) {
    // Uses integer division in the parent's coordinates, so left 10 and width 25 give 22.
    return v.getLeft() + v.getWidth() / 2;
  }

}
