/*
 * Checks that four note text views, each usable as `NoteInterface`, draw paper colour, ruled lines
 * and a left margin. They take these from XML attributes and from setters. `draw` renders each
 * view at 200x120 and reads pixels a little above the first rule, on it and one line height below
 * it. Further tests cover the line colour that follows the paper when none is set. They also check
 * that the margin width is added to the left padding only while the margin is drawn.
 */
package com.bralavo.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    /**
     * Measured, laid out and drawn at exactly 200x120, so the pixel coordinates in the tests stay
     * fixed.
     */
    private static Bitmap draw(TextView view) {
        view.measure(TextView.MeasureSpec.makeMeasureSpec(200, TextView.MeasureSpec.EXACTLY),
                TextView.MeasureSpec.makeMeasureSpec(120, TextView.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 120);
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Rules and margin lines are one pixel wide, centred on whole coordinates.
        canvas.translate(0.5f, 0.5f);
        view.draw(canvas);
        return bitmap;
    }

    private static int ruleY(TextView view) {
        // `getLineBounds` returns the first line's baseline, and the rule is expected one pixel
        // below it.
        return view.getLineBounds(0, null) + 1;
    }

    @Test
    public void everyNoteViewDrawsPaperRulesAndMarginFromXmlAndSetters() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.paperColor, "#ffffffff")
                .addAttribute(R.attr.lineColor, "#ff0000ff")
                .addAttribute(R.attr.marginColor, "#ffff0000")
                .addAttribute(R.attr.marginWidth, "40px")
                .addAttribute(R.attr.marginType, "line").build();
        // All four views share one attribute set, so every kind must read the same XML.
        TextView[] views = {new NoteEditor(app, attrs), new AutoCompleteNoteEditor(app, attrs),
                new MultiAutoCompleteNoteEditor(app, attrs), new NoteView(app, attrs)};
        for (TextView view : views) {
            NoteInterface note = (NoteInterface) view;
            Bitmap bitmap = draw(view);
            int y = ruleY(view);
            // Three pixels above the rule shows the white paper. The rule repeats one line height
            // lower even though the view has no text. The red margin line sits at x 40, the
            // `marginWidth`.
            assertEquals(Color.WHITE, bitmap.getPixel(120, y - 3));
            assertEquals(Color.BLUE, bitmap.getPixel(120, y));
            assertEquals(Color.BLUE, bitmap.getPixel(120, y + view.getLineHeight()));
            assertEquals(Color.RED, bitmap.getPixel(40, y - 3));

            note.setPaperColor(Color.GREEN);
            note.setShouldDrawLine(false);
            note.setMarginType(NoteInterface.MARGIN_TYPE_DOUBLE_LINE);
            bitmap = draw(view);
            assertEquals(Color.GREEN, bitmap.getPixel(120, y));
            assertEquals(Color.RED, bitmap.getPixel(40 - DisplayUtils.dpToPx(4), y - 3));

            note.setShouldDrawMargin(false);
            bitmap = draw(view);
            assertEquals(Color.GREEN, bitmap.getPixel(40, y - 3));
        }
    }

    @Test
    public void unsetLineColourFollowsThePaper() {
        NoteView view = new NoteView(app);
        view.setPaperColor(Color.WHITE);
        // With white paper and no line colour set, rules are white darkened by 0.15.
        assertEquals(ColorUtils.darken(Color.WHITE, 0.15f), draw(view).getPixel(120, ruleY(view)));

        view.setPaperColor(Color.TRANSPARENT);
        // Transparent paper gives a fixed rule colour of 0xffcccccc instead of a darkened paper
        // colour.
        assertEquals(0xffcccccc, draw(view).getPixel(120, ruleY(view)));
    }

    @Test
    public void marginWidthStaysInTheLeftPaddingOnlyWhileTheMarginIsDrawn() {
        NoteEditor editor = new NoteEditor(app);
        editor.setShouldDrawMargin(false);
        editor.setPadding(10, 0, 0, 0);
        // While the margin is off, its 24px width leaves the padding at 10.
        editor.setMarginWidth(24);
        assertEquals(10, editor.getPaddingLeft());

        editor.setShouldDrawMargin(true);
        // Switching the margin on twice must add the width once: 10 + 24 = 34, not 58.
        editor.setShouldDrawMargin(true);
        assertEquals(34, editor.getPaddingLeft());
        editor.setMarginWidth(16);
        // A new width replaces the old one in the padding: 10 + 16 = 26.
        assertEquals(26, editor.getPaddingLeft());
        editor.setPadding(4, 0, 0, 0);
        // New padding set while the margin is on gets the width added again: 4 + 16 = 20.
        assertEquals(20, editor.getPaddingLeft());

        editor.setShouldDrawMargin(false);
        // Switching the margin off leaves just the 4px set last.
        assertEquals(4, editor.getPaddingLeft());
        assertNotEquals(0, new NoteEditor(app).getMarginWidth());
    }
}
