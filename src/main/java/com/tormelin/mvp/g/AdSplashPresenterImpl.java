/*
 * Runs the splash-ad flow. loadAd sends the ad-config request and starts a 3-second timeout, and
 * whichever of the response, an error or the timeout comes first goes through onAdFinished, which
 * either shows the ad or, after a timeout, opens the main screen. The ad SDK reports through a
 * callback built on first use. Its show event shares the model's jump-pending flag with the
 * activity's pause and resume to decide when to leave. A separate countdown timer feeds the
 * skip-button number to the view, and onDestroy releases the network manager and cancels both
 * timers.
 */
package com.tormelin.mvp.g;

import android.content.Intent;
import android.os.CountDownTimer;

import com.tormelin.AppConfig;
import com.tormelin.advertise.AdLegacyCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdSdkTypeConverter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.SimpleCallback;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NetworkUtils;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.splash.SplashCallbacks;

public class AdSplashPresenterImpl extends BasePresenter<AdSplashContract.AdSplashView, AdSplashContract.AdSplashModel>
        implements AdSplashContract.AdSplashPresenter {
    private CountDownTimer startTimer;
    private CountDownTimer countdownTimer;
    /**
     * Length of the ad-config timeout in milliseconds; when it runs out, the flow is marked timed
     * out and leaves for the main screen.
     */
    public final long timeoutMillis = 3000;
    public final long tickMillis = 1000;
    /**
     * Added to the countdown timer's length, so a 5-second countdown runs a 5100 ms timer at 1000
     * ms ticks.
     */
    public final long baseDelayMillis = 100;
    private AdLegacyCallback splashCallback;
    NetDataManager netRequester = new NetDataManager();

    public AdSplashPresenterImpl(AdSplashContract.AdSplashView view) {
        super(view);
    }

    @Override
    public AdSplashContract.AdSplashModel createModel() {
        return new AdSplashModelImpl();
    }

    /**
     * Synchronized and guarded by the requesting flag, so only the first of response, error or
     * timeout gets past this point and later calls return at once; both timers are cancelled
     * before the decision, so the timeout cannot fire after a response has been handled.
     */
    public synchronized void onAdFinished() {
        if (getModel().isRequesting())
            return;

        getModel().setRequesting(true);

        cancelTimers();

        // 隐藏加载提示
        try {
            getView().hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A response with a non-success state never calls this method, so that case waits for the
        // timeout and then takes this branch.
        boolean isTimedOut = getModel().isTimedOut();
        if (isTimedOut) {
            goMain(true);
            return;
        }

        // Reached after a successful response or after a request error; after an error the model
        // still holds its defaults (type -1, empty gds id, null list).
        getView().showAd(getModel().getAdType(),
                getModel().getGdsId(),
                getModel().getAdPage(),
                getModel().getAdList());
    }

    @Override
    public void loadAd() {
        requestAdConfig();

        // 3s超时检测
        startTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // Set before onAdFinished so that call takes the main-screen branch; the catch
                    // retries onAdFinished, and if the first call already set the requesting flag,
                    // the retry returns at once.
                    getModel().setTimedOut(true);

                    // 超时取消可能存在的网络请求
                    netRequester.cancel();

                    onAdFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                    onAdFinished();
                }
            }
        };
        startTimer.start();
    }

    @Override
    public AdLegacyCallback getSplashCallback() {
        if (splashCallback == null) {
            // Built once and cached, so every caller shares the same cancelled and dismissed
            // flags.
            splashCallback = new SplashCallbacks.Adapter() {
                private boolean cancelled = false;
                private boolean dismissed = false;

                private int computeShowCount() {
                    // Count passed to the show report: 1 once dismissed, otherwise 0 once
                    // cancelled, otherwise 99.
                    return dismissed ? 1 : (cancelled ? 0 : 99);
                }

                @Override
                public void onPercent(int errorCode) {
                    super.onPercent(errorCode);
                    if (getView() == null)
                        return;

                    // Redraws the ad with only the type and the local ad page, passing an empty
                    // gds id and no list.
                    getView().showAd(
                            getModel().getAdType(),
                            "",
                            getModel().getAdPage(),
                            null);

                    if (AppConfig.debugLog)
                        Logger.d("====================================errorCode=" + errorCode);
                }

                @Override
                public void onDismiss() {
                    super.onDismiss();
                    dismissed = true;
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (getView() == null)
                        return;

                    // 隐藏加载提示
                    getView().hideLoading();
                    // 激活跳过按钮
                    getView().setSkipEnabled(true);

                    cancelled = true;
                }

                @Override
                public void onShow() {
                    super.onShow();

                    AppUtils.reportGdsAction(getModel().getGdsId(), computeShowCount());

                    // If a resume has already set the flag, this second event jumps to the main
                    // screen; otherwise it sets the flag so that the next resume does.
                    if (getModel().isJumpPending()) {
                        goMain(true);
                    } else {
                        getModel().setJumpPending(true);
                    }
                }

                @Override
                public void onDelay(long millisUntilFinished) {
                    super.onDelay(millisUntilFinished);

                    if (getView() != null) {
                        // Truncates to whole seconds and adds one, so 2500 ms shows 3 and 400 ms
                        // shows 1, never 0.
                        int remainSeconds = (int) (millisUntilFinished / 1000);

                        // 至少剩1秒，不能剩0秒
                        getView().updateCountdown(remainSeconds + 1);
                    }
                }
            };
        }
        return splashCallback;
    }

    @Override
    public AdSdkType getAdProvider() {
        return AdSdkTypeConverter.toSdkType(getModel().getAdType());
    }

    @Override
    public void onDestroy() {
        // Released, destroyed and nulled, so it is only torn down once even if this method runs
        // again.
        if (netRequester != null) {
            netRequester.release();
            netRequester.destroy();
            netRequester = null;
        }

        cancelTimers();

        startTimer = null;
        countdownTimer = null;
    }

    @Override
    public void onPause() {
        // While paused, a show event only sets the flag again, so the jump waits for onResume.
        getModel().setJumpPending(false);
    }

    @Override
    public void onResume() {
        // Jumps if the ad has already reported shown; the flag is set either way, so a show event
        // after this resume triggers the jump.
        if (getModel().isJumpPending())
            goMain(true);
        getModel().setJumpPending(true);
    }

    @Override
    public void startCountdown(int duration) {
        getModel().setCountdown(duration);

        // The timer is built only on the first call; later calls reset the model's countdown and
        // restart that same timer with its original length.
        if (countdownTimer == null) {
            countdownTimer = new CountDownTimer(baseDelayMillis + duration * tickMillis, tickMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Shows the stored value and then decrements it, so a countdown of 5
                        // displays 5, 4, 3 and so on as the ticks arrive.
                        int nextCountdown = getModel().getCountdown();
                        getView().updateCountdown(nextCountdown);
                        getModel().setCountdown(nextCountdown - 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
        countdownTimer.start();
    }

    @Override
    public void cancelTimers() {
        if (startTimer != null)
            startTimer.cancel();
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void onAdClicked(String tip) {
        // Leaves without the start animation, then shows the passed text as an error.
        goMain(false);
        if (getView() != null)
            getView().showError(tip);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void goMain(boolean enableStartAnim) {
        if (getView() == null)
            return;

        Intent mainIntent = getView().createIntent(Changdu.class);
        Intent srcIntent = getView().getUPActIntent();
        //保存唤醒启动的参数
        if (srcIntent != null && srcIntent.getExtras() != null) {
            mainIntent.putExtras(srcIntent.getExtras());
        }

        getView().startIntent(mainIntent, enableStartAnim);
    }

    private void requestAdConfig() {
        NetWriter netWriter = new NetWriter();
        // Tells the server how often each SDK's splash ad was shown, and sends 1 or 0 for Wi-Fi
        // use and for whether a local ad page exists.
        netWriter.append("BdShowTimes", AppUtils.getSplashAdShowCount(AdSdkType.BAIDU));
        netWriter.append("GdsShowTimes", AppUtils.getSplashAdShowCount(AdSdkType.TENCENT));
        netWriter.append("IfUseWifi", NetworkUtils.isOnWifi() ? 1 : 0);
        netWriter.append("IfHaveAd", getModel().getAdPage() != null ? 1 : 0);

        String url = netWriter.url(1020);

        // The 1020 request is parsed as a Response_1019.
        netRequester.submitPullIfExpired(
                DataSourceType.ACT, 1020,
                url,
                ProtocolData.Response_1019.class,
                null,
                null,
                new SimpleCallback<ProtocolData.Response_1019>() {
                    @Override
                    public void onPulled(int key, ProtocolData.Response_1019 response, DataResult result) {
                        super.onPulled(key, response, result);

                        // Only result state 10000 is handled here; other states return without
                        // finishing and leave the flow to the timeout.
                        if (response != null && response.resultState == 10000) {
                            getModel().setGdsId(response.gdsId);
                            getModel().setAdType(response.adType);
                            getModel().setAdList(response.adList);

                            onAdFinished();
                        }
                    }

                    @Override
                    public void onError(int key, int state, DataResult result) {
                        super.onError(key, state, result);

                        onAdFinished();
                    }
                },
                true);
    }
}
