/*
 * Robolectric tests of ActionDrawer inside a real activity. A builder attaches a drawer to a
 * FrameLayout content view, a listener records each state change as old>new, and the callback
 * counts how often the drawer view is prepared. Helpers idle the main looper for a second of fake
 * time and send a five-step swipe at height 200. The tests cover opening and closing in code, edge
 * swipes from the left and the right, swipes away from the edge, taps on content, and save and
 * restore.
 */
package com.bralavo.widget.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bralavo.components.BralaVoLib;
import com.bralavo.trial.ActionDrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionDrawerTest {

    /**
     * Collects every transition of each drawer built in one test as an oldState>newState string.
     */
    private final List<String> changes = new ArrayList<>();
    /**
     * Counts calls to onPrepareDrawerView.
     */
    private int prepared;

    private final ActionDrawer.Callback callback = new ActionDrawer.Callback() {
        @Override
        public boolean onPrepareDrawerView(View drawerView) {
            prepared++;
            return true;
        }

        @Override
        public View onCreateDrawerView() {
            // Supplies a new empty FrameLayout as the drawer view.
            return new FrameLayout(RuntimeEnvironment.getApplication());
        }
    };

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    private ActionDrawer build(ActionDrawer.DrawerPosition position) {
        // setup drives the activity through its start-up, so the drawer attaches to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        ActionDrawer drawer = new ActionDrawer.Builder(activity, callback)
                .setDrawerPosition(position).build();
        drawer.setOnDrawerStateChangeListener((oldState, newState) -> changes.add(oldState + ">" + newState));
        // Settles after building, so pending layout and posted work have run before a test acts.
        settle();
        return drawer;
    }

    private static void settle() {
        // Advances fake time by one second while running the main looper; in these tests that is
        // long enough for drawer animations to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void swipe(View view, float fromX, float toX) {
        // All events share one down time and come 20 ms apart, with x moving in equal fifths from
        // fromX to toX and y fixed at 200. The up comes 120 ms after the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 200, 0));
        settle();
    }

    @Test
    public void openAndCloseChangeTheStateAndCallTheListener() {
        ActionDrawer drawer = build(ActionDrawer.DrawerPosition.LEFT);
        // With false the drawer opens at once: one transition 0>4, state OPEN without settling,
        // and one prepare.
        drawer.openDrawer(false);
        assertEquals(ActionDrawer.STATE_DRAWER_OPEN, drawer.getDrawerState());
        assertTrue(drawer.isDrawerVisible());
        assertEquals(1, prepared);
        // Drawing the container with the drawer open must not throw.
        drawer.getContainer().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));

        drawer.closeDrawer();
        // closeDrawer is animated, so the state is CLOSING first and only settling reaches CLOSED.
        assertEquals(ActionDrawer.STATE_DRAWER_CLOSING, drawer.getDrawerState());
        settle();
        assertFalse(drawer.isDrawerVisible());
        // Read against the asserts, 0 is closed, 4 is open and 1 is closing.
        assertEquals(List.of("0>4", "4>1", "1>0"), changes);
    }

    @Test
    public void aSwipeFromTheEdgeOpensTheDrawerOnEitherSide() {
        ActionDrawer left = build(ActionDrawer.DrawerPosition.LEFT);
        int width = left.getContainer().getWidth();
        // Starts 5 px inside the left edge and ends at 70 % of the width.
        swipe(left.getContainer(), 5, width * 0.7f);
        assertEquals(ActionDrawer.STATE_DRAWER_OPEN, left.getDrawerState());

        ActionDrawer right = build(ActionDrawer.DrawerPosition.RIGHT);
        assertEquals(ActionDrawer.DrawerPosition.RIGHT, right.getDrawerPosition());
        // Mirrors the left swipe, from 5 px inside the right edge to 30 % of the width measured on
        // the left drawer.
        swipe(right.getContainer(), width - 5, width * 0.3f);
        assertEquals(ActionDrawer.STATE_DRAWER_OPEN, right.getDrawerState());
        // Each swipe open passes through states 2 and 3 before reaching 4, the same on both sides.
        assertEquals(List.of("0>2", "2>3", "3>4", "0>2", "2>3", "3>4"), changes);
    }

    @Test
    public void aSwipeAwayFromTheEdgeIsIgnoredAndATapOnTheContentCloses() {
        ActionDrawer drawer = build(ActionDrawer.DrawerPosition.LEFT);
        int width = drawer.getContainer().getWidth();
        // Starts at 30 % of the width, away from the edge, so the drag does not open the drawer.
        swipe(drawer.getContainer(), width * 0.3f, width * 0.9f);
        assertFalse(drawer.isDrawerVisible());

        drawer.openDrawer(false);
        // A tap near the right edge lands on the content beside the open left drawer and closes
        // it, and the close finishes while the swipe settles.
        swipe(drawer.getContainer(), width - 5, width - 5);
        assertEquals(ActionDrawer.STATE_DRAWER_CLOSED, drawer.getDrawerState());
        assertFalse(drawer.isDrawerVisible());
    }

    @Test
    public void aTapTakenByTheContentLeavesTheNextSwipeToStartAtTheEdge() {
        ActionDrawer drawer = build(ActionDrawer.DrawerPosition.LEFT);
        ((ActionDrawerLayout) drawer.getContainer()).getContentContainer().getChildAt(0).setClickable(true);
        int width = drawer.getContainer().getWidth();
        // The clickable content child takes this tap at the edge. The next swipe starts away from
        // the edge and still must not open the drawer.
        swipe(drawer.getContainer(), 5, 5);
        swipe(drawer.getContainer(), width * 0.3f, width * 0.9f);
        assertFalse(drawer.isDrawerVisible());
    }

    @Test
    public void anOpenDrawerIsOpenAgainAfterSaveAndRestore() {
        ActionDrawer drawer = build(ActionDrawer.DrawerPosition.LEFT);
        drawer.openDrawer(false);
        Parcel parcel = Parcel.obtain();
        // Round-trips the saved state through a Parcel, so CREATOR rebuilds it as a real restore
        // would.
        drawer.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinds the parcel, so the read starts at the first byte written.
        parcel.setDataPosition(0);
        Parcelable state = __ActionDrawer_SavedState.CREATOR.createFromParcel(parcel);

        ActionDrawer restored = build(ActionDrawer.DrawerPosition.LEFT);
        restored.onRestoreInstanceState(state);
        // A layout pass and a settle run after the restore, before the state and visibility are
        // checked.
        restored.getContainer().requestLayout();
        settle();
        assertEquals(ActionDrawer.STATE_DRAWER_OPEN, restored.getDrawerState());
        assertTrue(restored.isDrawerVisible());
    }
}
