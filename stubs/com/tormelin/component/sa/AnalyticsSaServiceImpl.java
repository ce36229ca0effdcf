/*
 * Stand-in for the analytics component module (com.tormelin.component.sa), which reports to the
 * SensorsData analytics service: an outside analytics service, so the reports are taken and sent
 * nowhere.
 */
package com.tormelin.component.sa;

import android.app.Application;

import com.tormelin.component.core.service.AnalyticsSaService;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsSaServiceImpl implements AnalyticsSaService {
    private boolean enableLog;

    @Override
    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    @Override
    public void initSa(Application app) {
    }

    @Override
    public void reportInstallation() {
    }

    @Override
    public void reportLaunch() {
    }

    @Override
    public void reportLogin(String account) {
    }

    @Override
    public void reportUpgrade(String oldVersionName, String oldVersionCode, String newVersionName, String newVersionCode) {
    }

    @Override
    public void reportCDExposure(long position, ArrayList<String> params) {
    }

    @Override
    public void reportCDExposure(String pageName, ArrayList<String> params) {
    }

    @Override
    public void reportCDClickPosition(long duration) {
    }

    @Override
    public void reportCDClick(String channel2) {
    }

    @Override
    public void reportAppClientBiz(String from, String event, String bizType, String bizName, String bizStatus, HashMap<String, Object> columns) {
    }

    @Override
    public void ensureProperties() {
    }
}
