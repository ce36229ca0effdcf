package com.tormelin.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.view.XWebGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    @Test
    public void discoverPageLoadsAndItsLinksRunAsAppActions() {
        FindActivity activity = Robolectric.buildActivity(FindActivity.class).setup().get();
        WebView page = ((XWebGroup) activity.findViewById(R.id.webview)).getWebView();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(activity.getString(R.string.config_finder)));

        // a link of the page to the local library opens the file browser instead of loading
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ndaction:locallib()"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), started.getComponent().getClassName());
    }
}
