/*
 * Robolectric tests for the grid dashboard and its multi-page variant. `grid` supplies the row and
 * column counts, the highlight and indicator colours and the dot spacing as XML attributes. `fill`
 * adds action items between `beginLayout` and `endLayout`. Each item's listener appends the item
 * to the shared `clicked` list. The tests draw the dashboard at 300x200 and then inspect the pages
 * inside the pager, the children's bounds and the colours at the centres of the indicator dots.
 */
package com.bralavo.widget.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.Drawing;
import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardDashboardTest {

    /**
     * Matches the `highlightColor` attribute in `grid`, the colour of the dot for the current
     * page.
     */
    private static final int HIGHLIGHT = 0xff0000ff;
    /**
     * Matches the `indicatorColor` attribute in `grid`, the colour of the other dots.
     */
    private static final int TRACK = 0xffff0000;

    private Application app;
    private final List<ActionItem> clicked = new ArrayList<ActionItem>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    /**
     * Builds the grid attributes. The 10px `dotSpacing` is the same 10 that `dots` adds between
     * dot centres.
     */
    private AttributeSet grid(int rows, int columns) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowCount, String.valueOf(rows))
                .addAttribute(R.attr.columnCount, String.valueOf(columns))
                .addAttribute(R.attr.highlightColor, "#ff0000ff")
                .addAttribute(R.attr.indicatorColor, "#ffff0000")
                .addAttribute(R.attr.dotSpacing, "10px")
                .build();
    }

    /**
     * Adds count items inside one `beginLayout`/`endLayout` pair and returns them in the order
     * added. On a single-page dashboard whose grid is already full, the adds make it throw.
     */
    private List<ActionItem> fill(StandardDashboard dashboard, int count) {
        List<ActionItem> items = new ArrayList<ActionItem>();
        ActionLayoutInterface layout = dashboard.beginLayout();
        for (int i = 0; i < count; i++) {
            ActionItem item = new ActionItem("item " + i, new ColorDrawable(Color.GRAY))
                    .setOnActionListener((view, actionItem) -> clicked.add(actionItem));
            items.add(item);
            layout.addAction(item);
        }
        layout.endLayout();
        return items;
    }

    private static Bitmap draw(View view) {
        return Drawing.draw(view, 300, 200);
    }

    /**
     * Child index of the pager equals page number, and each child is taken to be a page
     * `ViewGroup`.
     */
    private static ViewGroup page(View dashboard, int index) {
        return (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.pager)).getChildAt(index);
    }

    /** The colours at the centres of the indicator's two dots. */
    private static int[] dots(View dashboard, Bitmap bitmap) {
        View indicator = dashboard.findViewById(R.id.indicator);
        int y = indicator.getTop() + indicator.getHeight() / 2;
        int step = indicator.getHeight() + 10;
        int x = (indicator.getWidth() - step) / 2;
        return new int[]{bitmap.getPixel(x, y), bitmap.getPixel(x + step, y)};
    }

    /**
     * Every event is at y 50. The event is recycled once dispatched.
     */
    private static void touch(View view, int action, long downTime, long time, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags from x 250 to 50, a 200px move to the left, over 800 ms. Idling the looper for a
     * second then lets the page scroll settle.
     */
    private static void swipeLeft(View dashboard) {
        long down = SystemClock.uptimeMillis();
        touch(dashboard, MotionEvent.ACTION_DOWN, down, down, 250);
        touch(dashboard, MotionEvent.ACTION_MOVE, down, down + 100, 200);
        touch(dashboard, MotionEvent.ACTION_MOVE, down, down + 400, 50);
        touch(dashboard, MotionEvent.ACTION_UP, down, down + 800, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void actionsLieInAGridAndAClickCallsTheirListener() {
        // A 2x3 grid with six items fills exactly one page.
        StandardDashboard dashboard = new StandardDashboard(app, grid(2, 3));
        List<ActionItem> items = fill(dashboard, 6);
        draw(dashboard);

        ViewGroup page = page(dashboard, 0);
        assertEquals(6, page.getChildCount());
        View first = page.getChildAt(0);
        // The first three items run left to right along one row, and item 3 starts the next row
        // under item 0, so items fill in row order.
        assertTrue(page.getChildAt(1).getLeft() > first.getLeft());
        assertTrue(page.getChildAt(2).getLeft() > page.getChildAt(1).getLeft());
        assertEquals(first.getTop(), page.getChildAt(2).getTop());
        assertEquals(first.getLeft(), page.getChildAt(3).getLeft());
        assertTrue(page.getChildAt(3).getTop() > first.getTop());

        // Item 4 is in the middle of the second row; its click must reach its own listener and no
        // other.
        page.getChildAt(4).performClick();
        assertEquals(1, clicked.size());
        assertSame(items.get(4), clicked.get(0));
    }

    /** Lays out count items that each show an icon of the given size. */
    private void fillWithIcons(StandardDashboard dashboard, int count, int width, int height) {
        ActionLayoutInterface layout = dashboard.beginLayout();
        for (int i = 0; i < count; i++) {
            layout.addAction(new ActionItem("item " + i, new BitmapDrawable(app.getResources(),
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))));
        }
        layout.endLayout();
    }

    @Test
    public void aCellOnANarrowTallPageTakesTheHeightOfItsItem() {
        StandardDashboard dashboard = new StandardDashboard(app, grid(1, 1));
        fillWithIcons(dashboard, 1, 100, 200);
        // With one cell on a 120x400 page, the cell must be taller than its 200px icon.
        Drawing.draw(dashboard, 120, 400);
        assertTrue(page(dashboard, 0).getChildAt(0).getHeight() > 200);
    }

    @Test
    public void cellsThatFillALaterPageEndAtThatPagesEdge() {
        // A 1x2 grid with four items makes two pages. Two 160px icons need 320px, yet the second
        // cell on the later page must end at the 300px page edge.
        MultiPageDashboard dashboard = new MultiPageDashboard(app, grid(1, 2));
        fillWithIcons(dashboard, 4, 160, 40);
        draw(dashboard);
        assertEquals(300, page(dashboard, 1).getChildAt(1).getRight());
    }

    @Test
    public void singlePageRefusesItemsPastItsGridAndChildrenFromOutside() {
        StandardDashboard dashboard = new StandardDashboard(app, grid(2, 2));
        fill(dashboard, 4);
        // The 2x2 grid is already full with four items, so one more item throws, as does adding a
        // view from outside the layout calls.
        assertThrows(IllegalStateException.class, () -> fill(dashboard, 1));
        assertThrows(IllegalStateException.class, () -> dashboard.addView(new View(app)));
    }

    @Test
    public void swipingMovesThePageAndTheIndicatorAndThePageSurvivesRestore() {
        MultiPageDashboard dashboard = new MultiPageDashboard(app, grid(2, 2));
        // Six items on a 2x2 grid give four on the first page and two on the second.
        fill(dashboard, 6);
        Bitmap before = draw(dashboard);
        assertEquals(4, page(dashboard, 0).getChildCount());
        assertEquals(2, page(dashboard, 1).getChildCount());
        View pager = dashboard.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.indicator).getVisibility());
        assertEquals(HIGHLIGHT, dots(dashboard, before)[0]);
        assertEquals(TRACK, dots(dashboard, before)[1]);

        swipeLeft(dashboard);
        draw(dashboard);
        Bitmap after = draw(dashboard);
        // One page is 300px wide, so a scroll of 300 means the second page is showing.
        assertEquals(300, pager.getScrollX());
        assertEquals(TRACK, dots(dashboard, after)[0]);
        assertEquals(HIGHLIGHT, dots(dashboard, after)[1]);

        // State is saved by view id. The restored dashboard gets the same grid and the same six
        // items before restoring, so the saved page can be mapped back onto its views.
        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        dashboard.saveHierarchyState(state);
        MultiPageDashboard restored = new MultiPageDashboard(app, grid(2, 2));
        fill(restored, 6);
        restored.restoreHierarchyState(state);
        draw(restored);
        assertEquals(300, restored.findViewById(R.id.pager).getScrollX());
        assertEquals(HIGHLIGHT, dots(restored, draw(restored))[1]);
    }
}
