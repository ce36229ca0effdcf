/*
 * Contract of the analytics component: a log switch, initialization with the Application, and
 * report calls for installation, launch, login, upgrade, exposure, clicks and business events.
 */
package com.tormelin.component.core.service;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The analytics component: installation, launch, login, upgrade, exposure and click reports.
 */
public interface AnalyticsSaService {
    void setEnableLog(boolean enable);

    void initSa(Application app);

    void reportInstallation();

    void reportLaunch();

    void reportLogin(String account);

    /**
     * Old and new versions are passed as strings, for both names and codes.
     */
    void reportUpgrade(String oldVersionName, String oldVersionCode, String newVersionName, String newVersionCode);

    void reportCDExposure(long position, ArrayList<String> params);

    void reportCDExposure(String pageName, ArrayList<String> params);

    void reportCDClickPosition(long duration);

    void reportCDClick(String channel2);

    void reportAppClientBiz(String from, String event, String bizType, String bizName, String bizStatus, HashMap<String, Object> columns);

    void ensureProperties();
}
