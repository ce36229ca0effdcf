/*
 * Passes AnalyticsService calls on to CDComponent and to the AnalyticsSaService that CDRouter
 * returns. initializeWithProperties must run first. It keeps the application context, reads the
 * app settings from the map, and stops if any required setting is empty; otherwise it initialises
 * CDComponent and then the service. Most other methods look up the service on each call and do
 * nothing when it is absent. reportLaunch sends the installation and launch reports, then runs
 * initialize. initialize reports a version change once, by comparing the installed version with
 * the one saved in SharedPreferences.
 */
package com.tormelin.analytics.sa;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormelin.analytics.AnalyticsService;
import com.tormelin.common.AppConstants;
import com.tormelin.component.core.CDComponent;
import com.tormelin.component.core.CDComponentConfigs;
import com.tormelin.component.core.CDRouter;
import com.tormelin.component.core.service.AnalyticsSaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsSaImpl implements AnalyticsService {

    private Context context;

    @Override
    public void initializeWithProperties(Application app, Map<String, String> properties) {
        context = app.getApplicationContext();

        // With a null map every required string stays empty, so the check below returns before any
        // initialisation.
        boolean isDebug = false;
        String appId = "";
        String appX = "";
        String appCore = "";
        String appProtocolVerValue = "";
        int appProtocolVer = 0;
        String appLangIdValue = "";
        int appLangId = 0;
        String appChannel = "";

        if (properties != null) {
            try {
                String key = AppConstants.appDebug;
                String value = properties.get(key);
                // A missing value or anything other than "true" in any letter case gives false.
                isDebug = Boolean.parseBoolean(value);
            } catch (Throwable e) {
            }

            appId = properties.get(AppConstants.appId);

            appX = properties.get(AppConstants.appX);

            appCore = properties.get(AppConstants.appCore);

            appProtocolVerValue = properties.get(AppConstants.appProtocolVer);
            try {
                // A missing value fails the empty check below anyway. A non-numeric value such as
                // "v2" passes that check and goes on as 0; the same holds for appLangId.
                appProtocolVer = Integer.parseInt(appProtocolVerValue);
            } catch (Throwable e) {
            }

            appLangIdValue = properties.get(AppConstants.appLangId);
            try {
                appLangId = Integer.parseInt(appLangIdValue);
            } catch (Throwable e) {
            }

            appChannel = properties.get(AppConstants.appChannel);
        }

        // All six string settings must be non-empty, while the debug flag is optional. context was
        // already set above, so initialize can still run after this early return.
        if (TextUtils.isEmpty(appId) ||
                TextUtils.isEmpty(appX) ||
                TextUtils.isEmpty(appCore) ||
                TextUtils.isEmpty(appProtocolVerValue) ||
                TextUtils.isEmpty(appLangIdValue) ||
                TextUtils.isEmpty(appChannel)) {
            return;
        }

        CDComponent.setDebug(isDebug);

        CDComponentConfigs cdComponentConfigs = new CDComponentConfigs();
        cdComponentConfigs
                .setAppId(appId)
                .setProductX(appX)
                .setCoreVersion(appCore)
                .setServerProtocolVersion(appProtocolVer)
                .setLangId(appLangId)
                .setChannel(appChannel);

        // guid and xguid are optional and are set only when present; the same variable holds both
        // lookups.
        String xguid = properties.get(AppConstants.guid);
        if (xguid != null) {
            cdComponentConfigs.setGuid(xguid);
        }
        xguid = properties.get(AppConstants.xguid);
        if (xguid != null) {
            cdComponentConfigs.setXguid(xguid);
        }

        CDComponent.init(app, cdComponentConfigs);

        // The service is looked up only after CDComponent.init, and its logging follows the same
        // debug flag.
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            analyticsSaService.setEnableLog(isDebug);
            analyticsSaService.initSa(app);
        }
    }

    @Override
    public void setUserProperties(Map<String, String> kv) {
        // A null map changes nothing. Otherwise all five setters run, so a key missing from the
        // map passes null to its setter.
        if (kv==null)
            return;
        // 登录ID
        CDComponent.getInstance().setUserId(kv.get(AppConstants.appUserId));
        // SID
        CDComponent.getInstance().setSid(kv.get(AppConstants.appUserSid));
        // 头像URL
        CDComponent.getInstance().setUserHeadUrl(kv.get(AppConstants.appHeaderUrl));
        // 头像框URL
        CDComponent.getInstance().setUserHeadFrameUrl(kv.get(AppConstants.appHeaderFrameUrl));
        // 用户昵称
        CDComponent.getInstance().setUserNickname(kv.get(AppConstants.appNickName));
    }

    @Override
    public void initialize() {
        // context is set only by initializeWithProperties, so nothing happens before it runs.
        if (context == null)
            return;

        SharedPreferences userSharedPreferences = context.getSharedPreferences(
                "AnalyticsSa",
                Context.MODE_PRIVATE);

        // Empty defaults make the first run count as a change, so that run reports with empty old
        // values.
        String oldVersionCode = userSharedPreferences.getString("oldVersionCode", "");
        String oldVersionStr = userSharedPreferences.getString("oldVersionName", "");

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null)
            return;

        // A change in either the code or the name causes one report. For example, a saved 41/"2.0"
        // against an installed 42/"2.0" reports ("2.0", "41", "2.0", "42") and then saves 42.
        if (!oldVersionCode.equals(String.valueOf(packageInfo.versionCode)) || !oldVersionStr.equals(String.valueOf(packageInfo.versionName))) {
            AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
            if (analyticsSaService != null) {
                analyticsSaService.reportUpgrade(oldVersionStr, oldVersionCode, packageInfo.versionName, String.valueOf(packageInfo.versionCode));
            }

            // The new version is saved even when the service is absent, so that change is never
            // reported later.
            SharedPreferences.Editor editor = userSharedPreferences.edit();
            editor.putString("oldVersionCode", String.valueOf(packageInfo.versionCode));
            editor.putString("oldVersionName", packageInfo.versionName);
            editor.apply();
        }
    }

    @Override
    public void reportLaunch() {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            // 应用安装上报
            analyticsSaService.reportInstallation();
            // 启动 Session
            analyticsSaService.reportLaunch();
        }
        // Runs after the installation and launch reports, so any upgrade report comes after them.
        initialize();
    }

    @Override
    public void reportLogin(String account) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            analyticsSaService.reportLogin(account);
        }
    }

    @Override
    public void reportPosition(long position, ArrayList<String> paramsList) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            analyticsSaService.reportCDExposure(position, paramsList);
        }
    }

    @Override
    public void reportAppClientBiz(String from, String event, String bizType, String bizName, String bizStatus, HashMap<String, Object> columnMap) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            analyticsSaService.reportAppClientBiz(from, event, bizType, bizName, bizStatus, columnMap);
        }
    }

    @Override
    public void ensureProperties() {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            analyticsSaService.ensureProperties();
        }
    }

    @Override
    public void setSessionDuration(long duration) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            // The duration goes to the service's click-position report; no session state is kept
            // here.
            analyticsSaService.reportCDClickPosition(duration);
        }
    }

    @Override
    public void setChannel2(String positionJson) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            // The JSON string is passed on unparsed as a click report.
            analyticsSaService.reportCDClick(positionJson);
        }
    }

    @Override
    public void reportPageView(String pageName, ArrayList<String> paramsList) {
        AnalyticsSaService analyticsSaService = CDRouter.getAnalyticsSaService();
        if (analyticsSaService != null) {
            // Uses the same service method name as reportPosition, but the String overload, with a
            // page name in place of a numeric position.
            analyticsSaService.reportCDExposure(pageName, paramsList);
        }
    }
}
