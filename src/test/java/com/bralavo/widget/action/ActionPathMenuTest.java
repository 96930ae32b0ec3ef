/*
 * Drives ActionPathMenu inside a Robolectric activity. Tests build the menu through a begin…Layout
 * / addAction / endLayout chain around a 100 px anchor view. They then measure and lay it out at
 * 1000 px square, and check item centres, visibility and listener calls. Clicking the anchor
 * switches the items between INVISIBLE and VISIBLE. Clicking an item reports it through the shared
 * tapped list.
 */
package com.bralavo.widget.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionPathMenuTest {

    /**
     * Each item's listener appends the item itself here in click order, so comparing with
     * List.of(...) checks both which item ran and that nothing else did.
     */
    private final List<ActionItem> tapped = new ArrayList<>();
    private ActionPathMenu menu;
    private View anchor;

    @Before
    public void setUp() {
        // Runs before every test, so the library is registered before any menu is constructed.
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new ActionPathMenu(activity);
        anchor = new View(activity);
        // The 100 px square size is what the expected centres in the tests are built around.
        anchor.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
    }

    private ActionItem item() {
        // Every call makes a fresh item, so a test can keep one reference and check that exactly
        // that item reached tapped.
        return new ActionItem(new ColorDrawable(0xFF3366CC))
                .setOnActionListener((view, actionItem) -> tapped.add(actionItem));
    }

    /** The menu's item views, after measuring and laying it out 1000 px square. */
    private List<View> layOut() {
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        menu.measure(spec, spec);
        menu.layout(0, 0, 1000, 1000);
        // The menu's first child holds the anchor alongside the item views, so the anchor is
        // filtered out by identity below.
        ViewGroup container = (ViewGroup) menu.getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) != anchor) {
                items.add(container.getChildAt(i));
            }
        }
        return items;
    }

    /**
     * The centre comes from integer division of the edge sum, rounding down, and the expected
     * values are written to match that.
     */
    private static void assertCentre(int x, int y, View view) {
        assertEquals(x, (view.getLeft() + view.getRight()) / 2);
        assertEquals(y, (view.getTop() + view.getBottom()) / 2);
    }

    @Test
    public void aCircularMenuExpandsOnTheControlAndAnItemTapCallsItsListenerAndCollapses() {
        ActionItem second = item();
        // The expected centres lie 200 px from (500, 500) at 0, 45 and 90 degrees. For the middle
        // item, 200 × cos 45° ≈ 141.4, so its centre is 500 + 141 = 641 on both axes.
        menu.beginCircularLayout(anchor).addAction(item()).addAction(second).addAction(item())
                .setArcParams(200, 0, 0).endLayout();
        List<View> items = layOut();
        assertEquals(3, items.size());
        // After layout but before any anchor click, the items are placed but hidden.
        assertEquals(View.INVISIBLE, items.get(0).getVisibility());

        anchor.performClick();
        for (View item : items) {
            assertEquals(View.VISIBLE, item.getVisibility());
        }
        assertCentre(700, 500, items.get(0));
        assertCentre(641, 641, items.get(1));
        assertCentre(500, 700, items.get(2));

        // Tapping the middle item fires only its listener and hides all three items again.
        items.get(1).performClick();
        assertEquals(List.of(second), tapped);
        for (View item : items) {
            assertEquals(View.INVISIBLE, item.getVisibility());
        }
    }

    @Test
    public void aLinearMenuLinesItsItemsUpAboveABottomControlAndTheControlTogglesIt() {
        menu.beginLinearLayout(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .addAction(item()).addAction(item()).setLineParams(10, 20).endLayout();
        List<View> items = layOut();
        int size = items.get(0).getHeight();
        // The expected centre puts the 100 px anchor's centre at y = 950, then half its height,
        // the 20 px gap, and half an item above that. For a 40 px item this is 950 − 50 − 20 − 20
        // = 860.
        assertCentre(500, 950 - 50 - 20 - size / 2, items.get(0));
        // Each further item moves up by one item height plus the 10 px gap between items.
        assertCentre(500, 950 - 50 - 20 - size / 2 - size - 10, items.get(1));

        anchor.performClick();
        assertEquals(View.VISIBLE, items.get(1).getVisibility());
        // A second anchor click collapses the menu again, and neither click runs an item listener.
        anchor.performClick();
        assertEquals(View.INVISIBLE, items.get(1).getVisibility());
        assertEquals(List.of(), tapped);
    }

    @Test
    public void nothingIsAttachedWithoutItemsAndChildrenCannotBeAddedDirectly() {
        menu.beginCircularLayout(anchor).endLayout();
        // With no actions, endLayout leaves the menu with no children at all, the anchor included.
        assertEquals(0, menu.getChildCount());
        // Children come only through the layout chain, so a direct addView is refused.
        assertThrows(IllegalStateException.class, () -> menu.addView(new View(menu.getContext())));
    }
}
