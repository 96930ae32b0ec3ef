/*
 * Checks that a wheel container draws its casing drawable over the wheels it holds and that it
 * takes wheels only through addWheel. Drawing into a real bitmap needs Robolectric's native
 * graphics mode.
 */
package com.bralavo.widget.wheel;

import static com.bralavo.widget.wheel.WheelSpinnerTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WheelContainerTest {

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    @Test
    public void itDrawsItsCasingOverTheWheelAndTakesOnlyWheels() {
        final WheelContainer container = new WheelContainer(RuntimeEnvironment.getApplication());
        WheelSpinner wheel = WheelSpinnerTest.wheel(10, false);
        wheel.setColors(Color.RED, Color.BLUE);
        // The wheel is 200 px wide, the same width show gives the container, so the wheel spans
        // the container's full width.
        container.addWheel(wheel, -1, new WheelContainer.LayoutParams(200, WheelContainer.LayoutParams.WRAP_CONTENT));
        show(container);
        GradientDrawable casing = new GradientDrawable();
        // The casing is a 6 px green stroke. It is set after layout, so the draw below has to pick
        // it up without a new layout.
        casing.setStroke(6, Color.GREEN);
        container.setCasingDrawable(casing);

        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        int middle = container.getHeight() / 2;
        // Pixels 2 px in from the left edge and from the top edge lie inside the stroke and are
        // green. The pixel at x 190 in the middle row lies inside the stroke and shows the wheel's
        // blue face.
        assertEquals(Color.GREEN, bitmap.getPixel(2, middle));
        assertEquals(Color.GREEN, bitmap.getPixel(100, 2));
        assertEquals(Color.BLUE, bitmap.getPixel(190, middle));

        assertThrows(IllegalStateException.class, new org.junit.function.ThrowingRunnable() {
            @Override
            public void run() {
                // A plain View added through addView throws IllegalStateException, so children can
                // only come through addWheel.
                container.addView(new View(RuntimeEnvironment.getApplication()));
            }
        });
    }
}
