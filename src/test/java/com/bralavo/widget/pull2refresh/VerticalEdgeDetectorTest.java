/*
 * Checks whether VerticalEdgeDetector reports a scrollable view's top and bottom edges as visible.
 * One case is a ListView of 60 rows and the other a ScrollView with 1000-pixel-tall content, each
 * shown in a started activity and laid out at exactly 200 by 300. The detector is queried only
 * after layout, and again after each view is moved to its end.
 */
package com.bralavo.widget.pull2refresh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalEdgeDetectorTest {

    private Activity activity;
    /**
     * JUnit builds a new test instance for each method, so each test gets its own detector.
     */
    private final VerticalEdgeDetector detector = new VerticalEdgeDetector();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BralaVoLib.register("0123456789abcdef", activity.getApplication());
    }

    private static void layout(View view) {
        // An exact 200 by 300 size makes the viewport far shorter than 60 rows or 1000 pixels of
        // content, so both views have room to scroll.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);
    }

    @Test
    public void listShowsItsTopEdgeAtItsStartAndItsBottomEdgeAtItsEnd() {
        String[] items = new String[60];
        for (int i = 0; i < items.length; i++) items[i] = "item " + i;
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(list);
        layout(list);
        assertTrue(detector.isTopEdgeVisible(list));
        assertFalse(detector.isBottomEdgeVisible(list));

        // Selecting the last row and laying out again brings the list to its end, which puts the
        // first row out of view.
        list.setSelection(items.length - 1);
        layout(list);
        assertFalse(detector.isTopEdgeVisible(list));
        assertTrue(detector.isBottomEdgeVisible(list));
    }

    @Test
    public void scrollViewShowsItsTopEdgeOnlyBeforeScrolling() {
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        activity.setContentView(scroll);
        layout(scroll);
        assertTrue(detector.isTopEdgeVisible(scroll));
        assertFalse(detector.isBottomEdgeVisible(scroll));

        // 1000 pixels of content minus the 300-pixel viewport gives 700, the furthest the
        // ScrollView can scroll, so the content's bottom meets the view's bottom.
        scroll.scrollTo(0, 700);
        assertFalse(detector.isTopEdgeVisible(scroll));
        assertTrue(detector.isBottomEdgeVisible(scroll));
    }
}
