/*
 * Tests the wheel spinner with an adapter of 40 px rows, each showing its own position. The class
 * also gives the picker tests their shared helpers: show puts a view in an activity window and
 * lays it out, and animate steps the paused main looper 10 ms at a time so that animated scrolls
 * finish. Recorder counts the selection and scroll callbacks. The tests cover programmatic and
 * animated selection, a fling and a drag made from synthetic touch events, cyclical wrapping,
 * drawing, save and restore, detach and reattach, and adapters that shrink or empty.
 */
package com.bralavo.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.interfaces.WheelInterfaces.Adapters.BaseWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WheelSpinnerTest {

    /**
     * Every row the test adapter makes is this tall, and the expected wheel height and row
     * positions are multiples of it.
     */
    static final int ROW = 40;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    /** Rows of 40 px showing their position. */
    static class NumberAdapter extends BaseWheelAdapter {
        /**
         * The count field is not final, so setCount can change it and then notify the wheel.
         */
        int count;
        final boolean cyclical;

        NumberAdapter(int count, boolean cyclical) {
            this.count = count;
            this.cyclical = cyclical;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused with its text reset. The wheel asks for the height
            // each time, so a rebound row is also 40 px.
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            view.setHeight(ROW);
            view.setText(String.valueOf(position));
            return view;
        }

        @Override
        public boolean isCyclical() {
            return cyclical;
        }
    }

    static <T extends View> T show(T view) {
        return show(view, 200);
    }

    /** Puts the view in an activity window, width px wide, and lays it out. */
    static <T extends View> T show(T view, int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling the main looper runs the pending layout passes before the caller measures or
        // draws the view.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Lets posted animation frames run for the given time, 10 ms a frame. */
    static void animate(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each step advances the clock 10 ms and then runs one posted task. A call with ms = 1000
        // gives 100 frames, and any extra tasks left by then stay queued.
        for (int t = 0; t < ms; t += 10) {
            SystemClock.sleep(10);
            looper.runOneTask();
        }
    }

    /**
     * The wheel is built without attributes and is not attached until it is passed to show.
     */
    static WheelSpinner wheel(int count, boolean cyclical) {
        WheelSpinner wheel = new WheelSpinner(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new NumberAdapter(count, cyclical));
        return wheel;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static class Recorder implements WheelInterfaces.Listeners.OnWheelItemSelectedListener,
            WheelInterfaces.Listeners.OnWheelScrollListener {
        final List<Integer> selected = new ArrayList<Integer>();
        /**
         * started, scrolling and finished count the three scroll callbacks, and selected keeps
         * every position reported, in order.
         */
        int started, scrolling, finished;

        @Override
        public void onItemSelected(WheelInterfaces.Views.WheelViewInterface wheelView, View childView, int position, long id) {
            selected.add(position);
        }

        @Override
        public void onScrollStarted(WheelInterfaces.Views.WheelViewInterface wheelView) {
            started++;
        }

        @Override
        public void onScrolling(WheelInterfaces.Views.WheelViewInterface wheelView, float scrollOffset) {
            scrolling++;
        }

        @Override
        public void onScrollFinished(WheelInterfaces.Views.WheelViewInterface wheelView) {
            finished++;
        }

        int last() {
            // The method throws if no selection has been reported yet.
            return selected.get(selected.size() - 1);
        }
    }

    @Test
    public void setSelectionSelectsTheItemAndCallsTheListener() {
        WheelSpinner wheel = wheel(20, false);
        Recorder recorder = new Recorder();
        wheel.setOnWheelItemSelectedListener(recorder);
        wheel.setSelection(3);
        show(wheel);
        // A wheel with wrap-content height takes five rows, 5 × 40 = 200 px. A selection made
        // before layout is honoured and reported.
        assertEquals(5 * ROW, wheel.getHeight());
        assertEquals(3, wheel.getSelection());
        assertEquals(3, recorder.last());
        assertEquals("3", text(wheel.getSelectedView()));

        wheel.setSelection(7, true);
        animate(1000);
        assertEquals(7, wheel.getSelection());
        assertEquals(7, recorder.last());
        assertEquals("7", text(wheel.getSelectedView()));

        // The int form of the second argument gives an animated move of its own length. Its frames
        // fit well within the 1000 ms that are run.
        wheel.setSelection(2, 250);
        animate(1000);
        assertEquals(2, wheel.getSelection());
        assertEquals(2, recorder.last());
        assertEquals("2", text(wheel.getSelectedView()));
    }

    static void touch(View view, long downTime, int action, long at, float y) {
        // Every event has x = 100 and the same downTime, which ties the events into one gesture,
        // and at is the offset from downTime in milliseconds.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFlingScrollsTheWheelAndCallsTheScrollListener() {
        WheelSpinner wheel = show(wheel(100, false));
        Recorder recorder = new Recorder();
        wheel.setOnWheelScrollListener(recorder);
        wheel.setOnWheelItemSelectedListener(recorder);
        long down = SystemClock.uptimeMillis();
        // The finger rises from y 180 to 40 in 40 ms, 140 px, so the release carries enough speed
        // to fling.
        touch(wheel, down, MotionEvent.ACTION_DOWN, 0, 180);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 10, 160);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 20, 120);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 30, 80);
        touch(wheel, down, MotionEvent.ACTION_UP, 40, 40);
        animate(3000);
        // The whole gesture and the fling afterwards count as one scroll, so onScrollStarted fires
        // exactly once.
        assertEquals(1, recorder.started);
        assertTrue(recorder.scrolling >= 2);
        assertTrue(recorder.finished >= 1);
        // Past the rows the finger moved (3), and settled on a row.
        assertTrue(String.valueOf(wheel.getSelection()), wheel.getSelection() > 4);
        assertEquals(wheel.getSelection(), recorder.last());
        View selected = wheel.getSelectedView();
        assertEquals(String.valueOf(wheel.getSelection()), text(selected));
        // The selected row sits in the middle of the wheel: its top plus half a row, 20 px, equals
        // half the wheel's height.
        assertEquals(wheel.getHeight() / 2, selected.getTop() + ROW / 2);
    }

    @Test
    public void aDragMovesTheSelectionByTheRowsDraggedAndACyclicalAdapterWraps() {
        WheelSpinner wheel = show(wheel(10, true));
        assertEquals(0, wheel.getSelection());
        // A cyclical wheel shows the last item above the first.
        int index = wheel.indexOfChild(wheel.getSelectedView());
        // Item 9 sits just above item 0, so the selected view is not the first child.
        assertEquals("9", text(wheel.getChildAt(index - 1)));

        long down = SystemClock.uptimeMillis();
        // The finger ends two rows, 80 px, below y 100. The hold from 300 ms to 900 ms without
        // movement leaves no recent motion to fling with at the release.
        touch(wheel, down, MotionEvent.ACTION_DOWN, 0, 60);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 100, 80);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 200, 100);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 300, 100 + 2 * ROW);
        touch(wheel, down, MotionEvent.ACTION_MOVE, 800, 100 + 2 * ROW);
        touch(wheel, down, MotionEvent.ACTION_UP, 900, 100 + 2 * ROW);
        animate(1000);
        // Dragging down moves the selection back. On a cyclical wheel of 10 items, 0 moved back
        // two rows wraps to 8.
        assertEquals(8, wheel.getSelection());
        assertEquals("8", text(wheel.getSelectedView()));

        WheelSpinner plain = show(wheel(10, false));
        // A wheel that is not cyclical has nothing above item 0, so the selected view is its first
        // child.
        assertEquals(0, plain.indexOfChild(plain.getSelectedView()));
    }

    @Test
    public void itDrawsItsFrameAndFaceColours() {
        WheelSpinner wheel = show(wheel(10, false));
        // The first colour is the frame and the second is the face, as the getters in the restore
        // test confirm.
        wheel.setColors(Color.RED, Color.BLUE);
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        int middle = wheel.getHeight() / 2;
        assertEquals(Color.BLUE, bitmap.getPixel(wheel.getWidth() - 10, middle));
        int frame = bitmap.getPixel(2, middle);
        // The frame is checked by channel limits rather than by exact equality. A pixel counts as
        // frame red when its red channel is above 200 and its blue channel is below 40.
        assertTrue(Integer.toHexString(frame), Color.red(frame) > 200 && Color.blue(frame) < 40);
        // The fades darken the face towards the top.
        assertTrue(Color.blue(bitmap.getPixel(wheel.getWidth() - 10, 2)) < 128);
    }

    @Test
    public void itsSelectionAndColoursSurviveSaveAndRestore() {
        WheelSpinner wheel = show(wheel(10, false));
        wheel.setSelection(4);
        wheel.setColors(Color.RED, Color.GREEN);
        Parcelable state = wheel.onSaveInstanceState();

        WheelSpinner restored = wheel(10, false);
        // The state is restored before the first layout, and the selection and both colours must
        // all come from it.
        restored.onRestoreInstanceState(state);
        show(restored);
        assertEquals(4, restored.getSelection());
        assertEquals("4", text(restored.getSelectedView()));
        assertEquals(Color.RED, restored.getFrameColor());
        assertEquals(Color.GREEN, restored.getFaceColor());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Changing the adapter's count and notifying it, then idling, lets the wheel relayout from the
     * new data before the test asserts.
     */
    static void setCount(WheelSpinner wheel, int count) {
        NumberAdapter adapter = (NumberAdapter) wheel.getAdapter();
        adapter.count = count;
        adapter.notifyDataSetChanged();
        idle();
    }

    @Test
    public void aWheelDetachedAndAttachedAgainFollowsItsAdapter() {
        WheelSpinner wheel = show(wheel(10, false));
        ViewGroup parent = (ViewGroup) wheel.getParent();
        parent.removeView(wheel);
        parent.addView(wheel);
        idle();
        // A 200 px wheel with item 0 centred has its row at 80–120 px and nothing above it, so
        // rows 0, 1 and 2 fill the view and make three children.
        assertEquals(3, wheel.getChildCount());
        setCount(wheel, 2);
        // Two children after shrinking shows that the reattached wheel still receives the
        // adapter's change notices.
        assertEquals(2, wheel.getChildCount());

        // An adapter set while detached is followed once the wheel is back.
        parent.removeView(wheel);
        wheel.setAdapter(new NumberAdapter(10, false));
        parent.addView(wheel);
        idle();
        assertEquals(3, wheel.getChildCount());
        setCount(wheel, 2);
        assertEquals(2, wheel.getChildCount());
    }

    @Test
    public void dataShrunkBelowTheSelectionSelectsTheLastItem() {
        WheelSpinner wheel = show(wheel(10, false));
        wheel.setSelection(8);
        setCount(wheel, 5);
        // With the selection at 8 and the count cut to 5, the selection moves to the last valid
        // position, 5 − 1 = 4.
        assertEquals(4, wheel.getSelection());
        assertEquals("4", text(wheel.getSelectedView()));
    }

    @Test
    public void aCyclicalWheelWithoutItemsLaysOutEmpty() {
        WheelSpinner wheel = show(wheel(0, true));
        // A cyclical adapter with no items has nothing to wrap, so the wheel lays out with no
        // children and no selected view.
        assertEquals(0, wheel.getChildCount());
        assertNull(wheel.getSelectedView());
    }

    @Test
    public void emptyingTheAdapterDuringAScrollEndsTheScroll() {
        WheelSpinner wheel = show(wheel(10, false));
        Recorder recorder = new Recorder();
        wheel.setOnWheelScrollListener(recorder);
        wheel.setSelection(7, true);
        // The 100 ms leaves the animated move to 7 unfinished when the adapter is emptied.
        animate(100);
        setCount(wheel, 0);
        animate(1000);
        // The cut-off scroll still ends with exactly one onScrollFinished call, and the empty
        // wheel keeps no rows.
        assertEquals(1, recorder.finished);
        assertEquals(0, wheel.getChildCount());
    }
}
