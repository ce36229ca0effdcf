package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class NdActionTableTest {

    @Test
    public void everyLinkNameMakesItsHandler() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Properties table = new Properties();
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.nd_action);
        table.load(in);
        in.close();
        for (String name : table.stringPropertyNames()) {
            NdAction handler = NdAction.createHandler(activity, name);
            assertTrue(name, handler != null);
            assertEquals(table.getProperty(name), handler.getClass().getName());
        }
        assertNull(NdAction.createHandler(activity, "nosuchaction"));
    }

    @Test
    public void parsesTheActionAndItsArgument() {
        NdAction.ActionData data = NdAction.ActionData.parse("ndaction:readbyte(https://h/?ActionID=8001&PageID=home)");
        assertEquals("readbyte", data.getAction());
        assertTrue(data.getUrl().contains("ActionID=8001"));
    }
}
