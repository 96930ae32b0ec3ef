/*
 * Robolectric test that ViewStyleAttrs, fetched from AttributeMapCache, maps a library attribute
 * and a framework attribute to the right indexes of a TypedArray obtained with its id array.
 * strokeWidth of 3px reads back as 3, and defaultValue of #ff0000ff reads back as blue.
 */
package com.bralavo.trial;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributeMapTest {

    @Test
    public void frameworkAndLibraryAttrsEachReadTheirOwnValue() {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeWidth, "3px")
                .addAttribute(android.R.attr.defaultValue, "#ff0000ff")
                .build();
        // The framework attr has the highest key but the lowest id: indexOf follows the sorted ids.
        ViewStyleAttrs viewStyleAttrs = AttributeMapCache.getInstance(ViewStyleAttrs.class);
        // The id array must come from the same instance, since its getters read indexes into this
        // array.
        TypedArray a = app.obtainStyledAttributes(attrs, viewStyleAttrs.getAttributeIds());
        assertEquals(3, viewStyleAttrs.getStrokeSize(a));
        assertEquals(Color.BLUE, viewStyleAttrs.getColorValue(a));
        a.recycle();
    }
}
