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

    private static Bitmap draw(Drawable drawable, int height) {
        Bitmap bitmap = Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void maskedDrawableDrawsItsDrawableOnlyWhereTheMaskIs() {
        Bitmap bitmap = draw(new MaskedDrawable(new ColorDrawable(Color.RED), new ShapeDrawable(new OvalShape())), 100);
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    @Test
    public void reflectionDrawableDrawsItsDrawableAndAFadingReflectionBelowTheGap() {
        // (154 - 2 * 2) / 1.5 = 100 px content, rows 100..103 gap, 50 px reflection
        Bitmap bitmap = draw(new ReflectionDrawable(new ColorDrawable(Color.RED), true, 0.5f, 1f, 2), 154);
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(50, 102));
        int top = bitmap.getPixel(50, 106);
        assertEquals(0xff, Color.red(top));
        assertTrue(Color.alpha(top) > 200);
        assertTrue(Color.alpha(bitmap.getPixel(50, 152)) < Color.alpha(top) / 4);
    }
}
