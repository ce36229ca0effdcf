/*
 * Opens AboutActivity with the test server running and checks the version label and the hidden
 * update row. It also checks that each policy button starts a browser screen whose address the
 * server answers with the expected page heading. The service and refund pages go through
 * ShowInfoBrowserActivity under "code_visit_url"; the about and user agreement pages go under
 * "url".
 */
package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormelin.host.TestServer;
import com.tormelin.zone.ShowInfoBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class AboutActivityTest {

    /** The page the server serves at the address, as the browser screens load it. */
    private static String served(String url) throws Exception {
        // Fetches the address directly and reads the whole body as UTF-8; try-with-resources
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void showsTheVersionAndOpensThePolicyPages() throws Exception {
        // Started first so that the addresses the activity builds can be fetched.
        TestServer.start();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Read from the package manager, so the label is compared with the installed versionName
        // rather than with a fixed string.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // nothing in the app checks for updates: the About page offers no such row
        assertEquals(View.GONE, activity.findViewById(R.id.check_update_button).getVisibility());

        activity.findViewById(R.id.service_policy_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), page.getComponent().getClassName());
        // url_service_policy takes one format argument, here "1&mt=4", which ends up in the built
        // address.
        assertEquals(activity.getString(R.string.url_service_policy, "1&mt=4"),
                page.getStringExtra("code_visit_url"));
        assertTrue(served(page.getStringExtra("code_visit_url")).contains("<h1>Service terms and privacy</h1>"));
        activity.findViewById(R.id.refund_policy_button).performClick();
        // Each click starts one activity, and getNextStartedActivity consumes it, so the next call
        // sees only the intent from the following click.
        assertTrue(served(shadowOf(activity).getNextStartedActivity().getStringExtra("code_visit_url")).contains("<h1>Refund policy</h1>"));
        activity.findViewById(R.id.about_us_button).performClick();
        assertTrue(served(shadowOf(activity).getNextStartedActivity().getStringExtra("url")).contains("<h1>About</h1>"));

        activity.findViewById(R.id.user_protocol).performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The user agreement address is built differently: "?client_proid=" and "1&mt=4" are
        // appended to the string resource instead of being formatted into it.
        assertEquals(activity.getString(R.string.url_user_protocol) + "?client_proid=" + "1&mt=4",
                page.getStringExtra("url"));
        assertTrue(served(page.getStringExtra("url")).contains("<h1>User agreement</h1>"));
    }
}
