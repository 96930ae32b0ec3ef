package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class LayoutAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.gravity);
        attributes.put(1001, "direction");
        attributes.put(1002, ResourceIds.AttrIds.scale);
        attributes.put(1003, "alignment");
    }

    public int getGravity(TypedArray a) {
        return a.getInt(indexOf(1000), 100);
    }

    public int getDirection(TypedArray a) {
        return a.getInt(indexOf(1001), 60);
    }

    public float getScale(TypedArray a) {
        return a.getFloat(indexOf(1002), 1f);
    }

    public int getAlignment(TypedArray a) {
        return a.getInt(indexOf(1003), 0);
    }
}
