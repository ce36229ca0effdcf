/*
 * Keeps the reader's brightness schedule and its Wi-Fi and location preferences in one lazily
 * created singleton, and applies brightness to an Activity through BrightnessRegulator. Static
 * entry points post brightness requests to a shared Handler with a MESSAGE_DELAY_MS delay, first
 * removing any pending message of the same kind, so only the last value in a burst is applied. The
 * instance loads its hours and brightness values from SharedPreferences when it is built and
 * chooses day, night, system or manual mode from the current hour. saveParams writes the same keys
 * back. restoreSettings reapplies the values captured in the static ModeSet and clears the
 * singleton, so the next getInstance reloads from preferences.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.setting.ModeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * 省电管理核心逻辑。
 *
 * <p>负责管理阅读器亮度/模式相关的持久化与恢复逻辑，通过
 * {@link #handler} 对调节操作做延迟合并。</p>
 *
 * <p>对外暴露的接口包括：亮度调度、时间段设置、模式切换以及读取设备当前
 * 网络/定位状态。</p>
 */
public class SavePower implements Parcelable {
    public static int pendingState;
    /**
     * These are the what codes for the two kinds of delayed brightness message, and each kind is
     * cancelled separately from the other.
     */
    public static final int MSG_RESTORE_BRIGHTNESS = 1130;
    public static final int MSG_SET_BRIGHTNESS = 1120;
    public static final int FLAG_UNSET = -1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int MESSAGE_DELAY_MS = 50;
    public static int version = 1;
    /**
     * These are the values held in mode, and applyModeBrightness maps each one to the source of
     * its brightness.
     */
    public static final int MODE_NIGHT = 1;
    public static final int MODE_DAY = 0;
    public static final int MODE_MANUAL = 3; // 手动模式
    public static final int MODE_SYSTEM = 2; // 系统记忆
    public static final int DEFAULT_SCREEN_LIGHT = 20; // 阅读器屏幕的亮度默认为 20
    private final static String PREFS_NAME = "myPowerSetParams";
    /**
     * The keys are used by position: loadParams and saveParams both use indices 0–7 and 10–12. The
     * index-to-field mapping must stay the same in both, or saved values load into the wrong
     * fields.
     */
    private static String PREF_KEYS[] = {// 存放键值
    "p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10", "p11", "p12"};
    /**
     * Serializes creation of the singleton in getInstance.
     */
    private static Object LOCK = new Object();
    /**
     * This field is package-visible and is set back to null by restoreSettings, which makes the
     * next getInstance build a new object that rereads preferences.
     */
    static SavePower instance = null;
    /**
     * Holds a snapshot of the system brightness and Wi-Fi state. getModeSet creates it lazily, and
     * MODE_SYSTEM and restoreSettings read it as the values to return to.
     */
    private static ModeSet modeSet;

    /**
     * 延迟处理器，合并短时间内的亮度调节请求。
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // arg1 carries the brightness and obj the target Activity. A message whose obj is null
            // or not an Activity is dropped without effect.
            if (msg.what == SavePower.MSG_SET_BRIGHTNESS) {
                if (msg.obj != null && msg.obj instanceof Activity) {
                    SavePower.applyBrightness(((Activity) (msg.obj)), msg.arg1);
                }
            }
            if (msg.what == SavePower.MSG_RESTORE_BRIGHTNESS) {
                if (msg.obj != null && msg.obj instanceof Activity) {
                    SavePower.restoreBrightness(((Activity) (msg.obj)), msg.arg1);
                }
            }
        }
    };

    /**
     * 恢复亮度，可选择延迟执行以合并连续请求。
     */
    public static void restoreBrightnessWithDelay(Activity a, int value, boolean delay) {
        // With delay, any queued restore is removed before the new one is posted, so several calls
        // within the delay restore only the last value. Without delay, the queued restore is still
        // removed so it cannot fire later and override the value applied at once.
        if (delay) {
            Handler h = handler;
            if (null != h) {
                if (h.hasMessages(MSG_RESTORE_BRIGHTNESS)) {
                    h.removeMessages(MSG_RESTORE_BRIGHTNESS);
                }
                // The value goes into both arg1 and arg2, but the handler reads only arg1.
                Message msg = handler.obtainMessage(SavePower.MSG_RESTORE_BRIGHTNESS, value, value, a);
                handler.sendMessageDelayed(msg, SavePower.MESSAGE_DELAY_MS);
            }
        } else {
            Handler h = handler;
            if (null != h) {
                if (h.hasMessages(MSG_RESTORE_BRIGHTNESS)) {
                    h.removeMessages(MSG_RESTORE_BRIGHTNESS);
                }
            }
            restoreBrightness(a, value);
        }
    }

    public static void restoreBrightness(Activity a, int value) {
        BrightnessRegulator.restoreBrightness(a, value);
    }

    /**
     * 延迟设置亮度，合并连续的调节请求。
     */
    public static void scheduleBrightness(Activity a, int value) {
        // Example: a call with 30 and another with 40 twenty ms later leave only the 40 message,
        // which is applied 50 ms after the second call.
        if (handler != null) {
            if (handler.hasMessages(MSG_SET_BRIGHTNESS))
                handler.removeMessages(MSG_SET_BRIGHTNESS);
            Message msg = handler.obtainMessage(SavePower.MSG_SET_BRIGHTNESS, value, value, a);
            handler.sendMessageDelayed(msg, SavePower.MESSAGE_DELAY_MS);
        }
    }

    /**
     * 取消待执行的调节，立即将亮度设置到Activity中。
     */
    public static void applyBrightnessNow(Activity a, int value) {
        // Removing the queued set message stops an older scheduled value from overwriting this
        // immediate one when it is delivered.
        if (handler != null && handler.hasMessages(MSG_SET_BRIGHTNESS))
            handler.removeMessages(SavePower.MSG_SET_BRIGHTNESS);
        applyBrightness(a, value);
    }

    public static void applyBrightness(Activity a, int value) {
        BrightnessRegulator.setBrightness(a, value);
    }

    /**
     * 设置模式设置项。
     */
    public static synchronized void setModeSet(ModeSet set) {
        modeSet = set;
    }

    /**
     * 取消待执行的调节，并按当前模式应用亮度。
     */
    public static void refreshBrightness(Activity a) {
        // Only the set-brightness queue is cleared, so a pending restore message still runs after
        // this. The singleton is created here if needed, which loads preferences.
        if (handler != null) {
            if (handler.hasMessages(MSG_SET_BRIGHTNESS))
                handler.removeMessages(MSG_SET_BRIGHTNESS);
            SavePower.getInstance().applyModeBrightness(a);
        }
    }

    /**
     * These initial values are the same as the fallbacks used in loadParams.
     */
    private int dayStartHour = 8;
    private int dayEndHour = 18;
    private int dayScreenLight = 63;
    private int nightStartHour = 18;
    private int nightEndHour = 8;
    private int nightScreenLight = 96;
    private int manualScreenLight = 56; // 手动调节的亮度
    private int customScreenLight = 56;
    private boolean wifiEnabled = true;
    private boolean gpsLocation = false;
    private boolean networkLocation = false;
    private int lastPeriod = FLAG_OFF;
    private int mode = MODE_SYSTEM;
    private int appliedMode = MODE_SYSTEM;

    /**
     * Returns the system SCREEN_BRIGHTNESS setting, or -1 when reading it throws; the exception is
     * logged.
     */
    public static int getSystemBrightness(Context a) {
        int value = -1;
        try {
            value = Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Logger.error(e);
        }
        return value;
    }

    /**
     * 单例模式获取实例。
     */
    public static SavePower getInstance() {
        // Building the instance runs loadParams, so ApplicationInit.appContext must already be set
        // when this is first called.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SavePower();
            }
        }
        return instance;
    }

    /**
     * 获取当前要使用的模式设置，首次调用时记录系统亮度与Wi-Fi状态。
     */
    public static synchronized ModeSet getModeSet() {
        // The first call captures the system brightness and Wi-Fi state at that moment. Later
        // calls return that same snapshot until setModeSet replaces it. If the brightness read
        // fails, the snapshot holds -1.
        if (modeSet == null) {
            modeSet = new ModeSet();
            modeSet.setScreenLight(getSystemBrightness(ApplicationInit.appContext));
            modeSet.setWifiEnabled(isWifiEnabled(ApplicationInit.appContext));
        }
        return modeSet;
    }

    public static boolean isWifiEnabled(Context mContext) {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    private SavePower() {
        init();
    }

    private int currentHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.debug("getHour:" + hour);
        return hour;
    }

    /**
     * 判断小时是否处于时间段内，支持跨越午夜的时间段。
     */
    private boolean isInPeriod(int hourStart, int hourEnd, int currentHour) {
        // The end hour is excluded. Example: day 8–18 is a same-day range, so hour 18 is outside
        // it. Night 18–8 wraps past midnight, so hours 23 and 3 are inside and hour 8 is not. When
        // start equals end, the else branch matches every hour.
        if (hourEnd > hourStart) {
            return currentHour >= hourStart && currentHour < hourEnd;
        } else {
            return currentHour >= hourStart || currentHour < hourEnd;
        }
    }

    /**
     * 根据当前时间所处的白天/夜间时段应用对应的亮度。
     */
    public void applyScheduledBrightness(Activity a) {
        int hour = currentHour();
        boolean isDay = isInPeriod(dayStartHour, dayEndHour, hour);

        Logger.debug("myThreadisDay:" + isDay + "," + lastPeriod + "," + dayScreenLight);
        // Day is checked first, so an hour that falls in both ranges gets day brightness. An hour
        // in neither range leaves the brightness unchanged.
        if (isDay) {
            lastPeriod = FLAG_ON;
            applyBrightness(a, dayScreenLight);
        } else {
            boolean isNight = isInPeriod(nightStartHour, nightEndHour, hour);
            Logger.debug("myThreadisNight:" + isNight + "," + lastPeriod + "," + nightScreenLight);
            if (isNight) {
                lastPeriod = 2;
                applyBrightness(a, nightScreenLight);
            }
        }
    }

    public void applyCustomLight(Activity a, int light) {
        // Records the last brightness applied here. applyModeBrightness routes every mode through
        // this method, so the field tracks the brightness last set by mode.
        customScreenLight = light;
        applyBrightness(a, light);
    }

    /**
     * 对Wi-Fi开关应用配置，封装系统Wi-Fi控制。
     */
    public boolean applyWifi(Context mContext, boolean flag) {
        Logger.info("wifi" + flag);
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Only a false flag reaches the WifiManager: it turns Wi-Fi off if it is on and returns
        // the manager's result. Every other case returns true.
        if (flag) {
            return true;
        } else {
            if (wm.isWifiEnabled())
                return wm.setWifiEnabled(flag);
            else
                return true;
        }
    }

    /**
     * 更新Wi-Fi配置并应用。
     */
    public boolean updateWifi(Context mContext, boolean flag) {
        // The flag is stored before it is applied, so saveParams persists it whatever the system
        // call returns.
        wifiEnabled = flag;
        return applyWifi(mContext, flag);
    }

    /**
     * 公共刷新入口：更新模式并应用亮度与Wi-Fi配置。
     */
    public void refresh(Activity activity) {
        // The mode is updated before brightness is applied so the brightness matches the current
        // hour. Wi-Fi is then reapplied from the stored setting.
        updateAutoMode();
        applyModeBrightness(activity);
        updateWifi(activity, wifiEnabled);
    }

    /**
     * 按当前时间更新日/夜/系统模式，手动模式下不变。
     */
    public void updateAutoMode() {
        // Manual mode is left alone until resumeAutoMode runs. With the default ranges (day 8–18,
        // night 18–8) every hour matches one of them, so MODE_SYSTEM only arises when the ranges
        // leave a gap. For example, day 8–17 and night 19–7 put hour 18 in system mode.
        if (mode == MODE_MANUAL) {
            return;
        }
        if (isInPeriod(dayStartHour, dayEndHour, new Date(System.currentTimeMillis()).getHours())) {
            mode = MODE_DAY;
        } else if (isInPeriod(nightStartHour, nightEndHour, new Date(System.currentTimeMillis()).getHours())) {
            mode = MODE_NIGHT;
        } else {
            mode = MODE_SYSTEM;
        }
    }

    public int getDayEndHour() {
        return dayEndHour;
    }

    /**
     * 从手动模式恢复为按当前时间判断的模式。
     */
    public void resumeAutoMode() {
        // Uses the same hour test as updateAutoMode but runs only in manual mode, which is the one
        // mode updateAutoMode will not change.
        if (mode != MODE_MANUAL) {
            return;
        }
        if (isInPeriod(dayStartHour, dayEndHour, new Date(System.currentTimeMillis()).getHours())) {
            mode = MODE_DAY;
        } else if (isInPeriod(nightStartHour, nightEndHour, new Date(System.currentTimeMillis()).getHours())) {
            mode = MODE_NIGHT;
        } else {
            mode = MODE_SYSTEM;
        }
    }

    public int getDayScreenLight() {
        return dayScreenLight;
    }

    public int getDayStartHour() {
        return dayStartHour;
    }

    /**
     * 按当前模式应用对应的亮度。
     */
    public void applyModeBrightness(Activity activity) {
        // Applied on every call: each new window (a reader opened again, follow-system turned off)
        // needs the mode's brightness set on it.
        switch (mode) {
        case MODE_NIGHT:
            applyCustomLight(activity, nightScreenLight);
            break;
        case MODE_DAY:
            applyCustomLight(activity, dayScreenLight);
            break;

        // System mode uses the brightness in the ModeSet snapshot, which is -1 if the system
        // setting could not be read.
        case MODE_SYSTEM:
            applyCustomLight(activity, getModeSet().getScreenLight());
            break;

        // Manual mode uses manualScreenLight, which only setManualScreenLight and loadParams
        // change.
        case MODE_MANUAL:
            applyCustomLight(activity, manualScreenLight);
            break;

        default:
            break;
        }
    }

    public int getManualScreenLight() {
        return manualScreenLight;
    }

    /**
     * 更新并返回当前模式。
     */
    public int getMode() {
        // Each call can change mode, because the day/night/system choice is recomputed from the
        // current hour unless manual mode is set.
        updateAutoMode();
        return mode;
    }

    public int getNightEndHour() {
        return nightEndHour;
    }

    /**
     * 获取夜间策略的亮度值。
     */
    public int getNightScreenLight() {
        return nightScreenLight;
    }

    public int getNightStartHour() {
        return nightStartHour;
    }

    /**
     * 获取最近一次应用的自定义亮度值。
     */
    public int getCustomScreenLight() {
        return customScreenLight;
    }

    /**
     * 读取记录的系统亮度。
     *
     * @param activity 当前窗口
     * @return 系统亮度
     */
    public int getSystemScreenLight(Activity activity) {
        // Returns the snapshot held by getModeSet, not a fresh read of the system setting.
        return getModeSet().getScreenLight();
    }

    /**
     * 初始化省电设置，加载持久化的参数。
     */
    public void init() {
        Logger.info("init");
        loadParams();
    }

    public boolean isNetworkLocation() {
        return networkLocation;
    }

    public boolean isGpsLocation() {
        return gpsLocation;
    }

    public boolean isGpsProviderAllowed(Context mContext) {
        // Searches the LOCATION_PROVIDERS_ALLOWED secure setting for the provider name as a
        // substring. A null setting counts as not allowed.
        String str = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return str != null && str.contains(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderAllowed(Context mContext) {
        String str = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return str != null && str.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 从SharedPreferences加载持久化的参数。
     */
    private void loadParams() {
        // A missing key falls back to the same default as the field initializer. mode is not
        // stored, so a new instance starts in MODE_SYSTEM.
        SharedPreferences mPrefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        dayStartHour = mPrefs.getInt(PREF_KEYS[0], 8);
        dayEndHour = mPrefs.getInt(PREF_KEYS[1], 18);
        dayScreenLight = mPrefs.getInt(PREF_KEYS[2], 63);
        nightStartHour = mPrefs.getInt(PREF_KEYS[3], 18);
        nightEndHour = mPrefs.getInt(PREF_KEYS[4], 8);
        nightScreenLight = mPrefs.getInt(PREF_KEYS[5], 96);
        manualScreenLight = mPrefs.getInt(PREF_KEYS[6], 56);
        customScreenLight = mPrefs.getInt(PREF_KEYS[7], 56);
        wifiEnabled = mPrefs.getBoolean(PREF_KEYS[10], true);
        gpsLocation = mPrefs.getBoolean(PREF_KEYS[11], false);
        networkLocation = mPrefs.getBoolean(PREF_KEYS[12], false);
    }

    /**
     * 恢复到阅读前的设置。
     *
     * @param a 当前阅读窗口
     */
    public void restoreSettings(Activity a, boolean isCurrentActivity, boolean isClean) {
        // The Activity's brightness is reset only when isCurrentActivity is true, but Wi-Fi and
        // the location hooks always get the ModeSet values.
        if (isCurrentActivity) {
            Logger.debug("$$  restoreSystemLightValue:" + getModeSet().getScreenLight());
            applyBrightness(a, getModeSet().getScreenLight());
        }
        // Because of how applyWifi works, Wi-Fi is switched off only when the snapshot recorded it
        // as off.
        applyWifi(ApplicationInit.appContext, getModeSet().isWifiEnabled());
        onNetworkLocationChanged(getModeSet().isNetworkLocation());
        onGpsLocationChanged(getModeSet().isGpsLocation());
        // Clearing the singleton drops any unsaved changes on this object unless saveParams ran
        // first. The next getInstance reloads from preferences.
        instance = null;
    }

    /**
     * 将当前所有配置写入SharedPreferences。
     */
    public void saveParams() {
        SharedPreferences prefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(PREF_KEYS[0], dayStartHour);
        edit.putInt(PREF_KEYS[1], dayEndHour);
        edit.putInt(PREF_KEYS[2], dayScreenLight);
        edit.putInt(PREF_KEYS[3], nightStartHour);
        edit.putInt(PREF_KEYS[4], nightEndHour);
        edit.putInt(PREF_KEYS[5], nightScreenLight);
        edit.putInt(PREF_KEYS[6], manualScreenLight);
        edit.putInt(PREF_KEYS[7], customScreenLight);
        edit.putBoolean(PREF_KEYS[10], wifiEnabled);
        edit.putBoolean(PREF_KEYS[11], gpsLocation);
        edit.putBoolean(PREF_KEYS[12], networkLocation);
        // commit writes synchronously before returning, so a following loadParams sees these
        // values.
        edit.commit();
    }

    /**
     * 定位服务状态变化回调，当前为空实现。
     */
    public void onNetworkLocationChanged(boolean b) {
    }

    public void onGpsLocationChanged(boolean b) {
    }

    /**
     * 生命周期回调，当前为空实现。
     */
    public void onResume() {

    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * 设置白天结束小时。
     */
    public void setDayEndHour(int dayEndHour) {
        this.dayEndHour = dayEndHour;
    }

    public void setDayScreenLight(int dayScreenLight) {
        this.dayScreenLight = dayScreenLight;
    }

    public void setDayStartHour(int dayStartHour) {
        this.dayStartHour = dayStartHour;
    }

    public void setNetworkLocation(boolean networkLocation) {
        this.networkLocation = networkLocation;
        // The change hook runs with the new value right after the field is stored.
        onNetworkLocationChanged(networkLocation);
    }

    public void setGpsLocation(boolean gpsLocation) {
        this.gpsLocation = gpsLocation;
        onGpsLocationChanged(gpsLocation);
    }

    public void setManualScreenLight(int manualScreenLight) {
        this.manualScreenLight = manualScreenLight;
    }

    /**
     * 显式设置手动模式，后续自动更新时不会再切换。
     */
    public void setManualMode() {
        // Only resumeAutoMode leaves this mode, because updateAutoMode returns early while it is
        // set.
        this.mode = MODE_MANUAL;
    }

    public void setNightEndHour(int nightEndHour) {
        this.nightEndHour = nightEndHour;
    }

    public void setNightScreenLight(int nightScreenLight) {
        this.nightScreenLight = nightScreenLight;
    }

    public void setNightStartHour(int nightStartHour) {
        this.nightStartHour = nightStartHour;
    }

    /**
     * 是否开启Wi-Fi的配置值。
     */
    public boolean isWifiOn() {
        return wifiEnabled;
    }

    /**
     * 从Parcel恢复时间段与亮度配置。
     */
    private SavePower(Parcel in) {
        // Only the four hours and the day and night brightness travel through the Bundle. Other
        // fields keep their initializers, because this constructor does not call loadParams. The
        // keys must match writeToParcel.
        Bundle mBundle = in.readBundle();
        dayStartHour = mBundle.getInt("dayStartHour");
        dayEndHour = mBundle.getInt("dayEndHour");
        nightStartHour = mBundle.getInt("nightStartHour");
        nightEndHour = mBundle.getInt("nightEndHour");
        dayScreenLight = mBundle.getInt("dayScreenLight");
        nightScreenLight = mBundle.getInt("nightScreenLight");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These Bundle keys must match the ones read in the Parcel constructor.
        Bundle mBundle = new Bundle();
        mBundle.putInt("dayStartHour", dayStartHour);
        mBundle.putInt("dayEndHour", dayEndHour);
        mBundle.putInt("nightStartHour", nightStartHour);
        mBundle.putInt("nightEndHour", nightEndHour);
        mBundle.putInt("dayScreenLight", dayScreenLight);
        mBundle.putInt("nightScreenLight", nightScreenLight);
        out.writeBundle(mBundle);
    }

    public static final Parcelable.Creator<SavePower> CREATOR = new Parcelable.Creator<SavePower>() {
        public SavePower createFromParcel(Parcel in) {
            return new SavePower(in);
        }

        public SavePower[] newArray(int size) {
            return new SavePower[size];
        }
    };
}
