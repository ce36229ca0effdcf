/*
 * Tests the SettingAll screen by tapping its rows and checking what the rest of the app then
 * reads: stored values in ReadSettings, ScreenSettings and EyestrainManager, the labels shown
 * again by a new instance, and the activities each row starts. Some tests use native graphics to
 * draw views into bitmaps and compare the pixel colours. The feedback and network tests start
 * TestServer first. The network tests poll the main looper with sleeps until the text appears, and
 * they take the activity down before they assert.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.R;
import com.tormelin.bookread.EyestrainManager;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.common.view.XWebGroup;
import com.tormelin.host.TestServer;
import com.tormelin.setting.power.ScreenSettings;
import com.tormelin.zone.ShowInfoBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class SettingAllTest {

    /**
     * Returns the view's text as a String; it throws ClassCastException if the id is not a
     * TextView.
     */
    private static String text(SettingAll activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changedFontSizeIsReadBackByTheReader() {
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();

        activity.findViewById(R.id.label_font_size).performClick();
        // The row opens an AlertDialog, and its content view is the list of sizes; getLatestDialog
        // is the most recent dialog shown.
        ListView sizes = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // Taps list position 10 (id 10); with the offset of 12, the stored size must then be 10.
        sizes.performItemClick(null, 10, 10);

        // The reader draws text at the stored size plus 12.
        assertEquals(22, ReadSettings.getInstance().getFontSize() + 12);
        // The row shows the drawn size, 22, not the stored 10.
        assertEquals("22", text(activity, R.id.font_size_value));
        // A new instance reads the stored value, so the label survives beyond the activity that
        // set it.
        SettingAll reopened = Robolectric.buildActivity(SettingAll.class).setup().get();
        assertEquals("22", text(reopened, R.id.font_size_value));
    }

    /**
     * Keep-screen-on, orientation and eye-rest rows store what the reader and EyestrainManager
     * read: option 2 of orientation is portrait (mode 0), the third eye-rest option 30 minutes.
     */
    @Test
    public void screenAndEyeRestOptionsAreStored() {
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();

        // The fourth keep-screen-on option stores 3.
        activity.findViewById(R.id.screen_on_4).performClick();
        assertEquals(3, ScreenSettings.getKeepScreenOn());
        assertEquals("Always on", text(activity, R.id.text_keep_screen_on));

        activity.findViewById(R.id.screen_orientation_2).performClick();
        assertEquals(0, ReadSettings.getInstance().getScreenOrientation());
        // A new instance shows the label for the stored orientation.
        SettingAll reopened = Robolectric.buildActivity(SettingAll.class).setup().get();
        assertEquals("Portrait", text(reopened, R.id.text_orientation));

        activity.findViewById(R.id.eye_strain_3).performClick();
        // 30 * 60 * 1000 is 1,800,000 ms.
        assertEquals(30 * 60 * 1000, EyestrainManager.getInterval(ReadSettings.getInstance().getEyestrainIndex()));
    }

    /** After a tap on Slide, Slide is drawn on a ground unlike Curl's, its word readable on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenPageTurnModeLooksUnlikeTheOthers() {
        // visible() attaches and lays out the window, so the views have a size;
        // Bitmap.createBitmap rejects a width or height of 0.
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().visible().get();
        TextView curl = activity.findViewById(R.id.turn_page_sim_tv), slide = activity.findViewById(R.id.turn_page_sli_tv);
        slide.performClick();
        int ground = drawnGround(slide);
        assertNotEquals(drawnGround(curl), ground);
        // 4.5 is the WCAG AA minimum contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(slide.getCurrentTextColor(), ground) >= 4.5);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap and takes pixel (1, 1), just inside the top-left
     * corner, as its ground colour.
     */
    private static int drawnGround(TextView view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(1, 1);
    }

    /** Feedback opens the server's feedback page, whose link leads to the support chat. */
    @Test
    public void feedbackPageLeadsToTheSupportChat() throws Exception {
        TestServer.start();
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();
        activity.findViewById(R.id.panel_feed_back).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        ShowInfoBrowserActivity browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, page).setup().get();
        // The test reads back the last URL the WebView was asked to load and fetches that page
        // itself to see its HTML.
        WebView web = ((XWebGroup) browser.findViewById(R.id.shop_x5webview)).getWebView();
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href value that begins with "ndaction:toumengfeedback(", up to its closing
        // quote, which must be followed straight away by ">".
        Matcher chat = Pattern.compile("href=\"(ndaction:toumengfeedback\\([^\"]*)\">").matcher(html);
        assertTrue(html, chat.find());
        // Hands the link to the page's WebViewClient as a tap would; it must start
        // SamsDetailActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chat.group(1));
        assertEquals(SamsDetailActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings' network check lists the phone and its network, each name set apart from its value. */
    @Test
    public void networkCheckNamesEachValue() throws Exception {
        TestServer.start();
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();
        activity.findViewById(R.id.panel_net_check).performClick();
        ActivityController<NetCheckActivity> page = Robolectric.buildActivity(NetCheckActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        NetCheckActivity check = page.get();
        TextView info = check.findViewById(R.id.tv_info);
        // The report fills in over time: up to 100 rounds, each idling the main looper and then
        // sleeping 100 ms, run until " . ." appears.
        for (int i = 0; i < 100 && !info.getText().toString().contains(" . ."); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The text is read before teardown, while the screen is still alive.
        String text = info.getText().toString();
        // Left, as a user would: the check stops and writes no more to a later test's screen.
        page.pause().stop().destroy();
        // Under the test runner there is no SIM, so the network type reads "No SIM card:".
        assertTrue(text, text.contains("Android version: " + Build.VERSION.RELEASE + "\nNetwork type: No SIM card:") && text.contains("Please wait a moment ."));
    }

    /** Though no trace reaches its host (no ping here), the check finishes and its report can be sent. */
    @Test
    public void networkCheckFinishesReadyToSend() throws Exception {
        TestServer.start();
        SettingAll activity = Robolectric.buildActivity(SettingAll.class).setup().get();
        activity.findViewById(R.id.panel_net_check).performClick();
        ActivityController<NetCheckActivity> page = Robolectric.buildActivity(NetCheckActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TextView info = page.get().findViewById(R.id.tv_info);
        // The end marker comes from the string resources, so it matches the language the test runs
        // in.
        String end = page.get().getString(R.string.net_check_end);
        for (int i = 0; i < 100 && !info.getText().toString().contains(end); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // One more idle runs anything posted along with the final line before the send button is
        // read.
        ShadowLooper.idleMainLooper();
        boolean sendable = page.get().findViewById(R.id.right_view).isEnabled();
        String text = info.getText().toString();
        // Teardown comes before the assert, so even a failing check leaves no activity running.
        page.pause().stop().destroy();
        assertTrue(text, text.endsWith(end) && sendable);
    }
}
