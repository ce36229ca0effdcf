/*
 * Handles the advert configuration response for AdvCheck.loadAdv. A successful pull may report the
 * first root advert whose app needs installing or updating, starts downloads of every advert
 * image, and rebuilds the splash cache when it no longer matches the response, then closes the
 * AdvCheck. An error wipes advert files, reports failure and, when a device id is known, issues
 * one retry handled by AdvRetryListener.
 */
package com.tormelin.home;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.AdaptConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.File;
import java.util.List;

class AdvPullListener implements DataListener<ProtocolData.Response_1012> {
    /**
     * Package-private so AdvRetryListener can reuse the context, paths and AdvCheck of the first
     * attempt.
     */
    final Context context;
    final AdvCheck.AdvCallback callback;
    final String rootImgPath;
    final String imgPathPattern;
    final String advFilePath;
    final boolean clearBeforeLoad;
    final AdvCheck advCheck;

    AdvPullListener(AdvCheck advCheck, boolean clearBeforeLoad, Context context, AdvCheck.AdvCallback callback, String rootImgPath, String imgPathPattern, String advFilePath) {
        this.advCheck = advCheck;
        this.clearBeforeLoad = clearBeforeLoad;
        this.context = context;
        this.callback = callback;
        this.rootImgPath = rootImgPath;
        this.imgPathPattern = imgPathPattern;
        this.advFilePath = advFilePath;
    }

    @Override
    public void onPulled(int ptcId, ProtocolData.Response_1012 content, DataResult result) {
        // Only the first root entry needing an update is used, and the loop breaks on it even
        // without a callback. The callback is invoked only here, so a response without such an
        // entry gives the caller no result.
        if (content != null && !clearBeforeLoad && content.pandaRootInfoList != null && !content.pandaRootInfoList.isEmpty()) {
            int size = content.pandaRootInfoList.size();
            for (int i = 0; i < size; i++) {
                ProtocolData.PandaRootInfo info = content.pandaRootInfoList.get(i);
                if (info != null && AdvCheck.needsUpdate(context, info.name, info.version)) {
                    if (callback != null) {
                        String path = rootImgPath + info.iD;
                        File target = new File(path);
                        AdvCheck.RootAdvResult rootInfo = advCheck.new RootAdvResult();
                        rootInfo.rootInfo = info;
                        // A non-empty file from an earlier run is reported with its path;
                        // otherwise the download starts in the background and the path is null.
                        if (target.exists() && target.isFile() && target.length() > 0) {
                            callback.onResult(true, path, 0, rootInfo, null);
                        } else {
                            advCheck.downloadTo(path, info.imgSrc);
                            callback.onResult(true, null, 0, rootInfo, null);
                        }
                    }
                    break;
                }
            }
        }
        if (content != null && content.pandaAdvInfoList != null && !content.pandaAdvInfoList.isEmpty()) {
            for (ProtocolData.PandaAdvInfo item : content.pandaAdvInfoList) {
                // Each image is also downloaded to a file named after imgSrc.hashCode(), which may
                // be negative, giving names such as -42.img.
                String imagePath = StorageUtils.getWritablePath(String.format(AdvUrls.ADV_IMG_FORMAT, item.imgSrc.hashCode() + ""));
                advCheck.downloadTo(imagePath, item.imgSrc);
            }
            ItemInfo splashInfo = SplashAdvertHelper.loadSplashAdvert();
            // Rebuilt when there is no saved splash advert, its image URL differs from the stored
            // ad image string, the list differs from the cache, or its image file is missing.
            if (splashInfo == null || !splashInfo.bookGuid.equalsIgnoreCase(AppUtils.getAdImageStr()) || !advCheck.isSameAsCache(content.pandaAdvInfoList) || !new File(splashInfo.summary).exists()) {
                SplashAdvertHelper.saveSplashAdvertCache(content.pandaAdvInfoList, imgPathPattern);
                List<ItemInfo> items = advCheck.toAdvItems(content.pandaAdvInfoList, imgPathPattern);
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo info = items.get(i);
                    if (info != null) {
                        long now = System.currentTimeMillis();
                        // Both branches download; an item without a sourceKey whose beginTime to
                        // endTime window contains now also becomes the stored ad image, and the
                        // last such item wins.
                        if (TextUtils.isEmpty(info.sourceKey) && AppAdvertDialog.parseTime(info.bookName) <= now && AppAdvertDialog.parseTime(info.authorName) >= now) {
                            advCheck.downloadTo(info.summary, info.bookGuid);
                            AppUtils.setAdImageStr(info.bookGuid);
                        } else {
                            advCheck.downloadTo(info.summary, info.bookGuid);
                        }

                    }
                }
            }
        }

        advCheck.close();
    }

    @Override
    public void onException(int protocolId, int exceptionId, DataResult result, Throwable t) {
        DataListenerHelper.notifyException(this, protocolId, exceptionId, result, t);
    }

    @Override
    public void onError(int protocolId, int errorCode, DataResult result) {
        advCheck.clearAdvFiles(advFilePath);
        if (callback != null) {
            callback.onResult(false, null, 0, null, null);
        }
        // Without a device id no retry is made and the AdvCheck is closed here; otherwise closing
        // is left to AdvRetryListener.
        if (TextUtils.isEmpty(AppUtils.getDeviceIdNow())) {
            advCheck.close();
            return;
        }
        NetWriter netWriter = new NetWriter();
        netWriter.append("clientver", ApplicationInit.versionName);
        // The retry URL for protocol 1012 carries the client version and type 1 or 0 from the
        // special sort setting.
        netWriter.append("type", AdaptConfig.getInstance().isSpecialSort() ? 1 : 0);
        String url = netWriter.url(1012);
        advCheck.loader.pullData(DataSourceType.ACT, protocolId, url, ProtocolData.Response_1012.class, null, advFilePath, new AdvRetryListener(this), false);
    }
}
