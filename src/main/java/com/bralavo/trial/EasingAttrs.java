/*
 * Maps keys 1000 to 1003 to easing attrs named by string, and reads each one from a TypedArray
 * through indexOf with the same key, falling back to a default when it is unset.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class EasingAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "factor");
        attributes.put(1001, "easing");
        attributes.put(1002, "delay");
        attributes.put(1003, "styleRes");
    }

    public float getFactor(TypedArray a) {
        // Unset, the factor is 0.75.
        return a.getFloat(indexOf(1000), 0.75f);
    }

    public int getEasing(TypedArray a) {
        return a.getInt(indexOf(1001), 0);
    }

    public int getDelay(TypedArray a) {
        // Unset, the delay is 500.
        return a.getInt(indexOf(1002), 500);
    }

    public int getStyleRes(TypedArray a) {
        return a.getResourceId(indexOf(1003), 0);
    }
}
