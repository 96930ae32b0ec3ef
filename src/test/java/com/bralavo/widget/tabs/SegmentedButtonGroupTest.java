/*
 * Exercises the segmented button group as a single-choice control whose listener collects every
 * reported item, including null, in a shared list. Each group is built from an attribute set, the
 * same way as when it is inflated from XML, and its buttons come only from a beginLayout,
 * addAction and endLayout chain. The tests cover clicks, a real tap dispatched inside an activity
 * window, calls to check and clearCheck, and unchecking a button directly. They also cover
 * relayout with the same items, the content mode that picks the button class and refuses unfit
 * items, and the backgrounds chosen by a button's position.
 */
package com.bralavo.widget.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.trial.TintDrawableWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SegmentedButtonGroupTest {

    private Application app;
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test. The listener also appends null, which stands for a group with nothing checked.
     */
    private final List<ActionItem> reported = new ArrayList<ActionItem>();
    /**
     * These are shared item instances, so a second layout can add the very same objects that a
     * first layout used.
     */
    private final ActionItem day = new ActionItem("Day"), week = new ActionItem("Week"),
            month = new ActionItem("Month");

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The library is registered before any widget is built, and every test class here does the
        // same in its setup.
        BralaVoLib.register("0123456789abcdef", app);
    }

    /**
     * Builds the group from a Robolectric attribute set so that contentMode is read the same way
     * as an XML attribute would be.
     */
    private SegmentedButtonGroup group(String contentMode) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contentMode, contentMode).build();
        return new SegmentedButtonGroup(app, attrs);
    }

    /** A text group whose listener adds each reported item to reported. */
    private SegmentedButtonGroup reporting() {
        // Mode "1" is the text mode, in which every item must carry a title.
        SegmentedButtonGroup group = group("1");
        group.setOnCheckedChangeListener(new SegmentedButtonGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SegmentedButtonGroup g, ActionItem item) {
                reported.add(item);
            }
        });
        return group;
    }

    @Test
    public void groupChecksOneButtonAtATimeAndClearCheckUnchecksAll() {
        SegmentedButtonGroup group = reporting();
        ActionItem a = new ActionItem("A"), b = new ActionItem("B"), c = new ActionItem("C");
        // Three actions give three children, and getActionView maps each item to the button made
        // for it.
        group.beginLayout().addAction(a).addAction(b).addAction(c).endLayout();
        assertEquals(3, group.getChildCount());
        SegmentedButton buttonA = (SegmentedButton) group.getActionView(a);
        SegmentedButton buttonB = (SegmentedButton) group.getActionView(b);
        assertEquals("A", buttonA.getText().toString());

        // Clicking B while A is checked unchecks A, so the listener sees a and then b, two entries
        // in all.
        buttonA.performClick();
        buttonB.performClick();
        assertFalse(buttonA.isChecked());
        assertTrue(buttonB.isChecked());
        assertSame(b, group.getCheckedSegmentedButtonAction());
        assertEquals(Arrays.asList(a, b), reported);

        // clearCheck unchecks every child and reports null, which becomes the last entry in the
        // list.
        group.clearCheck();
        for (int i = 0; i < group.getChildCount(); i++) {
            assertFalse(((SegmentedButton) group.getChildAt(i)).isChecked());
        }
        assertNull(group.getCheckedSegmentedButtonAction());
        assertNull(reported.get(reported.size() - 1));
    }

    /** A text group of Day, Week and Month whose listener adds to reported. */
    private SegmentedButtonGroup days() {
        SegmentedButtonGroup group = reporting();
        group.beginLayout().addAction(day).addAction(week).addAction(month).endLayout();
        return group;
    }

    @Test
    public void aTapOnASegmentChecksItUnchecksTheOneBeforeAndIsReportedOnce() {
        SegmentedButtonGroup group = days();
        // The group is attached to an activity window, and the looper is idled so that it is laid
        // out and can take touch events.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(group);
        ShadowLooper.idleMainLooper();
        group.check(day);
        // The list is cleared so that only what the tap reports is left.
        reported.clear();

        View button = group.getActionView(week);
        long now = SystemClock.uptimeMillis();
        // The DOWN and UP events both land at (5, 5) inside the button and come 50 ms apart, which
        // makes them a tap rather than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Running the looper's pending tasks lets the click that follows the UP take effect before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(((SegmentedButton) button).isChecked());
        assertFalse(((SegmentedButton) group.getActionView(day)).isChecked());
        // The list holds exactly one entry, so unchecking Day along the way is not reported on its
        // own.
        assertEquals(Arrays.asList(week), reported);
    }

    @Test
    public void checkReportsOnlyTheNewItem() {
        SegmentedButtonGroup group = days();
        group.check(month);
        reported.clear();
        // Moving the check from Month to Day reports only Day and never an intermediate null.
        group.check(day);
        assertEquals(Arrays.asList(day), reported);
        // Checking null clears the group and reports null, so the list grows to [day, null].
        group.check(null);
        assertEquals(Arrays.asList(day, null), reported);
    }

    @Test
    public void uncheckingTheCheckedButtonLeavesNothingChecked() {
        SegmentedButtonGroup group = days();
        group.check(week);
        reported.clear();
        ((SegmentedButton) group.getActionView(week)).setChecked(false);
        // Unchecking the checked button through the button itself, rather than through the group,
        // still clears the group's checked item and reports null once.
        assertNull(group.getCheckedSegmentedButtonAction());
        assertEquals(Arrays.asList((ActionItem) null), reported);
    }

    @Test
    public void aNewLayoutOfTheSameItemsStartsUncheckedAndCanCheckAgain() {
        SegmentedButtonGroup group = days();
        group.check(week);
        // A new layout drops the earlier check even though the items are the same objects, and the
        // new buttons then accept check(week) again.
        group.beginLayout().addAction(day).addAction(week).addAction(month).endLayout();
        assertNull(group.getCheckedSegmentedButtonAction());
        group.check(week);
        assertTrue(((SegmentedButton) group.getActionView(week)).isChecked());
    }

    @Test
    public void contentModeFromXmlDecidesTheButtonAndRefusesItemsThatLackIt() {
        Drawable icon = new ColorDrawable(Color.RED);
        // Mode "0" takes both kinds of item: one with an icon becomes a SegmentedImageButton, and
        // one with only a title becomes a plain button.
        SegmentedButtonGroup any = group("0");
        any.beginLayout().addAction(new ActionItem(icon)).addAction(new ActionItem("T")).endLayout();
        assertTrue(any.getChildAt(0) instanceof SegmentedImageButton);
        assertFalse(any.getChildAt(1) instanceof SegmentedImageButton);

        try {
            // An InvalidParameterException anywhere in the chain passes this check, and mode "2"
            // must throw it for an item that has no icon.
            group("2").beginLayout().addAction(new ActionItem("T")).endLayout();
            fail("an icon-only group took an item without icon");
        } catch (InvalidParameterException expected) {
        }
        try {
            group("1").beginLayout().addAction(new ActionItem(icon)).endLayout();
            fail("a text-only group took an item without title");
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void buttonsTakeFirstMiddleLastBackgroundsAndOneTakesSingle() {
        // Each of the four background attributes names a distinct framework colour, so a pixel
        // colour shows which attribute a button used.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.firstBackground, "@android:color/black")
                .addAttribute(R.attr.middleBackground, "@android:color/white")
                .addAttribute(R.attr.lastBackground, "@android:color/darker_gray")
                .addAttribute(R.attr.singleBackground, "@android:color/holo_red_dark").build();
        SegmentedButtonGroup group = new SegmentedButtonGroup(app, attrs);
        group.beginLayout().addAction(new ActionItem("A")).addAction(new ActionItem("B"))
                .addAction(new ActionItem("C")).endLayout();
        // In a three-button layout the buttons take the first, middle and last backgrounds by
        // their position.
        assertEquals(app.getColor(android.R.color.black), backgroundColor(group, 0));
        assertEquals(app.getColor(android.R.color.white), backgroundColor(group, 1));
        assertEquals(app.getColor(android.R.color.darker_gray), backgroundColor(group, 2));

        // A layout of a single button uses singleBackground instead of firstBackground or
        // lastBackground.
        group.beginLayout().addAction(new ActionItem("A")).endLayout();
        assertEquals(app.getColor(android.R.color.holo_red_dark), backgroundColor(group, 0));
    }

    /**
     * The child's background is unwrapped from its TintDrawableWrapper to read the ColorDrawable
     * colour, and the casts throw if either layer has another type.
     */
    private static int backgroundColor(SegmentedButtonGroup group, int child) {
        TintDrawableWrapper bg = (TintDrawableWrapper) group.getChildAt(child).getBackground();
        return ((ColorDrawable) bg.getWrappedDrawable()).getColor();
    }

    @Test(expected = UnsupportedOperationException.class)
    public void groupRefusesAChildAddedOutsideItsBuilder() {
        // A child added with plain addView is refused, so buttons can only come through the layout
        // chain.
        group("0").addView(new TextView(app));
    }
}
