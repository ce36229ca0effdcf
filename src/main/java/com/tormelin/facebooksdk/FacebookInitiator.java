/*
 * Wraps the Facebook SDK behind the app's analytics adapter. The constructor sends SDK background
 * work to a small bounded thread pool, and init configures and starts the SDK and activates
 * app-event logging. The other methods forward purchases, generic events and deferred app-link
 * data to the SDK. One static flag gates every forwarding method, and it is set only when init
 * completes without throwing, so calls made before a successful init are dropped silently.
 * Deferred app-link results reach the caller's EventListener as EventData tagged with the FACEBOOK
 * ad type ordinal.
 */
package com.tormelin.facebooksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.util.ActivityUtils;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AnalyticsApiAdapter;
import com.tormelin.analytics.EventData;
import com.tormelin.analytics.EventListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FacebookInitiator extends AnalyticsApiAdapter {

    public static final String TAG = "FacebookInitiator";

    /**
     * With CPU_COUNT fixed at 1, the pool keeps 3 core threads and grows to at most 4.
     */
    private static final int CPU_COUNT = 1;
    private static final int CORE_POOL_SIZE = CPU_COUNT + 2;

    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE + 1;
    private static final int KEEP_ALIVE = 1;

    /**
     * All instances share this queue, which holds at most 3 waiting tasks; once 4 threads are busy
     * and 3 tasks wait, the DiscardOldestPolicy drops the oldest queued task to admit a new one.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(CORE_POOL_SIZE);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbers worker threads from 1 upward across every pool built with this factory.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FacebookInitiatorWorkThread #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * Set only after init finishes without an exception and never cleared here, so one successful
     * init enables all logging methods from then on.
     */
    private static boolean HAS_INIT=false;

    /**
     * Each instance builds its own executor on the shared queue and factory and installs it as the
     * SDK's executor; idle threads beyond the 3 core ones exit after 1 second.
     */
    public FacebookInitiator() {
        Executor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        FacebookSdk.setExecutor(threadPoolExecutor);
    }



    /**
     * Defaults the currency to USD; the overload checks the flag again itself.
     */
    public static void logPurchase(Activity activity, double price) {
        if(HAS_INIT)logPurchase(activity, price, "USD");
    }

    public static void logPurchase(Activity activity, double price, String currencyCode) {
        if(!HAS_INIT)return;
        // new BigDecimal(double) keeps the exact binary value, so a price such as 9.99 carries its
        // binary rounding error into the logged amount.
        AppEventsLogger.newLogger(activity)
                .logPurchase(new java.math.BigDecimal(price), java.util.Currency.getInstance(currencyCode));
    }

    @Override
    public void handleAppLink(Context context, EventListener listener) {
        if(!HAS_INIT)return;
        // A deferred link needs an Activity; a context that resolves to none returns without
        // notifying the listener.
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) return;
        // Held weakly so the pending fetch does not keep the activity alive.
        WeakReference activityRef = new WeakReference(activity);
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                // 如果链接被解析，结果将包含有用的目标或其他参数
                if (appLinkData == null) {
                    // With no link data the listener gets only the ad type code, called directly
                    // on the thread running this callback rather than on the UI thread.
                    EventData eventData = new EventData();
                    // 广告类型码
                    eventData.code = AdSdkType.FACEBOOK.ordinal();
                    listener.onEvent(eventData);
                } else {
                    final EventData eventData = new EventData();
                    // 广告类型码
                    eventData.code = AdSdkType.FACEBOOK.ordinal();
                    eventData.name = appLinkData.o().toString();
                    eventData.label = appLinkData.m();
                    eventData.extras = appLinkData.k();
                    // The event is posted to the UI thread only while the activity is still
                    // reachable; if it has been collected, the result is never delivered.
                    if (activityRef != null && activityRef.get() != null) {
                        ((Activity) activityRef.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEvent(eventData);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void init(Context context) {
        // Any failure during setup is swallowed and leaves HAS_INIT false, so every logging method
        // keeps returning early.
        try {
            FacebookSdk.g0(false);
            FacebookSdk.W(true);
            FacebookSdk.S(true);
            FacebookSdk.O(context);
            // activateApp needs an Application; if neither the context nor its application context
            // is one, activation is skipped but the flag is still set.
            if (context instanceof Application) {
                AppEventsLogger.activateApp((Application) context, FacebookSdk.k());
            } else if (context.getApplicationContext() instanceof Application) {
                AppEventsLogger.activateApp((Application) context.getApplicationContext(), FacebookSdk.k());
            }
            HAS_INIT=true;
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void logEvent(Context context,String eventType, Map<String, String> params) {
        if(!HAS_INIT)return;
        // Only TYPE_PURCHASE is forwarded; any other event type is ignored.
        switch (eventType) {
            case "TYPE_PURCHASE": {
                String priceString = params.get("price");
                String currencyCode = params.get("currency");
                // A malformed price such as "abc" fails to parse and leaves price at 0, and a
                // purchase of 0 is still logged.
                double price=0;
                try {
                     price=Double.valueOf(priceString);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                AppEventsLogger.newLogger(context)
                        .logPurchase(new java.math.BigDecimal(price), java.util.Currency.getInstance(currencyCode));
                break;
            }
            default:  break;

        }


    }

    @Override
    public void logEvent(String eventName) {

    }

    @Override
    public void logEvent(String eventName, String eventData) {

    }

    /**
     * Passes the event id and bundle unchanged to a new app-events logger for this context.
     */
    @Override
    public void onEvent(Context context, String eventId, Bundle eventParams) {
        if(!HAS_INIT)return;
        AppEventsLogger.newLogger(context).logEvent(eventId, eventParams);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
