package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.R;

/**
 * The time picker's attributes: item text appearance, wheel colours and the 24 hour mode.
 */
public class StateAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "itemTextAppearance");
        attributes.put(1001, "hourWheelColor");
        attributes.put(1002, "minuteWheelColor");
        attributes.put(1003, "amPmWheelColor");
        attributes.put(1004, "is24HourMode");
    }

    public int getItemTextAppearance(TypedArray a) {
        return a.getResourceId(indexOf(1000), R.style.wheelItemText);
    }

    public int getHourWheelColor(TypedArray a) {
        return a.getColor(indexOf(1001), Color.WHITE);
    }

    public int getMinuteWheelColor(TypedArray a) {
        return a.getColor(indexOf(1002), Color.WHITE);
    }

    public int getAmPmWheelColor(TypedArray a) {
        return a.getColor(indexOf(1003), Color.WHITE);
    }

    public boolean is24HourMode(TypedArray a) {
        return a.getBoolean(indexOf(1004), false);
    }
}
