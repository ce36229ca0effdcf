/*
 * Sends a protocol request through RequestSender while the activity shows its waiting indicator,
 * and listens for the result through a loader registered on BatchPurchase. Each progress callback
 * either schedules another send 3 seconds later or, once the retry limit or the 15-second window
 * is reached, gives up, hides the waiting indicator and passes the progress on. Success is passed
 * on to the caller's listener before cleanup. sendRequest must start each cycle, since it resets
 * the count and the clock.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.LoadListener;
import com.tormelin.zone.download.BatchPurchase;

/**
 * 协议请求失败的的重试封装类
 */
public class ProtocolRequestRetry {

    /**
     * Counting starts at 1 for the first send, so the sender is called at most 5 times before a
     * progress callback gives up.
     */
    int maxRetryCount = 5;//最大重试次数
    int retryCount = 0;//当前重试次数

    int timeoutSeconds = 15;//超时时间静默时间 超过这个时间后将不进行重试 单位为秒
    float startTimeMillis = 0;
    private long startTimeMillisExact = 0;
    private RequestSender sender;
    private LoadListener listener;

    BaseActivity activity;

    public ProtocolRequestRetry(BaseActivity activity, RequestSender sender, LoadListener listener) {
        this.activity = activity;
        this.sender = sender;
        this.listener = listener;
    }

    /**
     * Runs on the main handler after 3000 ms. If the waiting indicator has already been dismissed,
     * it cleans up instead of retrying.
     */
    private void scheduleRetry(final ProtocolData.MulityWMLInfo info) {

        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //当前不显示菊花，不需要进行重试
                if(!activity.isWaiting()) {
                    dismissWaiting();
                    return;
                }
                //显示了菊花，重试
                retryCount++;
                sender.send(info);
            }
        }, 3000);
    }

    /**
     * Unregisters the BatchPurchase loader and hides every waiting indicator.
     */
    private void dismissWaiting() {
        BatchPurchase.setChapterLoader(null);
        activity.hideWaitingAll();
    }

    public void sendRequest(final ProtocolData.MulityWMLInfo info){
        retryCount = 1;
        startTimeMillisExact = System.currentTimeMillis();
        startTimeMillis = startTimeMillisExact;

        activity.showWaitingAll();
        BatchPurchase.setChapterLoader(new LoadListener() {

            @Override
            public void onProgress(int progress) {
                // The elapsed time is converted to seconds; for example, 16 s is past the 15 s
                // limit, so it gives up even if retries remain.
                if (retryCount >= maxRetryCount || (System.currentTimeMillis() - startTimeMillisExact) / 1000f > timeoutSeconds) {
                    dismissWaiting();
                    listener.onProgress(progress);
                } else {
                    scheduleRetry(info);
                }
            }

            @Override
            public void onSuccess() {
                // The caller's listener is notified before the loader is cleared.
                listener.onSuccess();
                dismissWaiting();
            }
        });

        sender.send(info);

    }


    public interface RequestSender{
        void send(ProtocolData.MulityWMLInfo info);
    }
}
