package com.ralmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ralmetix.android.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Paying through a web page: the page hands the payment to a pay app, and when that app is done the
 * result page opens; leaving it closes the web page and the pay screens under it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

    @Test
    public void webPayEndsOnTheResultPage() {
        String page = "https://pay.example.com/order?id=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", page).putExtra("hideWaitCursor", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // The page hands the payment on to the pay app.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?id=7"));
        ShadowActivity.IntentForResult payApp = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, payApp.intent.getAction());

        shadowOf(web).receiveResult(payApp.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult shown = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(PayResultActivity.class.getName(), shown.intent.getComponent().getClassName());

        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, shown.intent).setup().get();
        result.findViewById(R.id.recharge).performClick();
        assertTrue(result.isFinishing());

        shadowOf(web).receiveResult(shown.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("needQuitOrNot", false));
    }
}
