package com.bralavo.trial;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public final class ColorUtils {

    private ColorUtils() { }

    public static int parseColor(String value) {
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            throw new NumberFormatException(value);
        }
    }

    /** Moves each colour channel the given fraction of the way to white, or to black; alpha stays. */
    public static int adjustBrightness(int color, float amount, boolean brighter) {
        int target = brighter ? 255 : 0;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * amount));
    }

    public static int brighten(int color, float amount) {
        return adjustBrightness(color, amount, true);
    }

    public static int darken(int color, float amount) {
        return adjustBrightness(color, amount, false);
    }

    /** Lowers the alpha by the given fraction. */
    public static int fade(int color, float amount) {
        return (color & 0x00ffffff) | (Math.round(Color.alpha(color) * (1f - amount)) << 24);
    }

    /** Lowers the saturation by the given fraction; hue, value and alpha stay. */
    public static int desaturate(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] *= 1f - amount;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** A vertical gradient over the rect, from the colour brightened to the colour darkened. */
    public static Shader createGradientShader(RectF rect, int color) {
        return new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
                brighten(color, 0.2f), darken(color, 0.2f), Shader.TileMode.CLAMP);
    }
}
