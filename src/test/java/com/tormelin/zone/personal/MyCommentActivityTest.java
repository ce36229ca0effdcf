package com.tormelin.zone.personal;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;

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
        String text = "A quiet favourite " + System.nanoTime();
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=30001&BookId=1004&Content=" + URLEncoder.encode(text, "UTF-8")
                + "&Sid=" + NetWriter.getSessionID()).openStream()) {
            in.readAllBytes();
        }
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        View root = mine.getWindow().getDecorView();
        for (int i = 0; i < 50 && !shows(root, text); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(shows(root, text));
    }
}
