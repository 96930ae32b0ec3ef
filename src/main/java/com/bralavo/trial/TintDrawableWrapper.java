/*
 * Draws a wrapped drawable through an offscreen ARGB_8888 bitmap the size of its bounds, which is
 * then painted with a MULTIPLY colour filter taken from a ColorStateList tint for the current
 * state. A tint colour of 0 sets no filter, and the wrapped drawable is then drawn directly.
 * renderCache fills the bitmap by calling drawWrapped and then drawOverlay, which subclasses
 * override. The cache is dropped when the bounds change, rebuilt when the state or level changes,
 * and rebuilt lazily in draw if it has been freed.
 */
package com.bralavo.trial;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class TintDrawableWrapper extends DrawableWrapper {

  /**
   * Carries the tint colour filter applied when the cached bitmap is drawn.
   */
  private final Paint paint;
  private final Canvas cacheCanvas = new Canvas();

  /**
   * Scratch rectangle for the current bounds, and also the lock taken by renderCache.
   */
  private final Rect cacheBounds = new Rect();
  
  private SoftReference<Bitmap> cachedBitmap;
  private ColorStateList tint;
  

  public TintDrawableWrapper(Drawable wrapped) {
    // Colour 0 means no filter, so by default the wrapped drawable is drawn untinted.
    this(wrapped, 0);
  }
  
  public TintDrawableWrapper(Drawable wrapped, int color) {
    this(
      wrapped,
      ColorStateList.valueOf(color)
    );
  }

  public TintDrawableWrapper(Drawable wrapped, ColorStateList tint) {
    super(wrapped);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    updateTint(tint);
  }

  public void setTintColor(int color) {
    updateTint(ColorStateList.valueOf(color));
  }
  
  public void updateTint(ColorStateList tint) {
    if (tint == null) {
      // A null tint is treated as colour 0, which removes the filter.
      tint = ColorStateList.valueOf(0);
    }
    this.tint = tint;
    applyColorFilter(
      tint.getColorForState(
        getState(),
        tint.getDefaultColor()
      )
    );
    invalidateSelf();
  }

  private void applyColorFilter(int color) {
    // MULTIPLY scales each channel of the cached pixels by the tint's channel, so opaque white
    // leaves pixels unchanged.
    if (color != 0) {
      paint.setColorFilter(
        new PorterDuffColorFilter(
          color,
          PorterDuff.Mode.MULTIPLY
        )
      );
    }
    else {
      paint.setColorFilter(null);
    }
  }
  
  public int getTintColor() {
    if (tint != null) {
      return tint.getColorForState(
        getState(),
        tint.getDefaultColor()
      );
    }
    return 0; 
  }
  
  @Override
  public void draw(Canvas canvas) {
    final Drawable wrapped = getWrappedDrawable();
    if (wrapped == null) {

      return;
    }

    final Rect bounds = cacheBounds;
    copyBounds(bounds);

    // Without a filter, or with nothing to cover, the bitmap is skipped and the wrapped drawable
    // draws straight to the canvas.
    if (hasNoColorFilter() || isEmptyBounds(bounds)) {
      wrapped.draw(
        canvas
      );
      return;
    }
    
    Bitmap bitmap = getCachedBitmap();
    // The soft reference may have been cleared, or the bitmap recycled, so the cache is rebuilt
    // before use.
    if (bitmap == null || bitmap.isRecycled()) {
      renderCache();
      bitmap = getCachedBitmap();
    }

    // A null source rectangle maps the whole bitmap onto bounds, which is 1:1 since the bitmap was
    // created at the bounds size.
    canvas.drawBitmap(
      bitmap,
      null, bounds,
      paint
    );
  }
  
  private Bitmap getCachedBitmap() {
    Bitmap bitmap = null;
    if (cachedBitmap != null) {
      bitmap = cachedBitmap.get();
    }
    return bitmap;
  }

  private void setCachedBitmap(Bitmap bitmap) {
    Bitmap currentBitmap = getCachedBitmap();
    if (currentBitmap != null) {
      // The old bitmap is recycled before the reference is replaced or cleared.
      currentBitmap.recycle();
      cachedBitmap = null;
    }
    if (bitmap != null) {
      cachedBitmap = new SoftReference<Bitmap>(bitmap);
    }
  }
  
  void clearCache() {
    setCachedBitmap(null);
  }

  boolean isEmptyBounds(Rect bounds) {
    return bounds.width() <= 0 || bounds.height() <= 0;
  }

  boolean hasNoColorFilter() {
    return paint.getColorFilter() == null;
  }

  protected void renderCache() {
    synchronized (cacheBounds) {
      // copy latest bounds
      final Rect bounds = cacheBounds;
      copyBounds(bounds);
      if (isEmptyBounds(bounds)) {
        return;
      }

      Bitmap bitmap = getCachedBitmap();
      // For example, a 100x50 bitmap with bounds now 120x50 is replaced, while a missing or
      // recycled bitmap is handled by the check below.
      boolean sizeChanged =  (bitmap != null) &&
                             (!bitmap.isRecycled()) &&
                             (bitmap.getWidth() != bounds.width() ||
                              bitmap.getHeight() != bounds.height());

      if (bitmap == null || bitmap.isRecycled() || sizeChanged) {
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(
          bounds.width(),
          bounds.height(),
          Bitmap.Config.ARGB_8888
        );
        setCachedBitmap(bitmap);
      }

      // The bitmap is reused across renders, so old pixels are wiped first.
      bitmap.eraseColor(
        Color.TRANSPARENT
      );

      cacheCanvas.setBitmap(bitmap);
      cacheCanvas.save();

      // For bounds (10, 20, 110, 70) the bitmap is 100x50, and translating by (-10, -20) puts the
      // drawable's top-left at the bitmap origin.
      cacheCanvas.translate(
        -bounds.left,
        -bounds.top
      );

      drawWrapped(cacheCanvas);
      // The overlay runs after the wrapped drawable so that subclasses composite on top of it.
      drawOverlay(cacheCanvas);

      cacheCanvas.restore();
    }
  }

  void drawWrapped(Canvas canvas) {
    getWrappedDrawable().draw(
      canvas
    );
  }

  /**
   * Hook for subclasses to draw over the cached image; it draws nothing here.
   */
  void drawOverlay(Canvas canvas) {

  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);

    // The cache was sized for the old bounds, and draw rebuilds it on demand.
    clearCache();
  }

  @Override
  public boolean isStateful() {
    // Stateful if either the wrapped drawable or the tint varies with state.
    return super.isStateful() |
           tint.isStateful();
  }

  @Override
  public boolean setState(int[] stateSet) {
    final boolean stateChanged = super.setState(stateSet);

    final int currentColor = paint.getColor();
    final int newColor = tint.getColorForState(
      stateSet,
      tint.getDefaultColor()
    );

    final boolean colorChanged = currentColor != newColor;
    final boolean changed = stateChanged || colorChanged;

    // The cache is re-rendered only when the base state changed, the filter is replaced only when
    // the colours differ, and either one triggers a redraw and a true result.
    if(stateChanged) {
      renderCache();
    }
    if(colorChanged) {
      applyColorFilter(newColor);
    }
    if(changed) {
      invalidateSelf();
    }

    return changed;
  }

  @Override
  protected boolean onLevelChange(int level) {
    final boolean changed = super.onLevelChange(level);

    // A level change alters what the wrapped drawable paints, so the cache is re-rendered before
    // the redraw.
    if(changed) {
      renderCache();
      invalidateSelf();
    }
    return changed;
  }
}
