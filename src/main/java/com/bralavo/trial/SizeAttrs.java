package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * The page indicator's place in a pager container: its show mode, its position and its height.
 */
public class SizeAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "indicatorMode");
        attributes.put(1001, "indicatorPosition");
        attributes.put(1002, "indicatorHeight");
    }

    public int getIndicatorMode(TypedArray a) {
        return a.getInt(indexOf(1000), 1);
    }

    public int getIndicatorPosition(TypedArray a) {
        return a.getInt(indexOf(1001), 1);
    }

    public int getIndicatorHeight(TypedArray a) {
        return a.getLayoutDimension(indexOf(1002), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
