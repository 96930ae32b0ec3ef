package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

/**
 * The note paper attrs: draw-line and draw-margin flags, paper colour and type, line colour,
 * margin colour, width and type.
 */
public class CardAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        super.mapAttributes(attributes);

        attributes.put(1000, "drawLine");
        attributes.put(1001, "drawMargin");
        attributes.put(1002, "paperColor");
        attributes.put(1003, "paperColorType");
        attributes.put(1004, "lineColor");
        attributes.put(1005, "marginColor");
        attributes.put(1006, "marginWidth");
        attributes.put(1007, "marginType");
    }

    public boolean getShouldDrawLine(TypedArray a) {
        return a.getBoolean(indexOf(1000), true);
    }

    public boolean getShouldDrawMargin(TypedArray a) {
        return a.getBoolean(indexOf(1001), true);
    }

    public int getPaperColor(TypedArray a) {
        return a.getColor(indexOf(1002), Color.TRANSPARENT);
    }

    public int getPaperColorType(TypedArray a) {
        return a.getInt(indexOf(1003), 0);
    }

    public int getLineColor(TypedArray a) {
        return a.getColor(indexOf(1004), 0);
    }

    public int getMarginColor(TypedArray a) {
        return a.getColor(indexOf(1005), Color.RED);
    }

    public int getMarginWidth(TypedArray a) {
        return a.getDimensionPixelSize(indexOf(1006), DisplayUtils.dpToPx(24));
    }

    public int getMarginType(TypedArray a) {
        return a.getInt(indexOf(1007), 1);
    }
}
