/*
 * Draws one bitmap at its own pixel size from the top-left of the bounds, routing alpha and colour
 * filter through a single shared Paint.
 */
package com.bralavo.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap unscaled at the top left corner of its bounds; its intrinsic size is the
 * bitmap's.
 */
public class FastBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    /**
     * The filter flag smooths the bitmap when the canvas itself is scaled or rotated, since the
     * drawable never scales it.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FastBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Only left and top are used, so a bitmap larger than the bounds spills past them and a
        // smaller one leaves the rest empty.
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }
}
