package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.R;

/**
 * The date picker's attributes: text appearances, wheel colours and the order of its wheels.
 */
public class BadgeAttrs extends AttributeMap {

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        attributes.put(1000, "itemTextAppearance");
        attributes.put(1001, "todayTextAppearance");
        attributes.put(1002, "dayWheelColor");
        attributes.put(1003, "monthWheelColor");
        attributes.put(1004, "yearWheelColor");
        attributes.put(1005, "wheelOrder");
    }

    public int getItemTextAppearance(TypedArray a) {
        return a.getResourceId(indexOf(1000), R.style.wheelItemText);
    }

    public int getTodayTextAppearance(TypedArray a) {
        return a.getResourceId(indexOf(1001), R.style.wheelTodayText);
    }

    public int getDayWheelColor(TypedArray a) {
        return a.getColor(indexOf(1002), Color.WHITE);
    }

    public int getMonthWheelColor(TypedArray a) {
        return a.getColor(indexOf(1003), Color.WHITE);
    }

    public int getYearWheelColor(TypedArray a) {
        return a.getColor(indexOf(1004), Color.WHITE);
    }

    public int getWheelOrder(TypedArray a) {
        return a.getInt(indexOf(1005), 0);
    }
}
