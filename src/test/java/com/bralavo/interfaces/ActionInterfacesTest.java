/*
 * Robolectric test that an ActionItem built from a framework string id and drawable id resolves
 * them against the registered application. The title equals the app's own string for that id, and
 * an icon is loaded.
 */
package com.bralavo.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bralavo.components.BralaVoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionInterfacesTest {

    @Test
    public void actionItemLoadsTitleAndIconFromResourceIds() {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        // The setters return the item, so they chain.
        ActionInterfaces.Item.ActionItem item = new ActionInterfaces.Item.ActionItem()
                .setTitle(android.R.string.ok)
                .setIcon(android.R.drawable.ic_menu_add);
        assertEquals(app.getString(android.R.string.ok), item.getTitle());
        assertNotNull(item.getIcon());
    }
}
