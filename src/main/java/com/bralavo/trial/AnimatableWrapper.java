package com.bralavo.trial;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Tint wrapper of an animatable indeterminate drawable. start, stop and isRunning go to the wrapped
 * drawable; each frame it reports drops the cached bitmap, so the next draw renders that frame.
 */
public class AnimatableWrapper extends TintDrawableWrapper
        implements Animatable, Resettable {

  public AnimatableWrapper(Drawable wrapped) {
    super(wrapped);
    // DrawableWrapper already made the wrapper the host of the frames.
    wrapped.setCallback(
      this
    );
  }

  @Override
  public void start() {
    ((Animatable) getWrappedDrawable()).start();
  }

  @Override
  public void stop() {
    ((Animatable) getWrappedDrawable()).stop();
  }

  @Override
  public boolean isRunning() {
    return ((Animatable) getWrappedDrawable()).isRunning();
  }

  @Override
  public void reset() {
    stop();
    clearCache();
  }

  @Override
  public void invalidateDrawable(Drawable who) {
    clearCache();
    super.invalidateDrawable(
      who
    );
  }
}
