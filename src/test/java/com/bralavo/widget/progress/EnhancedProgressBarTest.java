package com.bralavo.widget.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.trial.AccessGuard;
import com.bralavo.trial.BralaVoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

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
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 20);
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Red on the yellow of progress_horizontal stays pure red; green makes the half-see-through secondary greener than red. */
    static void assertTinted(Bitmap drawn) {
        assertEquals(Color.RED, drawn.getPixel(50, 10));
        int secondary = drawn.getPixel(130, 10);
        assertTrue(Integer.toHexString(secondary), Color.green(secondary) > Color.red(secondary));
    }

    static AttributeSet tintedAttrs() {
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
        Field instance = BralaVoSdk.class.getDeclaredField("instance");
        Field settings = BralaVoSdk.class.getDeclaredField("settings");
        instance.setAccessible(true);
        settings.setAccessible(true);
        settings.set(instance.get(null), AccessGuard.DENIED);
        View[] bars = {new EnhancedProgressBar(app), new CircularProgressBar(app),
                new EnhancedSeekBar(app), new EnhancedRatingBar(app)};
        for (View bar : bars) {
            try {
                draw(bar);
                fail(bar.getClass().getSimpleName() + " must refuse");
            } catch (IllegalAccessError expected) {
            }
        }
    }
}
