/*
 * Registers six view style attributes under keys 1000–1005 plus the framework defaultValue
 * attribute under key 1100, and reads each with a fixed fallback. getColorValue accepts
 * defaultValue either as a color string starting with # or as anything TypedArray can resolve as a
 * color, falling back to black.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class ViewStyleAttrs extends AttributeMap {
    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.shadowEnabled);
        attributes.put(1001, ResourceIds.AttrIds.rippleEnabled);
        attributes.put(1002, ResourceIds.AttrIds.secondaryColor);
        attributes.put(1003, ResourceIds.AttrIds.strokeWidth);
        attributes.put(1004, ResourceIds.AttrIds.gravity);
        attributes.put(1005, ResourceIds.AttrIds.highlightColor);
    }
    @Override
    void mapIntAttributes(SparseIntArray intAttributes) {
        // Key 1100 maps to a framework attribute id rather than a named attribute, so it goes
        // through mapIntAttributes.
        intAttributes.put(1100, android.R.attr.defaultValue);
    }

    public boolean isShadowEnabled(TypedArray a) {
        // Shadow and ripple both default to enabled.
        return a.getBoolean(indexOf(1000), true);
    }

    public boolean isRippleEnabled(TypedArray a) {
        return a.getBoolean(indexOf(1001), true);
    }

    public int getSecondaryColor(TypedArray a) {
        return a.getColor(indexOf(1002), -8487298);
    }

    public int getStrokeSize(TypedArray a) {
        // Converted to whole pixels, 1 when unset.
        return a.getDimensionPixelSize(indexOf(1003), 1);
    }

    public int getGravity(TypedArray a) {
        return a.getInt(indexOf(1004), 0);
    }

    public int getHighlightColor(TypedArray a) {
        return a.getColor(indexOf(1005), -14935012);
    }

    /**
     * Example: #FF0000 is parsed by ColorUtils, a #-string that ColorUtils rejects with
     * NumberFormatException gives black, and any value without # is read again with getColor.
     */
    public int getColorValue(TypedArray a) {
        int index = indexOf(1100);
        String value = a.getString(index);
        // A missing or empty value gives black without further parsing.
        if (TextUtils.isEmpty(value)) return Color.BLACK;

        if (value.startsWith("#")) {
            int result = Color.BLACK;
            try {
                result = ColorUtils.parseColor(value);
            } catch (NumberFormatException e) {
                // keep the default color
            }
            return result;
        }

        return a.getColor(index, Color.BLACK);
    }
}
