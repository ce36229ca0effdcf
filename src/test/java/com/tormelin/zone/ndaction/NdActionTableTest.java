/*
 * Checks the table that maps action link names to handler classes, the parsing of an action link,
 * and the copy action run through the app-wide link listener. The first test reads the raw
 * nd_action properties resource, where each key is a link name and each value is the expected
 * handler's class name. It then asks NdAction.createHandler for every key.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tormelin.R;
import com.tormelin.ui.util.ActivityHandlerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
            // The class name must match exactly, so a subclass or a different handler for the name
            // fails.
            assertEquals(table.getProperty(name), handler.getClass().getName());
        }
        // A name that is not in the table gives null rather than an exception.
        assertNull(NdAction.createHandler(activity, "nosuchaction"));
    }

    @Test
    public void parsesTheActionAndItsArgument() {
        // The action name comes before the parenthesis, and the link's URL sits inside it.
        NdAction.ActionData data = NdAction.ActionData.parse("ndaction:readbyte(https://h/?ActionID=8001&PageID=home)");
        assertEquals("readbyte", data.getAction());
        assertTrue(data.getUrl().contains("ActionID=8001"));
    }

    /** A "copy the WeChat id" link tapped outside a web page copies the id (WeChat installed). */
    @Test
    public void copyWxLinkCopiesTheIdWithoutAWebPage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        // Registering a launcher activity for the messaging app's package makes the package
        // manager report that app as installed, which this test's case requires.
        Shadows.shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm"), wechat);
        // The link goes through the listener held by ActivityHandlerHolder, with a plain activity
        // and no web page.
        ActivityHandlerHolder.getListener().handle(page, "ndaction:copywx(WX12345)");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns the clipboard's CharSequence into a String so it can be compared.
        assertEquals("WX12345", String.valueOf(clipboard.getText()));
    }
}
