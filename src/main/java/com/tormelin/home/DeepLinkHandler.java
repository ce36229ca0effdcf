/*
 * Turns deep links delivered by the analytics layer into in-app actions and reports each outcome
 * through AppLinkHandler. On the first launch that has no stored install flag, it races several
 * sources against a ten-second timer. An ADJUST install referrer is parsed locally, a GOOGLE
 * referrer is resolved to a book id by protocol 1029, and a FACEBOOK app link is handled as it
 * arrives; when the timer fires, the server default link from protocol 1202 is used. The static
 * handled flag is shared by all of them, so only the first source to succeed opens anything,
 * though later ones are still reported. Other links, and all links after that launch, are tagged
 * with their source and opened directly.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.EventData;
import com.tormelin.analytics.EventListener;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.settings.MmkvHelper;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {

    /**
     * 10 000 ms, after which scheduleFallback stops waiting and requests the default link.
     */
    public static final long TIMEOUT_MS = 10 * 1000;
    public static final String DEEPLINK_PREF = "deeplink";
    public static final String KEY_HANDLE_INSTALL_LINK = "HANDLE_INSTALL_LINK";
    private static final String TAG = "DynamicLinkHandler";
    /**
     * Set when the install path starts; every duration reported below is measured from it.
     */
    public static long installStartTime;
    /**
     * Appended to the protocol 1202 request when not empty.
     */
    public static String attributionModule;
    /**
     * True once any source has opened a link; checked before every open, so the first winner is
     * final.
     */
    private static boolean handled;
    /**
     * Set by the fallback timer; after it, a FACEBOOK event on the install path is reported but no
     * longer opened.
     */
    private static boolean timedOut;
    /**
     * False only while the first-launch install path is active in this process; it chooses the
     * branch taken in handleLink.
     */
    private static boolean installLinkHandled;
    /**
     * Ensures protocol 1202 is requested at most once per process, even when that request fails.
     */
    private static boolean defaultRequested;

    /**
     * Tags a link with its source. Strings starting with ndaction:( get a JSON payload such as
     * {"from":"deep_link_ADJUST"} through TrackPositionHelper; any other string gets a
     * TrackPosition parameter appended by NetWriter.
     */
    public static String appendTrackPosition(String ndaction, String from) {
        if (ndaction.startsWith("ndaction:(")) {
            JSONObject json = new JSONObject();
            try {
                json.put("from", from);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return TrackPositionHelper.appendTrackPosition(ndaction, json.toString());
        }

        StringBuffer buffer = new StringBuffer(ndaction);
        NetWriter.append(buffer, "TrackPosition", from);
        return buffer.toString();
    }

    /**
     * Reads attribution_module from a JSON label; optString gives "" for a missing key, and a
     * parse failure also returns "".
     */
    private static String getAttributionModule(String webUrl) {
        try {
            JSONObject jsonObject = new JSONObject(webUrl);
            return jsonObject.optString("attribution_module");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Book id from an ADJUST label: the $-marked token of adgroup, or of campaign when adgroup
     * yields nothing; a label that is not JSON gives "".
     */
    private static String parseAdgroup(String webUrl) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(webUrl);
            result = extractDollarParam(jsonObject.optString("adgroup"));
            if (StringUtil.isEmpty(result)) {
                result = extractDollarParam(jsonObject.optString("campaign"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as parseAdgroup, but tries creative before campaign.
     */
    private static String parseCreative(String webUrl) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(webUrl);
            result = extractDollarParam(jsonObject.optString("creative"));
            if (StringUtil.isEmpty(result)) {
                result = extractDollarParam(jsonObject.optString("campaign"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits on @ and returns the first trimmed token that starts with $, with every $ removed and
     * the result trimmed again. For example, "spring @ $12345 @ x" gives the tokens spring, $12345
     * and x, and returns 12345; empty input, or no such token, returns "".
     */
    private static String extractDollarParam(String webUrl) {
        String value = "";
        try {
            if (!TextUtils.isEmpty(webUrl)) {
                String[] split = webUrl.split("@");
                if (split != null && split.length > 0) {
                    for (String str : split) {
                        str = str.trim();
                        if (!TextUtils.isEmpty(str) && str.startsWith("$")) {
                            value = str.replace("$", "");
                            return value.trim();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * After TIMEOUT_MS, marks the install wait as over whether or not a link was opened, and asks
     * for the default link only if nothing was handled yet.
     */
    private static void scheduleFallback(final Activity activity) {
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                if (handled) return;
                if (TestConfig.getInstance().isDebug()) {
                    Logger.d("fb超時嘗試請求ap");
                }
                DeepLinkHandler.loadDefaultDeepLink(activity);
            }
        }, TIMEOUT_MS);
    }

    public static boolean isHandled() {
        return handled;
    }

    public static void setHandled(boolean value) {
        handled = value;
    }

    /**
     * Source key such as deep_link_FACEBOOK; it is used as the track position and passed to
     * openBookById.
     */
    public static String buildPrefKey(int network) {
        return "deep_link_" + networkName(network);
    }

    /**
     * Compares against AdSdkType ordinals, so event codes are expected to be ordinals; a code
     * matching none of the listed types comes back as its decimal digits.
     */
    public static String networkName(int network) {
        if (network == AdSdkType.ADMOB.ordinal()) {
            return "ADMOB";
        } else if (network == AdSdkType.FACEBOOK.ordinal()) {
            return "FACEBOOK";
        } else if (network == AdSdkType.HUAWEI.ordinal()) {
            return "HUAWEI";
        } else if (network == AdSdkType.KOCHAVA.ordinal()) {
            return "KOCHAVA";
        } else if (network == AdSdkType.ADJUST.ordinal()) {
            return "ADJUST";
        } else if (network == AdSdkType.APPSFLYER.ordinal()) {
            return "APPSFLYER";
        } else {
            return String.valueOf(network);
        }
    }

    public static void init(final Activity activity) {
        AnalyticsRegistry.getAnalytics().handleAppLink(activity, new EventListener() {
            @Override
            public void onEvent(EventData event) {
                if (event == null) return;
                handleLink(event, activity);
            }
        });

        // The default is true after the first launch, so only a launch with launchCount at most 1
        // and no stored value enters the install path.
        installLinkHandled = MmkvHelper.getDefault().getBoolean(
                KEY_HANDLE_INSTALL_LINK,
                ApplicationInit.launchCount > 1
        );

        if (!installLinkHandled) {

            // The flag is written before any request starts, so a relaunch never repeats the
            // install path, even if this run never completes.
            MmkvHelper.getDefault().putBoolean(KEY_HANDLE_INSTALL_LINK, true);

            timedOut = false;
            // The start time and the timer are set before the referrer request, so the timeout and
            // the durations cover the whole wait.
            installStartTime = System.currentTimeMillis();

            if (TestConfig.getInstance().isDebug()) {
                Logger.d("首裝深度鏈接請求開始");
            }

            scheduleFallback(activity);

            AnalyticsRegistry.getAnalytics().requestInstallRefer(new EventListener() {
                @Override
                public void onEvent(final EventData event) {
                    if (event == null) return;
                    // ADJUST: the book id comes from the label itself, with no network call.
                    if (event.code == AdSdkType.ADJUST.ordinal()) {
                        String bookId = parseAdgroup(event.label);
                        boolean openSuccess = false;
                        // Opens only when no other source has won and an id was found; the report
                        // is sent either way, with openSuccess false for a lost race or an empty
                        // id.
                        if (!handled && !StringUtil.isEmpty(bookId)) {
                            handled = true;
                            openSuccess = true;
                            AppLinkHandler.openBookById(activity, bookId, true, buildPrefKey(event.code));
                        }

                        // Integer division by 10 and then by 100.0 gives seconds to two decimals,
                        // truncated: 12 345 ms becomes 1234, then 12.34.
                        float duration = (System.currentTimeMillis() - installStartTime) / 10 / 100.0f;
                        AppLinkHandler.reportDeepLink(bookId, event.label, event.code, false, 1, duration, openSuccess, null);
                    }
                    // GOOGLE: the raw label is URL-encoded into a content body field and sent with
                    // sdk=11 to protocol 1029, which answers with a book id.
                    if (event.code == AdSdkType.GOOGLE.ordinal()) {

                        NetWriter netWriter = new NetWriter();
                        netWriter.append("sdk", 11);

                        byte[] query = null;
                        try {
                            query = UrlHelper.buildQuery(new UrlHelper.UrlParam("content", URLEncoder.encode(event.label)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String url = netWriter.url(1029);
                        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
                        dataManager.submitPullWithBytes(DataSourceType.ACT, 1029, url, ProtocolData.Response_1029.class, null, null, new DataListener<ProtocolData.Response_1029>() {
                            @Override
                            public void onException(int protocolNumber, int requestId, DataResult dataResult, Throwable throwable) {
                                DataListenerHelper.notifyException(this, protocolNumber, requestId, dataResult, throwable);
                            }

                            @Override
                            public void onError(int protocolNumber, int requestId, DataResult dataResult) {
                                // Errors go to notifyIgnored, and nothing is reported.
                                DataListenerHelper.notifyIgnored(this, protocolNumber, requestId, dataResult);
                            }

                            @Override
                            public void onPulled(int protocolNumber, ProtocolData.Response_1029 response, DataResult dataResult) {
                                // Only a successful state with a positive book id is opened or
                                // reported; this path checks handled but not timedOut.
                                if (response.resultState == 10000 && response.bookId > 0) {
                                    String bookId = String.valueOf(response.bookId);
                                    boolean openSuccess = false;
                                    if (!handled && !StringUtil.isEmpty(bookId)) {
                                        handled = true;
                                        openSuccess = true;
                                        AppLinkHandler.openBookById(activity, bookId, true, buildPrefKey(event.code));
                                    }

                                    float duration = (System.currentTimeMillis() - installStartTime) / 10 / 100.0f;
                                    AppLinkHandler.reportDeepLink(bookId, event.label, event.code, false, 1, duration, openSuccess, null);
                                }
                            }
                        }, query);
                    }
                }
            });
        }
    }

    /**
     * Opens a link outside the install race. It tags the link with its source key, lets
     * AppLinkHandler resolve it, and reports success when the returned action is not empty, with
     * duration 0.
     */
    private static void openLink(EventData event, final Activity activity) {
        String ndActionUrl = event.name;
        ndActionUrl = appendTrackPosition(ndActionUrl, buildPrefKey(event.code));
        String action = AppLinkHandler.handleUriString(activity, ndActionUrl);
        AppLinkHandler.reportDeepLink(
                action,
                event.name,
                event.code,
                event.code == AdSdkType.ADMOB.ordinal(),
                1, 0,
                !StringUtil.isEmpty(action),
                null
        );
    }

    private static void handleLink(final EventData event, final Activity activity) {
        // Links for a missing or finishing activity are dropped; calls from other threads are
        // posted to the main handler, so the rest always runs, and reads the static flags, on the
        // main thread.
        if (activity == null || activity.isFinishing()) return;
        if (!AppUtils.isMainLooper()) {
            ApplicationInit.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleLink(event, activity);
                }
            });
            return;
        }

        // On the install path, a FACEBOOK event never reaches openLink. It opens only if the timer
        // has not fired, nothing is handled yet and its link is not empty, and it is reported
        // whenever the link is not empty.
        if (!installLinkHandled) {
            if (event.code == AdSdkType.FACEBOOK.ordinal()) {
                if (TestConfig.getInstance().isDebug()) {
                    Logger.d("facebook回調到位:,link:" + event.name + ",是否超时：" + timedOut);
                }
                boolean openSuccess = false;
                if (!timedOut && !StringUtil.isEmpty(event.name) && !handled) {
                    AppLinkHandler.handleUriString(activity, appendTrackPosition(event.name, buildPrefKey(event.code)));
                    openSuccess = true;
                    handled = true;
                }
                if (!StringUtil.isEmpty(event.name)) {
                    String bookId = AppLinkHandler.getBookIdFromString(event.name);
                    float duration = (System.currentTimeMillis() - installStartTime) / 10 / 100.0f;
                    AppLinkHandler.reportDeepLink(bookId, event.name, event.code, event.code == AdSdkType.ADMOB.ordinal(),
                            1, duration, openSuccess, null);
                }
                return;
            }

            if (event.code == AdSdkType.HUAWEI.ordinal()) {
            }
        }

        // Empty links are ignored, and FACEBOOK links are skipped once setFbDeferIgnored has
        // stored its preference.
        if (TextUtils.isEmpty(event.name)) return;
        if (isFbDeferIgnored() && event.code == AdSdkType.FACEBOOK.ordinal()) return;
        openLink(event, activity);
    }

    /**
     * Reads fb_defer_ignore from the deeplink preferences; false when there is no application
     * context or the key is absent.
     */
    private static boolean isFbDeferIgnored() {
        Context ctx = ApplicationInit.appContext;
        return ctx != null
                && ctx.getSharedPreferences(DEEPLINK_PREF, Context.MODE_PRIVATE)
                .getBoolean("fb_defer_ignore", false);
    }

    /**
     * Fallback run by the timer: asks protocol 1202 for a default ndaction and opens it tagged
     * default_link, unless a link was already handled.
     */
    public static void loadDefaultDeepLink(final Activity activity) {
        if (TestConfig.getInstance().isDebug()) {
            Logger.d("xxxxxxxxxxxxxxxxxxxxxxdloadDefaultD" + "PLink");
        }
        if (handled) return;
        if (defaultRequested) return;
        // Set before the request is sent, so a second call cannot issue a duplicate while the
        // first is pending.
        defaultRequested = true;
        NetWriter nw = new NetWriter();
        if (!StringUtil.isEmpty(attributionModule)) {
            nw.append("attribution_module", attributionModule);
        }
        NetDataManager nm = new NetDataManager(Looper.getMainLooper());
        String url = nw.url(1202);

        nm.submitPullIfExpired(
                DataSourceType.ACT,
                1202,
                url,
                ProtocolData.Response_1202.class,
                null,
                null,
                new DataListener<ProtocolData.Response_1202>() {
                    @Override
                    public void onException(int requestKey, int code, DataResult dataResult, Throwable throwable) {
                        DataListenerHelper.notifyException(this, requestKey, code, dataResult, throwable);
                    }

                    // An error leaves handled false, but defaultRequested stays true, so no retry
                    // happens in this process.
                    @Override
                    public void onError(int requestKey, int code, DataResult dataResult) {

                    }

                    @Override
                    public void onPulled(int requestKey, ProtocolData.Response_1202 response, DataResult dataResult) {
                        if (response.resultState == 10000) {
                            // handled is checked again because another source may have opened a
                            // link while the request was pending; it is set even if opening threw.
                            if (!handled) {
                                try {
                                    String url = appendTrackPosition(response.defaultNdaction, "default_link");
                                    AppLinkHandler.handleUriString(activity, url);
                                } catch (Throwable e) {
                                }
                                handled = true;
                            }
                        }
                    }
                },
                true
        );
    }

    /**
     * Stores fb_defer_ignore as true, after which handleLink drops FACEBOOK links outside the
     * install path; does nothing without an application context.
     */
    public static void setFbDeferIgnored() {
        Context ctx = ApplicationInit.appContext;
        if (ctx != null) {
            ctx.getSharedPreferences(DEEPLINK_PREF, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("fb_defer_ignore", true)
                    .apply();
        }
    }

}
