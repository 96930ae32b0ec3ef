/*
 * Masks a wrapped drawable by drawing the mask into an offscreen layer, then drawing the wrapped
 * drawable into a second layer that is merged onto the first with SRC_IN. Without a mask, or with
 * empty bounds, it draws the wrapped drawable directly. Each masked draw also calls perform on the
 * action taken from BralaVoSdk.getSettings.
 */
package com.bralavo.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bralavo.trial.Action;
import com.bralavo.trial.DrawableWrapper;
import com.bralavo.trial.BralaVoSdk;

/**
 * Draws the wrapped drawable only where the mask drawable is opaque.
 * <p/>
 * The mask drawable gets the same bounds as this drawable.
 */
public class MaskedDrawable extends DrawableWrapper {

    private final Action frameTicker = BralaVoSdk.getSettings();

    /**
     * Static and shared by every instance; SRC_IN keeps the layer's pixels only where the mask
     * below has alpha, scaled by that alpha.
     */
    private static final Paint maskPaint;
    static {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private Drawable maskDrawable;
    private final RectF maskBounds = new RectF();

    public MaskedDrawable(Drawable wrapped) {
        this(wrapped, null);
    }

    public MaskedDrawable(Drawable wrapped, Drawable mask) {
        super(wrapped);
        wrapped.setCallback(this);
        maskDrawable = mask;
    }

    public void setMaskDrawable(Drawable mask) {
        maskDrawable = mask;
        invalidateSelf();
    }

    public Drawable getMaskDrawable() {
        return maskDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bnd = getBounds();
        Drawable maskDrw = maskDrawable;
        if (maskDrw == null || bnd.isEmpty()) {
            getWrappedDrawable().draw(canvas);
            return;
        }

        frameTicker.perform();

        maskBounds.set(bnd);
        maskDrw.setBounds(bnd);

        final int restoreCount = canvas.saveLayer(
                maskBounds, null, Canvas.ALL_SAVE_FLAG
                );

        maskDrw.draw(canvas);

        // When restored, this inner layer is composited onto the mask layer through maskPaint.
        canvas.saveLayer(maskBounds, maskPaint, Canvas.ALL_SAVE_FLAG);

        getWrappedDrawable().draw(canvas);

        // Pops both layers: first the inner one merges through SRC_IN, then the masked result goes
        // onto the canvas.
        canvas.restoreToCount(restoreCount);
    }

}
