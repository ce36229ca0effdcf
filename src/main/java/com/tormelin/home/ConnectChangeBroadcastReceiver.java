/*
 * Handles each connectivity broadcast: it reports the broadcast to the analytics helper, refreshes
 * the URL proxy state and then starts the async warmup. Exceptions from the warmup are printed and
 * swallowed, so onReceive still returns normally.
 */
package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.AsyncWarmer;
import com.tormelin.download.url.UrlProxyManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ConnectChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
        // 网络改变时(包括网络断开和切换)
        // 自动更新网络代理
        UrlProxyManager.getInstance().refreshProxyState(context);
        try {
            AsyncWarmer.getInstance().startWarmup(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
