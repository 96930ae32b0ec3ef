/*
 * Checks that `BubbleTextView` paints a bubble in its colour attribute behind its text. The bubble
 * reaches into the padding but not to the view's edge, and `setDrawBubble(false)` turns it off. A
 * second test checks that a drawable given in XML is drawn in the bubble colour, not in its own.
 */
package com.bralavo.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;

import com.bralavo.Drawing;
import com.bralavo.R;
import com.bralavo.components.BralaVoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleTextViewTest {

    @Test
    public void drawsItsTextInABubbleOfTheBubbleColourUntilTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        BubbleTextView view = new BubbleTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color, "#ff0000ff").build());
        view.setText("Hello");
        // With 20px of padding on each side, x 18 is just left of the text and x 5 is near the
        // view's edge.
        view.setPadding(20, 20, 20, 20);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 80);
        // The line's vertical middle, moved down by the 20px top padding, so both pixels sit at
        // text height.
        int y = 20 + (view.getLayout().getLineTop(0) + view.getLayout().getLineBottom(0)) / 2;

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(18, y));
        // 0 is a fully transparent pixel, so nothing is drawn this close to the edge.
        assertEquals(0, bitmap.getPixel(5, y));

        view.setDrawBubble(false);
        // Clears the bitmap to transparent so only the second drawing is checked.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertNotEquals(Color.BLUE, bitmap.getPixel(18, y));
    }

    @Test
    public void aBubbleDrawableFromXmlTakesTheBubbleColour() {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        BubbleTextView view = new BubbleTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color, "#ff0000ff")
                .addAttribute(R.attr.drawable, "@android:color/white").build());
        view.setText("Hello");
        Bitmap bitmap = Drawing.draw(view, 200, 80);
        Layout layout = view.getLayout();
        // Two pixels right of the first line's end, at half the line's bottom.
        assertEquals(Color.BLUE, bitmap.getPixel((int) layout.getLineRight(0) + 2, layout.getLineBottom(0) / 2));
    }
}
