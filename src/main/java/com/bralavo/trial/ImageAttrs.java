/*
 * Maps keys to the platform's src and scaleType attrs and reads the image and its scale type from
 * a TypedArray.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

public class ImageAttrs extends AttributeMap {

    @Override
    void mapIntAttributes(SparseIntArray intAttributes) {
        // Keeps the base mappings before adding these two keys.
        super.mapIntAttributes(intAttributes);

        intAttributes.put(1000, android.R.attr.src);
        intAttributes.put(1001, android.R.attr.scaleType);
    }

    public Drawable getImageDrawable(TypedArray a) {
        // Has no default, so an unset src gives null.
        return a.getDrawable(indexOf(1000));
    }

    public int getScaleType(TypedArray a) {
        return a.getInt(indexOf(1001), 0);
    }
}
