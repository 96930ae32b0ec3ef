/*
 * Maps the primary color attribute under key 1000 and reads it as a ColorStateList, so a selector
 * resource yields per-state colors.
 */
package com.bralavo.trial;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.SparseArray;

public class ColorStateAttrs extends AttributeMap {
    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.primaryColor);
    }

    public ColorStateList getColorStateList(TypedArray a) {
        // Returns null when the attribute is unset.
        return a.getColorStateList(indexOf(1000));
    }
}
