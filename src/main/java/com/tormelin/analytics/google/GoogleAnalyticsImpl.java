/*
 * Reports the app's install referrer to an EventListener at most once per instance. It can get the
 * referrer from a broadcast in onReceive or from an InstallReferrerClient query started by
 * requestInstallRefer. Both paths store the built string in rawReferrerUrl and then call
 * handleCallback. init must run first: it fills the static sAnalytics and sTracker and creates
 * referrerClient. Among the logging overrides, only logEvent(String) sends anything, through
 * sTracker.
 */
package com.tormelin.analytics.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AnalyticsApiAdapter;
import com.tormelin.analytics.EventListener;
import com.tormelin.analytics.EventData;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.c_2;
import com.google.android.gms.analytics.g;

import java.util.Map;

public class GoogleAnalyticsImpl extends AnalyticsApiAdapter {

    private static final String GOOGLE_TRACKER_ID = "GOOGLE_TRACKER_ID";
    private static c_2 sAnalytics;
    private static g sTracker;
    private EventListener callBack;

    private String rawReferrerUrl;  // 原始referrer
    private boolean hasNotified; //是否已回调
    private InstallReferrerClient referrerClient;

    /**
     * sTracker is static and filled only on the first call, so later calls return the same object
     * whatever trackingId they pass.
     */
    public synchronized g getDefaultTracker(final String trackingId) {
        if (sTracker == null) {
            sTracker = sAnalytics.p(trackingId);
        }
        return sTracker;
    }


    /**
     * Returns true only when it delivers the event, whose code is the GOOGLE ordinal and whose
     * name and label are both the referrer. Setting hasNotified afterwards stops the other
     * referrer source from firing the listener a second time.
     */
    public boolean handleCallback() {
        if (!TextUtils.isEmpty(rawReferrerUrl) && !hasNotified && callBack != null) {
            EventData eventData = new EventData();
            eventData.code = AdSdkType.GOOGLE.ordinal();
            eventData.name = rawReferrerUrl;
            eventData.label = rawReferrerUrl;
            callBack.onEvent(eventData);
            hasNotified = true;
            return true;
        }
        return false;
    }

    @Override
    public void init(Context context) {
        sAnalytics = c_2.k(context);
        try {
            // Reads the tracker id from the manifest meta-data under GOOGLE_TRACKER_ID. If the
            // package lookup fails, only a stack trace is printed and sTracker keeps its earlier
            // value.
            String tackingId = (String) context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(GOOGLE_TRACKER_ID);
            sTracker = getDefaultTracker(tackingId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        referrerClient = InstallReferrerClient.d(context).a();
    }

    @Override
    public void logEvent(String event) {
        // The event name gets a "Screen~" prefix, so "home" is sent as "Screen~home".
        sTracker.Z0("Screen~" + event);
        sTracker.H0(new com.google.android.gms.analytics.d_2.f_2().d());
    }

    @Override
    public void logEvent(String event, String value) {

    }

    @Override
    public void logEvent(String event, Map<String, String> column_values) {

    }

    @Override
    public void onEvent(Context context, String event, Bundle params) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent==null)
            return;

        String referrer = intent.getStringExtra("referrer");
        // The referrer is stored with the tag "broadcastReceiver" before the action is checked, so
        // any intent with a referrer extra sets rawReferrerUrl.
        rawReferrerUrl = new ReferrerUrlBuilder(referrer, "broadcastReceiver").build() ;

        // Only the Play install-referrer action is also passed on to CampaignTrackingReceiver.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver() ;
            campaignTrackingReceiver.onReceive(context, intent);
        }

        handleCallback();
    }

    @Override
    public void requestInstallRefer(EventListener callBack) {
        // The listener is stored first so that a referrer already received by broadcast can be
        // delivered at once.
        this.callBack = callBack;
        // No client query starts if the referrer was delivered just now or earlier.
        if (handleCallback() || hasNotified) {
            return;
        }

        referrerClient.e(new InstallReferrerStateListener() {
            @Override
            public void a(int responseCode) {
                // Details are read only on an OK response and only if nothing was reported in the
                // meantime. An empty referrer URL leaves rawReferrerUrl unchanged.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK && !hasNotified) {
                    // Connection established.
                    try {
                        ReferrerDetails response = referrerClient.b();
                        String referrerUrl = response.d();
                        long referrerClickTime = response.f();
                        long appInstallTime = response.b();
                        long referrerClickServerTime = response.g();
                        long appInstallServerTime = response.c();
                        boolean instantExperienceLaunched = response.a();
                        String installVersion = response.e();
                        if (!TextUtils.isEmpty(referrerUrl)) {
                            // Builds the referrer string from the URL, the click and install
                            // times, the version and the instant flag, tagged
                            // "googlePlayStoreApi".
                            rawReferrerUrl = new ReferrerUrlBuilder(referrerUrl, referrerClickTime, appInstallTime,  referrerClickServerTime, appInstallServerTime, installVersion, instantExperienceLaunched, "googlePlayStoreApi").build();
                            handleCallback();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every response code, including after a caught exception.
                referrerClient.a();
            }

            @Override
            public void b() {
                // Connection lost.
            }
        });
    }
}
