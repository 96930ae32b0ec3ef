/*
 * Reads six general view attributes, a flag, a size, three floats and a mode, from a TypedArray,
 * each with a default.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class CommonAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "collapsible");
        attributes.put(1001, "minSize");
        attributes.put(1002, "ratio");
        attributes.put(1003, "alpha");
        attributes.put(1004, "mode");
        attributes.put(1005, "threshold");
    }

    public boolean isCollapsible(TypedArray a) {
        return a.getBoolean(indexOf(1000), true);
    }

    public int getMinSize(TypedArray a) {
        // The default of 2 is returned as raw pixels, without dp conversion.
        return a.getDimensionPixelSize(indexOf(1001), 2);
    }

    public float getRatio(TypedArray a) {
        return a.getFloat(indexOf(1002), 0.5f);
    }

    public float getAlpha(TypedArray a) {
        return a.getFloat(indexOf(1003), 0.25f);
    }

    public int getMode(TypedArray a) {
        return a.getInt(indexOf(1004), 0);
    }

    public float getThreshold(TypedArray a) {
        // Reads threshold, defaulting to 0.
        return a.getFloat(indexOf(1005), 0);
    }
}
