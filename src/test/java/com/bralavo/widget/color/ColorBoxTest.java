/*
 * Draws ColorBox into bitmaps in native graphics mode and reads pixels to check three things. The
 * secondary colour forms a strokeWidth border around the primary colour, a translucent colour lets
 * a checkerboard show through, and a box smaller than two borders still paints its border.
 */
package com.bralavo.widget.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.Drawing;
import com.bralavo.R;
import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBoxTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private static Bitmap draw(View view) {
        return Drawing.draw(view, 40, 40);
    }

    @Test
    public void colorBoxDrawsItsBorderAroundItsColorAndTheCheckerboardUnderATranslucentOne() {
        // The box is filled blue by primaryColor and bordered red by secondaryColor, with a 3 px
        // border.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primaryColor, "#ff0000ff")
                .addAttribute(R.attr.secondaryColor, "#ffff0000")
                .addAttribute(R.attr.strokeWidth, "3px").build();
        ColorBox box = new ColorBox(app, attrs);
        Bitmap opaque = draw(box);
        // Column 0 and pixel (37, 37) fall in the 3 px border of the 40 px box, since 37 = 40 − 3.
        // The pixels (3, 3) and (36, 20) are the first ones inside it.
        assertEquals(Color.RED, opaque.getPixel(0, 20));
        assertEquals(Color.RED, opaque.getPixel(37, 37));
        assertEquals(Color.BLUE, opaque.getPixel(3, 3));
        assertEquals(Color.BLUE, opaque.getPixel(36, 20));

        // Half-alpha blue lets the checkerboard underneath show through.
        box.setColor(0x800000ff);
        Bitmap translucent = draw(box);
        // Checker cells are 5px at density 1, starting inside the border: 3..8 and 8..13.
        int first = translucent.getPixel(5, 5);
        int second = translucent.getPixel(10, 5);
        // The two pixels differ because they fall in different checker cells. Both keep more blue
        // than red, and their red above zero shows the cells blended under the blue.
        assertNotEquals(first, second);
        assertTrue(Color.blue(first) > Color.red(first) && Color.blue(second) > Color.red(second));
        assertTrue(Color.red(first) > 0 && Color.red(second) > 0);
    }

    @Test
    public void colorBoxNarrowerThanTwoBordersStillDrawsItsBorder() {
        ColorBox box = new ColorBox(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.secondaryColor, "#ffff0000")
                .addAttribute(R.attr.strokeWidth, "3px").build());
        // A 4x4 box with a 3 px border has no room inside, yet its corner pixel still takes the
        // border colour.
        assertEquals(Color.RED, Drawing.draw(box, 4, 4).getPixel(0, 0));
    }
}
