/*
 * Registers color mode, state colors and scale under keys 1000–1002 and reads them, building a
 * fallback ColorStateList from the mode when no state colors are set.
 */
package com.bralavo.trial;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

public abstract class StateColorAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, ResourceIds.AttrIds.colorMode);
        attributes.put(1001, ResourceIds.AttrIds.stateColors);
        attributes.put(1002, ResourceIds.AttrIds.scale);
    }

    public int getMode(TypedArray a) {
        return a.getInt(indexOf(1000), 0);
    }

    public ColorStateList getStateColors(TypedArray a) {
        // A ColorStateList from the attribute wins; the mode matters only when it is unset.
        ColorStateList colors = a.getColorStateList(indexOf(1001));
        if (colors == null) {
            switch (getMode(a)) {
                case 1:
                    // Mode 1 builds a selector whose state sets are matched in order, so a view
                    // both pressed and focused shows red, focused alone shows blue, and the empty
                    // set matches everything else as transparent.
                    int[][] states = new int[][] {
                        new int[] { android.R.attr.state_pressed}, // pressed
                        new int[] { android.R.attr.state_focused}, // focused
                        new int[] { }                   // default
                    };
                    int[] color = new int[] {
                        Color.RED, // pressed
                        Color.BLUE, // focused
                        Color.TRANSPARENT // default
                    };
                    colors = new ColorStateList(states, color);
                    break;
                default:
                    // Mode 0, the default when unset, and any other mode give one transparent
                    // color for every state.
                    colors = ColorStateList.valueOf(Color.TRANSPARENT);
            }
        }
        return colors;
    }

    public float getScale(TypedArray a) {
        // Scale defaults to 3.0 when the attribute is absent.
        return a.getFloat(indexOf(1002), 3.0f);
    }
}
