/*
 * Draws a wrapped drawable with a mirrored, blurred and fading copy of its lower part beneath it,
 * separated by a gap. setBounds gives the wrapped drawable only the top share of the bounds and
 * leaves room below for the gap and the reflection. draw renders the drawable and its reflection
 * once into a cached ARGB bitmap and afterwards just blits that bitmap. Each setter, bounds
 * change, forwarded callback, alpha or color filter change drops the cached bitmap and gradient,
 * so the next draw renders again. When the reflection is off (not reflected, or factor or strength
 * zero), the wrapped drawable fills the bounds and is drawn directly.
 */
package com.bralavo.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.bralavo.trial.Action;
import com.bralavo.trial.DrawableWrapper;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.MathUtils;

import java.lang.ref.SoftReference;

public class ReflectionDrawable
        extends DrawableWrapper
        implements Drawable.Callback {

    /**
     * Its perform() is called at the end of each draw that gets past the inactive and empty-bounds
     * checks.
     */
    private final Action frameTicker = BralaVoSdk.getSettings();

    /**
     * Static, so one paint is shared by all instances; it is only used to blit the cached bitmap,
     * with filtering for any scaling.
     */
    private static final Paint reflectionPaint;
    static {
        reflectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
    }
    /**
     * Kept per instance because it holds this instance's gradient shader; the constructor gives it
     * a DST_IN transfer mode.
     */
    private final Paint fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    private final Canvas reflectionCanvas = new Canvas();
    private final Rect bounds = new Rect();
    private final Rect wrappedBounds = new Rect();
    private LinearGradient gradient;
    /**
     * A soft reference lets the system reclaim the bitmap under memory pressure; draw then finds
     * null and renders again.
     */
    private SoftReference<Bitmap> cachedBitmap;

    private float reflectionFactor;
    private float reflectionStrength;
    private int floorGap;
    private boolean reflected;

    /**
     * Defaults are a visible reflection 25% of the image height, at half strength, with a gap of 2
     * (stored as 4).
     */
    public ReflectionDrawable(Drawable wrapped) {
        this(wrapped, true, 0.25f, 0.5f, 2);
    }

    public ReflectionDrawable(Drawable wrapped,
                              boolean reflected,
                              float factor, float strength,
                              int floorGap) {

        super(wrapped);

        // Routes the wrapped drawable's invalidate and schedule calls to this object, so changes
        // to its content drop the cached reflection.
        getWrappedDrawable().setCallback(this);

        reflectionFactor = MathUtils.clamp(factor, 0f, 1f);
        reflectionStrength = MathUtils.clamp(strength, 0f, 1f);
        // The gap is stored doubled, and getFloorGap halves it back; a gap of 2 gives 4 px in
        // layout and drawing.
        this.floorGap = floorGap * 2;
        this.reflected = reflected;

        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        layoutWrapped(left, top, right, bottom);
        resetCache();
    }

    private void layoutWrapped(int left, int top, int right, int bottom) {
        if (!isReflectionActive()) {
            getWrappedDrawable().setBounds(left, top, right, bottom);
        } else {
            // Solves height + floorGap + height * factor = total height. For a total of 270 with
            // floorGap 4 and factor 0.25, (270 - 4) / 1.25 = 212.8, which rounds down to 212; the
            // reflection is then 53, using 269 px.
            int height = (int) ((bottom - top - floorGap)
                    / (1 + reflectionFactor));
            getWrappedDrawable().setBounds(left, top, right, top + height);
        }
    }

    public void setReflected(boolean reflected) {
        this.reflected = reflected;
        // The wrapped drawable's share of the bounds depends on these settings, so it is laid out
        // again.
        setBounds(getBounds());
        resetCache();
        invalidateSelf();
    }

    public void setReflectionFactor(float reflectionFactor) {
        this.reflectionFactor = MathUtils.clamp(reflectionFactor, 0f, 1f);
        setBounds(getBounds());
        resetCache();
        invalidateSelf();
    }

    public void setReflectionStrength(float reflectionStrength) {
        this.reflectionStrength = MathUtils
                .clamp(reflectionStrength, 0f, 1f);
        resetCache();
        invalidateSelf();
    }

    public void setFloorGap(int gap) {
        this.floorGap = gap * 2;
        setBounds(getBounds());
        resetCache();
        invalidateSelf();
    }

    public int getFloorGap() {
        return floorGap / 2;
    }

    public boolean isReflected() {
        return reflected;
    }

    public float getReflectionFactor() {
        return reflectionFactor;
    }

    public float getReflectionStrength() {
        return reflectionStrength;
    }

    @Override
    public void draw(Canvas canvas) {
        if (getWrappedDrawable() == null) return;

        if (!isReflectionActive()) {
            getWrappedDrawable().draw(canvas);
            return;
        }

        Rect bounds = this.bounds;
        copyBounds(bounds);

        // Empty or inverted bounds cannot back a bitmap, so the drawable is drawn without a
        // reflection.
        if (bounds.height() <= 0) {
            getWrappedDrawable().draw(canvas);
            return;
        }

        // The cache is missing after any reset, after the soft reference is cleared, or after the
        // bitmap has been recycled.
        Bitmap refl = getCachedBitmap();
        if (refl == null || refl.isRecycled()) {
            renderReflection();
            refl = getCachedBitmap();
        }

        if (refl != null && !refl.isRecycled()) {
            // The cached bitmap has the same size as the bounds, so it is placed 1:1.
            canvas.drawBitmap(refl, null, bounds, reflectionPaint);
        }

        frameTicker.perform();
    }

    private void renderReflection() {
        // Renders on this instance are serialised on the bounds rect, which the render itself also
        // writes.
        synchronized (bounds) {
            final Rect bounds = this.bounds;
            copyBounds(bounds);

            // A bitmap cannot be created with zero height or width.
            if (bounds.height() == 0 || bounds.width() <= 0) return;

            // A bitmap of matching size is reused; otherwise a new one is made, and
            // setCachedBitmap recycles the old one.
            Bitmap refl = getCachedBitmap();
            if (refl == null || refl.isRecycled()
                    || refl.getWidth() != bounds.width()
                    || refl.getHeight() != bounds.height()) {

                refl = Bitmap.createBitmap(bounds.width(),
                        bounds.height(),
                        Bitmap.Config.ARGB_8888);

                setCachedBitmap(refl);
            }

            // A reused bitmap still holds the previous render.
            refl.eraseColor(Color.TRANSPARENT);

            Canvas reflCanvas = reflectionCanvas;
            reflCanvas.setBitmap(refl);

            reflCanvas.save();
            // The wrapped drawable is laid out in bounds coordinates, so this shift puts
            // bounds.left and bounds.top at the bitmap's origin.
            reflCanvas.translate(-bounds.left, -bounds.top);
            drawReflection(reflCanvas);
            reflCanvas.restore();
        }
    }

    private void drawReflection(Canvas canvas) {
        getWrappedDrawable().draw(canvas);

        if (!isReflectionActive()) return;

        getWrappedDrawable().copyBounds(wrappedBounds);
        final int ih = wrappedBounds.height();
        final int iw = wrappedBounds.width();

        // how tall should the reflection be
        final int reflHeight = (int) (ih * reflectionFactor);

        // vertical position at where the reflection bitmap should be cropped
        final int y = ih - reflHeight;

        // y is zero or less only when the reflection would be as tall as the image, or the image
        // has no height. Under 2 px of height or width, the half-size blur below has no pixels.
        if (y <= 0 || reflHeight < 2 || iw < 2) return;

        // the bottom part of the drawable, which is our reflection
        Bitmap wrappedBitmap = getCachedBitmap();
        // The crop reads the cache bitmap after the wrapped drawable has been drawn into it;
        // because the wrapped top equals the bounds top, bitmap row y is image row y. With ih 212
        // and factor 0.25, reflHeight is 53 and y is 159, so rows 159 to 211 are cropped.
        Bitmap reflectionBitmap = Bitmap.createBitmap(
                wrappedBitmap, 0, y, iw, reflHeight);

        // blur the reflection by scaling it down to half size and back up
        reflectionBitmap = Bitmap.createScaledBitmap(
                Bitmap.createScaledBitmap(
                        reflectionBitmap,
                        reflectionBitmap.getWidth() / 2,
                        reflectionBitmap.getHeight() / 2,
                        true),
                reflectionBitmap.getWidth(),
                reflectionBitmap.getHeight(),
                true);

        // setup the transformation to apply to the cropped bitmap
        // we flip the image and attach it to the bottom
        Matrix imageMatrix = new Matrix();
        // preTranslate runs first. Crop row r lands at top + ih + floorGap + reflHeight - r, so
        // the image's bottom row sits just below the gap.
        imageMatrix.setScale(1, -1); // flip vertically
        imageMatrix.preTranslate(0, -reflHeight); // position at lower part of original bitmap
        // With ih 212, floorGap 4 and reflHeight 53, crop row 0 lands at top + 269 and row 52, the
        // image's bottom row, at top + 217.
        imageMatrix.postTranslate(wrappedBounds.left, wrappedBounds.top + ih + floorGap); // move below the bitmap + the floor gap

        canvas.drawBitmap(reflectionBitmap,
                imageMatrix,
                null);

        // apply the gradient
        final Paint fadePaint = this.fadePaint;
        // The gradient is built once per cache lifetime; resetCache nulls it, so a strength or
        // height change rebuilds it. A strength of 0.5 gives a starting alpha of 127.
        if (gradient == null) {
            final int gradAlpha = (int) (255 * reflectionStrength);
            final int gradColor = Color.argb(gradAlpha, 255, 255, 255);
            gradient = new LinearGradient(
                    0, 0, 0, reflHeight, gradColor, Color.TRANSPARENT, Shader.TileMode.CLAMP
                    );
            fadePaint.setShader(gradient);
        }
        canvas.save();
        // The gradient runs from y = 0, so the canvas is moved to the reflection's top-left
        // corner.
        canvas.translate(wrappedBounds.left, wrappedBounds.top + ih + floorGap);
        // DST_IN scales the reflection's alpha by the gradient: reflectionStrength at the top,
        // fading to transparent at reflHeight.
        canvas.drawRect(0, 0, iw, reflHeight, fadePaint);
        canvas.restore();
    }

    /**
     * If any of the three disables the reflection, layout, intrinsic sizes and drawing all fall
     * back to the plain drawable.
     */
    private boolean isReflectionActive() {
        return reflected
                && reflectionFactor > 0
                && reflectionStrength > 0;
    }

    private Bitmap getCachedBitmap() {
        return cachedBitmap != null ? cachedBitmap.get() : null;
    }

    /**
     * The previous bitmap is recycled before it is replaced; passing null only clears the cache.
     */
    private void setCachedBitmap(Bitmap bitmap) {
        Bitmap current = getCachedBitmap();
        if (current != null) {
            current.recycle();
            cachedBitmap = null;
        }
        if (bitmap != null) {
            cachedBitmap = new SoftReference<Bitmap>(bitmap);
        }
    }

    void resetCache() {
        setCachedBitmap(null);
        gradient = null;
    }

    @Override
    public int getIntrinsicHeight() {
        final int h = getWrappedDrawable().getIntrinsicHeight();
        // With h = 200, floorGap 4 and factor 0.25 this gives 200 + 4 + 50 = 254. A height of zero
        // or less, meaning no intrinsic size, is returned unchanged.
        if (isReflectionActive() && h > 0) {
            return h + floorGap + (int) (reflectionFactor * h);
        }
        return h;
    }

    @Override
    public int getMinimumHeight() {
        final int h = getWrappedDrawable().getMinimumHeight();
        if (isReflectionActive() && h > 0) {
            return h + floorGap + (int) (reflectionFactor * h);
        }
        return h;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Any invalidation from the wrapped drawable drops the cache and is passed on to this
        // drawable's own callback.
        resetCache();
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable drawable,
                                 Runnable runnable,
                                 long when) {
        resetCache();
        scheduleSelf(runnable, when);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable,
                                   Runnable runnable) {
        resetCache();
        unscheduleSelf(runnable);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // When the level changes, the reflection is rendered at once, before invalidating.
        boolean changed = getWrappedDrawable().setLevel(level);
        if (changed) {
            renderReflection();
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the cache is dropped here, so the new alpha shows at the next draw.
        getWrappedDrawable().setAlpha(alpha);
        resetCache();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        getWrappedDrawable().setColorFilter(cf);
        resetCache();
    }

    /**
     * Gives outside code a way to recycle the cached bitmap and drop the gradient.
     */
    public void cleanup() {
        resetCache();
    }

}
