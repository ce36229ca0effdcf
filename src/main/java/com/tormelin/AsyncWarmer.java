/*
 * Eagerly created singleton whose startWarmup fetches IP information on AsyncTask's shared thread
 * pool and passes the first two entries to the download module.
 */
package com.tormelin;

import android.content.Context;
import android.os.AsyncTask;

import com.tormelin.download.DownloadFactory.BaseDownloadTask;
import com.tormelin.net.ping.NetworkInfo2;

public class AsyncWarmer {
    private static AsyncWarmer INSTANCE = new AsyncWarmer();

    private AsyncWarmer() {
    }

    public static AsyncWarmer getInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程获取网络信息并交给下载模块
     */
    public void startWarmup(Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                String[] ipInfo = NetworkInfo2.fetchIpInfo();
                // A null or shorter result is ignored, leaving the download client info unchanged.
                if (ipInfo != null && ipInfo.length >= 2) {
                    BaseDownloadTask.setClientInfo(ipInfo[0], ipInfo[1]);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
