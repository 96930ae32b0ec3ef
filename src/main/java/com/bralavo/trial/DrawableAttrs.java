/*
 * Registers enabled, color and drawable attributes under keys 1000–1002 on top of the parent's
 * mapping and reads them with defaults: enabled is true and the color falls back to a fixed ARGB
 * value.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class DrawableAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> extensionAttrs) {
        super.mapAttributes(extensionAttrs);

        extensionAttrs.put(1000, ResourceIds.AttrIds.enabled);
        extensionAttrs.put(1001, ResourceIds.AttrIds.color);
        extensionAttrs.put(1002, ResourceIds.AttrIds.drawable);
    }

    public boolean isEnabled(TypedArray a) {
        return a.getBoolean(indexOf(1000), true);
    }

    public int getColor(TypedArray a) {
        return a.getColor(indexOf(1001), -1306978023);
    }

    public Drawable getDrawable(TypedArray a) {
        // Yields null when no drawable is set, so callers must handle a missing drawable.
        return a.getDrawable(indexOf(1002));
    }
}
