package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class ToggleAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.primaryColor);
        attributes.put(1001, ResourceIds.AttrIds.secondaryColor);
        attributes.put(1002, ResourceIds.AttrIds.color);
        attributes.put(1003, ResourceIds.AttrIds.rippleEnabled);
        attributes.put(1004, ResourceIds.AttrIds.shadowEnabled);
        attributes.put(1005, ResourceIds.AttrIds.drawable);
    }

    /** A color of 0 leaves the layer untinted. */
    public int getPrimaryColor(TypedArray a) {
        return a.getColor(indexOf(1000), 0);
    }

    public int getSecondaryColor(TypedArray a) {
        return a.getColor(indexOf(1001), 0);
    }

    public int getAccentColor(TypedArray a) {
        return a.getColor(indexOf(1002), 0);
    }

    public boolean isRippleEnabled(TypedArray a) {
        return a.getBoolean(indexOf(1003), true);
    }

    public boolean isShadowEnabled(TypedArray a) {
        return a.getBoolean(indexOf(1004), true);
    }

    public Drawable getProgressDrawable(TypedArray a) {
        return a.getDrawable(indexOf(1005));
    }
}
