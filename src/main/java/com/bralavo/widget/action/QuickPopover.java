/*
 * A popup whose content area is a plain FrameLayout holding at most one caller-supplied view,
 * sized to wrap its content and centered. setContentView clears the container, detaches the new
 * view from any earlier parent and adds it; getContentView reads that single child back.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralavo.trial.CalloutPopup;

public class QuickPopover extends CalloutPopup {
  /**
   * One params instance is shared by every added content view: wrap-content in both directions,
   * centered in the frame.
   */
  private static final FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                            Gravity.CENTER);
  public QuickPopover(Context context) {
    this(context, null);

  }

  public QuickPopover(Context context, View contentView) {
    super(context);
    setContentView(contentView);

  }

  protected ViewGroup createContentView() {
    return new FrameLayout(inflater.getContext());

  }

  protected void prepareContent() {
    // empty

  }

  public void setContentView(View layoutView) {
    ViewGroup content = getContentContainer();
    // Clearing first keeps the container to a single child, so getContentView's index 0 is always
    // the latest view.
    if (content.getChildCount() > 0)
      content.removeAllViews();
    if (layoutView != null) {
      // Ensure there aren't stale parents
      ViewParent parent = layoutView.getParent();
      // A view that still has a parent makes addView throw IllegalStateException, so it is first
      // pulled out of its old parent.
      if (parent != null && parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(layoutView);

      }
      // addView treats an index of -1 as "append at the end".
      content.addView(layoutView, -1, contentLayoutParams);

    }

  }

  public View getContentView() {
    // Returns null when no content view is set, since getChildAt gives null for an index out of
    // range.
    return getContentContainer().getChildAt(0);

  }

}
