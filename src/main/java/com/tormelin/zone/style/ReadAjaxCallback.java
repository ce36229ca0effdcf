/*
 * Turns a parsed readajax action into a cached network pull of a Response_8001 and hands the
 * result to a ReadAjaxDataListener, which reads this callback's view and bundle. onPull derives
 * the cache path from the protocol and the action's parameters, optionally deletes that file,
 * signs the URL and submits the pull; without a dataManager nothing is requested.
 */
package com.tormelin.zone.style;

import android.os.Bundle;
import android.view.View;

import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.ndaction.ReadAjaxNdAction;

import java.io.File;

/**
 * ReadAjax数据请求
 */
final class ReadAjaxCallback implements ReadAjaxNdAction.PullCallback {
    final NetDataManager dataManager;
    final boolean forceRefresh;
    final View view;
    final Bundle bundle;

    ReadAjaxCallback(NetDataManager dataManager, boolean forceRefresh, View view, Bundle bundle) {
        this.dataManager = dataManager;
        this.forceRefresh = forceRefresh;
        this.view = view;
        this.bundle = bundle;
    }

    @Override
    public boolean onPull(int protocol, ActionData actionData) {
        if(null != dataManager) {
            DataSourceType dataSourceType = DataSourceType.ACT;

            int actionId = protocol;
            String cacheName = dataManager.buildCacheName(dataSourceType, actionId, null,
                    actionData.toContentValues(), Response_8001.class);
            String url = actionData.getUrl();

            // When forceRefresh is set, the file at cacheName is deleted before submitting, so no
            // earlier copy remains for submitPullIfExpired to find.
            if(forceRefresh) {
                File file = new File(cacheName);
                file.delete();
            }
            url = UrlUtils.signUrlShort(url);
            dataManager.submitPullIfExpired(dataSourceType, protocol, url, Response_8001.class, null, cacheName, new ReadAjaxDataListener(this), true);
        }
        return false;
    }
}
