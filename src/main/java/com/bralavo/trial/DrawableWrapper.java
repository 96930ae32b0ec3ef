/*
 * A Drawable that forwards most settings and queries to a wrapped drawable and registers itself as
 * that drawable's callback. Invalidate and schedule requests from the wrapped drawable are
 * re-issued as this wrapper's own, so they reach whatever host this wrapper is attached to. Bounds
 * are kept on both the wrapper and the wrapped drawable, and level changes are forwarded through
 * onLevelChange. Both the constructor and setWrappedDrawable reject null, so the wrapped reference
 * is never null. Subclasses supply draw.
 */
package com.bralavo.trial;

import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
  private Drawable wrapped;

  public DrawableWrapper(Drawable wrapped) {  
    // Null is rejected. The wrapped drawable's callback is set to this wrapper, so it stops reporting
    // to any earlier host and reports here instead.
    if(wrapped == null) {
      throw new IllegalStateException(
        "wrapped may not be null."
      );
    }
    
    this.wrapped = wrapped;
    this.wrapped.setCallback(
      this
    );
  }

  @Override
  protected void onBoundsChange (Rect bounds) {
    // Drawable calls this only when the bounds actually change; the super call keeps the wrapper's
    // own bounds hook chain intact before the wrapped drawable is updated.
    super.onBoundsChange(
      bounds
    );

    wrapped.setBounds(
      bounds
    );
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(
      left,
      top,
      right,
      bottom
    );

    // Forwarding here as well means the wrapped drawable gets the bounds even when the wrapper's
    // bounds were unchanged and onBoundsChange is skipped.
    wrapped.setBounds(
      left,
      top,
      right,
      bottom
    );
  }

  @Override
  public void setChangingConfigurations(int configs) {
    wrapped.setChangingConfigurations(
      configs
    );
  }

  @Override
  public int getChangingConfigurations() {
    return wrapped.getChangingConfigurations();
  }

  @Override
  public void setDither(boolean dither) {
    wrapped.setDither(
      dither
    );
  }

  

  @Override
  public void setFilterBitmap(boolean filter) {
    wrapped.setFilterBitmap(
      filter
    );
  }

  @Override
  public void setAlpha(int alpha) {
    wrapped.setAlpha(
      alpha
    );
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    wrapped.setColorFilter(
      cf
    );
  }

  @Override
  public boolean isStateful() {
    return wrapped.isStateful();
  }

  @Override
  public boolean setState(int[] stateSet) {
    return wrapped.setState(
      stateSet
    );
  }

  @Override
  public int[] getState() {
    return wrapped.getState();
  }

  @Override
  public Drawable getCurrent() {
    return wrapped.getCurrent();
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    // The non-short-circuit | makes wrapped.setVisible run even when super already reports a
    // change, so the two never disagree on visibility.
    return super.setVisible(
      visible,
      restart
    ) |
    wrapped.setVisible(
      visible,
      restart
    );
  }

  @Override
  public int getOpacity() {
    return wrapped.getOpacity();
  }

  @Override
  public Region getTransparentRegion() {
    return wrapped.getTransparentRegion();
  }

  @Override
  public int getIntrinsicWidth() {
    return wrapped.getIntrinsicWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return wrapped.getIntrinsicHeight();
  }

  @Override
  public int getMinimumWidth() {
    return wrapped.getMinimumWidth();
  }

  @Override
  public int getMinimumHeight() {
    return wrapped.getMinimumHeight();
  }
  
  @Override
  public boolean getPadding(Rect padding) {
    return wrapped.getPadding(
      padding
    );
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    // Any invalidation from the wrapped drawable, whatever who is, is re-raised as an invalidation
    // of this wrapper.
    invalidateSelf();
  }

  @Override
  public void scheduleDrawable(Drawable who, Runnable what, long when) {
    scheduleSelf(
      what,
      when
    );
  }

  @Override
  public void unscheduleDrawable(Drawable who, Runnable what) {
    unscheduleSelf(
      what
    );
  }

  

  

  /**
   * Overrides Drawable's protected hook, which Drawable.setLevel calls. The level goes to the
   * wrapped drawable, and its answer is returned as whether the wrapper changed.
   */
  protected boolean onLevelChange(int level) {
    return wrapped.setLevel(
      level
    );
  }

  public Drawable getWrappedDrawable() {
    return wrapped;
  }

  /**
   * Null is rejected. The old drawable's callback is cleared before the swap and the new one reports
   * to this wrapper. Bounds, state and
   * level are not copied onto the new drawable.
   */
  public void setWrappedDrawable(Drawable wrapped) {
    if(wrapped == null) {
      throw new IllegalArgumentException(
        "wrapped may not be null."
      );
    }
    
    this.wrapped.setCallback(
      null
    );
    this.wrapped = wrapped;
    this.wrapped.setCallback(
      this
    );
    invalidateSelf();
  }
}
