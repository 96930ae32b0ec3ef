package com.bralavo.trial;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() { }

    public static int parseColor(String value) {
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            throw new NumberFormatException(value);
        }
    }
}
