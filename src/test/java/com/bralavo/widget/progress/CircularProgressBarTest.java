package com.bralavo.widget.progress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularProgressBarTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    @Test
    public void circularBarFromXmlShowsProgressInItsTints() {
        CircularProgressBar bar = new CircularProgressBar(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.indeterminateOnly, "false")
                .addAttribute(com.bralavo.R.attr.drawable, "@android:drawable/progress_horizontal")
                .addAttribute(com.bralavo.R.attr.primaryColor, "#ffff0000")
                .addAttribute(com.bralavo.R.attr.secondaryColor, "#ff00ff00")
                .build());
        bar.setProgress(50);
        bar.setSecondaryProgress(75);
        EnhancedProgressBarTest.assertTinted(EnhancedProgressBarTest.draw(bar));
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
        ShadowLooper.idleMainLooper();

        assertEquals(Color.BLUE, EnhancedProgressBarTest.draw(bar).getPixel(100, 10));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0xff000088, EnhancedProgressBarTest.draw(bar).getPixel(100, 10));
    }
}
