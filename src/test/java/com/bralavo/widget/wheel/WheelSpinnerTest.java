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

    static final int ROW = 40;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    /** Rows of 40 px showing their position. */
    static class NumberAdapter extends BaseWheelAdapter {
        final int count;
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

    /** Puts the view in an activity window, 200 px wide, and lays it out. */
    static <T extends View> T show(T view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Lets posted animation frames run for the given time, 10 ms a frame. */
    static void animate(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int t = 0; t < ms; t += 10) {
            SystemClock.sleep(10);
            looper.runOneTask();
        }
    }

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
        assertEquals(5 * ROW, wheel.getHeight());
        assertEquals(3, wheel.getSelection());
        assertEquals(3, recorder.last());
        assertEquals("3", text(wheel.getSelectedView()));

        wheel.setSelection(7, true);
        animate(1000);
        assertEquals(7, wheel.getSelection());
        assertEquals(7, recorder.last());
        assertEquals("7", text(wheel.getSelectedView()));

        wheel.setSelection(2, 250);
        animate(1000);
        assertEquals(2, wheel.getSelection());
        assertEquals(2, recorder.last());
        assertEquals("2", text(wheel.getSelectedView()));
    }
}
