/*
 * Tests ScrollableTabWidget's selection listener, the strip under the current tab, the reset after
 * removing tabs, the overflow arrows and the dividers. Tabs are 100 pixels wide in a widget
 * measured and laid out at exactly 300 by 40, so three tabs fill the width and more overflow it.
 * Tests reach the widget's own children by index: child 0 is the strip container whose scroll x is
 * read, and children 1 and 2 are the left and right arrows.
 */
package com.bralavo.widget.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollableTabWidgetTest {

    /**
     * With TAB 100 and WIDTH 300, exactly three tabs fit, and a tab's centre sits TAB / 2 past its
     * left edge.
     */
    private static final int WIDTH = 300, HEIGHT = 40, TAB = 100;

    private Application app;
    private ScrollableTabWidget widget;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        widget = new ScrollableTabWidget(app);
    }

    private void addTabs(int count) {
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(app);
            // Fixed width at full height, so tab i spans x 100·i to 100·i + 100 while the strip is
            // unscrolled.
            tab.setLayoutParams(new LinearLayout.LayoutParams(TAB, LinearLayout.LayoutParams.MATCH_PARENT));
            widget.addTab(tab);
        }
    }

    private Bitmap draw() {
        widget.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void clickOnATabCallsTheSelectionListener() {
        addTabs(3);
        final List<String> selections = new ArrayList<String>();
        widget.setTabSelectionListener(new ScrollableTabWidget.OnTabSelectionChangedListener() {
            @Override
            public void onTabSelectionChanged(int tabIndex, boolean clicked) {
                selections.add(tabIndex + ":" + clicked);
            }
        });
        // Lays out the widget before the click, so each tab view is attached and sized.
        draw();
        widget.getChildTabViewAt(2).performClick();
        assertEquals(3, widget.getTabCount());
        // Clicking tab 2 must report exactly once, with clicked true.
        assertEquals("[2:true]", selections.toString());
    }

    @Test
    public void setCurrentTabMovesTheStripGapUnderThatTab() {
        addTabs(3);
        // The bottom row is where the strip is drawn: it reads as transparent 0 under the current
        // tab and is painted under the others.
        int y = HEIGHT - 1;
        Bitmap first = draw();
        assertEquals(0, first.getPixel(TAB / 2, y));
        assertNotEquals(0, first.getPixel(TAB + TAB / 2, y));

        widget.setCurrentTab(1);
        Bitmap second = draw();
        assertEquals(1, widget.getCurrentTab());
        assertNotEquals(0, second.getPixel(TAB / 2, y));
        assertEquals(0, second.getPixel(TAB + TAB / 2, y));
    }

    @Test
    public void fewerTabsAfterRemoveAllTabsDrawWithTheFirstCurrent() {
        addTabs(3);
        // Index 2 would be out of range once only one tab remains, so after removeAllTabs the
        // widget must fall back to tab 0.
        widget.setCurrentTab(2);
        widget.removeAllTabs();
        addTabs(1);
        draw();
        assertEquals(0, widget.getCurrentTab());
    }

    @Test
    public void arrowsShowOnlyWhileTabsOverflowThatEdge() {
        addTabs(2);
        // Two tabs take 200 of the 300 pixels, so nothing overflows and the right arrow stays
        // hidden.
        draw();
        View left = widget.getChildAt(1), right = widget.getChildAt(2);
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Three more make five tabs, 500 pixels in 300, so the right edge overflows; the strip is
        // still at its start, so the left arrow stays hidden.
        addTabs(3);
        draw();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, left.getVisibility());

        // Clicking the right arrow scrolls the strip, so tabs now overflow the left edge too.
        right.performClick();
        draw();
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void dividersAreNeitherCountedNorSteppedToAsTabs() {
        ((ScrollableTabWidget.TabStripView) widget.getTabParent())
                .setDividerDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        addTabs(5);
        draw();
        assertEquals(5, widget.getTabCount());
        assertTrue(widget.getChildTabViewAt(1) instanceof TextView);

        widget.getChildAt(2).performClick();
        // One second of looper time lets the scroll started by the right arrow finish before its
        // position is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw();
        // The arrow steps to tab 1 and not to a divider. The strip scrolls until tab 1's left edge
        // sits just past the left arrow, so the tab's left minus the arrow's width equals the
        // strip's scroll x.
        assertEquals(widget.getChildTabViewAt(1).getLeft() - widget.getChildAt(1).getWidth(),
                widget.getChildAt(0).getScrollX());
    }
}
