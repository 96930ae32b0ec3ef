/*
 * Adds a shimmer effect on top of the tinting cache. A tile bitmap is drawn from the wrapped
 * drawable at full level, with a repeating shader pattern painted over it when one is set, and
 * drawOverlay composites that tile onto the cached image. When the wrapped drawable is a
 * ClipDrawable with clipping off, the drawable is squeezed to the level's width instead of
 * clipped. While animating, run is rescheduled every frameDelay ms, shifting the pattern offset
 * and re-rendering through refresh. A static Rect and Canvas are shared by all instances, and
 * renderCache locks on that Rect.
 */
package com.bralavo.trial;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.lang.ref.SoftReference;

public class ShimmerDrawable extends TintDrawableWrapper
        implements Resettable, Runnable {
  private static final Rect sharedBounds = new Rect();
  private static final Canvas sharedCanvas = new Canvas();

  /**
   * DST_IN keeps cached pixels only where the tile has alpha, and SRC_ATOP paints the tile only
   * over pixels the cache already has.
   */
  private static final PorterDuffXfermode dstInXfermode = new PorterDuffXfermode(
    PorterDuff.Mode.DST_IN
  );
  private static final PorterDuffXfermode srcAtopXfermode = new PorterDuffXfermode(
    PorterDuff.Mode.SRC_ATOP
  );

  private final Paint maskPaint = new Paint(
    Paint.ANTI_ALIAS_FLAG
  );

  private final Paint shaderPaint = new Paint(
    Paint.ANTI_ALIAS_FLAG
  );

  /**
   * Can only be true while the wrapped drawable is a ClipDrawable, which the constructor and
   * setClipEnabled both enforce.
   */
  private boolean clipEnabled;
  private boolean animating;
  /**
   * Delay between animation frames in milliseconds.
   */
  private int frameDelay = 120;

  /**
   * Horizontal shift of the shader pattern in pixels, applied as a leftward canvas translation in
   * renderTile.
   */
  private int offset;
  /**
   * Width of the shader bitmap, or 0 when there is none; the animation wraps the offset modulo
   * this.
   */
  private int tileWidth;
  /**
   * Per-frame offset advance, a third of the tile width.
   */
  private int stepSize;

  /**
   * The garbage collector may clear this under memory pressure, in which case drawOverlay skips
   * the tile until it is rendered again.
   */
  private SoftReference<Bitmap> cachedTile;

  public ShimmerDrawable(Drawable wrapped) {
    this(
      wrapped,
      true
    );
  }

  public ShimmerDrawable(Drawable wrapped, boolean clipEnabled) {
    super(wrapped);

    // A clipping request for anything other than a ClipDrawable is dropped here.
    this.clipEnabled = wrapped instanceof ClipDrawable &&
                       clipEnabled;

    // SRC_ATOP confines the pattern to pixels the wrapped drawable has already painted into the
    // tile.
    shaderPaint.setXfermode(
      new PorterDuffXfermode(
        PorterDuff.Mode.SRC_ATOP
      )
    );
  }

  public void setClipEnabled(boolean enabled) {
    // Does nothing unless wrapping a ClipDrawable; on a real change the current level is pushed
    // again so the cache is rebuilt for the new mode.
    if(isClipDrawable() == false) {
      return;
    }

    if(clipEnabled != enabled) {
      clipEnabled = enabled;
      onLevelChange(
        getLevel()
      );
    }
  }

  public boolean isClipEnabled() {
    return isClipDrawable() &&
            clipEnabled;
  }

  private boolean isClipDrawable() {
    return getWrappedDrawable() instanceof ClipDrawable;
  }

  public void setTileBitmap(Bitmap bitmap, int offset) {
    this.offset = offset;
    
    if(bitmap == null) {
      shaderPaint.setShader(
        null
      );
      tileWidth = 0;
    }
    else {
      shaderPaint.setShader(
        new BitmapShader (
          bitmap,
          Shader.TileMode.REPEAT,
          Shader.TileMode.REPEAT
        )
      );
      tileWidth = bitmap.getWidth();
    }

    // For example, a 90 px bitmap gives a step of 30, so offsets cycle 0, 30, 60, 0.
    stepSize = tileWidth / 3;

    refresh();
  }

  public void setOffset(int offset) {
    this.offset = offset;
    refresh();
  }

  public void setAnimating(boolean animating) {
    this.animating = animating;
    if(animating) {
      startAnimation();
    }
    else {
      stopAnimation();
    }
  }

  private void refresh() {
    // The tile is discarded first because renderTile redraws only when no usable tile exists;
    // without this, a new offset or shader would never show.
    clearCachedTile();
    renderCache();
    invalidateSelf();
  }

  private void renderTile(Rect bounds) {
    if(isEmptyBounds(bounds)) {
      return;
    }

    Bitmap bitmap = getCachedTile();
    // An existing tile is reused only if it is still alive and matches the bounds size, and reuse
    // skips all drawing.
    boolean cacheIsValid = bitmap != null &&
                           !bitmap.isRecycled() &&
                           bitmap.getWidth() == bounds.width() &&
                           bitmap.getHeight() == bounds.height();

    if(cacheIsValid == false) {
      bitmap = Bitmap.createBitmap(
        bounds.width(),
        bounds.height(),
        Bitmap.Config.ARGB_8888
      );
      setCachedTile(bitmap);

      final Canvas shaderCanvas = sharedCanvas;

      final Drawable wrapped = getWrappedDrawable();

      bitmap.eraseColor(
        Color.TRANSPARENT
      );

      shaderCanvas.setBitmap(
        bitmap
      );
      shaderCanvas.save();
      // Shifts drawing so content placed at the bounds lands at the bitmap origin; bounds starting
      // at (40, 10) draw at (0, 0).
      shaderCanvas.translate(
        -bounds.left,
        -bounds.top
      );

      // The wrapped drawable is drawn at level 10000, the full ClipDrawable level, so it covers the
      // whole area whatever the progress. The saved level is then restored.
      int savedLevel = wrapped.getLevel();
      wrapped.setLevel(10000);
      wrapped.setBounds(bounds);
      wrapped.draw(shaderCanvas);
      wrapped.setLevel(savedLevel);

      if(hasShader()) {
        // Moving the canvas left by offset before filling slides the repeating pattern by that
        // many pixels.
        shaderCanvas.translate(
          -offset,
          0f
        );
        shaderCanvas.drawPaint(
          shaderPaint
        );
        shaderCanvas.translate(
          offset,
          0f
        );
      }

      shaderCanvas.restore();
    }
  }

  @Override
  protected void renderCache() {
    // With neither a ClipDrawable nor a shader there is no tile to build, so the plain tint cache
    // is used.
    if((isClipDrawable() == false) && (hasShader() == false)) {
      super.renderCache();
      return;
    }

    synchronized (sharedBounds) {
      final Rect bounds = sharedBounds;
      copyBounds(bounds);

      // Equivalent to clipping off or a shader present; with clipping on and no shader, no tile is
      // built here.
      if (isClipEnabled() == false ||
         (isClipEnabled() && hasShader())
      ) {
        renderTile(bounds);
      }

      // super.renderCache calls drawWrapped and then drawOverlay, and both reuse sharedBounds
      // while this lock is held.
      super.renderCache();
    }
  }

  @Override
  void drawWrapped(Canvas canvas) {
    if(isClipDrawable() == false) {
      super.drawWrapped(
        canvas
      );
      return;
    }

    final Rect bounds = sharedBounds;
    copyBounds(bounds);

    if(isClipEnabled() == false) {
      // With clipping off, the width is scaled by the level; for example, left 100 and right 300 at
      // level 5000 give right 200.
      bounds.right = bounds.left + (int) ((float) bounds.width() * getLevel() / 10000f);
    }

    // Level 0 with clipping off gives zero width, so nothing is drawn.
    if(isEmptyBounds(bounds)) {
      return;
    }

    final Drawable wrapped = getWrappedDrawable();
    // This overwrites the wrapped drawable's bounds with the scaled ones, and renderTile sets full
    // bounds again when it next draws.
    wrapped.setBounds(
      bounds
    );

    super.drawWrapped(
      canvas
    );
  }

  @Override
  protected void drawOverlay(Canvas canvas) {
    super.drawOverlay(
      canvas
    );

    final Bitmap tileBitmap = getCachedTile();
    if(tileBitmap == null) {
      return;
    }

    final Rect bounds = sharedBounds;
    copyBounds(bounds);

    if(isEmptyBounds(bounds)) {
      return;
    }

    maskPaint.setXfermode(
      hasShader() ? srcAtopXfermode : dstInXfermode
    );

    // A null source rectangle stretches the whole tile onto bounds, and the translated cache
    // canvas maps that onto the bitmap origin.
    canvas.drawBitmap(
      tileBitmap,
      null,
      bounds,
      maskPaint
    );
  }

  private Bitmap getCachedTile() {
    Bitmap bitmap = null;
    if(cachedTile != null) {
      bitmap = cachedTile.get();
    }
    return bitmap;
  }

  /**
   * The previous tile is recycled before it is replaced or cleared.
   */
  private void setCachedTile(Bitmap bitmap) {
    Bitmap currentBitmap = getCachedTile();
    if(currentBitmap != null) {
      currentBitmap.recycle();
      cachedTile = null;
    }
    if(bitmap != null) {
      cachedTile = new SoftReference<Bitmap>(bitmap);
    }
  }

  @Override
  boolean hasNoColorFilter() {
    // Reporting a filter even when untinted keeps TintDrawableWrapper.draw on the cached-bitmap
    // path, so the overlay is always composited.
    return false;
  }

  @Override
  protected boolean onLevelChange(int level) {
    // Pins the wrapped ClipDrawable at full level so it draws in full; this drawable's own level
    // then sets only the width in drawWrapped, and true reports the change.
    if(isClipEnabled() == false && isClipDrawable()) {
      getWrappedDrawable().setLevel(10000);
      renderCache();
      invalidateSelf();
      return true;
    }

    return super.onLevelChange(level);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    // A tile sized for the old bounds is dropped, and super.setBounds drops the main cache too.
    clearCachedTile();
  }

  private void clearCachedTile() {
    setCachedTile(null);
  }

  @Override
  public void reset() {
    // Stops the animation and frees both bitmaps; the next draw rebuilds them through renderCache.
    stopAnimation();
    clearCachedTile();
    clearCache();
  }

  private boolean hasShader() {
    return shaderPaint.getShader() != null;
  }

  public void startAnimation() {
    if(isAnimatable()) {
      scheduleNext();
    }
  }

  public void stopAnimation() {
    unscheduleSelf(this);
  }

  private boolean isAnimatable() {
    return hasShader() && animating;
  }

  @Override
  public void run() {
    // Ends the callback chain once the shader is removed or animating is turned off.
    if(isAnimatable() == false) {
      return;
    }

    // Wraps within one tile width: with width 90 and step 30, offset 60 becomes 0.
    int nextOffset = (offset + stepSize) % tileWidth;

    setOffset(
      nextOffset
    );

    scheduleNext();
  }

  private void scheduleNext() {
    // Unscheduling first keeps at most one pending callback, however often this is called.
    unscheduleSelf(this);
    scheduleSelf(
      this,
      SystemClock.uptimeMillis () + frameDelay
    );
  }
}
