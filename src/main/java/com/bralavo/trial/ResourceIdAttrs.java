/*
 * Maps one resource attribute under key 1001 and returns its resource id, or -1 when it is unset
 * or not a reference.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class ResourceIdAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1001, ResourceIds.AttrIds.resource);
    }

    public int getResourceValue(TypedArray a) {
        return a.getResourceId(indexOf(1001), -1);
    }

}
