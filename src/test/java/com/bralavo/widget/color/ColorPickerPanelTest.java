/*
 * Robolectric tests, drawing with native graphics, for the colour picker panel, its two dialog
 * wrappers and its preference. Most tests lay the panel out 300px wide and draw it into a bitmap.
 * They read the pixel at a point, touch that same point, and compare the panel's new colour with
 * the drawn pixel. The dialog tests share the `changed` and `selected` lists through
 * `dialogListener`. JUnit builds a new test instance for each test, so both lists start empty
 * every time. Button clicks and dialog lookups idle the main looper, so any work the dialog posted
 * has run before the test asserts.
 */
package com.bralavo.widget.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerPanelTest {

    private Application app;
    /**
     * Gets one entry for each `onColorChanged` call from a dialog, in call order.
     */
    private final List<Integer> changed = new ArrayList<>();
    /**
     * Gets one entry for each `onColorSelected` call; an empty list means no colour was handed
     * over.
     */
    private final List<Integer> selected = new ArrayList<>();
    private final OnColorDialogListener dialogListener = new OnColorDialogListener() {
        @Override
        public void onColorChanged(DialogInterface dialog, int color) {
            changed.add(color);
        }

        @Override
        public void onColorSelected(DialogInterface dialog, int color) {
            selected.add(color);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any widget in the test is constructed.
        BralaVoLib.register("0123456789abcdef", app);
    }

    /** Lays the panel out 300px wide: square 0..268, hue bar 276..300, rows below at 276. */
    private static Bitmap draw(ColorPickerPanel panel) {
        // The width is fixed at exactly 300 and the height is left unspecified, so the panel picks
        // its own height; that measured height then sizes both the layout and the bitmap.
        panel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        panel.layout(0, 0, 300, panel.getMeasuredHeight());
        // ARGB_8888 keeps all four channels, so `getPixel` can be compared with the colour the
        // panel reports.
        Bitmap bitmap = Bitmap.createBitmap(300, panel.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, with no move in between, so the panel sees
        // a single point rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Each shift picks one 8-bit channel (alpha, red, green, blue), and each channel may differ by
     * at most 6. For example, 0xffff0000 against 0xfffa0400 passes with red off by 5 and green by
     * 4. The failure message shows both colours in hex.
     */
    private static void assertNear(int expected, int actual) {
        int[] shifts = {24, 16, 8, 0};
        for (int shift : shifts) {
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                    Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 6);
        }
    }

    private static void click(AlertDialog dialog, int button) {
        // The looper is idled after the click so the dismiss and the listener calls the dialog
        // posts have run before the caller checks them.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ColorPickerPanel panelOf(Dialog dialog) {
        // Idling first lets the dialog finish building its content before the search starts.
        ShadowLooper.idleMainLooper();
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Searches depth first and returns the first `ColorPickerPanel` in child order, or null. The
     * `instanceof` test in the loop condition skips the loop for views that are not groups.
     */
    private static ColorPickerPanel find(View view) {
        if (view instanceof ColorPickerPanel) { return (ColorPickerPanel) view; }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerPanel found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) { return found; }
        }
        return null;
    }

    @Test
    public void touchesOnTheHueBarAndTheSquarePickTheColorUnderTheTouch() {
        ColorPickerPanel panel = new ColorPickerPanel(app);
        List<Integer> colors = new ArrayList<>();
        panel.setOnColorChangedListener((view, color) -> colors.add(color));
        panel.setColor(Color.RED);
        // Reads the colour drawn in the hue bar (x 288 lies inside 276..300) before touching, so
        // the expected value comes from the rendering itself.
        int hueUnderTouch = draw(panel).getPixel(288, 100);

        touch(panel, 288, 100);
        assertNear(hueUnderTouch, panel.getColor());
        // Drawn again after the hue touch, because the square now shows the new hue and the old
        // pixel would be stale.
        int squareUnderTouch = draw(panel).getPixel(80, 150);
        touch(panel, 80, 150);
        assertNear(squareUnderTouch, panel.getColor());
        assertNotEquals(hueUnderTouch, squareUnderTouch);
        // Two touches give exactly two change calls, and the second carries the panel's final
        // colour.
        assertEquals(2, colors.size());
        assertEquals(panel.getColor(), (int) colors.get(1));
    }

    @Test
    public void alphaBarSetsTheAlphaAndOnlyTheNewColorIsSelected() {
        ColorPickerPanel panel = new ColorPickerPanel(app);
        List<Integer> colors = new ArrayList<>();
        panel.setOnColorSelectedListener((view, color) -> colors.add(color));
        panel.setColor(Color.BLUE);
        panel.showAlphaPanel(true);
        // Needed so the touches below land on a laid-out panel with its alpha row in place.
        draw(panel);

        // x 150 is half of the 300px width, so the test expects half alpha on blue, 0x80 with the
        // blue channel unchanged.
        touch(panel, 150, 288);
        assertEquals(0x800000ff, panel.getColor());
        // A touch on the left of the lower row must not report a selection. The touch on the right
        // at 250 reports the current colour once.
        touch(panel, 50, 330);
        assertTrue(colors.isEmpty());
        touch(panel, 250, 330);
        assertEquals(Arrays.asList(0x800000ff), colors);
    }

    @Test
    public void colorAndInitialColorSurviveSaveAndRestore() {
        ColorPickerPanel panel = new ColorPickerPanel(app);
        // The alpha byte 0x80 is kept even though the alpha bar is not shown.
        panel.setColor(0x80123456);
        assertEquals(0x80123456, panel.getColor());
        draw(panel);
        // Moves the current colour away from the initial one, so the saved state holds two
        // different colours.
        touch(panel, 80, 150);
        Parcelable state = panel.onSaveInstanceState();

        ColorPickerPanel restored = new ColorPickerPanel(app);
        restored.onRestoreInstanceState(state);
        assertEquals(panel.getColor(), restored.getColor());
        // Both panels must draw the same pixel in the left part of the lower row, not just report
        // the same current colour.
        assertEquals(draw(panel).getPixel(50, 300), draw(restored).getPixel(50, 300));
    }

    @Test
    public void alertDialogReportsChangesAndHandsTheColorOnConfirmNotOnCancel() {
        // `setup()` takes the activity through its lifecycle so it can host dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerAlertDialog dialog = new ColorPickerAlertDialog(activity, Color.RED, dialogListener);
        dialog.show();
        // (40, 40) lies inside the colour square, so the touch changes the colour away from red.
        touch(panelOf(dialog), 40, 40);
        assertEquals(Arrays.asList(dialog.getColor()), changed);
        assertNotEquals(Color.RED, dialog.getColor());

        // Cancelling with the negative button must report no selection. The dialog is then shown
        // again and confirmed, which reports the colour once.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(selected.isEmpty());
        dialog.show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(dialog.getColor()), selected);
    }

    @Test
    public void dialogReportsChangesAndHandsTheSelectedColorNotOnCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.RED, dialogListener);
        dialog.show();
        ColorPickerPanel panel = panelOf(dialog);
        touch(panel, 40, 40);
        assertEquals(Arrays.asList(dialog.getColor()), changed);

        // `cancel()` dismisses the dialog without reporting a selection.
        dialog.cancel();
        assertTrue(selected.isEmpty());
        dialog.show();
        // Three quarters across and 16px above the bottom padding lands in the right part of the
        // bottom row, which hands over the current colour.
        touch(panel, panel.getWidth() * 3 / 4, panel.getHeight() - panel.getPaddingBottom() - 16);
        assertEquals(Arrays.asList(dialog.getColor()), selected);
    }

    /**
     * An empty host fragment. It is public and static so the fragment manager can instantiate it.
     */
    public static class Preferences extends PreferenceFragment {
    }

    @Test
    public void preferenceShowsItsColorInItsRowOpensThePickerAndPersistsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences fragment = new Preferences();
        // `commitNow` attaches the fragment at once, so its preference manager is available on the
        // next lines.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // The XML default "#ff00ff00" is `Color.GREEN`, and that is what the row's colour box must
        // show.
        ColorPickerPreference preference = new ColorPickerPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.defaultValue, "#ff00ff00").build());
        preference.setKey("colour");
        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(preference);
        fragment.setPreferenceScreen(screen);
        // A null `convertView` makes the preference build a new row; the same `box` is checked
        // again after the choice.
        View row = preference.getView(null, new FrameLayout(activity));
        ColorBox box = row.findViewById(R.id.color_box);
        assertEquals(Color.GREEN, box.getColor());

        // The preference is the screen's only item, at position 0, so this click opens its picker
        // dialog.
        screen.onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        touch(panelOf(dialog), 40, 40);
        int chosen = panelOf(dialog).getColor();
        assertNotEquals(Color.GREEN, chosen);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The choice is stored as an int under the key "colour" in the default shared preferences.
        // The 0 default only shows up if nothing was saved.
        assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(activity).getInt("colour", 0));
        // The row built earlier updates its colour box without being rebuilt.
        assertEquals(chosen, box.getColor());
    }
}
