/*
 * A process-wide singleton holding the app's identity and device facts, filled once by init and
 * read through getters. init stores the config object, the screen size in pixels, the Android ID
 * and the package version name, and the config getters read the config's fields directly. Sign-in
 * data (sid, user id, head image, frame, nickname) is set separately by setters at any time.
 * Before init, the context and device fields are null or zero, and the config getters return the
 * defaults of a fresh config.
 */
package com.tormelin.component.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * What the components (analytics, web pages) know of the app, its device and its user: the
 * identity it was set up with, read from the system at init, and the signed-in user.
 */
public class CDComponent {
    /** Platform code of Android in the server's parameters. */
    private static final int MT_ANDROID = 4;
    private static final CDComponent INSTANCE = new CDComponent();
    private static boolean debug;

    private Context context;
    /**
     * Starts as an empty config, so the getters give null or 0 rather than failing before init.
     */
    private CDComponentConfigs configs = new CDComponentConfigs();
    private String appVersion;
    private int screenWidth;
    private int screenHeight;
    private String androidId;
    private String userId;
    private String sid;
    private String userHeadUrl;
    private String userHeadFrameUrl;
    private String userNickname;

    public static void setDebug(boolean debug) {
        CDComponent.debug = debug;
    }

    public static CDComponent getInstance() {
        return INSTANCE;
    }

    public static void init(Application app, CDComponentConfigs configs) {
        CDComponent component = INSTANCE;
        component.context = app.getApplicationContext();
        // The passed object itself is stored, so later setter calls on it change what the getters
        // return.
        component.configs = configs;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The screen size is read only here; it is not updated later.
        component.screenWidth = metrics.widthPixels;
        component.screenHeight = metrics.heightPixels;
        component.androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // Any failure of the package lookup leaves the version as an empty string rather than
            // null.
            component.appVersion = info.versionName;
        } catch (Exception e) {
            component.appVersion = "";
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return configs.appId;
    }

    public String getProductX() {
        return configs.productX;
    }

    public String getCoreVersion() {
        return configs.coreVersion;
    }

    public int getServerProtocolVersion() {
        return configs.serverProtocolVersion;
    }

    public int getLangId() {
        return configs.langId;
    }

    public String getChannel() {
        return configs.channel;
    }

    public String getGuid() {
        return configs.guid;
    }

    public String getXguid() {
        return configs.xguid;
    }

    /**
     * A constant that does not depend on init.
     */
    public int getMt() {
        return MT_ANDROID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public void setUserHeadFrameUrl(String userHeadFrameUrl) {
        this.userHeadFrameUrl = userHeadFrameUrl;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
