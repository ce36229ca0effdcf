/*
 * Sends a few app events to Firebase Analytics and resolves an incoming app link through a
 * Firebase call, reporting the outcome to an EventListener. init must run first: while
 * mFirebaseAnalytics is null, both active logEvent overloads drop their events without error. The
 * Map, Bundle and broadcast overloads are overridden with empty bodies, so calls to them are
 * ignored here.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.util.ActivityUtils;
import com.tormelin.advertise.AdSdkType;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AnalyticsImpl extends AnalyticsApiAdapter {

    private String TAG = "firebase_analytics";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The field is not static, so each AnalyticsImpl caches its own lazily created companion;
     * calling getInstance on two different objects yields two different instances.
     */
    AnalyticsImpl instance;

    public AnalyticsImpl getInstance() {
        if (this.instance == null) {
            this.instance = new AnalyticsImpl();
        }
        return this.instance;
    }

    @Override
    public void init(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(String eventType) {
        // Only these four names are forwarded, with no parameters, and any other name is ignored.
        // A null eventType throws NullPointerException in the string switch.
        switch (eventType) {
            case "ChapterCountSix":
            case "AddToBookshelf":
            case "ClickNewRechargeItem":
            case "Unlock chapters":
                if (mFirebaseAnalytics != null)
                    mFirebaseAnalytics.logEvent(eventType, null);
                break;
        }
    }

    /**
     * The empty override keeps the adapter from forwarding this call to the Context overload.
     */
    @Override
    public void logEvent(String eventType, Map<String, String> event) {
    }

    @Override
    public void logEvent(String eventType, String eventDesc) {
        // Recasts the pair as a select_content event, with eventType as item_id, eventDesc as
        // item_name and a fixed content_type.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", eventType);
        bundle.putString("item_name", eventDesc);
        bundle.putString("content_type", "image");
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    @Override
    public void onEvent(Context context, String eventType, Bundle event) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void handleAppLink(final Context context, final EventListener eventListener) {
        // With no listener there is nowhere to deliver a result, so no lookup is made. If no
        // Activity can be found from context, the method also returns without calling the
        // listener.
        if (eventListener == null) {
            return;
        }
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            // The callback holds only a weak reference to the Activity, so a successful result is
            // dropped if the Activity has been collected before it arrives.
            final WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);
            // The chain is given the Activity's launch Intent and two callbacks: the first
            // receives link data, which may be null, and the second receives an exception.
            com.google.firebase.j.b_2.d().b(activity.getIntent()).j(activity, linkData -> {
                if (linkData != null) {
                    EventData eventData = new EventData();
                    // All three outcomes tag EventData with AdSdkType.ADMOB's ordinal as code;
                    // only the success path also fills name, timestamp and index.
                    eventData.code = AdSdkType.ADMOB.ordinal();
                    eventData.name = linkData.c().toString();
                    eventData.timestamp = linkData.a();
                    eventData.index = linkData.d();
                    if (activityWeakReference != null && activityWeakReference.get() != null) {
                        activityWeakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.onEvent(eventData);
                            }
                        });
                    }
                } else {
                    // A null result still reaches the listener, but directly on the callback's
                    // thread rather than through runOnUiThread.
                    EventData eventData = new EventData();
                    eventData.code = AdSdkType.ADMOB.ordinal();
                    eventListener.onEvent(eventData);
                }
            }).g(activity, e -> {
                // A failure produces the same code-only EventData as a null result, so the
                // listener cannot tell the two apart.
                EventData eventData = new EventData();
                eventData.code = AdSdkType.ADMOB.ordinal();
                eventListener.onEvent(eventData);
            });
        }
    }
}
