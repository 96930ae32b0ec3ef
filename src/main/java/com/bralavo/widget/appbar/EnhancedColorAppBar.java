/*
 * An app bar that tints its background and separator drawables with one color. Each non-null
 * drawable passed to the two setters is wrapped in a TintDrawableWrapper, or retinted if it is
 * already wrapped, with the current color. setTintColor stores a new color, pushes it into both
 * wrappers and redraws the bar and its separator views. The color comes from the view's attributes
 * in the constructor.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.TintAttrs;
import com.bralavo.trial.TintDrawableWrapper;
import com.bralavo.trial.CompatUtils;

/**
 * A standard implementation of {@linkplain AppBarView} with support of
 * applying color tint to the action bar and its drawables.
 */
public class EnhancedColorAppBar extends StandardAppBar {
  /**
   * Color used when wrapping drawables; it stays 0 until the constructor applies the attribute
   * value.
   */
  private int tintColor = 0;

  public EnhancedColorAppBar(Context context) {
    this(context, null);

  }

  public EnhancedColorAppBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    TintAttrs tintAttrs = AttributeMapCache.getInstance(TintAttrs.class);
    TypedArray styledAttrs = context.obtainStyledAttributes(attrs, tintAttrs.getAttributeIds());
    // The superclass constructor has already called the overridden setSeparatorDrawable while this
    // color was still 0, so this call retints that wrapper with the attribute value.
    setTintColor(tintAttrs.getTintColor(styledAttrs));
    styledAttrs.recycle();

  }

  /**
   * Wraps a plain drawable, or retints an existing wrapper, so every separator carries the current
   * tint before the base class stores it.
   */
  @Override
  void setSeparatorDrawable(Drawable separatorDrawable) {
    if (!(separatorDrawable instanceof TintDrawableWrapper)) {
      separatorDrawable = new TintDrawableWrapper(separatorDrawable, tintColor);
    } else {
      ((TintDrawableWrapper) separatorDrawable).setTintColor(tintColor);

    }
    super.setSeparatorDrawable(separatorDrawable);

  }

  /**
   * A null background is passed straight through unwrapped, so getBackground can return null and
   * setTintColor then skips it.
   */
  @Override
  public void setBackgroundDrawable(Drawable background) {
    if (background == null) {
      super.setBackgroundDrawable(background);
      return;

    }
    // Same wrap-or-retint rule as the separator.
    if (!(background instanceof TintDrawableWrapper)) {
      background = new TintDrawableWrapper(background, tintColor);
    } else {
      ((TintDrawableWrapper) background).setTintColor(tintColor);

    }
    super.setBackgroundDrawable(background);

  }

  /**
   * Stores the color for later wrapping and applies it right away to any current background and
   * separator.
   */
  public void setTintColor(int tintColor) {
    this.tintColor = tintColor;

    // With neither a background nor a separator the method returns here.
    if (getBackground() == null && getSeparatorDrawable() == null)
      return;

    // The casts rely on the two setters above having wrapped every non-null background and
    // separator.
    TintDrawableWrapper backgroundWrapper = ((TintDrawableWrapper) getBackground());
    if (backgroundWrapper != null)
      backgroundWrapper.setTintColor(tintColor);
    TintDrawableWrapper separatorWrapper = ((TintDrawableWrapper) getSeparatorDrawable());
    if (separatorWrapper != null)
      separatorWrapper.setTintColor(tintColor);

    invalidate();

    // Separator views draw the shared separator drawable. On hardware-accelerated views each one
    // is invalidated itself so its drawing picks up the new tint.
    if (CompatUtils.isHoneycombOrLater() && CompatUtils.isViewHardwareAccelerated(this)) {
      // With hardware acceleration the separator views are redrawn explicitly.
      int count = getChildCount();
      for (int i = 0; i < count; i++) {
        View child = getChildAt(i);
        if (child instanceof AppBarActions.ActionSeparator) {
          child.invalidate();
        }
      }
    }
  }
}
