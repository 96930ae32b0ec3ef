/*
 * Maps key 1000 to the tintColor attribute and reads it as a colour, returning 0 when the
 * attribute is absent.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class TintAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "tintColor");
    }

    public int getTintColor(TypedArray a) {
        return a.getColor(indexOf(1000), 0);
    }
}
