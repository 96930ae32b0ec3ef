/*
 * Maps one key to the opacity attr and reads it from a TypedArray.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class OpacityAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "opacity");
    }

    public float getOpacity(TypedArray a) {
        // Unset, the opacity is 0.5.
        return a.getFloat(indexOf(1000), 0.5f);
    }
}
