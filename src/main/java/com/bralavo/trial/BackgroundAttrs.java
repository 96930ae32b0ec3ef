package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The wheel container's casing drawable.
 */
public class BackgroundAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "casingDrawable");
    }

    public Drawable getCasingDrawable(TypedArray a) {
        return a.getDrawable(indexOf(1000));
    }
}
