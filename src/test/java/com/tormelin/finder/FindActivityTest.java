/*
 * Tests FindActivity's discover page. With the test server started, the activity's web view must
 * have loaded a URL that begins with the config_finder string. Robolectric's web view does not
 * fetch content, so the test downloads that URL itself to read the HTML. It then passes two
 * ndaction links from the page to the view's WebViewClient and checks that each one is
 * intercepted. The book link must start StyleActivity, and the local-library link must start
 * FileBrowser.
 */
package com.tormelin.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.view.XWebGroup;
import com.tormelin.host.TestServer;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    @Test
    public void discoverPageLoadsAndItsLinksRunAsAppActions() throws Exception {
        TestServer.start();
        FindActivity activity = Robolectric.buildActivity(FindActivity.class).setup().get();
        WebView page = ((XWebGroup) activity.findViewById(R.id.webview)).getWebView();
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded.startsWith(activity.getString(R.string.config_finder)));

        // The page the web view loads lists the store's books; following one opens its book page.
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the anchor whose text is The Lantern Keeper, provided it is an
        // ndaction:readbyte link carrying a BookId parameter.
        Matcher book = Pattern.compile("href=\"(ndaction:readbyte\\([^\"]*BookId=[^\"]*)\">The Lantern Keeper<").matcher(html);
        // The page is passed as the assertion message, so a failed match prints the HTML.
        assertTrue(html, book.find());
        // Hrefs in the page are HTML-escaped, so each &amp; is turned back into & first. A true
        // result means the client handled the link instead of letting the view load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, book.group(1).replace("&amp;", "&")));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), opened.getComponent().getClassName());

        // a link of the page to the local library opens the file browser instead of loading
        assertTrue(html.contains("ndaction:locallib()"));
        // The local-library link must also be handled by the client rather than loaded as a page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ndaction:locallib()"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowser.class.getName(), started.getComponent().getClassName());
    }
}
