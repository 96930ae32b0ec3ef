/*
 * Checks StandardAppBar and its colour variants, drawing into 300x40 bitmaps in native graphics
 * mode. Tests build a bar from the application context, sometimes with attributes made by
 * Robolectric's attribute-set builder. They fill it through an AppBarLayoutInterface chain ending
 * in endLayout, then inspect the child views created per action or read pixels of the drawn bar.
 * The asserted child order is leading button, title, buttons, then progress. The progress view
 * hides its own button, and separators go between items. Conflicting layout calls throw
 * IllegalStateException.
 */
package com.bralavo.widget.appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.bralavo.Drawing;
import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.AppBarLayoutInterface;
import com.bralavo.trial.ShadowDrawable;
import com.bralavo.trial.TintDrawableWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardAppBarTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    private static ActionItem item(String title) {
        return new ActionItem(title, new ColorDrawable(Color.RED));
    }

    /**
     * Every bitmap drawn here is 300x40, so the (150, 20) used below is its centre.
     */
    private static Bitmap draw(View view) {
        return Drawing.draw(view, 300, 40);
    }

    @Test
    public void titleProgressAndButtonsShowInOrderAndProgressHidesItsButton() {
        StandardAppBar bar = new StandardAppBar(app);
        ActionItem leading = item(null), title = item("Inbox"), refresh = item(null), trailing = item(null);
        AppBarLayoutInterface layout = bar.beginLayout();
        // The calls come in an order different from the child order asserted below. The bar places
        // children by role: the item added with true leads, then the title, the progress action's
        // button, the progress view and the trailing button.
        layout.setProgressAction(refresh);
        layout.addAction(trailing);
        layout.setTitleAction(title);
        layout.addAction(leading, true);
        layout.endLayout();
        draw(bar);

        // There are five children: the leading button, the title, the progress button, the
        // progress view and the trailing button.
        assertEquals(5, bar.getChildCount());
        assertSame(bar.getActionView(leading), bar.getChildAt(0));
        AppBarActions.ActionTitle titleView = (AppBarActions.ActionTitle) bar.getChildAt(1);
        assertEquals("Inbox", titleView.getTextView().getText().toString());
        assertSame(bar.getActionView(refresh), bar.getChildAt(2));
        assertTrue(bar.getChildAt(3) instanceof AppBarActions.ActionProgress);
        assertSame(bar.getActionView(trailing), bar.getChildAt(4));

        // showProgress(true) swaps the progress action's button for the progress view.
        bar.showProgress(true);
        assertEquals(View.VISIBLE, bar.getChildAt(3).getVisibility());
        assertEquals(View.GONE, bar.getActionView(refresh).getVisibility());
        // setTitle updates the existing title view in place.
        bar.setTitle("Sent");
        assertEquals("Sent", titleView.getTextView().getText().toString());
    }

    @Test
    public void buttonClickCallsItsActionListener() {
        StandardAppBar bar = new StandardAppBar(app);
        final List<ActionItem> called = new ArrayList<ActionItem>();
        ActionItem.OnActionListener listener = new ActionItem.OnActionListener() {
            public void onAction(View view, ActionItem actionItem) {
                called.add(actionItem);
            }
        };
        ActionItem first = item(null).setOnActionListener(listener);
        ActionItem second = item(null).setOnActionListener(listener);
        bar.beginLayout().addAction(first).addAction(second).endLayout();

        // Both items share one listener, so the single recorded item shows that the click passed
        // its own item and not the first one.
        bar.getActionView(second).performClick();
        assertEquals(1, called.size());
        assertSame(second, called.get(0));
    }

    @Test
    public void separatorsGoBetweenItemsAndProgressBringsItsOwn() {
        // With a 2 px separatorWidth attribute, the bar adds separator views.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.separatorWidth, "2px").build();
        StandardAppBar bar = new StandardAppBar(app, attrs);
        ActionItem a = item(null), b = item(null), c = item(null);
        AppBarLayoutInterface layout = bar.beginLayout();
        layout.addAction(a);
        layout.addAction(b);
        layout.setProgressAction(c);
        layout.endLayout();

        // a | b | c progress
        assertEquals(6, bar.getChildCount());
        // Separators sit after a and after b. The progress view follows c with no separator
        // between them.
        assertTrue(bar.getChildAt(1) instanceof AppBarActions.ActionSeparator);
        assertTrue(bar.getChildAt(3) instanceof AppBarActions.ActionSeparator);
        assertSame(bar.getActionView(c), bar.getChildAt(4));
        assertTrue(bar.getChildAt(5) instanceof AppBarActions.ActionProgress);
    }

    @Test
    public void titleModeAndIconStyleComeFromAttrs() {
        // The text title mode and colour mode 1 change how the title and the button icons are
        // built.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleMode, "text")
                .addAttribute(R.attr.colorMode, "1").build();
        StandardAppBar bar = new StandardAppBar(app, attrs);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ActionItem logoOnly = item(null), titled = item("Inbox");
        // A BitmapDrawable icon is used here because the shadow wrapping asserted below applies to
        // it.
        ActionItem button = new ActionItem(new BitmapDrawable(app.getResources(), bitmap));
        bar.beginLayout().setTitleAction(logoOnly).addAction(button).endLayout();
        draw(bar);

        // Text mode: a title without text leaves a springer; a bitmap icon gets a shadow.
        assertTrue(bar.getChildAt(0) instanceof AppBarActions.ActionSpringer);
        assertTrue(((ImageButton) bar.getActionView(button)).getDrawable() instanceof ShadowDrawable);

        // Running beginLayout again replaces the children. In text mode a titled action shows only
        // its text and hides the logo.
        bar.beginLayout().setTitleAction(titled).endLayout();
        AppBarActions.ActionTitle title = (AppBarActions.ActionTitle) bar.getChildAt(0);
        assertEquals(View.GONE, title.getLogoView().getVisibility());
        assertEquals(View.VISIBLE, title.getTextView().getVisibility());
    }

    @Test
    public void aShadowWithoutRadiusStaysSharpAfterABlurredOne() {
        Bitmap dot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The dot covers 8..12 on both axes, so any colour at x = 6 would be shadow spilling past
        // its edge.
        new Canvas(dot).drawRect(8, 8, 12, 12, new Paint());
        // A radius-4 shadow is built first and discarded. The radius-0 one built after it must not
        // pick up its blur.
        new ShadowDrawable(new BitmapDrawable(app.getResources(), dot), ColorStateList.valueOf(Color.BLUE), 4);
        ShadowDrawable sharp = new ShadowDrawable(new BitmapDrawable(app.getResources(), dot),
                ColorStateList.valueOf(Color.BLUE), 0);
        sharp.setBounds(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sharp.draw(new Canvas(bitmap));
        // The pixel two px left of the dot stays transparent, so no blur reached it.
        assertEquals(0, bitmap.getPixel(6, 10));
    }

    @Test
    public void conflictsAreRefused() {
        final StandardAppBar bar = new StandardAppBar(app);
        final AppBarLayoutInterface layout = bar.beginLayout();
        layout.setTitleAction(item("one"));
        // A second title action in the same layout is refused.
        assertThrows(IllegalStateException.class, () -> layout.setTitleAction(item("two")));
        // A null progress action is accepted, but a real one with the true flag after it throws.
        layout.setProgressAction(null);
        assertThrows(IllegalStateException.class, () -> layout.setProgressAction(item(null), true));
        // Children come only through the layout.
        assertThrows(IllegalStateException.class, () -> bar.addView(new AppBarActions.ActionButton(app)));
        // A button needs an icon.
        final AppBarLayoutInterface noIcon = bar.beginLayout();
        noIcon.addAction(new ActionItem("text only"));
        // The refusal comes from endLayout, not from addAction.
        assertThrows(IllegalStateException.class, noIcon::endLayout);
    }

    @Test
    public void colorAppBarDrawsItsGradientInTheTintAndRetints() {
        // A red tintColor makes the middle pixel mostly red with no green or blue.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tintColor, "#ffff0000").build();
        StandardColorAppBar bar = new StandardColorAppBar(app, attrs);
        Bitmap bitmap = draw(bar);
        int middle = bitmap.getPixel(150, 20);
        assertTrue(Color.red(middle) > 0x80);
        assertEquals(0, Color.green(middle));
        assertEquals(0, Color.blue(middle));
        assertEquals(Color.RED, ((TintDrawableWrapper) bar.getSeparatorDrawable()).getTintColor());

        // After setBackgroundColor(BLUE) and then a green drawable, the middle pixel and the
        // separator tint are both blue. So the colour call retints the bar, and the later drawable
        // does not replace the gradient.
        bar.setBackgroundColor(Color.BLUE);
        bar.setBackgroundDrawable(new ColorDrawable(Color.GREEN));
        middle = draw(bar).getPixel(150, 20);
        assertEquals(0, Color.red(middle));
        assertTrue(Color.blue(middle) > 0x80);
        assertEquals(Color.BLUE, ((TintDrawableWrapper) bar.getSeparatorDrawable()).getTintColor());
    }

    @Test
    public void enhancedColorAppBarTintsItsBackgroundAndSeparator() {
        // The white background given as an attribute is tinted green, so the bar's middle reads
        // pure green.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tintColor, "#ff00ff00")
                .addAttribute(android.R.attr.background, "#ffffffff").build();
        EnhancedColorAppBar bar = new EnhancedColorAppBar(app, attrs);
        assertEquals(Color.GREEN, draw(bar).getPixel(150, 20));
        assertEquals(Color.GREEN, ((TintDrawableWrapper) bar.getBackground()).getTintColor());

        // setTintColor retints both the background and the separator.
        bar.setTintColor(Color.BLUE);
        assertEquals(Color.BLUE, draw(bar).getPixel(150, 20));
        assertEquals(Color.BLUE, ((TintDrawableWrapper) bar.getSeparatorDrawable()).getTintColor());
    }
}
