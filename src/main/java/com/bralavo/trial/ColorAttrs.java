package com.bralavo.trial;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.SparseArray;

/**
 * Attributes of a segmented button group: the tint of the button backgrounds, the content mode
 * (0 text and/or icon, 1 text only, 2 icon only) and the backgrounds of the first, middle, last
 * and single button.
 */
public class ColorAttrs extends AttributeMap {
    private static final int defaultBackground = DisplayUtils.getDrawableId("segment_background");

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.stateColors);
        attributes.put(1001, "contentMode");
        attributes.put(1002, "firstBackground");
        attributes.put(1003, "middleBackground");
        attributes.put(1004, "lastBackground");
        attributes.put(1005, "singleBackground");
    }

    public ColorStateList getStateColors(TypedArray a) {
        return a.getColorStateList(indexOf(1000));
    }

    public int getContentMode(TypedArray a) {
        return a.getInt(indexOf(1001), 0);
    }

    public int getFirstBackground(TypedArray a) {
        return a.getResourceId(indexOf(1002), defaultBackground);
    }

    public int getMiddleBackground(TypedArray a) {
        return a.getResourceId(indexOf(1003), defaultBackground);
    }

    public int getLastBackground(TypedArray a) {
        return a.getResourceId(indexOf(1004), defaultBackground);
    }

    public int getSingleBackground(TypedArray a) {
        return a.getResourceId(indexOf(1005), defaultBackground);
    }
}
