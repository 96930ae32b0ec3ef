/*
 * Tests how EnhancedProgressBar and CircularProgressBar are tinted and drawn, whether built in
 * code or from attributes. It also covers the clipping of ShimmerDrawable and the bar widgets'
 * refusal to draw once the SDK's settings are DENIED. Most tests set primary progress 50 and
 * secondary 75 on the platform progress_horizontal drawable, draw into 200 by 20, and check pixels
 * through assertTinted. The indeterminate test attaches its bar to a started activity, so that
 * advancing the main looper moves the frame animation forward.
 */
package com.bralavo.widget.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.Drawing;
import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.trial.AccessGuard;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.ShimmerDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhancedProgressBarTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    static Bitmap draw(View view) {
        // At 200 pixels wide with the default maximum of 100, progress 50 fills to about x 100 and
        // secondary progress 75 reaches about x 150; assertTinted samples inside each band.
        return Drawing.draw(view, 200, 20);
    }

    /** Red on the yellow of progress_horizontal stays pure red; green makes the half-see-through secondary greener than red. */
    private static void assertTinted(Bitmap drawn) {
        assertEquals(Color.RED, drawn.getPixel(50, 10));
        // x 130 lies past the primary fill at 100 but before the secondary's end at 150, so only
        // the secondary layer covers it.
        int secondary = drawn.getPixel(130, 10);
        assertTrue(Integer.toHexString(secondary), Color.green(secondary) > Color.red(secondary));
    }

    private static AttributeSet tintedAttrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@android:drawable/progress_horizontal")
                .addAttribute(android.R.attr.indeterminateOnly, "false")
                .addAttribute(R.attr.primaryColor, "#ffff0000")
                .addAttribute(R.attr.secondaryColor, "#ff00ff00")
                .build();
    }

    @Test
    public void barBuiltInCodeShowsProgressInItsTints() {
        EnhancedProgressBar bar = new EnhancedProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        // The drawable is set explicitly, so the code-built bar draws the same progress_horizontal
        // layers as the one built from attributes.
        bar.setProgressDrawable(app.getDrawable(android.R.drawable.progress_horizontal));
        bar.setProgressColor(Color.RED);
        bar.setSecondaryProgressColor(Color.GREEN);
        bar.setProgress(50);
        bar.setSecondaryProgress(75);
        assertTinted(draw(bar));
    }

    @Test
    public void barFromXmlShowsProgressInItsTints() {
        EnhancedProgressBar bar = new EnhancedProgressBar(app, tintedAttrs());
        bar.setProgress(50);
        bar.setSecondaryProgress(75);
        assertTinted(draw(bar));
    }

    @Test
    public void barsRefuseToBeLaidOutOrDrawnWhenTheCheckDeniedAccess() throws Exception {
        // Reflection reaches the SDK's private static instance and replaces its settings with
        // AccessGuard.DENIED; in that state each bar below must throw IllegalAccessError while it
        // is measured or drawn.
        Field instance = BralaVoSdk.class.getDeclaredField("instance");
        Field settings = BralaVoSdk.class.getDeclaredField("settings");
        instance.setAccessible(true);
        settings.setAccessible(true);
        settings.set(instance.get(null), AccessGuard.DENIED);
        View[] bars = {new EnhancedProgressBar(app), new CircularProgressBar(app),
                new EnhancedSeekBar(app), new EnhancedRatingBar(app)};
        for (View bar : bars) {
            // An IllegalAccessError is the expected outcome and is swallowed; a bar that draws
            // without throwing reaches fail() and names its class.
            try {
                draw(bar);
                fail(bar.getClass().getSimpleName() + " must refuse");
            } catch (IllegalAccessError expected) {
            }
        }
    }

    @Test
    public void circularBarFromXmlShowsProgressInItsTints() {
        CircularProgressBar bar = new CircularProgressBar(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.indeterminateOnly, "false")
                .addAttribute(R.attr.drawable, "@android:drawable/progress_horizontal")
                .addAttribute(R.attr.primaryColor, "#ffff0000")
                .addAttribute(R.attr.secondaryColor, "#ff00ff00")
                .build());
        bar.setProgress(50);
        bar.setSecondaryProgress(75);
        assertTinted(draw(bar));
    }

    @Test
    public void unclippedShimmerFillsItsShareOfBoundsAwayFromTheLeftEdge() {
        ShimmerDrawable shimmer = new ShimmerDrawable(new ClipDrawable(new ColorDrawable(Color.RED),
                Gravity.LEFT, ClipDrawable.HORIZONTAL), false);
        // Level 5000 is half of the 10000 maximum, so within bounds x 100 to 200 the red share
        // runs from 100 to 150. Pixel 140 is inside it and 160 outside, which shows the share is
        // measured from the bounds' left edge and not from the canvas's.
        shimmer.setBounds(100, 0, 200, 20);
        shimmer.setLevel(5000);
        Bitmap drawn = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        shimmer.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(140, 10));
        assertEquals(0, drawn.getPixel(160, 10));
    }

    @Test
    public void indeterminateCircularBarAnimatesInItsTint() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircularProgressBar bar = new CircularProgressBar(activity);
        AnimationDrawable frames = new AnimationDrawable();
        frames.addFrame(new ColorDrawable(Color.WHITE), 100);
        frames.addFrame(new ColorDrawable(Color.GRAY), 100);
        bar.setIndeterminateDrawable(frames);
        bar.setIndeterminateProgressColor(Color.BLUE);
        activity.setContentView(bar, new ViewGroup.LayoutParams(200, 20));
        // Runs pending main-looper work so the attached bar starts its indeterminate animation
        // before the first pixel is read.
        ShadowLooper.idleMainLooper();

        // The white first frame under the blue tint reads as pure blue.
        assertEquals(Color.BLUE, draw(bar).getPixel(100, 10));
        // Advancing 100 ms, the first frame's duration, moves to the gray frame, whose tinted
        // pixel must change to the value given.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0xff000088, draw(bar).getPixel(100, 10));
    }
}
