/*
 * Exercises ReflectionLayout, which draws its child and a fading mirror image below it. The tests
 * check the measured height, the reflection's pixels, that toggling or resizing the reflection
 * requests a new layout, and how children added without params get their layout params. The
 * layout() helper builds a layout holding one 100 by 100 red child. draw() measures that layout
 * unconstrained, lays it out at its measured size and draws it onto a 100 by 200 bitmap, which is
 * tall enough for the content plus its reflection.
 */
package com.bralavo.widget.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReflectionLayoutTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private ReflectionLayout layout() {
        ReflectionLayout layout = new ReflectionLayout(app);
        View child = new View(app);
        child.setBackgroundColor(Color.RED);
        layout.addView(child, new FrameLayout.LayoutParams(100, 100));
        return layout;
    }

    private static Bitmap draw(View view) {
        // UNSPECIFIED specs let the layout report its full height, reflection included, which the
        // first test expects to be 158.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheChildAndAFadingReflectionBelowTheFloorGap() {
        ReflectionLayout layout = layout();
        layout.setFloorGap(4);
        layout.setReflectionHeightFactor(0.5f);
        layout.setReflectionStrength(1f);
        Bitmap bitmap = draw(layout);

        // 100 content + 2 * 4 gap + 50 reflection
        assertEquals(158, layout.getMeasuredHeight());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        // Content ends at row 100 and the doubled 4-pixel gap covers rows 100 to 107, so row 104
        // is empty; the 50-row reflection then runs from 108 to 157.
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 104)));
        // Row 110 is near the reflection's top and should be almost fully opaque red; row 154 is
        // near its bottom and must have under a quarter of that alpha.
        int top = bitmap.getPixel(50, 110);
        int bottom = bitmap.getPixel(50, 154);
        assertEquals(0xff, Color.red(top));
        assertTrue(Color.alpha(top) > 200);
        assertTrue(Color.alpha(bottom) < Color.alpha(top) / 4);

        // With the reflection off, the height drops back to the child's 100 and row 110 of the
        // fresh bitmap stays untouched at 0.
        layout.setReflected(false);
        bitmap = draw(layout);
        assertEquals(100, layout.getMeasuredHeight());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(50, 110));
    }

    @Test
    public void turningTheReflectionOffOrResizingItAfterLayoutLaysOutAgain() {
        ReflectionLayout layout = layout();
        layout.setReflectionHeightFactor(0.5f);
        // Draws once so that layout completes; isLayoutRequested only shows a new request once an
        // earlier layout has cleared the old one.
        draw(layout);
        layout.setReflected(false);
        assertTrue(layout.isLayoutRequested());
        layout.setReflected(true);
        // Lays out again to clear the request raised by the two setReflected calls, so that the
        // next check sees only the request from the zero height factor.
        draw(layout);
        layout.setReflectionHeightFactor(0f);
        assertTrue(layout.isLayoutRequested());
    }

    @Test
    public void childrenAddedWithoutParamsEachGetTheirOwn() {
        View first = new View(app), second = new View(app);
        // Each child goes into a separate layout with no params; widening the first must not widen
        // the second, so the two cannot share one params object.
        new ReflectionLayout(app).addView(first);
        new ReflectionLayout(app).addView(second);
        first.getLayoutParams().width = 50;
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.getLayoutParams().width);
    }
}
