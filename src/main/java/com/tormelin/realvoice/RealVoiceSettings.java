/*
 * Reads and writes real-voice preferences in SharedPreferences through the application context:
 * the buy alert flag, the voice quality index and per-key Wi-Fi flags. It also classifies the
 * current network for voice playback. Writes use commit, so they finish before returning.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormelin.ApplicationInit;
import com.tormelin.mainutil.NetworkUtils;

public class RealVoiceSettings {

    static final String PREFS_NAME = "realvoice";
    static final String WIFI_PREFS_NAME = "wifi_voice";
    //默认购买提示打开
    public static boolean isBuyAlertEnabled() {
        return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("isShowBuyAlert",true);
    }

    public static void setBuyAlertEnabled(boolean value) {
        ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("isShowBuyAlert", value).commit();
    }

    /**
     * Example: a stored 3 on Wi-Fi gives 2; a stored 0, 1 or 2 is returned unchanged, with 2 as
     * the default.
     */
    public static int getVoiceQuality() {
        int value = getStoredVoiceQuality();
        if (value == 3) {
            if (com.tormelin.download.DownloadHelper.isWifiConnected()) {
                value = 2;
            } else {
                //3 按当前网络决定, 不存储
                value = 0;
            }
        }
        return value;
    }

    public static int getStoredVoiceQuality() {
        return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("voicequality", 2);
    }

    public static void setVoiceQuality(int value) {
        ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("voicequality", value).commit();
    }

    /**
     * Returns 0 when an active network exists but is unavailable, and 1 when the key is flagged,
     * when there is no active network or when it is Wi-Fi. Any other active network type gives 2.
     */
    public static int getNetworkState(String key, int defaultState) {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationInit.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivity.getActiveNetworkInfo();
        connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mobileInfo != null && !mobileInfo.isAvailable()) {
            return 0;
        }
        boolean wifiEnabled = ApplicationInit.appContext.getSharedPreferences(WIFI_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
        if (wifiEnabled) {
            return 1;
        } else {
            if (mobileInfo != null && mobileInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * True only for state 2: an active non-Wi-Fi network with no Wi-Fi flag for the key.
     */
    public static boolean isMobileNetwork(String key) {
        int state = RealVoiceSettings.getNetworkState(key, 0);
        return state == 2;
    }

    public static boolean isVoiceAllowed() {
        return NetworkUtils.isOnWifi();
    }

    /**
     * Setting true makes getNetworkState return 1 for this key whenever the network is available.
     */
    public static void setWifiVoiceEnabled(String key, boolean value) {
        ApplicationInit.appContext.getSharedPreferences(WIFI_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
