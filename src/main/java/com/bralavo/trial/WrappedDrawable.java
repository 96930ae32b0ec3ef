package com.bralavo.trial;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The plain DrawableWrapper: draws the wrapped drawable as it is. Inside a ShimmerDrawable it hides
 * a ClipDrawable, so the shimmer draws it whole at its level instead of clipping it itself.
 */
public class WrappedDrawable extends DrawableWrapper {

  public WrappedDrawable(Drawable wrapped) {
    super(wrapped);
  }

  @Override
  public void draw(Canvas canvas) {
    getWrappedDrawable().draw(
      canvas
    );
  }
}
