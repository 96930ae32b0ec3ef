/*
 * Robolectric test, with the library's own classes instrumented, of BralaVoLib registration. A
 * keyed registration hands out an action other than AccessGuard.DENIED, and that action shows a
 * toast at most once per interval. Each register overload sets the resource prefix.
 */
package com.bralavo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;

import com.bralavo.trial.AccessGuard;
import com.bralavo.trial.Action;
import com.bralavo.trial.BralaVoSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bralavo")
public class BralaVoLibTest {

    @Test
    public void registerHandsOutTheGuardsActionThatToastsOncePerInterval() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        Action action = BralaVoSdk.getSettings();
        assertNotSame(AccessGuard.DENIED, action);

        // Idling the main looper runs any work that perform posted before the toasts are counted.
        action.perform();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());

        // A second perform inside the interval adds no toast.
        action.perform();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());

        // The longest interval of the guards is eleven minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(12));
        // Once the clock is past the interval, the action toasts again and the count becomes 2.
        action.perform();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void resourcePrefixIsThePackageOrTheGivenLibraryName() {
        // register(app) and register(key, app) use the package name as the prefix. A given library
        // name replaces it, and an empty name falls back to the package name.
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register(app);
        assertEquals(app.getPackageName(), BralaVoLib.getResourcePrefix());
        BralaVoLib.register(app, "mylib");
        assertEquals("mylib", BralaVoLib.getResourcePrefix());
        BralaVoLib.register("key", app, "");
        assertEquals(app.getPackageName(), BralaVoLib.getResourcePrefix());
        BralaVoLib.register("key", app);
        assertEquals(app.getPackageName(), BralaVoLib.getResourcePrefix());
    }
}
