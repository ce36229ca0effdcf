/*
 * Launch screen that tells a cold start from a relaunch. On a cold start it records any app link,
 * shows the splash layout and waits for the privacy check, whose callback runs initApp. A relaunch
 * saves the link, routes the intent and closes at once. initApp prepares analytics, language
 * resources, session id and launch counters. onStartupFinished then logs the identity and fetches
 * user info before the splash activity replaces this one. Key, result, resume and finish events go
 * to guideController when it is set.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.WaitingHost;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.RequestConstants;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.home.Changdu;
import com.tormelin.home.PrivacyHelper;
import com.tormelin.langres.LangResourceLoader;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

/**
 * 欢迎、引导页
 */
public class GuideActivity extends BaseActivity implements WaitingHost {

    public static final String TUTORIALS_KEY = "tutorials";

    /**
     * Set in initApp from the TUTORIALS_KEY extra; it stays NO_TUTORIAL when that extra is absent.
     */
    private int tutorialId = NO_TUTORIAL;
    /**
     * Private preferences that hold isFirstInstall and the newVersionKey flag.
     */
    private static final String PUSH_INFO_PREFS = "PushInfo";

    /**
     * Key in the MmkvHelper default store for the persisted counter mirrored in
     * ApplicationInit.launchCount.
     */
    public static final String APP_OPEN_COUNT_KEY = "appOpenCount";
    public static final int NO_TUTORIAL = -11589888;

    /**
     * Null-checked before every forwarded lifecycle, key and result event.
     */
    private GuideLifecycle guideController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.getScreenSize(this);
        // A cold start needs two things: the launcher did not just bring an existing task to the
        // front, and no Changdu instance exists. Otherwise the app is treated as already running.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && Changdu.instance == null) {
            ActivityStack.clear();
            saveAppLinkUri(getIntent());
            initSplashLayout(savedInstanceState);
            AnalyticsReporter.reportAppLaunch();
        } else {
            if (AppConfig.debugLog) {
                Logger.d("======================处理点home键 到桌面后点桌面的的启动按钮进来 直接finish 将跳到home之前的页面");
            }
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = intent.getData();
            // Unlike saveAppLinkUri, this path also accepts ACTION_MAIN and writes under "uri2",
            // leaving the cold-start "uri" entry untouched.
            if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) && data != null) {
                SharedPreferences preferences = ReadSettings.getPreferences("applinkData");
                preferences.edit().putString("uri2", data.toString()).apply();
            }
            GuideIntentRouter.handleIntent(this, getIntent());
            // This path never calls initApp, so launch counters and session setup are left alone.
            finish();
        }
    }

    private Class<?> getSplashClass() {
        // The one place that picks the splash screen, used by both startSplashAndFinish and
        // guideListener.
        return LightSplashActivity.class;
    }

    private void saveAppLinkUri(Intent fromIntent) {
        String action = fromIntent.getAction();
        Uri data = fromIntent.getData();
        // Only ACTION_VIEW with data is stored; apply() writes asynchronously, so the launch does
        // not wait on disk.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            SharedPreferences preferences = ReadSettings.getPreferences("applinkData");
            preferences.edit().putString("uri", data.toString()).apply();
        }
    }

    private void startSplashAndFinish() {
        Class<?> activityClass = getSplashClass();
        Intent intent = new Intent(this, activityClass);

        // Launch extras go to the splash screen unchanged; a launch without extras forwards none.
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null)
            intent.putExtras(bundleExtras);

        startActivity(intent);
        // This call goes through the finish override below, so guideController is told first.
        finish();
    }

    private void initSplashLayout(Bundle savedInstanceState) {
        setContentView(R.layout.splash_layout);
        logIdentityEvent();
        AnalyticsRegistry.getAnalytics().onEvent(this, "open_app", null);
        // Startup continues only through this callback: onContinue runs initApp with this bundle,
        // and onCancel finishes the activity.
        PrivacyHelper.check(this, new GuideActivityCallback(this, savedInstanceState));
    }

    private void logIdentityEvent() {
        UserSession2 user = UserSession.getUser();
        // Builds one comma-separated value. For example, uid 42, session "abc" and Android id "d1"
        // give "42,abc,d1". Placeholders stand in for a missing user or an empty session id.
        String uid = user == null ? "not registered" : user.getUid() + "";
        String sessionId = StringUtil.isEmpty(ApplicationInit.sessionId) ? "not granted" : ApplicationInit.sessionId;
        sessionId += "," + ApplicationInit.getAndroidId();
        AnalyticsRegistry.getAnalytics().logEvent("IdentityLink", uid + "," + sessionId);
    }

    private void sizeDialog(Dialog dialog) {
        // The dialog can only be closed from its own controls; back presses and outside touches
        // are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        // Width is 80% of the screen width, truncated: 1080 px gives 864 px.
        lp.width = (int) (d.widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void fetchUserInfo() {
        // No request is made while a user is already in session.
        if (UserSession.getUser() != null)
            return;

        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        NetWriter netWriter = new NetWriter();
        // The cache name is built for the QT source while the pull below is submitted as ACT; both
        // use protocol CODE_1001 and the user-info response type.
        String cacheName = dataManager.buildCacheName(DataSourceType.QT, RequestConstants.CODE_1001, null, null, ProtocolData.GetUserInfoResponse.class);
        netWriter.append("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
        netWriter.append("android_id", AppUtils.getFrameCode());
        String finalUrl = netWriter.url(RequestConstants.CODE_1001);
        dataManager.submitPullIfExpired(DataSourceType.ACT, RequestConstants.CODE_1001, finalUrl, ProtocolData.GetUserInfoResponse.class, null,
                cacheName, new DataListener<ProtocolData.GetUserInfoResponse>() {
                    @Override
                    public void onPulled(int protocolNumber, ProtocolData.GetUserInfoResponse data, DataResult dataResult) {
                        // Only a resultState of 10000 updates the session; other results are
                        // dropped without a message.
                        if (data.resultState == 10000) {

                            UserSession2 oldUser = new UserSession2();
                            UserSession2 user = new UserSession2().copyFromResponse(oldUser, data);

                            // The user built from the response becomes the current session and is
                            // persisted for later launches.
                            UserSession.setUser(user);
                            SessionUtils.persistSession(user, ApplicationInit.appContext);
                            // Logged again so the identity event carries the now-known uid instead
                            // of "not registered".
                            logIdentityEvent();
                        }
                    }

                    @Override
                    public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                        Logger.d("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(final int protocolNumber, final int errorCode, final DataResult dataResult, final Throwable e) {
                        // The helper calls this listener's onError, so an exception ends up as a
                        // logged error code.
                        DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, e);
                    }
                }, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any throwable from key dispatch is printed and the event reported as unhandled, so the
        // launch screen does not crash on it.
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public void finish() {
        // The controller is told before the activity itself finishes.
        if (guideController != null)
            guideController.finish();

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees results before the base class does.
        if (guideController != null)
            guideController.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the controller consumes the key, the activity closes and the event counts as
        // handled.
        if (guideController != null && guideController.onKeyDown(keyCode, event)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running instance only records its app link; it is not routed.
        saveAppLinkUri(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the controller refresh on each resume.
        if (guideController != null)
            guideController.onResume();
    }

    /**
     * Startup order: analytics, language resources, pending privacy choice, session id, launch
     * counters, the user info (onStartupFinished), then the splash screen. Failures in the first two are logged and do not stop
     * startup.
     */
    protected void initApp(final Bundle s) {
        try {
            Analytics.setupAnalytics(getApplicationContext());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            LangResourceLoader.updateLangResources(getApplicationContext());
        } catch (Throwable t) {
            Logger.d(t);
        }

        // Applies a privacy choice stored earlier: 1 sets agreed and 2 declined, each reported
        // once and then reset to 0 so the next launch does not repeat it. Any other value changes
        // nothing.
        if (AppUtils.getPrivacySelect() == 1) {
            ReportSender.report("Click", "", "60010000");
            PrivacyHelper.setAgreed(true);
            AppUtils.setPrivacySelect(0);
        } else if (AppUtils.getPrivacySelect() == 2) {
            ReportSender.report("Click", "", "60020000");
            PrivacyHelper.setAgreed(false);
            AppUtils.setPrivacySelect(0);
        }

        if (TextUtils.isEmpty(ApplicationInit.sessionId)) {
            // The network session id comes from the device id, not from the uuid just stored.
            ApplicationInit.sessionId = AppUtils.getOrCreateUuidFromFile();
            NetWriter.setSessionID(AppUtils.getDeviceId(ApplicationInit.appContext));
        }

        tutorialId = getIntent().getIntExtra(TUTORIALS_KEY, NO_TUTORIAL);

        SharedPreferences info = getSharedPreferences(PUSH_INFO_PREFS, Context.MODE_PRIVATE);
        // Defaults to true while the flag has never been written.
        ApplicationInit.firstInstall = info.getBoolean("isFirstInstall", true);

        // An install that is not a first run and has no stored counter starts from 99. A first
        // install reads 0 and stores 1, while such an existing install stores 100.
        if (ApplicationInit.firstInstall || MmkvHelper.getDefault().contains(APP_OPEN_COUNT_KEY)) {
            ApplicationInit.launchCount = MmkvHelper.getDefault().getInt(APP_OPEN_COUNT_KEY, 0);
        } else {
            ApplicationInit.launchCount = 99;
        }

        ApplicationInit.launchCount++;
        MmkvHelper.getDefault().putInt(APP_OPEN_COUNT_KEY, ApplicationInit.launchCount);

        // One-time step on the first run without this flag: it clears the first-install and
        // new-version flags. launchCount above has already been computed with the earlier
        // firstInstall value.
        if (!MmkvHelper.getDefault().getBoolean("is_gender_first_tag", false)) {
            MmkvHelper.getDefault().putBoolean("is_gender_first_tag", true);
            ApplicationInit.firstInstall = false;
            info.edit().putBoolean("isFirstInstall", false).apply();
            info.edit().putBoolean(newVersionKey, false).apply();
        }

        // onStartupFinished runs before the splash starts; its own failures are logged and do not
        // stop the splash.
        onStartupFinished();
        startSplashAndFinish();
    }

    protected void onStartupFinished() {
        // This repeats the session id check from initApp, so when called from there it finds the
        // id set and does nothing.
        if (TextUtils.isEmpty(ApplicationInit.sessionId)) {
            ApplicationInit.sessionId = AppUtils.getOrCreateUuidFromFile();
            NetWriter.setSessionID(AppUtils.getDeviceId(ApplicationInit.appContext));
        }
        try {
            // Both steps share one try, so a throw in logIdentityEvent also skips fetchUserInfo.
            logIdentityEvent();
            fetchUserInfo();
        } catch (Throwable t) {
            Logger.d(t);
        }
    }

    @Override
    public Activity getActivity() {
        // Hands this activity to WaitingHost callers.
        return this;
    }

    /**
     * This screen shows no waiting indicator, so this method and showWaiting do nothing.
     */
    @Override
    public void hideWaiting() {

    }

    @Override
    public void showWaiting(int never) {

    }


    /**
     * Holds a guide dialog's text views, looked up once by id from the given view.
     */
    private class GuideViews {
        public TextView hintSd;
        public TextView titleSd;
        public TextView hintPhone;
        public TextView titlePhone;
        public TextView hintAction;
        public TextView positiveButton;
        public TextView negativeButton;

        public GuideViews(View dialog) {
            hintSd = (TextView) dialog.findViewById(R.id.hint_sd);
            titleSd = (TextView) dialog.findViewById(R.id.title_sd);
            hintPhone = (TextView) dialog.findViewById(R.id.hint_phone);
            titlePhone = (TextView) dialog.findViewById(R.id.title_phone);
            hintAction = (TextView) dialog.findViewById(R.id.hint_action);
            positiveButton = (TextView) dialog.findViewById(R.id.button1);
            negativeButton = (TextView) dialog.findViewById(R.id.button2);
        }
    }

    /**
     * 版本更新
     */
    public final String newVersionKey = "isNeedShowNewVersion_Key_1";

    /**
     * On guide completion it marks the install as no longer first, clears the new-version flag and
     * opens the splash with the stored gender choice.
     */
    private GuideStepListener guideListener = new GuideStepListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            SharedPreferences info = getSharedPreferences(PUSH_INFO_PREFS, Context.MODE_PRIVATE);
            ApplicationInit.firstInstall = false;
            info.edit().putBoolean("isFirstInstall", false).apply();
            info.edit().putBoolean(newVersionKey, false).apply();

            // -1 when no gender was ever chosen; the splash receives it unchanged.
            int first_select_gender = MmkvHelper.getDefault().getInt("first_select_gender", -1);

            Intent intent = new Intent(GuideActivity.this, getSplashClass());
            intent.putExtra("first_select_gender", first_select_gender);
            // The original extras are added after first_select_gender, so an extra of the same
            // name overwrites it.
            Bundle bundleExtras = getIntent().getExtras();
            if (bundleExtras != null)
                intent.putExtras(bundleExtras);
            // Unlike startSplashAndFinish, this does not finish the activity.
            startActivity(intent);
        }
    };
}
