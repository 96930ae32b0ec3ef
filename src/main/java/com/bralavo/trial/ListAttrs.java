/*
 * Maps keys 1000 to 1005 to list effect and reflection attrs by name. Each one is read from a
 * TypedArray with its own default.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class ListAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "effectType");
        attributes.put(1001, "effectStrength");
        attributes.put(1002, "reflected");
        attributes.put(1003, "floorGap");
        attributes.put(1004, "reflectionStrength");
        attributes.put(1005, "reflectionHeightFactor");
    }

    public int getEffectType(TypedArray a) {
        // Unset, the effect type is 0.
        return a.getInt(indexOf(1000), 0);
    }

    public float getEffectStrength(TypedArray a) {
        return a.getFloat(indexOf(1001), 0.5f);
    }

    public boolean isReflected(TypedArray a) {
        // Unset, reflection is on.
        return a.getBoolean(indexOf(1002), true);
    }

    public int getFloorGap(TypedArray a) {
        // Unset, the gap is 0 px; a set value is converted to whole pixels.
        return a.getDimensionPixelSize(indexOf(1003), 0);
    }

    public float getReflectionStrength(TypedArray a) {
        // This and the height factor default to 0.5, as the effect strength does.
        return a.getFloat(indexOf(1004), 0.5f);
    }

    public float getReflectionHeightFactor(TypedArray a) {
        return a.getFloat(indexOf(1005), 0.5f);
    }
}
