/*
 * Reports one listening session to the server. reportListen packs the track id, total duration,
 * seconds played and start time into a one-element JSON array. It form-encodes that array as the
 * Data field with DataType 1 and posts the bytes through a NetDataManager under number 3017, then
 * logs the reply.
 */
package com.tormelin.realvoice.track;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayTracker {

    /**
     * @param trackId    音轨 id
     * @param duration   音频总时长
     * @param playedSecs 听书时长/播放时长
     * @param startedAt  开始收听时间/播放时间
     */
    public static void reportListen(String trackId, long duration, int playedSecs, long startedAt) {
        // For example, trackId "a1" with duration 300 and playedSecs 120 serializes as
        // [{"track_id":"a1","duration":300,"played_secs":120,"started_at":...}], with keys in
        // HashMap order.
        List<Map<String, Object>> reportData = new ArrayList<>();
        Map<String, Object> item = new HashMap<>(4);
        item.put("track_id", trackId);
        item.put("duration", duration);
        item.put("played_secs", playedSecs);
        item.put("started_at", startedAt);

        reportData.add(item);
        byte[] postData = null;
        try {
            // If building the query throws, the error is printed and postData stays null, while
            // the request below is still submitted.
            postData = UrlHelper.buildQuery(
                    new UrlHelper.UrlParam("Data", JSON.toJSONString(reportData)),
                    new UrlHelper.UrlParam("DataType", "1")
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }

        NetDataManager loader = new NetDataManager(Looper.getMainLooper());
        // The same number 3017 builds the URL and is passed as the loader id.
        String url = new NetWriter().url(3017);
        loader.submitPullWithBytes(DataSourceType.ACT, 3017, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int loaderId, ProtocolData.BaseResponse ndData, DataResult request) {
                // The reply is only written to the debug log; nothing is returned or retried.
                int resultState = ndData.resultState;
                Logger.d("=====================" + "ndData.resultState=" + ndData.resultState);
                Logger.d("=====================" + "ndData.resultState=" + ndData.errMsg);
            }

            @Override
            public void onException(int loaderId, int resultCode, DataResult request, Throwable throwable) {
                // Exceptions go to the shared helper, while protocol errors are dropped by the
                // empty onError.
                DataListenerHelper.notifyException(this, loaderId, resultCode, request, throwable);
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult request) {
            }
        }, postData);
    }
}
