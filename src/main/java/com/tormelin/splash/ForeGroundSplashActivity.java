/*
 * Shows a splash screen with a third-party ad on top of the app and closes itself after at most
 * six seconds. onCreate shows the layout, posts finishRunnable on adContainer as a fallback
 * timeout, and calls requestAd. requestAd asks the server for ad units and hands supported units
 * to AdvertiseRequester, whose callbacks update the skip button and cancel or trigger the finish.
 * adContainer doubles as a live flag: releaseAdView sets it to null on back, and every
 * asynchronous callback returns early once it is null.
 */
package com.tormelin.splash;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdTimedListener;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitParser;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NetworkUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ForeGroundSplashActivity extends BaseActivity {
    private TextView skipButton;
    private ViewGroup adContainer;

    /**
     * Fallback lifetime of the splash; onCreate posts finishRunnable with this delay unless an ad
     * callback or the skip button cancels it.
     */
    private static long splashDurationMs = 6000;

    /**
     * Posted on adContainer, so it can be cancelled through adContainer.removeCallbacks as long as
     * the field still holds the view.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Idempotent: a second call finds adContainer already null and does nothing. After it runs,
     * the pending timeout is gone and all data and ad callbacks stop acting.
     */
    private void releaseAdView() {
        if (adContainer != null) {
            adContainer.removeCallbacks(finishRunnable);
        }

        adContainer = null;
    }

    /**
     * Builds a request carrying per-SDK splash show counts and the Wi-Fi state, then pulls the
     * reply asynchronously into dataListener.
     */
    private void requestAd() {
        NetDataManager netDataManager = new NetDataManager();

        int action = 1020;

        NetWriter netWriter = new NetWriter();
        netWriter.append("BdShowTimes", AppUtils.getSplashAdShowCount(AdSdkType.BAIDU));
        netWriter.append("GdsShowTimes", AppUtils.getSplashAdShowCount(AdSdkType.TENCENT));
        // Wi-Fi is sent as 1 when on Wi-Fi and 0 otherwise.
        netWriter.append("IfUseWifi", NetworkUtils.isOnWifi() ? 1 : 0);
        netWriter.append("IfHaveAd", 0);
        String url = netWriter.url(action);

        // The pull may finish after the user has left, so every path checks adContainer before
        // touching views.
        DataListener<ProtocolData.Response_1019> dataListener = new DataListener<ProtocolData.Response_1019>() {
            @Override
            public void onPulled(int dataType, ProtocolData.Response_1019 data, DataResult result) {
                if (adContainer == null)
                    return;
                // Only a resultState of 10000 is treated as usable; any other state, or a null
                // body, leaves the fallback timeout to close the screen.
                if (data == null || data.resultState != 10000) {
                    return;
                }

                List<AdvertiseRequester.AdUnit> adUnits = AdUnitParser.parseSplashItems(data.adList);
                // An ad is requested only when parsing produced a list and at least one unit is
                // supported; otherwise nothing is shown until finishRunnable fires.
                if (null != adUnits && AdvertiseRequester.isAnySupported(adUnits)) {
                    AdvertiseRequester.requestAdvertise(adContainer, adUnits, skipButton, 0, new AdTimedListener() {
                        @Override
                        public void onAdShow(AdSdkType adSdkType, AdType adType, String adName, String adUnitId) {
                            if (adContainer == null)
                                return;
                        }

                        @Override
                        public void onAdClick(AdSdkType adSdkType, AdType adType, String adName, String adUnitId) {
                            // A click keeps the activity open by cancelling the six-second
                            // timeout, so the ad flow or the skip button must end it.
                            if (adContainer == null)
                                return;
                            skipButton.setVisibility(View.VISIBLE);
                            adContainer.removeCallbacks(finishRunnable);
                        }

                        @Override
                        public void onTimeout(long millisUntilFinished) {
                            // Turns the remaining time into whole seconds rounded up for the skip
                            // label, e.g. 4300 ms gives 4300/1000+1 = 5, and 800 ms gives 1.
                            if (adContainer == null)
                                return;
                            if (skipButton != null) {
                                String text = getString(R.string.jump_to) + " " + (millisUntilFinished / 1000 + 1);
                                skipButton.setText(text);
                                skipButton.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(AdSdkType adSdkType, AdType adType, String adName, String adUnitId) {
                            // Once an ad has loaded, the fixed timeout is dropped and closing is
                            // left to onComplete or the skip button.
                            if (adContainer == null)
                                return;
                            skipButton.setVisibility(View.VISIBLE);
                            adContainer.removeCallbacks(finishRunnable);
                        }

                        @Override
                        public void onError(AdvertiseError error) {
                            if (adContainer == null)
                                return;
                            Logger.d(error);
                        }

                        @Override
                        public void onComplete() {
                            // Ignored after back was pressed, because the activity is already
                            // finishing through the back path.
                            if (adContainer == null)
                                return;
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(int dataType, int errorCode, DataResult result) {
            }

            @Override
            public void onException(int dataType, int errorCode, DataResult result, Throwable throwable) {
                // Exceptions are forwarded to the shared helper; plain errors are ignored, so the
                // timeout ends the screen.
                DataListenerHelper.notifyException(this, dataType, errorCode, result, throwable);
            }
        };

        netDataManager.submitPullIfExpired(DataSourceType.ACT, action, url, ProtocolData.Response_1019.class, null, null, dataListener, true);
    }

    /**
     * Releases on back key events before normal dispatch, so pending ad callbacks and the timeout
     * cannot call finish a second time.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            releaseAdView();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every exit path (timeout, skip, ad completion) goes through here, so all of them fade out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        releaseAdView();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Suppresses the entry animation so the splash appears at once.
        overridePendingTransition(0, 0);
        setContentView(R.layout.splash_layout);

        adContainer = (ViewGroup) findViewById(R.id.gdtad);

        // Reserves space below the ad for the bottom part of the layout.
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((RelativeLayout.LayoutParams) params).bottomMargin = getResources().getDimensionPixelSize(R.dimen.adv_bottom_height);
        }

        skipButton = (TextView) findViewById(R.id.et_adv_timer);
        // Hidden until an ad callback or the countdown shows it.
        skipButton.setVisibility(View.INVISIBLE);
        skipButton.setText("跳过");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancels the timeout first so finish is not called again later by finishRunnable.
                adContainer.removeCallbacks(finishRunnable);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // onCreate already runs on the UI thread, so runOnUiThread executes requestAd immediately
        // rather than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        });

        // Fallback that closes the splash after splashDurationMs when no ad callback cancels it.
        adContainer.postDelayed(finishRunnable, splashDurationMs);
    }
}
