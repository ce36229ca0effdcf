/*
 * Posts a comment for the signed-in reader straight to the test API server, then opens
 * MyCommentActivity and waits until the comment's text is shown. Tapping the first row of its list
 * must start StyleActivity, whose page, once loaded, shows the same text and a Reply label. The
 * recursive shows helper searches a whole view tree for visible text.
 */
package com.tormelin.zone.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

    /**
     * Depth-first search that returns true at the first shown TextView whose text contains the
     * substring; for a view that is not a ViewGroup the loop condition fails at once.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listsTheReadersOwnComments() throws Exception {
        TestReader.signIn(false);
        // The nanoTime suffix makes the text unique, so a comment left by an earlier run cannot
        // satisfy the check.
        String text = "A quiet favourite " + System.nanoTime();
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=30001&BookId=1004&Content=" + URLEncoder.encode(text, "UTF-8")
                + "&Sid=" + NetWriter.getSessionID()).openStream()) {
            // Draining the response waits for the server to finish storing the comment before the
            // screen asks for the list.
            in.readAllBytes();
        }
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        View root = mine.getWindow().getDecorView();
        // Up to 50 rounds of 100 ms looper time plus 100 ms of real sleep, giving background loads
        // about 5 s to post their results to the main thread.
        for (int i = 0; i < 50 && !shows(root, text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(shows(root, text));

        // a tap on it opens its page, with its Reply
        ((ListView) mine.findViewById(R.id.lv_first)).getChildAt(0).performClick();
        Intent tapped = shadowOf(mine).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), tapped.getComponent().getClassName());
        View page = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get().getWindow().getDecorView();
        for (int i = 0; i < 50 && !shows(page, text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(shows(page, text) && shows(page, "Reply"));
    }
}
