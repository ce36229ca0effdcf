/*
 * Sets up process-wide state when the app process starts and keeps it in public static fields that
 * other classes read as globals. attachBaseContext wraps the base context for locale and installs
 * MultiDex. It also installs the activity-manager hook, but only on the main thread. onCreate
 * fills appContext, mainHandler, MMKV and deviceId, then schedules the push SDK start two seconds
 * later. Only when the process name equals the package name does it also run initAppComponents,
 * hookHandlerCallback and ProcessStartHelper. initAppComponents and initPayConstants read
 * appContext, packageName and AppConfig values, so both must run after onCreate has set those
 * fields.
 */
package com.tormelin;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import app.dispatch.Dispatcher;
import app.pay.order.PayConstants;
import app.util.AppContext;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.DownloadErrorTracker;
import com.tormelin.bookread.ndb.cache.NdbShelfRefresher;
import com.tormelin.bookread.text.MediaButtonReceive;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.changdulib.util.InitSettings;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.net.NetExecutorInit;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.AppConstants;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ActivityBoundCache;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.DrawablePulloverImpl;
import com.tormelin.common.data.Factory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.common.pay.PayActionHandler;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.url.DefaultProxyListener;
import com.tormelin.download.url.UrlProxyHolder;
import com.tormelin.frame.FrameGlobals;
import com.tormelin.guide.GuideManager;
import com.tormelin.home.ConnectChangeBroadcastReceiver;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.EnvironmentHelper;
import com.tormelin.mainutil.SplashPrefs;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.resource.dynamic.DynamicResource;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.share.ShareUtils;
import com.tormelin.speech.PlaySettings;
import com.tormelin.thread.ThreadPools;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.webview.CookieHelper;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.style.ZoneConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ApplicationInit extends Application {
    /**
     * Placeholder until onCreate replaces it with AppUtils.getChannelId. That happens before
     * postDelayedInit is scheduled, so initSdk passes the real value to the push agent.
     */
    public static String deviceId = "0000000000";
    public static String sessionId = "";
    /**
     * Cache for getAndroidId. In the main process, onCreate fills it eagerly; any other process
     * fills it lazily on first call.
     */
    private static String androidId = "";
    public static String versionCode;
    public static String versionName;
    public static long launchTime;
    public static int launchCount = 0;
    /**
     * Null until onCreate runs. It then holds the DynamicResource wrapper when one is returned,
     * otherwise this Application. getAndroidId dereferences it directly, so it must not be called
     * earlier.
     */
    public static Context appContext = null;
    public static boolean pasteboardEnabled = true;
    public static boolean initialized;
    public static boolean dataReady;
    /**
     * Created only in the main process by initAppComponents and cleared by onTerminate. While it
     * is null, shouldShowSplash answers true.
     */
    private static AppLifecycleTracker lifecycleTracker = null;
    public static boolean splashShown;
    public static boolean appResumed;
    public static boolean firstInstall = true;
    private ComponentName mediaButtonComponent;
    private AudioManager audioManager;
    public static String screenSize;
    /**
     * initAppComponents reads this for the version lookup and AnalyticsConfig. In the main process
     * onCreate overwrites it with getPackageName() just before calling initAppComponents.
     */
    public static String packageName = "com.tormelin";
    /**
     * Bound to the main looper and created at most once in onCreate. postDelayedInit posts to it,
     * so it must not run before onCreate.
     */
    public static Handler mainHandler;
    public static String deviceTag;
    /** Set while the private-message screen is open; push messages then refresh it instead of notifying. */
    public static boolean messageScreenOpen;
    /** Set while the message centre listens to PushManager. */
    public static boolean messageListening;
    public static boolean isReading;
    public static boolean refreshDisabled;
    public static boolean showLoginGuide;

    /**
     * Registered in initAppComponents for the app's common receiver action and unregistered in
     * onTerminate.
     */
    private CommonReceiver commonReceiver = new CommonReceiver();
    /**
     * Created lazily the first time connectivity broadcasts are registered, then reused.
     */
    private ConnectChangeBroadcastReceiver connectChangeReceiver;

    /**
     * Package-visible entry to initSdk, called by the delayed runnable in postDelayedInit once the
     * privacy flag is set.
     */
    static void startSdkInit() {
        initSdk();
    }

    /**
     * Runs only on API 26 and later. The channel id is this process's name as found by
     * getProcessName, so each process gets its own channel. The channel is silent and does not
     * vibrate but enables lights. Only the registration call is inside the try.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        String channelId = getProcessName(this);
        String channelName = getApplicationContext().getString(R.string.app_name);

        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("");
        channel.setSound(null, null);
        channel.enableLights(true);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});

        try {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on API 17 with a non-null context and accessibility enabled. It calls the
     * AccessibilityManager's hidden setState(int) by reflection with 0. Both Exception and Error
     * are caught and printed, so a missing method leaves startup running.
     */
    private void resetAccessibilityState(Context context) {
        try {
            if (Build.VERSION.SDK_INT == 17 && context != null) {
                AccessibilityManager am = (AccessibilityManager) context.getSystemService("accessibility");
                if (!am.isEnabled()) {
                    return;
                }

                Class clazz = am.getClass();
                Method method = clazz.getDeclaredMethod("setState", new Class[]{Integer.TYPE});
                method.setAccessible(true);
                method.invoke(am, new Object[]{Integer.valueOf(0)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public ApplicationInit() {
    }

    /**
     * Reads Settings.Secure "android_id" through appContext on first use, or when the cached value
     * is empty, and returns the cached string afterwards.
     */
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = android.provider.Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        }
        return androidId;
    }

    /**
     * Compares each running process's pid with this process's pid and returns the first match that
     * has a non-null name. It returns null when the system returns no list or nothing matches.
     * onCreate treats null as "not the main process".
     */
    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                if (procInfo.processName != null)
                    return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Decodes the resource at its default density with fresh options. The result is null when
     * decoding fails or throws; exceptions are logged, not rethrown.
     */
    public static Bitmap getBitmap(int resId) {

        try {
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            return BitmapFactory.decodeResource(appContext.getResources(), resId, imgOptions);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    /**
     * Main-process setup, called from onCreate after appContext, mainHandler, deviceId and
     * packageName are set. Later steps depend on earlier ones. AppConfig must be loaded before
     * initPayConstants and the app info report. The proxy listener must be set before
     * DownloadFactory.init.
     */
    private void initAppComponents() {
        CommonConfigInitializer.init(this);

        // Routes URLs opened from activities. Empty URLs are ignored. Others go through
        // ZoneConfig.passThrough first, then either to the ndaction dispatcher or, signed, into
        // ShowInfoBrowserActivity.
        ActivityHandlerHolder.setListener((context, url) -> {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            url = ZoneConfig.passThrough(url);

            // Only URLs that begin with "ndaction:" take this branch. An "ndaction:" found later
            // in the URL does not count.
            if (url.indexOf("ndaction:") == 0)
                try {
                    NdActionDispatcher.create(context).dispatch(null, url, null, null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else {
                String result = UrlUtils.signUrl(url);
                Bundle arg = new Bundle();
                arg.putString("code_visit_url", result);
                // These keys match BaseBrowserActivity.CODE_VISIT_URL and
                // NEED_TO_APPEND_SESSION_ID. Passing false turns off appendSessionId for a fresh
                // launch, because the URL here is already signed.
                arg.putBoolean("need_to_append_sessionid", false);
                AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(context, ShowInfoBrowserActivity.class, arg, 4194304);
            }
        });

        // Config loading catches Throwable, so a failure leaves AppConfig at its defaults instead
        // of stopping the rest of the setup.
        try {
            AppConfig.loadConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            AppConfig2.initResourceConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Set before DownloadFactory.init, so getListener() on the next line returns the
        // DefaultProxyListener just installed.
        UrlProxyHolder.setListeners(new DefaultProxyListener(), new DownloadErrorTracker());
        DownloadFactory.init(this, UrlProxyHolder.getListener());
        ShareUtils.initWeiboConfig();

        // Each create() call builds a new DrawablePulloverImpl tied to this Application, not to
        // any activity.
        DrawablePulloverHolder.setFactory(new Factory<IDrawablePullover>() {
            @Override
            public IDrawablePullover create() {
                return new DrawablePulloverImpl(ApplicationInit.this);
            }
        });

        // Must follow AppConfig.loadConfig, because initPayConstants copies AppConfig.payBaseUrl.
        initPayConstants();
        AnalyticsConfig.setPackageName(packageName);
        AnalyticsConfig.setBaseFolderName(AdaptConfig.getInstance().getRootPath());
        InitSettings.setNetworkEnableAsync(appContext, 2);
        Dispatcher.INSTANCE.register(1, new PayActionHandler());
        Logger.setLogLevel(31);

        // Looks up packageName, so it needs the value onCreate assigned. If the lookup throws,
        // versionName stays null.
        try {
            versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // versionCode comes from AppConfig2.appVersionCode, not from the package info read above.
        versionCode = Integer.toString(AppConfig2.appVersionCode);

        // Filled at most once per process. If reading the file throws, sessionId stays empty and the
        // session id is not set.
        if (TextUtils.isEmpty(sessionId)) {
            try {
                sessionId = AppUtils.getOrCreateUuidFromFile();
                // NetWriter receives AppUtils.getDeviceId, not the UUID just stored in sessionId.
                NetWriter.setSessionID(AppUtils.getDeviceId(this));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            AnalyticsReporter.reportAppInfo(this, AppConfig.debugLog, String.valueOf(AppConfig.clientAppId), String.valueOf(AppConfig.clientProId), "1", AppConfig.clientPlan, deviceId,
                    AppConfig2.appVersionCode, AppUtils.getAutoUUID(), sessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first two entries are width and height, formatted as for example "1080x1920".
        int[] size = AppUtils.getScreenSizeCached();
        screenSize = size[0] + "x" + size[1];

        // Runs on a ThreadPools thread. Looper.prepare gives that thread its own looper, and
        // Looper.loop does not return until that looper quits. So this task occupies one pool
        // thread for the life of the process after its setup steps.
        final Runnable initTask = new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                NetExecutorInit.init();
                NdbShelfRefresher.refreshShelf();

                // The saved login session is restored into UserSession before cookies are
                // initialised on the same thread.
                UserSession.setUser(new UserSessionDao().loadLoginSession());
                try {
                    CookieHelper.initCookies(ApplicationInit.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                PriorityExecutors.getInstance();
                Looper.loop();
            }
        };
        // The task runs asynchronously. Code after this line cannot assume the shelf, user session
        // or cookies are ready yet.
        ThreadPools.defaultExecutor.execute(initTask);
        Analytics.flushEvents(this);
        ZoneConfig.loadZoneConfig(new NetDataManager(), false, null);

        try {
            if (connectChangeReceiver == null)
                connectChangeReceiver = new ConnectChangeBroadcastReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectChangeReceiver, filter);
        } catch (Exception e) {
            Logger.logWarning(e);
        }

        // Unregistering first drops any earlier registration of the component. On the first call
        // audioManager is still null, so the unregister does nothing.
        unregisterMediaButton();
        registerMediaButton();
        AsyncWarmer.getInstance().startWarmup(this);
        resetAccessibilityState(appContext);
        EnvironmentHelper.disableUserRequired();

        // The tracker registered here decides what shouldShowSplash returns from now on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleTracker = new AppLifecycleTracker(this);
            this.registerActivityLifecycleCallbacks(lifecycleTracker);
        }

        try {
            AnalyticsRegistry.getAnalytics().init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies only when the pico-only TTS flag is true and the stories-product flag is false.
        // Then the speech simulate type is forced and the choice-play option in SplashPrefs is
        // turned off.
        if (ResourceUtil.getBoolean2(R.bool.tts_use_pico_only)
                && !ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
            PlaySettings.setSimulateType(2);
            SplashPrefs.disableChoicePlay();
        }

        try {
            IntentFilter filter = new IntentFilter(AppConstants.getCommonReceiverAction(this));
            // RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach CommonReceiver;
            // only this app's own broadcasts with the action built by
            // AppConstants.getCommonReceiverAction do. A failure is printed and not rethrown.
            ContextCompat.registerReceiver(this, commonReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Pools at most 3 full-screen bitmaps. Each one is created at the cached screen width and
        // height in PageBackground.BITMAP_CONFIG.
        int bitmapCacheSize = 3;
        ObjectPoolRegistry.registerWithLimit(Bitmap.class,
                new Factory<Bitmap>() {
                    @Override
                    public Bitmap create() {
                        int[] size = AppUtils.getScreenSizeCached();
                        return Bitmap.createBitmap(size[0], size[1], PageBackground.BITMAP_CONFIG);
                    }
                }, bitmapCacheSize, true
        );

        // TextPanel2 instances go through an ActivityBoundCache with limit 10. Each is built from
        // the cached screen size, with the height passed for both of the last two arguments.
        ObjectPoolRegistry.registerPool(TextPanel2.class,
                new ActivityBoundCache<TextPanel2>(new Factory<TextPanel2>() {
                    @Override
                    public TextPanel2 create() {
                        int[] size = AppUtils.getScreenSizeCached();

                        return new TextPanel2(size[0], size[1], size[1]);
                    }
                }, 10));
    }

    /**
     * Starts the push agent with appContext, deviceId and a new PushMessageReceiver. Any Throwable
     * is printed, so a push failure never stops the caller.
     */
    private static void initSdk() {
        try {
            PushAgentHolder.getPushAgent().init(appContext, deviceId, new PushMessageReceiver());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the MMKV flag "hasAgreePrivacyOnDialog" 2000 ms after posting. The SDK starts only if
     * that flag is true at that moment; otherwise this runnable ends without retrying.
     */
    public static void postDelayedInit() {
        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MmkvHelper.getDefault().getBoolean("hasAgreePrivacyOnDialog", false)) {
                    startSdkInit();
                }
            }
        }, 2000);
    }

    /**
     * Placeholder order in payUrlFormat is MerchantID %d, AppID %d, ParserVer %s, Ver %s,
     * SessionID %s, DynamicAppKey %s, Sign %s. Format arguments must follow this order and these
     * types.
     */
    private void initPayConstants() {
        // Integer ids and the pay version come from this Application's resources. The merchandise
        // and coin names are read through appContext, which may be the DynamicResource wrapper.
        PayConstants.appId = getResources().getInteger(R.integer.PAY_APP_ID);
        PayConstants.testEnv = true;

        PayConstants.appVersion = getResources().getString(R.string.pay_ver);
        PayConstants.goodsCode = getResources().getInteger(R.integer.PAY_MERCHANDISEID);
        PayConstants.coinPayId = getResources().getInteger(R.integer.PAY_COIN_PAY_ID);
        PayConstants.merchandiseName = ApplicationInit.appContext.getResources().getString(R.string.ipay_readicon_merchandisename);
        PayConstants.coinName = ApplicationInit.appContext.getResources().getString(R.string.ipay_readicon_coin_name);
        PayConstants.payBaseUrl = AppConfig.payBaseUrl;
        // Both URLs extend payBaseUrl. For a base B, payUrl is B + "/paysdk.ashx", and
        // payUrlFormat appends the query template to that.
        PayConstants.payUrl = PayConstants.payBaseUrl + "/paysdk.ashx";
        PayConstants.payUrlFormat = PayConstants.payBaseUrl + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s"
                + "&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        PayConstants.uniqueGuid = AppUtils.getAutoUUID();
    }

    /**
     * Returns true until the lifecycle tracker exists and again after onTerminate clears it;
     * otherwise it returns the tracker's pendingSplash flag.
     */
    public static boolean shouldShowSplash() {
        if (lifecycleTracker == null) {
            return true;
        }

        return lifecycleTracker.pendingSplash;
    }

    /**
     * For each signing certificate it logs the Base64 of its "SHA" (SHA-1) digest at debug level.
     * A missing package or algorithm is silently ignored.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.logDebug("KeyHash:" + Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * The locale-wrapped context becomes the base context. An exception from super is logged
     * rather than thrown. MultiDex.install runs here so secondary dex classes can load before
     * onCreate. The activity-manager hook is installed only when running on the main thread.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context context = LocaleHelper.wrapContext(base);

        try {
            super.attachBaseContext(context);
        } catch (Throwable e) {
            Logger.logException(e);
        }

        MultiDex.install(context);

        if (AppUtils.isMainThread()) {
            ActivityManagerHook.hookActivityManager();
        }
    }

    /**
     * Points AudioManager media-button events at MediaButtonReceive and keeps both objects so
     * unregisterMediaButton can undo the registration.
     */
    public void registerMediaButton() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceive.class.getName());
        try {
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 此方案仅针对5.0 ~ 7.1
     */
    public void hookHandlerCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            // Gets the current ActivityThread, reads its private mH handler, and sets that
            // handler's mCallback to a new HandlerCallbackFix, replacing any callback already
            // there. If the framework lacks these members, the Throwable is printed and nothing
            // changes.
            Method currentActivityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");

            if (currentActivityThreadMethod != null) {
                currentActivityThreadMethod.setAccessible(true);
                Object activityThread = currentActivityThreadMethod.invoke(null);

                if (activityThread != null) {
                    Field mh = activityThreadClazz.getDeclaredField("mH");
                    mh.setAccessible(true);

                    Handler handler = (Handler) mh.get(activityThread);

                    if (handler != null) {
                        Field field = Handler.class.getDeclaredField("mCallback");

                        if (field != null) {
                            field.setAccessible(true);
                            field.set(handler, new HandlerCallbackFix());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // The notification channel and the allowRestrictedHeaders system property are set up
        // before super.onCreate.
        createNotificationChannel();

        try {
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate();
        AnalyticsConfig.init(this);
        StorageUtils.initPaths(this);
        // init dynamic resource
        DynamicResource.initialize(this, LocaleHelper.getLocale(this));
        // DynamicResource must be initialised with the current locale before wrapping. A null
        // wrapper makes this Application itself the appContext.
        Context context = DynamicResource.wrapContext(this);

        if (context != null) {
            appContext = context;
        } else {
            appContext = this;
        }

        AppContext.setContext(appContext);
        FrameGlobals.appContext = appContext;

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        MmkvHelper.init(this);
        ToastHelper.init(appContext);
        // deviceId is assigned before postDelayedInit, so the delayed initSdk sees the channel id
        // rather than the placeholder.
        deviceId = AppUtils.getChannelId(appContext);
        postDelayedInit();

        String procName = getProcessName(appContext);
        // Only the process named like the package runs guides, component setup and the handler
        // hook. Any other process, including one whose name lookup returned null, just logs and
        // stops here.
        if (procName != null && procName.equals(getPackageName())) {
            GuideManager.start(this);
            GuideManager.showGuide();
            packageName = getPackageName();
            androidId = android.provider.Settings.Secure.getString(appContext.getContentResolver(), "android_id");
            initAppComponents();
            hookHandlerCallback();
            ProcessStartHelper.start(this);
        } else {
            Logger.logDebug("application init  should not on " + procName);
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this cleanup rarely runs.
        if (lifecycleTracker != null) {
            lifecycleTracker = null;
        }

        GuideManager.stop(this);
        unregisterReceiver(commonReceiver);
        super.onTerminate();
    }

    /**
     * Does nothing until registerMediaButton has set both audioManager and mediaButtonComponent.
     */
    public void unregisterMediaButton() {
        if (audioManager != null && mediaButtonComponent != null)
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
    }

}
