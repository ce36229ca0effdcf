/*
 * Requests an ad for a view container from an ordered list of candidate units, falling back to the
 * next unit whenever one fails. requestAdvertise picks one requester per activity and requestList
 * copies the list. tryRequestFrom then hands the head unit to requestSingle, which either
 * configures it at once through the AdvertiseFactory API or records a PendingAd and asks the SDK
 * to load it. Each attempt's listener is wrapped so that errors go through runOnMainThread and
 * reportAdError, which report the failure, drop the unit and retry with the rest. Pending loads
 * are shared by SDK type, ad type and unit id, and are resolved in onPendingSuccess or
 * onPendingError.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataHandler;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.frame.UiUtil;
import com.tormelin.util.ActivityUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseRequester {

    /**
     * 用于存放请求
     */
    static SparseArray<AdvertiseRequester> requestersByActivity = new SparseArray<>();

    /**
     * Requests waiting for an SDK load. requestSingle keeps at most one entry per container by
     * removing older ones first, and entries that share the same SDK type, ad type and unit id
     * share one load.
     */
    private List<PendingAd> pendingAds = new ArrayList<>();

    /**
     * Reusable temporary list, cleared before and after each use in requestSingle and
     * onPendingSuccess, so it holds no entries between calls.
     */
    private List<PendingAd> scratchList = new ArrayList<>();

    /**
     * A null container, or one whose activity cannot be found, counts as not alive.
     */
    private static boolean isActivityAlive(ViewGroup container) {
        boolean result = false;

        if (container != null) {
            Activity activity = ActivityUtils.getActivity(container);

            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            result = activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        }

        return result;
    }


    /**
     * Called when the activity is destroyed, so that containers and listeners of finished requests
     * are no longer held.
     */
    private void clearLists() {
        if (scratchList != null) {
            scratchList.clear();
        }
        if (pendingAds != null) {
            pendingAds.clear();
        }
    }

    /**
     * Builds the listener handed to the SDK for one attempt at advertise. Success, show, click and
     * the other events pass straight to the caller's listener. onError, however, is diverted into
     * runOnMainThread with the captured list, payload and width, so that the next unit can be
     * tried. The timed check comes first, so a listener that is both timed and full is wrapped as
     * timed, and its skip and reward events are not forwarded.
     */
    @NonNull
    private AdListener2 wrapListener(
            ViewGroup container,
            List<AdUnit> adList,
            Object extra,
            int ratio,
            AdListener2 listener,
            AdUnit advertise
    ) {
        if (listener instanceof AdTimedListener) {
            // 校准计时
            AdTimedListener temp = (AdTimedListener) listener;
            return new AdTimedListener() {
                @Override
                public void onTimeout(long duration) {
                    temp.onTimeout(duration);
                }

                @Override
                public void onComplete() {
                    temp.onComplete();
                }

                @Override
                public void onAdShow(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    temp.onAdShow(adSdkType, adType, unitId, unitCode);
                }

                @Override
                public void onAdClick(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    temp.onAdClick(adSdkType, adType, unitId, unitCode);
                }

                @Override
                public void onError(AdvertiseError error) {
                    runOnMainThread(error, container, adList, extra, ratio, listener, advertise);
                }

                @Override
                public void onSuccess(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    temp.onSuccess(adSdkType, adType, unitId, unitCode);
                }
            };
        } else if (listener instanceof AdFullEventListener) {
            // 支持全部事件的监听
            AdFullEventListener full = (AdFullEventListener) listener;
            return new AdFullEventListener() {
                @Override
                public void onAdShow(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (full != null) {
                        full.onAdShow(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onAdClick(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (full != null) {
                        full.onAdClick(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onError(AdvertiseError error) {
                    runOnMainThread(error, container, adList, extra, ratio, listener, advertise);
                }

                @Override
                public void onAdSkip(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (full != null) {
                        full.onAdSkip(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onAdReward(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (full != null) {
                        full.onAdReward(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onSuccess(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (full != null) {
                        full.onSuccess(adSdkType, adType, unitId, unitCode);
                    }
                }
            };
        } else {
            // Wrapper for plain AdListener2 callers: show and click are forwarded only if the
            // listener is also an AdEventListener, and a null listener receives nothing.
            return new AdEventListener() {

                @Override
                public void onAdShow(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (listener instanceof AdEventListener) {
                        ((AdEventListener) listener).onAdShow(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onAdClick(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (listener instanceof AdEventListener) {
                        ((AdEventListener) listener).onAdClick(adSdkType, adType, unitId, unitCode);
                    }
                }

                @Override
                public void onError(AdvertiseError error) {
                    runOnMainThread(error, container, adList, extra, ratio, listener, advertise);
                }

                @Override
                public void onSuccess(AdSdkType adSdkType, AdType adType, String unitId, String unitCode) {
                    if (listener != null) {
                        listener.onSuccess(adSdkType, adType, unitId, unitCode);
                    }
                }
            };
        }
    }

    /**
     * Removes the activity's requester, keyed by hashCode as in requestAdvertise, and empties its
     * lists; if no requester exists, only the removal happens.
     */
    public static void onActivityDestroyed(Activity activity) {
        int hashCode = activity.hashCode();

        AdvertiseRequester requester = requestersByActivity.get(hashCode);

        requestersByActivity.remove(hashCode);

        if (requester != null) {
            requester.clearLists();
        }
    }


    private void runOnMainThread(AdvertiseError error, ViewGroup container, List<AdUnit> adList, Object extra,
                                 int ratio, AdListener2 listener, AdUnit advertise) {
        // A null container drops the error: neither the fallback nor the caller's onError runs.
        if (container == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                reportAdError(error, container, adList, extra, ratio, listener, advertise);
            }
        };

        // Runs inline on the main thread and otherwise posts to the container, so the fallback,
        // which changes layout params and the pending lists, runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            container.post(runnable);
        }
    }

    /**
     * Handles one failed attempt. It reports the failure to analytics and the server, removes the
     * failed unit from adList, and then either tries the remaining units or passes an error to the
     * caller's listener. adList is the requester's own copy, so the removal does not touch the
     * caller's list.
     */
    private void reportAdError(AdvertiseError error, ViewGroup container, List<AdUnit> adList, Object extra,
                               int ratio, AdListener2 listener, AdUnit advertise) {
        // Any exception from analytics, including one caused by a null sdkType or adType on the
        // error, is only logged, so the server report and the fallback still run.
        try {
            AnalyticsReporter.reportVideoOpenError(error.errorCode, error.errorMessage, error.unitId, error.adType.name(), error.sdkType.name());
        } catch (Throwable e) {
            Logger.d(e);
        }

        // 通知服务器
        NetWriter netWriter = new NetWriter();
        // AdType combines the error's SDK type with the unit's ad type, while AdsdkType and
        // AdStyleType come from the unit alone.
        int callbackAdType = AdUnitParser.getAdCode(error.sdkType, advertise.adType);
        netWriter.append("AdType", callbackAdType);
        // 广告渠道代码。1 腾讯，2 百度，3 头条，4 商汤，5 讯飞，6 自有，7 ADMOB，8 推啊，10 facebook，100 华为
        netWriter.append("AdsdkType", AdUnitConverter.toSdkCode(advertise.adSdkType));
        // 广告样式：1 bannber，2 信息流，3 激励视频，4 启动广告，5 原生视频
        netWriter.append("AdStyleType", AdUnitConverter.toStyleCode(advertise.adType));
        // 软件 ID
        netWriter.append("AppId", error.appId);
        // 供应方广告 ID
        netWriter.append("AdId", error.unitId);
        // 供应方错误代码
        netWriter.append("ErrorCode", error.errorCode);
        // 供应方错误代码描述
        netWriter.append("ErrorMsg", error.errorMessage);

        String url = netWriter.url(1032);
        if (TestConfig.getInstance().isWriteLog()) {
            Logger.d("doOnAdError:" + url);
        }
        // No listener is attached, so the outcome of the report never affects the fallback.
        new DataHandler(Looper.getMainLooper())
                .submitPullIfExpired(DataSourceType.ACT, 1032, url, ProtocolData.BaseResponse.class, null, null, null, true);

        // 从列表中删除当前广告
        adList.remove(advertise);

        // 继续尝试其他广告数据
        if (adList.size() > 0 && AdvertiseRequester.isActivityAlive(container)) {
            // For example, with units [A, B, C] and A failing, B is tried next; if neither B nor C
            // is supported, the caller gets a generic 9999 error instead of A's error.
            boolean result = tryRequestFrom(container, adList, extra, ratio, listener);
            if (!result && listener != null) {
                listener.onError(new AdvertiseError(AdSdkType.NONE, AdType.NONE, "unknow", "unknow", 9999,
                        "下发广告不支持"));
            }
        } else {
            // 通知广告失败
            if (listener != null) {
                // Reached when no units remain or the activity is finishing or destroyed; the
                // caller sees the last real error.
                listener.onError(error);
            }
        }
    }

    /**
     * 是否已经发起了同样的请求
     *
     * @param sdkType SDK类型
     * @param adType  广告类型
     * @param unitId  供应方广告 ID
     * @return true,同样的请求已经存在
     */
    private boolean hasPendingAd(AdSdkType sdkType, AdType adType, String unitId) {
        // unitId must not be null, since equals is called on it.
        for (PendingAd ad : pendingAds) {
            if (ad.adSdkType == sdkType && ad.adType == adType && unitId.equals(ad.unitId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查找当前广告对应的请求
     *
     * @param sdkType sdk类型
     * @param adType  广告类型
     * @param unitId  供应方广告Id
     * @return 含有本次广告请求参数的列表
     */
    private List<PendingAd> findPendingAds(AdSdkType sdkType, AdType adType, String unitId) {
        // Returns a new list, so callers can remove its entries from pendingAds and still keep
        // them.
        List<PendingAd> result = new ArrayList<>();

        for (PendingAd ad : pendingAds) {
            if (ad.adSdkType == sdkType && ad.adType == adType && unitId.equals(ad.unitId)) {
                result.add(ad);
            }
        }

        return result;
    }

    /**
     * 是否支持任何广告请求
     *
     * @param adList 请求广告
     * @return true，列表中有支持的广告
     */
    public static boolean isAnySupported(List<AdUnit> adList) {
        // Units with a null SDK type or a null ad type are skipped; an empty list returns false.
        AdSdkType sdkType;
        AdType adType;

        for (AdUnit advertise : adList) {
            sdkType = advertise.adSdkType;
            adType = advertise.adType;
            if (sdkType != null && adType != null && AdvertiseFactory.getInstance().isSupport(sdkType, adType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called once the shared SDK load for a key succeeds. Every pending ad with that key is
     * removed and configured into its container, and each one that configures gets onSuccess on
     * its wrapped listener. Ads whose configuration still fails trigger one fresh load, started
     * from the first of them, and are put back into pendingAds to be resolved by that load.
     */
    private void onPendingSuccess(
            AdSdkType pendingSdkType, AdType pendingAdType, String pendingAdId, String advertiseId) {
        AdvertiseApi advertiseApi = AdvertiseFactory.getInstance();

        // The key uses advertiseId, the pending unit id, not the id reported by the SDK.
        List<PendingAd> ads = findPendingAds(pendingSdkType, pendingAdType, advertiseId);

        // A success with no matching pending ads is ignored, for example after the container
        // issued a new request or the activity was destroyed.
        if (ads.size() <= 0) {
            return;
        }

        // 清除所有移除的请求，立即配置成功的请求
        pendingAds.removeAll(ads);

        scratchList.clear();
        for (PendingAd pendingAd : ads) {
            boolean result = advertiseApi.configAdvertise(pendingAd.container, pendingAd.adSdkType, pendingAd.adType,
                    pendingAd.unitId, pendingAd.payload, pendingAd.listener);

            if (result) {
                // 添加成功记录
                scratchList.add(pendingAd);

                if (pendingAd.listener != null) {
                    pendingAd.listener.onSuccess(pendingAd.adSdkType, pendingAd.adType, pendingAdId, advertiseId);
                }
            }
        }

        ads.removeAll(scratchList);
        scratchList.clear();

        // 剩余待定请求，重新请求广告
        if (ads.size() > 0) {
            PendingAd first = ads.get(0);

            // One load serves all the remaining ads because they share the same key.
            requestAd(advertiseApi, first);

            // 添加剩余尝试结果
            pendingAds.addAll(ads);
        }
    }

    /**
     * Every pending ad for the key gets the error through its wrapped listener, so each container
     * falls back through its own unit list.
     */
    private void onPendingError(
            AdSdkType pendingSdkType,
            AdType pendingAdType,
            String pendingAdId,
            String advertiseId,
            AdvertiseError error) {
        List<PendingAd> ads = findPendingAds(pendingSdkType, pendingAdType, advertiseId);

        pendingAds.removeAll(ads);

        for (PendingAd temp : ads) {
            temp.listener.onError(error);
        }
    }


    /**
     * 删除已有广告
     *
     * @param adViewParent 广告父ViewGroup
     */
    public static void clearAdView(FrameLayout adViewParent) {
        // Only the first child is told onAdClosed before all children are removed; a null or empty
        // parent is left alone.
        if (adViewParent != null && adViewParent.getChildCount() > 0) {
            View child = adViewParent.getChildAt(0);
            if (child instanceof AdvertiseListener) {
                ((AdvertiseListener) child).onAdClosed();
            }

            adViewParent.removeAllViews();
        }
    }

    /**
     * Returns silently, without any callback, if the device model is unsupported, the list is null
     * or empty, or the container has no activity.
     */
    public static void requestAdvertise(
            ViewGroup container, List<AdUnit> adList, Object payload, int expectWidth, AdListener2 listener) {
        if (!UiUtil.isModelSupported()) {
            return;
        }

        if (adList == null) {
            return;
        }

        if (adList.size() == 0) {
            return;
        }

        Activity activity = ActivityUtils.getActivity(container);
        if (activity == null) {
            return;
        }

        // Keeps one requester per activity, keyed by the activity's hashCode and created on first
        // use; onActivityDestroyed removes it.
        int hashCode = activity.hashCode();
        AdvertiseRequester requester = requestersByActivity.get(hashCode);
        if (requester == null) {
            requester = new AdvertiseRequester();
            requestersByActivity.put(hashCode, requester);
        }
        requester.requestList(container, adList, payload, expectWidth, listener);
    }

    /**
     * 请求单平台广告数据
     *
     * @param holder     广告容器
     * @param advertise  当前广告请求对象
     * @param payload    回传参数
     * @param width      容器测量宽度
     * @param expectView 广告回调
     * @return true, 表示平台已经支持, false, 平台不支持
     */
    private boolean requestSingle(
            ViewGroup holder,
            AdUnit advertise,
            Object payload,
            int width,
            AdListener2 expectView) {
        if (TestConfig.getInstance().isWriteLog()) {
            Logger.d("start requestAdvertise.................advertise:" + advertise);
        }

        AdSdkType adsdkType = advertise.adSdkType;
        AdType adType = advertise.adType;
        if (adsdkType == null) {
            Logger.d("adsdktype para error:" + adsdkType);
            return false;
        }

        if (adType == null) {
            Logger.d("adType para error:" + advertise.adType);
            return false;
        }

        // Splash ads, and requests without a payload, leave the container's size untouched.
        if (adType != AdType.SPLASH && payload != null) {
            ViewGroup.LayoutParams holderParams = holder.getLayoutParams();

            if (holderParams != null) {
                // Only Tencent native units use the ratio: for width 1080 and ratio 0.5 the height
                // becomes 540. A ratio of 0.1 or less, or above 2, including the default 0,
                // changes nothing.
                if (adsdkType == AdSdkType.TENCENT && adType == AdType.NATIVE) {
                    float ratio = advertise.ratio;
                    if (ratio > 0.1 && ratio <= 2) {
                        holderParams.width = width;
                        holderParams.height = (int) (width * ratio);
                    }
                } else {
                    // Every other type is sized to fill the parent's width and wrap its content.
                    holderParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holderParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        AdvertiseApi advertiseApi = AdvertiseFactory.getInstance();

        // 是否发起过同样的请求
        boolean pendingRequested = hasPendingAd(adsdkType, adType, advertise.unitId);

        // Collects this container's older pending entries. The earlier hasPendingAd check counted
        // them, so a repeated request for the same key from the same container reuses the load
        // already in flight.
        scratchList.clear();
        for (PendingAd pendingAd : pendingAds) {
            if (pendingAd.container == holder) {
                scratchList.add(pendingAd);
            }
        }

        // 移除该容器原有的请求
        pendingAds.removeAll(scratchList);

        // 清空结果集
        scratchList.clear();

        // Returns true as soon as the SDK and ad type are supported, whether the ad was configured
        // now or left pending.
        if (advertiseApi.isSupport(adsdkType, adType)) {
            boolean instant =
                    advertiseApi.configAdvertise(holder, adsdkType, adType, advertise.unitId, payload, expectView);

            // configAdvertise returned false, so the unit waits for a load; the PendingAd is added
            // even when no new load is started.
            if (!instant) {
                PendingAd pendingAd = new PendingAd(holder, adsdkType, adType, advertise.unitId, payload,
                        expectView);

                if (!pendingRequested) {
                    requestAd(advertiseApi, pendingAd);
                }

                pendingAds.add(pendingAd);
            }

            return true;
        }

        return false;
    }

    private void requestList(ViewGroup container, List<AdUnit> advertiseList, Object payload,
                             int expectedWidth, AdListener2 callback) {
        if (advertiseList == null) {
            return;
        }
        if (advertiseList.size() == 0) {
            return;
        }

        // Works on a copy because the fallback removes units from the list as they fail.
        List<AdUnit> adList = new ArrayList<>();
        adList.addAll(advertiseList);

        boolean requested = tryRequestFrom(container, adList, payload, expectedWidth, callback);

        // When no unit in the list is supported, the caller gets an AdvertiseError with code 9999
        // and the message no ad.
        if (!requested) {
            if (callback != null) {
                callback.onError(new AdvertiseError(AdSdkType.NONE, AdType.NONE, "", "", 9999, "no ad."));
            }
        }
    }

    /**
     * 从指定广告列表，尝试下发广告
     *
     * @param container 容器
     * @param adList    广告数据列表
     * @param payload   自定义数据
     * @param width     容器宽度
     * @return true：开始尝试请求广告
     */
    private boolean tryRequestFrom(
            ViewGroup container, List<AdUnit> adList, Object payload, int width,
            AdListener2 callback) {
        // adList must not be empty; both callers check its size first. Unsupported head units are
        // removed and the method recurses, so it returns true at the first supported unit, or
        // false once the list runs out.
        AdUnit advertise = adList.get(0);

        boolean requested = requestSingle(container, advertise, payload, width,
                wrapListener(container, adList, payload, width, callback, advertise));

        if (!requested) {
            adList.remove(advertise);

            if (adList.size() > 0) {
                // 继续尝试其他广告数据
                return tryRequestFrom(container, adList, payload, width, callback);
            }
        }

        return requested;
    }

    /**
     * Starts one SDK load for the pending ad's key; the listener routes the outcome to
     * onPendingSuccess or onPendingError for all ads sharing that key.
     */
    private void requestAd(AdvertiseApi advertiseApi, PendingAd pendingAd) {
        AdListener2 listener = new AdListener2() {
            @Override
            public void onError(AdvertiseError error) {
                onPendingError(pendingAd.adSdkType, pendingAd.adType, error.appId, pendingAd.unitId, error);
            }

            @Override
            public void onSuccess(AdSdkType adSdkType, AdType adType, String unitId, String appId) {
                onPendingSuccess(pendingAd.adSdkType, pendingAd.adType, unitId, pendingAd.unitId);
            }
        };
        advertiseApi.requestAd(pendingAd.adSdkType, pendingAd.adType, pendingAd.unitId, listener);
    }

    /**
     * One candidate ad, as produced by AdUnitConverter; ratio is height over width and is only
     * used for Tencent native units.
     */
    public static class AdUnit {
        /**
         * 广告 ID
         */
        public String unitId;

        /**
         * 广告请求类型
         */
        public AdSdkType adSdkType;

        /**
         * 广告类型
         */
        public AdType adType;

        /**
         * 广告高宽比
         */
        public float ratio;

        @Override
        public String toString() {
            return "Advertise{"
                    + "gdsId='"
                    + unitId
                    + '\''
                    + ", adSdkType="
                    + adSdkType
                    + ", adType="
                    + adType
                    + ", ratio="
                    + ratio
                    + '}';
        }
    }


    /**
     * 等待中的广告请求
     */
    private static class PendingAd {
        /**
         * 广告容器
         */
        ViewGroup container;

        /**
         * 广告类型
         */
        private AdSdkType adSdkType;

        /**
         * 请求广告时传入的数据
         */
        Object payload;

        /** 广告请求对应的广告回调 */
        AdListener2 listener;

        /**
         * 供应方广告 ID
         */
        public String unitId;

        /**
         * 请求广告的类型
         */
        AdType adType;

        public PendingAd(
                ViewGroup container, AdSdkType adSdkType, AdType adType, String unitId, Object payload, AdListener2 listener) {
            this.container = container;
            this.adSdkType = adSdkType;
            this.payload = payload;
            this.unitId = unitId;
            this.listener = listener;
            this.adType = adType;
        }
    }
}
