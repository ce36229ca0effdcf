/*
 * Looks up the device advertising ID off the main thread through Google Play services'
 * AdvertisingIdClient. It stores the ID in the static advertisingId field and broadcasts it on the
 * app's common receiver action. The background step returns the ID, or null on any failure. The
 * post-execute step runs afterwards on the main thread, so advertisingId stays at its previous
 * value until that step runs.
 */
package com.tormelin.advertise.admob.advertisingid;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;

import com.tormelin.common.AppConstants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdFetcher {

    public static final String TAG = "ViewGenerator";

    public static String advertisingId = null;

    static CountDownTimer countDownTimer = null;

    static boolean ready = false;

    private static int retryCount = 0;

    private static String[] splitComma(String data) {
        // String.split drops trailing empty strings, so "a,b," yields two elements, not three.
        return data.split(",");
    }



    public static boolean isApiLevelAtLeast9() {
        return Build.VERSION.SDK_INT >= 9;
    }



    /**
     * 异步获取 advertisingID，并通过广播发送结果
     *
     * @param context
     */
    public static void fetchAdvertisingId(final Context context) {

        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertId = idInfo.getId();

                    return advertId;


                } catch (Throwable exception) {
                    exception.printStackTrace();

                    // Returning null on any Throwable still lets onPostExecute run, so listeners
                    // get a broadcast with a null extra rather than none at all.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Overwrites any earlier ID, including with null after a failed lookup.
                advertisingId = result;
                String action = AppConstants.getCommonReceiverAction(context);
                Intent intent = new Intent(action);
                AppConstants.AaidKeys aaidKeys = null;
                intent.putExtra(aaidKeys.aaidKey, result);
                context.sendBroadcast(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
