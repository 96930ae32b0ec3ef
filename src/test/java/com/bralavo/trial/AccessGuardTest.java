/*
 * Robolectric tests of the trial package's gatekeeping. With BralaVoSdk's instance cleared by
 * reflection, a widget action throws IllegalAccessError. HandlerFactory.createTask picks a task
 * class from the tag byte at the head of a buffer and refuses an unknown tag. Registration starts
 * an online check, whose threads the test waits for before it reads the stored result.
 */
package com.bralavo.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;

import com.bralavo.components.BralaVoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AccessGuardTest {

    @Test
    public void unregisteredLibraryThrowsWhenAWidgetActs() throws Exception {
        // Nulls the static instance field, so the library counts as never registered whatever
        // earlier tests did.
        Field instance = BralaVoSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            BralaVoSdk.getSettings().perform();
            fail("an unregistered library must refuse");
        } catch (IllegalAccessError expected) {
        }
    }

    @Test
    public void selectorTablePicksTheGuardForEachEncoding() {
        HandlerFactory factory = new HandlerFactory(new PluginInfo());
        // Tags 0, 1 and 2 each lead to a different guard class. Tag 3 is followed by a length byte
        // that yields HexDumpTask for 7 and BaseGuard past the table.
        assertSame(GuardTwoMinutes.class, factory.createTask(ByteBuffer.wrap(new byte[]{0, 0, 0, 0, 2})).getClass());
        ByteBuffer tag1 = ByteBuffer.allocate(9).put((byte) 1).putLong(0x700000004L);
        // rewind moves the position back to 0 after the puts, so createTask reads from the tag
        // byte.
        assertSame(GuardFiveMinutes.class, factory.createTask(tag1.rewind()).getClass());
        ByteBuffer tag2 = ByteBuffer.allocate(13).put((byte) 2).putInt(4).putInt(9).putInt(5);
        assertSame(GuardEightMinutes.class, factory.createTask(tag2.rewind()).getClass());
        assertSame(HexDumpTask.class, factory.createTask(ByteBuffer.wrap(new byte[]{3, 7})).getClass());
        // The length byte is unsigned, so -60 selects 196, past the table.
        assertSame(BaseGuard.class, factory.createTask(ByteBuffer.wrap(new byte[]{3, -60})).getClass());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSelectorTagIsRefused() {
        new HandlerFactory(new PluginInfo()).createTask(ByteBuffer.wrap(new byte[]{4, 0, 0, 0, 0}));
    }

    @Test
    public void onlineCheckStartsWhenDueAndEndsQuietly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        assertEquals(true, BralaVoSdk.hasPermission(Manifest.permission.INTERNET));
        assertEquals(2000, TrialChecker.getConnectTimeout());
        assertEquals(5000, TrialChecker.getSocketTimeout());
        // Joins each running CheckThread for up to 10 s, so its outcome is in place before the
        // looper runs the rest.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TrialChecker.CheckThread) {
                thread.join(10000);
            }
        }
        ShadowLooper.idleMainLooper();
        // The hidden endpoint is no usable address, so the check neither succeeds nor fails.
        assertEquals(0L, BralaVoSdk.getPrefs().getLong(new PluginInfo().getSource(), 0L));
    }
}
