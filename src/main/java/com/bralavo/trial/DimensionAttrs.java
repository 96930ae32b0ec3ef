/*
 * Adds a text size attribute under key 2000 to the keys ImageAttrs registers and reads it as a
 * float pixel dimension, 0 when unset.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class DimensionAttrs extends ImageAttrs {
	@Override
    void mapAttributes(SparseArray<String> extensionAttrs) {
    	super.mapAttributes(extensionAttrs);

    	extensionAttrs.put(2000, ResourceIds.AttrIds.textSize);
    }

    public float getTextSize(TypedArray a) {
        return a.getDimension(indexOf(2000), 0);
    }
}
