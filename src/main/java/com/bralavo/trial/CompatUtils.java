/*
 * Version checks and layer helpers that call the View and Canvas methods directly.
 */
package com.bralavo.trial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Version checks and layer helpers of the views.
 */
public final class CompatUtils {

    private CompatUtils() { }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isHardwareAccelerationAvailable() {
        // Hardware acceleration counts as available on Honeycomb and later.
        return isHoneycombOrLater();
    }

    public static boolean isViewHardwareAccelerated(View view) {
        return view.isHardwareAccelerated();
    }

    public static boolean isCanvasHardwareAccelerated(Canvas canvas) {
        return canvas.isHardwareAccelerated();
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        // A null paint is passed on unchanged to View.setLayerType.
        view.setLayerType(layerType, paint);
    }

    public static int getLayerType(View view) {
        return view.getLayerType();
    }

    public static void buildLayer(View view) {
        view.buildLayer();
    }

    public static void postOnAnimation(View view, Runnable action) {
        // Runs the action on the view's next animation frame.
        view.postOnAnimation(action);
    }
}
