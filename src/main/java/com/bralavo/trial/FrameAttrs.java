/*
 * Maps keys 1000 and 1001 to frame attrs by name and reads each one, or its default, from a
 * TypedArray.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class FrameAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "frameCount");
        attributes.put(1001, "startOffset");
    }

    public int getFrameCount(TypedArray a) {
        // Unset, the count is 30 frames.
        return a.getInt(indexOf(1000), 30);
    }

    public int getStartOffset(TypedArray a) {
        return a.getInt(indexOf(1001), 0);
    }
}
