/*
 * Handles the single retry of the advert request sent by AdvPullListener.onError, reusing that
 * listener's context, paths and AdvCheck. It only downloads files and updates the splash cache,
 * never calling the caller's callback; both onPulled and onError close the AdvCheck.
 */
package com.tormelin.home;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

class AdvRetryListener implements DataListener<ProtocolData.Response_1012> {
    final AdvPullListener pullListener;

    AdvRetryListener(AdvPullListener pullListener) {
        this.pullListener = pullListener;
    }

    @Override
    public void onError(int protocolId, int errorCode, DataResult result) {
        pullListener.advCheck.close();
    }

    @Override
    public void onPulled(int ptcId, ProtocolData.Response_1012 content, DataResult result) {
        // A response with root adverts is handled on this branch alone: the first entry needing an
        // update has its image downloaded and the advert list is ignored.
        if (content != null && content.pandaRootInfoList != null && !content.pandaRootInfoList.isEmpty()) {
            int size = content.pandaRootInfoList.size();
            for (int i = 0; i < size; i++) {
                ProtocolData.PandaRootInfo info = content.pandaRootInfoList.get(i);
                if (info != null && AdvCheck.needsUpdate(pullListener.context, info.name, info.version)) {
                    pullListener.advCheck.downloadTo(pullListener.rootImgPath + info.iD, info.imgSrc);
                    break;
                }
            }
            pullListener.advCheck.close();
            return;
        }
        if (content != null && content.pandaAdvInfoList != null && !content.pandaAdvInfoList.isEmpty()) {
            SplashAdvertHelper.saveSplashAdvertCache(content.pandaAdvInfoList, pullListener.imgPathPattern);
            List<ItemInfo> items = pullListener.advCheck.toAdvItems(content.pandaAdvInfoList, pullListener.imgPathPattern);
            for (int i = 0; i < items.size(); i++) {
                ItemInfo info = items.get(i);
                if (info != null) {
                    long now = System.currentTimeMillis();
                    // Unlike the first attempt, there is no sourceKey check and the cache is saved
                    // without comparing it to the old one; every item is downloaded, and the last
                    // one whose time window contains now becomes the stored ad image.
                    if (AppAdvertDialog.parseTime(info.bookName) <= now && AppAdvertDialog.parseTime(info.authorName) >= now) {
                        pullListener.advCheck.downloadTo(info.summary, info.bookGuid);
                        AppUtils.setAdImageStr(info.bookGuid);
                    } else {
                        pullListener.advCheck.downloadTo(info.summary, info.bookGuid);
                    }
                }
            }
        }
        pullListener.advCheck.close();
    }

    @Override
    public void onException(int protocolId, int exceptionId, DataResult result, Throwable t) {
        DataListenerHelper.notifyException(this, protocolId, exceptionId, result, t);
    }
}
