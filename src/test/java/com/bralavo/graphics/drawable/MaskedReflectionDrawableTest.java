/*
 * Robolectric test, with native graphics, that draws drawables into bitmaps and checks pixels.
 * MaskedDrawable draws its drawable only inside a mask's shape, and ReflectionDrawable splits its
 * height into content, a gap and a fading reflection. The cases cover bounds at the origin and
 * away from it, turning the reflection off after bounds were set, and bounds too small for a
 * reflection.
 */
package com.bralavo.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskedReflectionDrawableTest {

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    /**
     * Draws 100 px wide at the given height, with bounds equal to the bitmap, so pixel rows are
     * drawable rows.
     */
    private static Bitmap draw(Drawable drawable, int height) {
        Bitmap bitmap = Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void maskedDrawableDrawsItsDrawableOnlyWhereTheMaskIs() {
        Bitmap bitmap = draw(new MaskedDrawable(new ColorDrawable(Color.RED), new ShapeDrawable(new OvalShape())), 100);
        // The oval mask leaves the corner transparent (0) but covers the centre.
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    @Test
    public void reflectionDrawableDrawsItsDrawableAndAFadingReflectionBelowTheGap() {
        // (154 - 2 * 2) / 1.5 = 100 px content, rows 100..103 gap, 50 px reflection
        Bitmap bitmap = draw(new ReflectionDrawable(new ColorDrawable(Color.RED), true, 0.5f, 1f, 2), 154);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // Row 102 lies in the gap rows 100..103, so nothing is drawn there.
        assertEquals(0, bitmap.getPixel(50, 102));
        // Row 106 is near the top of the reflection and keeps full red at high alpha. Row 152,
        // near the bottom, has faded below a quarter of that alpha.
        int top = bitmap.getPixel(50, 106);
        assertEquals(0xff, Color.red(top));
        assertTrue(Color.alpha(top) > 200);
        assertTrue(Color.alpha(bitmap.getPixel(50, 152)) < Color.alpha(top) / 4);
    }

    @Test
    public void reflectionDrawableDrawsItsReflectionBelowTheGapInBoundsAwayFromTheOrigin() {
        ReflectionDrawable drawable = new ReflectionDrawable(new ColorDrawable(Color.RED), true, 0.5f, 1f, 2);
        Bitmap bitmap = Bitmap.createBitmap(110, 174, Bitmap.Config.ARGB_8888);
        // Bounds start at (10, 20), so every region shifts 20 rows down and 10 columns right
        // against the test above.
        drawable.setBounds(10, 20, 110, 174);
        drawable.draw(new Canvas(bitmap));
        // content rows 20..119, gap 120..123, reflection 124..173
        assertEquals(Color.RED, bitmap.getPixel(60, 70));
        assertEquals(0, bitmap.getPixel(60, 122));
        assertTrue(Color.alpha(bitmap.getPixel(60, 126)) > 200);
    }

    @Test
    public void reflectionDrawableTurnedOffAfterItsBoundsWereSetFillsThem() {
        ReflectionDrawable drawable = new ReflectionDrawable(new ColorDrawable(Color.RED), true, 0.5f, 1f, 2);
        draw(drawable, 154);
        // The bounds stay as set by the first draw with the reflection on. With the reflection
        // off, row 150, once part of the reflection, is now plain red content.
        drawable.setReflected(false);
        Bitmap bitmap = Bitmap.createBitmap(100, 154, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(50, 150));
    }

    @Test
    public void reflectionDrawableInBoundsTooSmallForAReflectionDrawsItsDrawable() {
        // (12 - 2 * 2) / 1.25 = 6 px content, too little for a blurred reflection of 1 px
        Bitmap bitmap = draw(new ReflectionDrawable(new ColorDrawable(Color.RED)), 12);
        // Row 2 lies inside the 6 px of content, so the drawable is still drawn.
        assertEquals(Color.RED, bitmap.getPixel(50, 2));
        Drawable empty = new ReflectionDrawable(new ColorDrawable(Color.RED));
        empty.setBounds(0, 0, 0, 100);
        // Zero-width bounds must draw without throwing; nothing is asserted.
        empty.draw(new Canvas(bitmap));
    }
}
