package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The page indicator's look: its fade timing, colours, style, inset, icons and dot spacing.
 */
public class AnimationAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "fadeDelay");
        attributes.put(1001, "fadeDuration");
        attributes.put(1002, "indicatorColor");
        attributes.put(1003, ResourceIds.AttrIds.highlightColor);
        attributes.put(1004, "indicatorStyle");
        attributes.put(1005, "indicatorInset");
        attributes.put(1006, "indicatorDrawable");
        attributes.put(1007, "dotSpacing");
    }

    public int getFadeDelay(TypedArray a) {
        return a.getInt(indexOf(1000), 1000);
    }

    public int getFadeDuration(TypedArray a) {
        return a.getInt(indexOf(1001), 500);
    }

    public int getIndicatorColor(TypedArray a) {
        return a.getColor(indexOf(1002), 0xFFBBBBBB);
    }

    public int getHighlightColor(TypedArray a) {
        return a.getColor(indexOf(1003), 0xFF333333);
    }

    public int getIndicatorStyle(TypedArray a) {
        return a.getInt(indexOf(1004), 1);
    }

    public int getInset(TypedArray a) {
        return a.getDimensionPixelSize(indexOf(1005), 0);
    }

    public Drawable getIndicatorDrawable(TypedArray a) {
        return a.getDrawable(indexOf(1006));
    }

    public int getDotSpacing(TypedArray a) {
        return a.getDimensionPixelSize(indexOf(1007), DisplayUtils.dpToPx(6));
    }
}
