/*
 * Checks that RoundedCornerLayout clips its content to a corner radius, accepts only one child and
 * also rounds its own background. The static draw and child helpers are also used by
 * MaskedLayoutTest in the same package, so changing their size or colour changes the expectations
 * of both files.
 */
package com.bralavo.widget.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bralavo.Drawing;
import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornerLayoutTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    /**
     * Renders the view into a 100 by 100 bitmap through the shared Drawing helper; callers sample
     * pixels in those coordinates.
     */
    static Bitmap draw(View view) {
        return Drawing.draw(view, 100, 100);
    }

    static View child(Application app) {
        View child = new View(app);
        child.setBackgroundColor(Color.RED);
        return child;
    }

    @Test
    public void clipsItsOneChildToRoundedCornersAndRefusesASecond() {
        RoundedCornerLayout layout = new RoundedCornerLayout(app);
        layout.setCornerRadius(30);
        layout.addView(child(app));
        Bitmap bitmap = draw(layout);

        // With radius 30, pixels (1, 1) and (98, 98) fall in the cut-away corners, while (50, 1)
        // lies midway along the straight top edge and stays red.
        assertEquals(0, bitmap.getPixel(1, 1));
        assertEquals(0, bitmap.getPixel(98, 98));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.RED, bitmap.getPixel(50, 1));
        // A second child must be refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> layout.addView(child(app)));
    }

    @Test
    public void withABackgroundAndModeZeroTheBackgroundIsRoundedToo() {
        RoundedCornerLayout layout = new RoundedCornerLayout(app);
        layout.setCornerRadius(30);
        layout.setBackgroundColor(Color.BLUE);
        Bitmap bitmap = draw(layout);

        // There is no child here, yet the corner is still transparent and the centre blue, so the
        // rounding applies to the background itself.
        assertEquals(0, bitmap.getPixel(1, 1));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
    }
}
