package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The app bar's attrs: its separator and title mode, on top of the icons' state colors.
 */
public class PlaceholderAttrs extends StateColorAttrs {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        super.mapAttributes(attributes);

        attributes.put(2000, "separatorDrawable");
        attributes.put(2001, "separatorWidth");
        attributes.put(2002, "titleMode");
    }

    /**
     * Never null: the colour bars wrap the separator, and a wrapper refuses null.
     */
    public Drawable getSeparatorDrawable(TypedArray a) {
        Drawable separator = a.getDrawable(indexOf(2000));
        return separator != null ? separator : new ColorDrawable(Color.GRAY);
    }

    /**
     * -1 when not set: the separator then takes the drawable's intrinsic width, if it has one.
     */
    public int getSeparatorWidth(TypedArray a) {
        return a.getDimensionPixelSize(indexOf(2001), -1);
    }

    public int getTitleMode(TypedArray a) {
        return a.getInt(indexOf(2002), 0);
    }
}
