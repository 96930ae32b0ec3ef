package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class TextAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "gradientShade");
        attributes.put(1001, "tintColor");
    }

    public float getGradientShade(TypedArray a) {
        return a.getFloat(indexOf(1000), 0.2f);
    }

    public int getTint(TypedArray a) {
        return a.getColor(indexOf(1001), 0);
    }
}
