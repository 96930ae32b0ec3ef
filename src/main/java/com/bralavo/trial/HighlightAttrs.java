package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class HighlightAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.highlightColor);
    }

    /** A color of 0 leaves the thumb untinted. */
    public int getHighlightColor(TypedArray a) {
        return a.getColor(indexOf(1000), 0);
    }
}
