/*
 * Reads the active network from the system connectivity service, using the application-wide
 * context.
 */
package com.tormelin.mainutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.ApplicationInit;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectMgr = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
        return activeInfo != null ? activeInfo.isAvailable() : false;
    }
    
    /**
     * Reports true when there is no active network at all, false when one exists but is
     * unavailable, and otherwise whether its type is Wi-Fi.
     */
    public static boolean isOnWifi() {
    	 ConnectivityManager connectMgr = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
         if (activeInfo != null && !activeInfo.isAvailable()) {
        	 return false;
         }
         return activeInfo == null || activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
