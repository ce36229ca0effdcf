package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tormelin.zone.ShowInfoBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensThePolicyPages() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.service_policy_button).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_service_policy, "1&mt=4"),
                page.getStringExtra("code_visit_url"));

        activity.findViewById(R.id.user_protocol).performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_user_protocol) + "?client_proid=" + "1&mt=4",
                page.getStringExtra("url"));
    }
}
