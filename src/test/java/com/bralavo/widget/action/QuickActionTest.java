package com.bralavo.widget.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;
import com.bralavo.trial.CalloutDrawable;
import com.bralavo.trial.DrawableWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {

    private Activity activity;
    private final List<ActionItem> clicked = new ArrayList<>();
    private final ActionItem[] items = new ActionItem[3];

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < items.length; i++) {
            items[i] = new ActionItem("Item " + i, new ColorDrawable(Color.RED))
                    .setOnActionListener((view, item) -> clicked.add(item));
        }
    }

    /** A 60x40 anchor at (left, top) of the activity's content. */
    private View anchorAt(int left, int top) {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 40);
        params.leftMargin = left;
        params.topMargin = top;
        root.addView(anchor, params);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        return anchor;
    }

    private void addItems(ActionLayoutInterface layout) {
        for (ActionItem item : items) {
            layout.addAction(item);
        }
        layout.endLayout();
    }

    private QuickActionList quickActionList() {
        QuickActionList list = new QuickActionList(activity);
        addItems(list.beginLayout());
        return list;
    }

    private DropDownMenu dropDownMenu() {
        DropDownMenu menu = new DropDownMenu(activity);
        addItems(menu.beginLayout());
        return menu;
    }

    private static void assertArrows(View content, int upVisibility, int downVisibility) {
        assertEquals(upVisibility, content.findViewById(R.id.arrow_up).getVisibility());
        assertEquals(downVisibility, content.findViewById(R.id.arrow_down).getVisibility());
    }

    private static PopupWindow shownPopup() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static WindowManager.LayoutParams windowParams(PopupWindow popup) {
        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }

    private static int screenTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    @Test
    public void quickActionBarShowsAnItemPerActionAndDismissesAfterTheClickDelay() {
        QuickActionBar bar = new QuickActionBar(activity);
        addItems(bar.beginLayout());
        bar.show(anchorAt(20, 30));
        ViewGroup container = shownPopup().getContentView().findViewById(R.id.container);
        // The first child is the layout's own; the items follow it.
        assertEquals(1 + items.length, container.getChildCount());
        View second = container.getChildAt(2);
        assertEquals("Item 1", ((TextView) second.findViewById(R.id.header)).getText().toString());

        second.performClick();
        assertEquals(List.of(items[1]), clicked);
        assertTrue(bar.isShowing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(bar.isShowing());
    }

    @Test
    public void quickActionGridShowsACellPerActionAndAGridTapReachesTheItem() {
        QuickActionGrid grid = new QuickActionGrid(activity);
        addItems(grid.beginLayout());
        grid.setDismissOnClick(true);
        grid.show(anchorAt(20, 30));
        GridView gridView = shownPopup().getContentView().findViewById(R.id.content);
        assertEquals(items.length, gridView.getChildCount());
        assertEquals("Item 2", ((TextView) gridView.getChildAt(2)).getText().toString());

        gridView.performItemClick(gridView.getChildAt(2), 2, 2);
        assertEquals(List.of(items[2]), clicked);
        // setDismissOnClick(true) sets no delay.
        assertFalse(grid.isShowing());
    }

    @Test
    public void aGridCellReboundToAnActionWithoutAListenerRunsNoOtherAction() {
        QuickActionGrid grid = new QuickActionGrid(activity);
        ActionLayoutInterface layout = grid.beginLayout();
        addItems(layout);
        grid.show(anchorAt(20, 30));
        GridView gridView = shownPopup().getContentView().findViewById(R.id.content);
        layout.getActions().set(1, new ActionItem("Plain", new ColorDrawable(Color.RED)));
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals("Plain", ((TextView) gridView.getChildAt(1)).getText().toString());

        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        assertEquals(List.of(), clicked);
    }

    @Test
    public void quickActionListShowsARowPerActionAndDismissesAfterTheClickDelay() {
        QuickActionList list = quickActionList();
        list.show(anchorAt(20, 30));
        ViewGroup container = shownPopup().getContentView().findViewById(R.id.container);
        assertEquals(items.length, container.getChildCount());

        container.getChildAt(0).performClick();
        assertEquals(List.of(items[0]), clicked);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(list.isShowing());
    }

    @Test
    public void clickWithDismissOnClickOffCallsTheItemAndKeepsThePopupOpen() {
        QuickActionList list = quickActionList();
        list.setDismissOnClick(false);
        View anchor = anchorAt(20, 30);
        list.show(anchor);
        // Showing again rebuilds the rows instead of adding to them.
        list.show(anchor);
        ViewGroup container = shownPopup().getContentView().findViewById(R.id.container);
        assertEquals(items.length, container.getChildCount());

        container.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of(items[1]), clicked);
        assertTrue(list.isShowing());
    }

    @Test
    public void dropDownMenuShowsItsItemsUnderTheAnchorAndReportsTheClickedOne() {
        View anchor = anchorAt(20, 30);
        DropDownMenu menu = dropDownMenu();
        menu.setDismissOnClick(true);
        menu.show(anchor);
        PopupWindow popup = shownPopup();
        View content = popup.getContentView();
        assertEquals(screenTop(anchor) + anchor.getHeight(), windowParams(popup).y);
        assertArrows(content, View.VISIBLE, View.INVISIBLE);
        ViewGroup container = content.findViewById(R.id.container);
        assertEquals(items.length, container.getChildCount());
        assertEquals("Item 0", ((TextView) container.getChildAt(0)).getText().toString());

        container.getChildAt(1).performClick();
        assertEquals(List.of(items[1]), clicked);
        assertFalse(menu.isShowing());
    }

    @Test
    public void barAndDropDownMenuShownTwiceHaveOneRowPerAction() {
        View anchor = anchorAt(20, 30);
        QuickActionBar bar = new QuickActionBar(activity);
        addItems(bar.beginLayout());
        bar.show(anchor);
        bar.dismiss();
        bar.show(anchor);
        assertEquals(1 + items.length, ((ViewGroup) shownPopup().getContentView().findViewById(R.id.container)).getChildCount());
        bar.dismiss();

        DropDownMenu menu = dropDownMenu();
        menu.show(anchor);
        menu.dismiss();
        menu.show(anchor);
        assertEquals(items.length, ((ViewGroup) shownPopup().getContentView().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void actionPopupOpensAboveAnAnchorWithMoreRoomAbove() {
        View anchor = anchorAt(20, 400);
        DropDownMenu menu = dropDownMenu();
        menu.show(anchor);
        PopupWindow popup = shownPopup();
        View content = popup.getContentView();
        assertArrows(content, View.INVISIBLE, View.VISIBLE);
        assertTrue(windowParams(popup).y + content.getMeasuredHeight() <= screenTop(anchor));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quickPopoverShowsItsContentInACalloutPointingAtTheAnchor() {
        View anchor = anchorAt(20, 30);
        View content = new View(activity);
        content.setMinimumWidth(80);
        content.setMinimumHeight(30);
        QuickPopover popover = new QuickPopover(activity, content);
        popover.show(anchor);
        PopupWindow popup = shownPopup();
        assertTrue(popover.isShowing());
        assertSame(content, popover.getContentView());
        ViewGroup container = (ViewGroup) content.getParent();
        assertSame(container, popup.getContentView());

        CalloutDrawable callout = (CalloutDrawable) ((DrawableWrapper) container.getBackground()).getWrappedDrawable();
        assertEquals(CalloutDrawable.ArrowSide.TOP, callout.getArrowSide());
        int arrowX = 20 + 30 - windowParams(popup).x;
        assertEquals(arrowX, callout.getArrowOffset());
        // The content sits below the arrow strip.
        assertTrue(container.getPaddingTop() > 0);

        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        assertEquals(0xff757575, bitmap.getPixel(arrowX, 1));
        assertEquals(0, bitmap.getPixel(arrowX + 10, 1));
        assertEquals(0xfff5f5f5, bitmap.getPixel(arrowX, container.getHeight() - 2));
    }

    @Test
    public void calloutPointsFromTheSideWithMoreRoom() {
        View anchor = anchorAt(250, 400);
        QuickPopover popover = new QuickPopover(activity, new TextView(activity));
        popover.show(anchor);
        ViewGroup container = (ViewGroup) shownPopup().getContentView();
        DrawableWrapper background = (DrawableWrapper) container.getBackground();
        assertEquals(CalloutDrawable.ArrowSide.BOTTOM, ((CalloutDrawable) background.getWrappedDrawable()).getArrowSide());
        assertTrue(container.getPaddingBottom() > 0);
        popover.dismiss();

        popover.show(anchor, true);
        background = (DrawableWrapper) container.getBackground();
        assertEquals(CalloutDrawable.ArrowSide.RIGHT, ((CalloutDrawable) background.getWrappedDrawable()).getArrowSide());
        assertTrue(container.getPaddingRight() > 0);
        assertEquals(0, container.getPaddingBottom());
    }

    @Test
    public void quickTooltipShowsTitleTextAndIconAtTheAnchorAndDismisses() {
        QuickTooltip tooltip = new QuickTooltip(activity);
        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        tooltip.setTips(icon, "Title", "Text");
        tooltip.show(anchorAt(20, 30));
        View content = shownPopup().getContentView();
        assertTrue(tooltip.isShowing());
        assertEquals("Title", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Text", ((TextView) content.findViewById(R.id.text)).getText().toString());
        ImageView iconView = content.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, iconView.getVisibility());
        assertSame(icon, iconView.getDrawable());

        tooltip.dismiss();
        assertFalse(tooltip.isShowing());
        // Tips without an icon hide the icon view.
        tooltip.setTips("Title", "Text");
        assertEquals(View.GONE, iconView.getVisibility());
    }
}
