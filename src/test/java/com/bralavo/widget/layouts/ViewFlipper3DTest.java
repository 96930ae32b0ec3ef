/*
 * Tests ViewFlipper3D's flip animations and its switching between children, on a 200 by 100
 * flipper holding three plain views. The flipper helper sets the direction and a 1000 ms flip
 * duration, then measures and lays out at exactly that size. edgesAt runs an animation to a chosen
 * time and maps the view's top corners through the resulting matrix. This lets tests compare where
 * the left and right edges land for each direction.
 */
package com.bralavo.widget.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bralavo.components.BralaVoLib;
import com.bralavo.trial.FlipAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewFlipper3DTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private ViewFlipper3D flipper(int direction) {
        ViewFlipper3D flipper = new ViewFlipper3D(app);
        for (int i = 0; i < 3; i++) flipper.addView(new View(app));
        flipper.setFlipDirection(direction);
        flipper.setFlipDuration(1000);
        flipper.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flipper.layout(0, 0, 200, 100);
        return flipper;
    }

    /** Where the animation puts the view's left and right edge at the given time */
    private static float[] edgesAt(Animation animation, long time) {
        // View and parent are both given 200 by 100, and the start time is 0, so the time passed
        // in is the elapsed time in milliseconds.
        animation.initialize(200, 100, 200, 100);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        // These are the top-left (0, 0) and top-right (200, 0) corners; after mapPoints the array
        // holds their transformed positions, and only the two x values are returned.
        float[] points = {0, 0, 200, 0};
        t.getMatrix().mapPoints(points);
        return new float[] {points[0], points[2]};
    }

    @Test
    public void flipsWithHalfTurnsInTheDirectionAndDurationSet() {
        ViewFlipper3D leftRight = flipper(ViewFlipper3D.FLIP_DIRECTION_LEFT_RIGHT);
        Animation out = leftRight.getOutAnimation();
        Animation in = leftRight.getInAnimation();
        assertTrue(out instanceof FlipAnimation);
        // The 1000 ms flip splits into halves: the out view turns for the first 500 ms, and the in
        // view waits out a 500 ms offset and then turns for the next 500.
        assertEquals(500, out.getDuration());
        assertEquals(500, in.getDuration());
        assertEquals(500, in.getStartOffset());

        // halfway through its turn the out view is turned about its centre and shrunk
        float[] lr = edgesAt(out, 250);
        assertTrue(lr[0] > 0 && lr[1] < 200);
        // the other direction turns it the other way: its edges swap roles
        float[] rl = edgesAt(flipper(ViewFlipper3D.FLIP_DIRECTION_RIGHT_LEFT).getOutAnimation(), 250);
        // The mirror check: the right-left edges are the left-right edges reflected about 200 with
        // their roles swapped, to within half a pixel. For example, lr of {20, 170} needs rl of
        // about {30, 180}.
        assertEquals(lr[0], 200 - rl[1], 0.5f);
        assertEquals(lr[1], 200 - rl[0], 0.5f);
        // Requires unequal insets so that the mirror check cannot pass on a symmetric result. With
        // {20, 170} the insets are 20 and 30, a difference of 10, which is more than 1.
        assertTrue(Math.abs(200 - lr[1] - lr[0]) > 1);

        // the in view ends flat and full size
        float[] end = edgesAt(in, 1000);
        // At 1000 ms, past the 500 ms offset and the 500 ms turn, the in view's matrix maps the
        // corners back to 0 and 200 to within 0.01.
        assertEquals(0, end[0], 0.01f);
        assertEquals(200, end[1], 0.01f);
    }

    @Test
    public void setDisplayedChildShowsThatChildAndHidesTheOthers() {
        ViewFlipper3D flipper = flipper(ViewFlipper3D.FLIP_DIRECTION_LEFT_RIGHT);
        // Child 2 is given a running animation first, so the test can check that setDisplayedChild
        // clears it.
        flipper.getChildAt(2).startAnimation(flipper.getInAnimation());
        flipper.setDisplayedChild(1);

        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, flipper.getChildAt(1).getVisibility());
        assertEquals(View.GONE, flipper.getChildAt(0).getVisibility());
        assertEquals(View.GONE, flipper.getChildAt(2).getVisibility());
        // a child that was not shown loses its animation
        assertNull(flipper.getChildAt(2).getAnimation());
    }
}
