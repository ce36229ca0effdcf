/*
 * Runs the launch screen: on creation it sets up its views and asks the presenter to load an ad,
 * then shows whatever the presenter calls back with. A network ad is requested from a list of ad
 * units when any unit is supported. If none is supported, or the request fails, a locally stored
 * image described by an ItemInfo is shown instead; if that file is missing, the screen just waits
 * two seconds. One shared jump runnable, posted on the application's main handler, ends the splash
 * by cancelling presenter timers and going to the main screen. Scheduling, skipping and starting
 * another activity all reschedule or cancel that same runnable, and the back key is swallowed so
 * the splash cannot be left that way.
 */
package com.tormelin.splash;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdTimedListener;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitParser;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.home.ItemInfo;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.g.AdSplashContract;
import com.tormelin.mvp.g.AdSplashPresenterImpl;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseMvpActivity<AdSplashContract.AdSplashPresenter> implements AdSplashContract.AdSplashView {
    public static final int MODE_LOAD = 1;
    public static final int MODE_SHOW = 2;
    public static final int MODE_JUMP = 3;
    public static final int MODE_FINISH = 4;

    /**
     * Fallback delay used by scheduleJump when it is given zero or a negative delay.
     */
    private final long timeoutMillis = 3000;
    private ViewGroup adContainer;
    private View loadingView;
    private View platformIcon;
    /**
     * Created lazily by scheduleJump and then reused, so removeCallbacks always targets the one
     * pending jump.
     */
    private Runnable jumpRunnable;

    private TextView timerText;

    private SplashHandler uiHandler = new SplashHandler(this);
    /**
     * Last value pushed by updateCountdown; onAdClick zeroes it, and onComplete reads it to tell a
     * skipped Tencent ad from one that ran out.
     */
    private int remainingSeconds = 0;//倒计时时间

    /**
     * Holds the activity only weakly so a delayed message cannot keep a finished activity alive;
     * every message, whatever its what, just swaps the loading background.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        public SplashHandler(final SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().setLoadingBackground();
            }
        }
    }

    // 修改背景图
    private void setLoadingBackground() {
        if (null != loadingView)
            loadingView.setBackgroundResource(R.drawable.bg_bookshelf_load);
    }

    /**
     * Falls back to a locally stored splash image: summary is the file path, chapterCount of 1
     * means full screen, bookType is the display time in seconds and coverUrl is what a tap
     * reports. For example, bookType 5 starts a 5-second countdown and posts the jump after 5000
     * ms; a null item or a missing file instead posts the jump after 2000 ms.
     */
    private void showSplashAd(final ItemInfo itemInfo) {
        if ((itemInfo == null) || (!new File(itemInfo.summary).exists())) {
            //没有闪屏则直接结束页面
            scheduleJump(2000);
            return;
        }

        Drawable drawable = new BitmapDrawable(getResources(), itemInfo.summary);
        // Cancels any earlier pending jump before this image gets its own timing.
        hideLoading();
        boolean isFullScreen = itemInfo.chapterCount == 1;
        BitmapDrawable img = new BitmapDrawable(getResources(), itemInfo.summary);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // initView normally sets the container; this lookup covers a call that comes before it,
        // and the image is simply not attached if the view is absent.
        if (adContainer == null) {
            adContainer = findViewById(R.id.gdtad);
        }
        if (adContainer != null) {
            adContainer.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        image.setImageDrawable(img);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Throttles taps per view so repeated touches within 2000 ms report at most one
                // click; returning true consumes every touch.
                if (AppUtils.isFrameEnabled(v.hashCode(), 2000)) {
                    getPresenter().onAdClicked(itemInfo.coverUrl);
                }
                return true;
            }
        });
        // A full-screen image takes the platform icon's place, so the icon is removed from layout.
        if (isFullScreen && null != platformIcon) {
            platformIcon.setVisibility(View.GONE);
        }
        if (null != timerText) {
            timerText.setText(R.string.jump_to);
        }
        // Hides the loading view with zero delay.
        setAdState(false, 0);
        getPresenter().startCountdown(itemInfo.bookType);
        setSkipEnabled(true);
        scheduleJump(itemInfo.bookType * 1000L);
    }

    @Override
    public void updateCountdown(int second) {
        // Expects initView to have set timerText; the stored value feeds the Tencent skip check in
        // showAd.
        remainingSeconds = second;
        String skip = getString(R.string.jump_to) + " " + second;
        timerText.setText(skip);
    }

    @Override
    public void hideLoading() {
        // Despite the name, this only withdraws the pending jump, so the splash stays until
        // something reschedules the jump or leaves the screen.
        if (jumpRunnable != null) {
            ApplicationInit.mainHandler.removeCallbacks(jumpRunnable);
        }
    }

    @Override
    public void showError(String error) {
        // Null or empty input does nothing and leaves any pending jump in place.
        if (StringUtil.isEmpty(error)) {
            return;
        }
        // The string is treated as a destination: a readbyte action opens a style activity, any
        // other ndaction is dispatched in place, and anything else is opened as a signed URL in
        // the browser activity; each of these cases finishes the splash.
        if (error.indexOf("ndaction:readbyte") == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("code_visit_url", error);
            Intent spActivityIntent = createIntent(AppUtils.getStyleActivityClass(error));
            spActivityIntent.putExtras(bundle);
            startIntent(spActivityIntent, true);
        } else if (error.indexOf("ndaction:") == 0) {
            // The pending jump is cancelled before finishing so it does not also open the main
            // screen afterwards.
            hideLoading();
            NdActionDispatcher.create(this).dispatch(null, error, null, null, true);
            finish();
        } else {
            error = UrlUtils.signUrl(error);
            Bundle data = new Bundle();
            data.putString("code_visit_url", error);
            data.putBoolean("from_book_store", true);
            data.putBoolean("need_to_append_sessionid", false);
            Intent intent = createIntent(ShowInfoBrowserActivity.class);
            intent.putExtras(data);
            startIntent(intent, true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //开屏返回事件处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super drops the back key entirely; onBackPressed is
            // also empty, so neither path closes the splash.
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void enterAnimation() {
    }

    @Override
    protected void exitAnimation() {
        super.exitAnimation();
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public synchronized void startIntent(Intent intent, boolean close) {
        // Cancels the pending jump first so the timed route to the main screen does not fire after
        // this activity has been started.
        hideLoading();
        startActivity(intent);
        if (close)
            finish();
    }


    @Override
    public Intent getUPActIntent() {
        return getIntent();
    }

    @Override
    public void showAd(int adCode, String adMsg, final ItemInfo itemInfo, List<ProtocolData.Response_1019_AdItem> adItemList) {
        List<AdvertiseRequester.AdUnit> adUnits = AdUnitParser.parseSplashItems(adItemList);
        // In debug-log builds the server list is discarded and replaced with a single Huawei test
        // splash unit, so the test ad is always the one requested.
        if (AppConfig.debugLog) {
            // 华为测试广告
            if (adUnits == null) {
                adUnits = new ArrayList<AdvertiseRequester.AdUnit>();
            }
            adUnits.clear();
            AdvertiseRequester.AdUnit huaweiUnit = new AdvertiseRequester.AdUnit();
            huaweiUnit.adSdkType = AdSdkType.HUAWEI;
            huaweiUnit.adType = AdType.SPLASH;
            huaweiUnit.unitId = "testd7c5cewoj6";
            adUnits.add(huaweiUnit);
        }
        if ((adUnits != null && AdvertiseRequester.isAnySupported(adUnits))) {
            // Reserves room below the ad for the bottom bar, but only when the container sits in a
            // RelativeLayout; setLayoutParams is called either way so the change is applied.
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = getResources().getDimensionPixelSize(R.dimen.adv_bottom_height);
            }
            adContainer.setLayoutParams(layoutParams);
            // The skip text view is handed to the requester along with the screen width in pixels;
            // the listener forwards events to the presenter's splash callback.
            AdvertiseRequester.requestAdvertise(adContainer, adUnits, timerText, getResources().getDisplayMetrics().widthPixels, new AdTimedListener() {
                @Override
                public void onSuccess(AdSdkType adSdkType, AdType adType, String appId, String placementId) {

                }

                @Override
                public void onAdClick(AdSdkType adSdkType, AdType adType, String appId, String placementId) {
                    // Zeroing the countdown keeps onComplete from counting a click-through as a
                    // skip.
                    remainingSeconds = 0;
                    AnalyticsHelper.reportUmengEventWithLabel(SplashActivity.this, "GG-KP-001", "开屏广告-点击");
                    if (getPresenter() != null) {
                        getPresenter().getSplashCallback().onCancel();
                    }
                }

                @Override
                public void onComplete() {
                    // For example, a Tencent ad closed with remainingSeconds at 3 is reported as
                    // skipped, while one that reached 1, or was clicked and so left at 0, is not.
                    if (timerText != null && timerText.getTag() == AdSdkType.TENCENT && remainingSeconds > 1) {
                        //对于腾讯广告在广告完成的时候，记录倒计时;如果remainingSeconds还有1秒，表示自然结束，否则是被跳过的
                        AnalyticsHelper.reportUmengEventWithLabel(SplashActivity.this, "GG-KP-002", "开屏广告-跳过");
                    }
                    if (getPresenter() != null) {
                        getPresenter().getSplashCallback().onDismiss();
                    }
                }

                @Override
                public void onTimeout(long timer) {
                    // Makes the skip control visible when the ad takes too long, then lets the
                    // presenter handle the delay.
                    if (timerText != null) timerText.setVisibility(View.VISIBLE);
                    if (getPresenter() != null) {
                        getPresenter().getSplashCallback().onDelay(timer);
                    }
                }

                @Override
                public void onAdShow(AdSdkType adSdkType, AdType adType, String appId, String placementId) {
                    AnalyticsHelper.reportUmengEventWithLabel(SplashActivity.this, "GG-KP-000", "开屏广告-成功展示");
                    if (getPresenter() != null) {
                        getPresenter().getSplashCallback().onShow();
                    }
                }

                @Override
                public void onError(AdvertiseError error) {
                    // Any ad failure falls back to the local image, which in turn falls back to a
                    // timed jump.
                    showSplashAd(itemInfo);
                }
            });
        } else {
            showSplashAd(itemInfo);
        }
    }

    public void initView() {
        adContainer = findViewById(R.id.gdtad);
        loadingView = findViewById(R.id.loading);
        // After 500 ms, SplashHandler swaps the loading view background.
        uiHandler.sendEmptyMessageDelayed(0, 500);
        timerText = findViewById(R.id.et_adv_timer);
        // Stays hidden until a splash is actually shown through setSkipEnabled or an ad times out.
        timerText.setVisibility(View.GONE);
        platformIcon = findViewById(R.id.plathform_icon);
        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Allows at most one skip per 3000 ms; the jump is rescheduled to 1 ms so it runs
                // almost at once through the same runnable.
                if (AppUtils.isFrameEnabled(v.hashCode(), 3000)) {
                    AnalyticsHelper.reportUmengEventWithLabel(SplashActivity.this, "GG-KP-002", "开屏广告-跳过");
                    scheduleJump(1);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        adContainer.setKeepScreenOn(true);
    }


    @Override
    public void setAdState(final boolean visible, int delayMillis) {
        if (null != loadingView) {
            // The visibility change is posted on the view even with zero delay, so it happens on a
            // later UI pass rather than immediately.
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingView)
                        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }, delayMillis);
        }
    }

    @Override
    public Intent createIntent(Class activity) {
        return new Intent(this, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        initView();
        // initView must run first, since presenter callbacks such as showAd and updateCountdown
        // use the views it finds.
        getPresenter().loadAd();
    }

    @Override
    protected void onPause() {
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        getPresenter().onResume();
        // Exceptions from the base onResume are printed and swallowed; the presenter has already
        // been resumed by then.
        try{
            super.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected AdSplashContract.AdSplashPresenter createPresenter() {
        return new AdSplashPresenterImpl(this);
    }

    public void scheduleJump(long delayMillis) {
        if (jumpRunnable == null) {
            jumpRunnable = new Runnable() {
                @Override
                public void run() {
                    // Does nothing if the presenter is gone by the time the jump fires.
                    if (getPresenter() == null) return;
                    getPresenter().cancelTimers();
                    getPresenter().goMain(true);
                }
            };
        }
        ApplicationInit.mainHandler.removeCallbacks(jumpRunnable);
        // Removing before posting keeps at most one jump queued. For example, scheduleJump(2000)
        // followed by scheduleJump(1) leaves only the 1 ms jump, and scheduleJump(0) waits the
        // 3000 ms default.
        ApplicationInit.mainHandler.postDelayed(jumpRunnable, (delayMillis <= 0) ? timeoutMillis : delayMillis);
    }

    /**
     * 设置跳过按钮是否显示
     */
    @Override
    public void setSkipEnabled(boolean enabled) {
        if (timerText != null) {
            timerText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

}
