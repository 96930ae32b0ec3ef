package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

/**
 * The date-time picker's attributes: the date picker's text appearances, its wheel colours and
 * the label shown for today.
 */
public class ButtonAttrs extends BadgeAttrs {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        super.mapAttributes(attributes);

        attributes.put(2000, "dateWheelColor");
        attributes.put(2001, "timeWheelColor");
        attributes.put(2002, "amPmWheelColor");
        attributes.put(2003, "showTodayLabel");
        attributes.put(2004, "todayLabel");
    }

    public int getDateWheelColor(TypedArray a) {
        return a.getColor(indexOf(2000), Color.WHITE);
    }

    public int getTimeWheelColor(TypedArray a) {
        return a.getColor(indexOf(2001), Color.WHITE);
    }

    public int getAmPmWheelColor(TypedArray a) {
        return a.getColor(indexOf(2002), Color.WHITE);
    }

    public boolean isTodayLabelShown(TypedArray a) {
        return a.getBoolean(indexOf(2003), false);
    }

    public String getTodayLabel(TypedArray a) {
        return a.getString(indexOf(2004));
    }
}
