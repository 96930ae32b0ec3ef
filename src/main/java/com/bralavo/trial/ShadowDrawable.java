/*
 * Wraps a BitmapDrawable and draws a tinted, optionally blurred silhouette of its bitmap under the
 * bitmap itself. The shadow color comes from a ColorStateList, chosen by the current drawable
 * state. The blur radius is scaled by display density. Each draw extracts the bitmap's alpha into
 * a new bitmap using the shared maskPaint, paints it with colorPaint, draws the wrapped bitmap on
 * top, and recycles the extracted bitmap.
 */
package com.bralavo.trial;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class ShadowDrawable extends DrawableWrapper {
  
  /**
   * Radii are given in density-independent units; a radius of 4 at density 2.0 gives an 8-pixel
   * blur.
   */
  private static final float blurRadiusScale = DisplayUtils.getDensity();
  /**
   * Static paint shared by every instance. draw() locks on it and sets its own blur filter (none
   * for a radius of zero or less) while extracting alpha.
   */
  private static final Paint maskPaint = new Paint(
    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
  );
  
  private final Paint colorPaint = new Paint(
    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
  );
  
  private final float blurRadius;
  private final BlurMaskFilter blurFilter;
  private ColorStateList tint;

  public ShadowDrawable(BitmapDrawable wrapped, ColorStateList tint, float blurRadius) {
    super(wrapped);
    this.blurRadius = blurRadius * blurRadiusScale;
    // The test uses the unscaled argument: zero or negative means no blur filter.
    blurFilter = blurRadius > 0 ? new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL) : null;
    if(blurFilter != null) {
      maskPaint.setMaskFilter(
        blurFilter
      );
    }
    // tint must not be null, because applyTint reads its colors at once.
    applyTint(tint);
  }

  private void applyTint(ColorStateList tint) {
    this.tint = tint;
    colorPaint.setColor(
      tint.getColorForState(
        getState(),
        tint.getDefaultColor()
      )
    );
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    final BitmapDrawable wrapped = (BitmapDrawable)getWrappedDrawable();
    if(wrapped == null) {
      return;
    }
    // A fully transparent shadow color, or a bitmap with no intrinsic width, skips alpha
    // extraction and draws the bitmap alone.
    if((colorPaint.getColor() != Color.TRANSPARENT) && wrapped.getIntrinsicWidth() > 0) {
      synchronized(maskPaint) {
        maskPaint.setMaskFilter(blurFilter);
        final int[] transOffset = new int[2];
        // extractAlpha writes into transOffset where the extracted bitmap should be placed
        // relative to the source. A blur that spreads past the edges gives negative offsets.
        final Bitmap shadowBitmap = wrapped.getBitmap().extractAlpha(maskPaint, transOffset);
        canvas.save();
        // The clip keeps a blur that spreads past the edges inside this drawable's bounds.
        canvas.clipRect(getBounds());
        canvas.drawBitmap(shadowBitmap, transOffset[0], transOffset[1], colorPaint);
        wrapped.draw(canvas);
        canvas.restore();
        shadowBitmap.recycle();
      }
    }
    else {
      wrapped.draw(canvas);
    }
  }

  @Override
  public boolean isStateful() {
    // The non-short-circuit | still queries tint after super. The result is true when either the
    // bitmap or the shadow color depends on state.
    return super.isStateful() |
           tint.isStateful();
  }

  @Override
  public boolean setState(int[] stateSet) {
    boolean changed = super.setState(stateSet);

    final int currentColor = colorPaint.getColor();
    // The color is picked from the incoming stateSet, not getState(), because the wrapper's own
    // state may not have been updated yet.
    final int newColor = tint.getColorForState(
      stateSet,
      tint.getDefaultColor()
    );

    final boolean colorChanged = currentColor != newColor;
    changed |= colorChanged;

    if(colorChanged) {
      colorPaint.setColor(newColor);
    }
    if(changed) {
      invalidateSelf();
    }

    return changed;
  }
}
