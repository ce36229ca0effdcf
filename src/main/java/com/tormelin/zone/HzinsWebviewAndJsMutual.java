/*
 * Gives page scripts one callable method, aliPay, that passes the page's parameter string to
 * AlipayInvoker.pay for the held activity. On a successful result, the status goes to
 * notifyPayState when the activity is a ShowInfoBrowserActivity; when pay returns false, a long
 * toast is shown.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.billing.alipay.AlipayInvoker;
import app.pay.web.alipay.AlipayCallback;
import app.pay.web.alipay.AlipayResult;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;

@SuppressLint("DefaultLocale")
public class HzinsWebviewAndJsMutual {
    Activity mActivity;

    public HzinsWebviewAndJsMutual(Activity activity) {
        mActivity = activity;
    }

    private String payInfo = "";

    /**
     * The annotation makes this method callable from page scripts once an instance is added to a
     * WebView.
     */
    @JavascriptInterface
    public void aliPay(String param) {
        // 使用工具类调用支付接口
        boolean result = AlipayInvoker.pay(mActivity, param, new AlipayCallback() {
            @Override
            public void onResult(AlipayResult payResult) {
                if (payResult.success) {
                    // 支付宝调起成功，这里做调起支付后的处理
                    Activity activity = mActivity;
                    if (activity instanceof ShowInfoBrowserActivity) {
                        ((ShowInfoBrowserActivity)activity).notifyPayState(payResult.status);
                    }
                }
            }
        });

        if (!result) {
            ToastHelper.queueLongRes(R.string.ipay_alipay_not_installed);
        }
    }

    /**
     * Clears the activity reference; a callback arriving afterwards sees null, and the instanceof
     * check then skips notifying.
     */
    public void release() {
        mActivity = null;
    }

    private static String TRADE_STATUS = "9000";
    // 处理中
    private static String TRADE_STATUS_CONFIRMING = "8000";
}
