/*
 * Checks, with Robolectric's native graphics, that MaskedLayout shows its child only where its
 * mask is opaque. The mask can come from XML attributes or be set later in code. Drawing and the
 * red child come from the shared helpers in RoundedCornerLayoutTest, which render at 100 by 100.
 */
package com.bralavo.widget.layouts;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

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
public class MaskedLayoutTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the library with the application before each test builds a widget.
        BralaVoLib.register("0123456789abcdef", app);
    }

    @Test
    public void masksItsChildWithTheMaskFromXmlOrCode() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@android:color/transparent").build();
        MaskedLayout layout = new MaskedLayout(app, attrs);
        layout.addView(RoundedCornerLayoutTest.child(app));
        assertEquals(0, RoundedCornerLayoutTest.draw(layout).getPixel(50, 50));

        layout.setMaskDrawable(new ShapeDrawable(new OvalShape()));
        Bitmap bitmap = RoundedCornerLayoutTest.draw(layout);
        // The oval mask fills the 100 by 100 bounds, so pixel (2, 2) lies outside the ellipse and
        // stays transparent, while the centre shows the child's red.
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }
}
