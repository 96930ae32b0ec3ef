/*
 * Registers primary color, secondary color and stroke width under keys 1000–1002 and reads each
 * from a TypedArray with a fallback of black, white and 1 pixel.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

public class ColorDimenAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.primaryColor);
        attributes.put(1001, ResourceIds.AttrIds.secondaryColor);
        attributes.put(1002, ResourceIds.AttrIds.strokeWidth);
    }

    public int getPrimaryColor(TypedArray a) {
        return a.getColor(indexOf(1000), Color.BLACK);
    }

    public int getSecondaryColor(TypedArray a) {
        return a.getColor(indexOf(1001), Color.WHITE);
    }

    public int getStrokeWidth(TypedArray a) {
        // getDimensionPixelSize converts the dimension to whole pixels, so a value given in dp
        // scales with screen density.
        return a.getDimensionPixelSize(indexOf(1002), 1);
    }
}
