package com.bralavo.widget.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancedRatingBarTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchingAStarSetsTheRatingInTheLayerTint() {
        EnhancedRatingBar bar = new EnhancedRatingBar(app);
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
        float third = bar.getPaddingLeft() + stars * 0.55f;
        touch(bar, MotionEvent.ACTION_DOWN, third);
        touch(bar, MotionEvent.ACTION_UP, third);
        assertEquals(3f, bar.getRating(), 0f);
        assertEquals(3f, reported[0], 0f);
        assertEquals(1f, reported[1], 0f);

        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        int y = bar.getHeight() / 2;
        int filled = drawn.getPixel(bar.getPaddingLeft() + stars / 10, y);
        int empty = drawn.getPixel(bar.getPaddingLeft() + stars * 9 / 10, y);
        assertTrue(Integer.toHexString(filled), Color.red(filled) > 0
                && Color.green(filled) == 0 && Color.blue(filled) == 0);
        assertTrue(Integer.toHexString(empty), Color.green(empty) > 0 || Color.blue(empty) > 0);
    }
}
