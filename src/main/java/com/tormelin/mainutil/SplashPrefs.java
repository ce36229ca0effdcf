/*
 * Keeps splash-ad settings in the sp_name SharedPreferences: the stored ad string, whether choice
 * play is on, and a per-tag daily show limit that canShowAd checks.
 */
package com.tormelin.mainutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 启动页广告相关的偏好设置
 */
public class SplashPrefs {

    private SplashPrefs() {

    }

    private static String SP_NAME = "sp_name";
    private static String SPLASH_AD_KEY = "splash_ad";
    private static String CHOICE_PLAY_KEY = "choice_play";

    /**
     * Loaded when the class is first used, so ApplicationInit.appContext must be set before any
     * method here runs.
     */
    private static SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    /**
     * Formats the current date in the device's default time zone with the pattern yyyy/MM/dd;
     * canShowAd compares stored dates against this string.
     */
    public static String today() {
        // 创建日期格式化类对象
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // 创建一个日历对象
        Calendar c = Calendar.getInstance();
        // 获取当前时间
        Date date = c.getTime();
        // 进行格式化
        return sdf.format(date);
    }

    public static String getSplashAd() {
        return prefs.getString(SPLASH_AD_KEY, "");
    }

    public static boolean isChoicePlay() {
        // Defaults to true until disableChoicePlay writes false.
        return prefs.getBoolean(CHOICE_PLAY_KEY, true);
    }

    /**
     * The value stored under ad_show_time_<tag> has the form 'date,count'. An empty value, a date
     * other than today, or a count that is missing or unparsable all return true. For today with
     * count 3, showTime 3 returns true and showTime 2 returns false.
     */
    public static boolean canShowAd(String tag, int showTime) {

        String time = prefs.getString("ad_show_time_" + tag, "");

        if (TextUtils.isEmpty(time)) {
            return true;
        }

        String[] array = time.split(",");

        if (array[0].equalsIgnoreCase(today())) {
            try {
                return Integer.valueOf(array[1]) <= showTime;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static void disableChoicePlay() {
        // apply() saves the change in the background.
        prefs.edit().putBoolean(CHOICE_PLAY_KEY, false).apply();
    }

    public static void setSplashAd(String ad) {
        prefs.edit().putString(SPLASH_AD_KEY, ad).apply();
    }
}
