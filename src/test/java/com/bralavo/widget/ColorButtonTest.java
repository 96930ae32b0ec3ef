/*
 * Robolectric tests of the tinted buttons. ColorButton reads its tint from the primaryColor
 * attribute and changes its current tint when pressed. ColorImageButton carries a tint set in code
 * through onSaveInstanceState into a fresh button. Each button is measured, laid out and drawn at
 * 200x80 before it is checked.
 */
package com.bralavo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Color;
import android.os.Parcelable;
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

@RunWith(RobolectricTestRunner.class)
public class ColorButtonTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private static void draw(View view) {
        Drawing.draw(view, 200, 80);
    }

    @Test
    public void colorButtonTakesItsTintFromAttrsAndChangesWhenPressed() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primaryColor, "#ff00ff00").build();
        ColorButton button = new ColorButton(app, attrs);
        draw(button);
        assertEquals(Color.GREEN, button.getTintColors().getDefaultColor());
        assertEquals(Color.GREEN, button.getCurrentTintColor());
        button.setPressed(true);
        // When pressed, the current tint is 0, unlike the default green.
        assertEquals(0, button.getCurrentTintColor());
    }

    @Test
    public void colorImageButtonKeepsItsTintAcrossSaveAndRestore() {
        ColorImageButton button = new ColorImageButton(app);
        button.setTintColor(Color.RED, true);
        draw(button);
        Parcelable state = button.onSaveInstanceState();

        ColorImageButton restored = new ColorImageButton(app);
        // A new button does not start red, so the assert after the restore proves the tint was
        // carried over.
        assertNotEquals(Color.RED, restored.getCurrentTintColor());
        restored.onRestoreInstanceState(state);
        assertEquals(Color.RED, restored.getCurrentTintColor());
    }
}
