/*
 * Robolectric test of the vertical path of FloorBounceAnimation. After registering the library, it
 * starts the animation on a view, fixes its size and start time, and samples the translation
 * matrix at chosen times. With a 100 px height and a 1100 ms duration, the view starts at rest,
 * rises to -100 at 200 ms, is at -25 at 600 ms and ends at 0.
 */
package com.bralavo.anim;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import com.bralavo.components.BralaVoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloorBounceAnimationTest {

    /**
     * Reads only the Y translation from the matrix at an absolute time; the start time of 0 set
     * below makes that time equal to the elapsed time.
     */
    private static float translationAt(FloorBounceAnimation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void movesTheViewUpAndBouncesItBackToRest() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        FloorBounceAnimation animation = new FloorBounceAnimation(100);
        animation.setDuration(1100);
        view.startAnimation(animation);
        animation.initialize(10, 10, 10, 10);
        // Replaces the start time that startAnimation chose, so the sample times below count from
        // zero.
        animation.setStartTime(0);

        assertEquals(animation, view.getAnimation());
        assertEquals(0, translationAt(animation, 0), 0.5f);
        // the first arc peaks at 2/11 of the time, the second at 6/11 at a quarter of the height
        assertEquals(-100, translationAt(animation, 200), 0.5f);
        assertEquals(-25, translationAt(animation, 600), 0.5f);
        assertEquals(0, translationAt(animation, 1100), 0.5f);
    }
}
