/*
 * Maps keys to the platform's android.R.attr ids, not to names, and reads each one with a default.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseIntArray;

public class IconAttrs extends AttributeMap {

    @Override
    void mapIntAttributes(SparseIntArray intAttributes) {
        intAttributes.put(1000, android.R.attr.maxLines);
        intAttributes.put(1001, android.R.attr.minHeight);
        intAttributes.put(1002, android.R.attr.src);
    }

    public int getMaxLines(TypedArray a) {
        // Unset, the value is 3.
        return a.getInt(indexOf(1000), 3);
    }

    public int getMinHeight(TypedArray a) {
        // Unset, the value is 0; a set dimension is converted to whole pixels.
        return a.getDimensionPixelSize(indexOf(1001), 0);
    }

    public int getSourceRes(TypedArray a) {
        return a.getResourceId(indexOf(1002), 0);
    }
}
