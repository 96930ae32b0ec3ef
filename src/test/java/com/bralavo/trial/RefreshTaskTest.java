/*
 * Robolectric test that RefreshTask calls its listener's before, background and after callbacks in
 * that order. When done, the task removes only itself from the shared SparseArray registry and
 * leaves the other task under key 3.
 */
package com.bralavo.trial;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.util.SparseArray;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshTaskTest {

    @Test
    public void taskRunsTheCallbacksInOrderAndLeavesItsRegistry() throws Exception {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<String>();
        SparseArray<RefreshTask> registry = new SparseArray<RefreshTask>();
        // A task with a null listener that is never executed; it shows that removal is by task and
        // does not clear the registry.
        RefreshTask other = new RefreshTask(null, registry);
        RefreshTask task = new RefreshTask(new OnRefreshListener() {
            public void onBeforeRefresh() { calls.add("before"); }
            public void refreshInBackground() { calls.add("background"); }
            public void onAfterRefresh() { calls.add("after"); }
        }, registry);
        registry.put(3, other);
        registry.put(7, task);

        task.execute();
        // get waits for the background work, and idling the main looper then runs the work posted
        // back to it, which the asserts below need.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[before, background, after]", calls.toString());
        assertEquals(1, registry.size());
        assertEquals(other, registry.get(3));
    }
}
