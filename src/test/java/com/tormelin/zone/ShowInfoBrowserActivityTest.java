/*
 * Checks the info browser activity. It loads the URL from its intent into its WebView and exposes
 * a script interface named "reader" to the page. It also reloads the page when the signed-in
 * reader has changed between a pause and a resume. The WebView is found by walking the decor view,
 * and the shadow reports what was loaded and how many reloads ran.
 */
package com.tormelin.zone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShowInfoBrowserActivityTest {

    @Test
    public void loadsThePageAndTakesItsScriptCalls() throws Exception {
        // The reader is signed out first, so the pay call below goes to the sign-in screen.
        com.tormelin.pay.TestReader.signOut();
        String page = "https://127.0.0.1:8765/events/summer.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class)
                .putExtra("code_visit_url", page);
        ShowInfoBrowserActivity activity = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup().get();
        // Posted work runs here, so the load has been issued before it is checked.
        ShadowLooper.idleMainLooper();
        WebView web = find(activity.getWindow().getDecorView());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The page's script asks to pay inside a game: a reader who is not signed in is sent to sign in.
        WebGameJsInterface reader = (WebGameJsInterface) shadowOf(web).getJavascriptInterface("reader");
        reader.paygame("Puzzle", "1", "p1", "1", "1", "", "Gems", "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A reader who leaves the page and comes back signed in as another reader sees the page loaded again. */
    @Test
    public void reloadsThePageWhenTheReaderComesBackSignedInAsAnother() throws Exception {
        com.tormelin.pay.TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowInfoBrowserActivity.class)
                .putExtra("code_visit_url", "https://127.0.0.1:8765/events/summer.html");
        ActivityController<ShowInfoBrowserActivity> browser = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        WebView web = find(browser.get().getWindow().getDecorView());
        // This count is a baseline, so the assert measures only the reloads caused by the resume.
        int reloads = shadowOf(web).getReloadInvocations();

        browser.pause();
        // Signing in again while the activity is paused gives it a different reader to notice when
        // it resumes.
        com.tormelin.pay.TestReader.signIn(false);
        browser.resume();
        // Exactly one more reload is required, so a second reload would fail the test as well.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // the sign-in's taps throttle no tap of the next test
        com.tormelin.ui.util.ActionRepeatController.reset();
    }

    static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check in the loop condition stops the walk at leaf views without a
        // separate branch.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null means the subtree holds no WebView.
        return null;
    }
}
