/*
 * Tests EnhancedSeekBar's dragging, thumb tint, progress pattern overlay and animations, plus
 * rating by touch on EnhancedRatingBar. touch sends a single MotionEvent at mid-height. stripes
 * builds a 6 by 1 bitmap whose first three pixels are green. progressRow draws only the progress
 * drawable and reads 60 pixels from the middle row of its bounds, so patterns are compared without
 * the thumb in the way. The animated tests attach the bar to a started activity and advance the
 * main looper to move time forward.
 */
package com.bralavo.widget.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancedSeekBarTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and y is the centre line, so only x decides where
        // the touch lands; the event is recycled because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Green stripes three pixels wide, three pixels apart. */
    private static Bitmap stripes() {
        Bitmap stripes = Bitmap.createBitmap(6, 1, Bitmap.Config.ARGB_8888);
        // Pixels 3 to 5 keep the new bitmap's transparent 0, which gives the gap between stripes
        // when the 6-pixel bitmap repeats.
        for (int x = 0; x < 3; x++) {
            stripes.setPixel(x, 0, Color.GREEN);
        }
        return stripes;
    }

    private static boolean contains(int[] row, int colour) {
        for (int pixel : row) {
            if (pixel == colour) {
                return true;
            }
        }
        return false;
    }

    /** The middle row of the bar's progress layers over the first 60 pixels, with no thumb. */
    private static int[] progressRow(SeekBar bar) {
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        bar.getProgressDrawable().draw(new Canvas(bitmap));
        Rect bounds = bar.getProgressDrawable().getBounds();
        int[] row = new int[60];
        // getPixels throws if the 60-pixel run starting at bounds.left goes past the 200-wide
        // bitmap, so the progress bounds must start at x 140 or less.
        bitmap.getPixels(row, 0, 60, bounds.left, bounds.centerY(), 60, 1);
        return row;
    }

    @Test
    public void draggingTheThumbChangesProgressAndCallsTheListener() {
        EnhancedSeekBar bar = new EnhancedSeekBar(app);
        // Draws once so the bar is laid out 200 pixels wide before any touch positions are sent.
        EnhancedProgressBarTest.draw(bar);
        final int[] reported = {-1, 0};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                reported[0] = progress;
                reported[1] += fromUser ? 1 : 0;
            }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        // Releasing at x 199, at the right end of the 200-pixel track, sets the maximum progress
        // of 100; reported[1] counts the changes flagged as coming from the user.
        touch(bar, MotionEvent.ACTION_UP, 199);
        assertEquals(100, bar.getProgress());
        assertEquals(100, reported[0]);
        assertTrue(reported[1] > 0);
    }

    @Test
    public void highlightColourTintsTheThumbAndThePatternOverlaysTheProgress() {
        EnhancedSeekBar bar = new EnhancedSeekBar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.highlightColor, "#ffff0000").build());
        bar.setProgress(50);
        Bitmap drawn = EnhancedProgressBarTest.draw(bar);
        Rect thumb = bar.getThumb().getBounds();
        // The thumb's bounds are relative to the track, so adding padding and subtracting the
        // thumb offset gives canvas coordinates. The sample 3 pixels left of the thumb's centre
        // lands on its ring, which must have red and no green or blue.
        int ring = drawn.getPixel(bar.getPaddingLeft() - bar.getThumbOffset() + thumb.centerX() - 3,
                bar.getPaddingTop() + thumb.centerY());
        assertTrue(Integer.toHexString(ring), Color.red(ring) > 0
                && Color.green(ring) == 0 && Color.blue(ring) == 0);

        int[] plain = progressRow(bar);
        bar.setProgressPatternOverlay(stripes(), false);
        int[] patterned = progressRow(bar);
        assertFalse(contains(plain, Color.GREEN));
        // Green stripes should alternate with the plain progress colour, taken from pixel 10 of
        // the unpatterned row.
        assertTrue(contains(patterned, Color.GREEN) && contains(patterned, plain[10]));
        // An offset of 3 is half the 6-pixel period, so a shift either way turns every green pixel
        // into a gap and every gap into green. The loop checks this for x from 4 to 49.
        bar.setProgressPatternOffset(3);
        int[] shifted = progressRow(bar);
        for (int x = 4; x < 50; x++) {
            assertEquals(patterned[x] == Color.GREEN, shifted[x] != Color.GREEN);
        }
    }

    @Test
    public void animatedPatternMovesOverTimeAndStopsWithTheAnimations() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhancedSeekBar bar = new EnhancedSeekBar(activity);
        bar.setProgress(50);
        activity.setContentView(bar, new ViewGroup.LayoutParams(200, 40));
        ShadowLooper.idleMainLooper();
        // The overlay is set with animation on after the bar is attached and laid out, so the
        // pattern moves as the looper advances.
        bar.setProgressPatternOverlay(stripes(), true);

        int[] first = progressRow(bar);
        // 120 ms of looper time advances the pattern animation, so the row read now must differ
        // from the first one.
        ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
        int[] moved = progressRow(bar);
        assertFalse(Arrays.equals(first, moved));

        // Hiding the bar stops its animations, so the row read right after must stay the same
        // through another 500 ms.
        bar.setVisibility(View.INVISIBLE);
        int[] stopped = progressRow(bar);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertArrayEquals(stopped, progressRow(bar));
    }

    @Test
    public void animatedThumbMovesToItsNextFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhancedSeekBar bar = new EnhancedSeekBar(activity);
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(Color.WHITE), 100);
        frames.addFrame(new ColorDrawable(Color.GRAY), 100);
        bar.setThumb(frames);
        activity.setContentView(bar, new ViewGroup.LayoutParams(200, 40));
        ShadowLooper.idleMainLooper();
        // Started after attach and layout; advancing 100 ms, the first frame's duration, must make
        // frame 1 current.
        frames.start();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertSame(frames.getFrame(1), frames.getCurrent());
    }

    @Test
    public void touchingAStarSetsTheRatingInTheLayerTint() {
        EnhancedRatingBar bar = new EnhancedRatingBar(app);
        // A step size of 1 rounds touches to whole stars; the bar is then measured with
        // unspecified specs to its natural size.
        bar.setStepSize(1f);
        bar.setProgressColor(Color.RED);
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        final float[] reported = {0, 0};
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                reported[0] = rating;
                reported[1] = fromUser ? 1 : 0;
            }
        });
        int stars = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // 0.55 of the default five stars is 2.75, inside the third star, which a step size of 1
        // turns into a rating of 3 reported as from the user.
        float third = bar.getPaddingLeft() + stars * 0.55f;
        touch(bar, MotionEvent.ACTION_DOWN, third);
        touch(bar, MotionEvent.ACTION_UP, third);
        assertEquals(3f, bar.getRating(), 0f);
        assertEquals(3f, reported[0], 0f);
        assertEquals(1f, reported[1], 0f);

        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        int y = bar.getHeight() / 2;
        // One tenth across lies in the first star, which is filled in the red progress tint. Nine
        // tenths across lies in the unfilled fifth star, which must show some green or blue
        // instead of pure red.
        int filled = drawn.getPixel(bar.getPaddingLeft() + stars / 10, y);
        int empty = drawn.getPixel(bar.getPaddingLeft() + stars * 9 / 10, y);
        assertTrue(Integer.toHexString(filled), Color.red(filled) > 0
                && Color.green(filled) == 0 && Color.blue(filled) == 0);
        assertTrue(Integer.toHexString(empty), Color.green(empty) > 0 || Color.blue(empty) > 0);
    }
}
