/*
 * Shows two privacy switches, recent reading and my comments, loads their saved state from the
 * server and saves changes back. A tap flips the view's selected state at once, and the save is
 * debounced: each tap replaces one pending Runnable on recentReadView's queue, so only the state
 * one second after the last tap is reported and sent. settings caches the last state the server
 * accepted, and saveSettings either updates it on success or reapplies it to undo the switches on
 * failure.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PrivateSettingActivity extends BaseActivity {
    View recentReadView;
    View myCommentView;

    /**
     * The last state known to match the server. It stays null until loadSettings succeeds, and
     * until then a failed save cannot revert the switches.
     */
    private ProtocolData.Response_122 settings;
    /**
     * The one save waiting to run; each tap takes it off the queue.
     */
    private Runnable pendingSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_setting);
        recentReadView = findViewById(R.id.recent_read);
        myCommentView = findViewById(R.id.my_comment);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                view.setSelected(!view.isSelected());

                // Removed from and posted to the same view, so removeCallbacks finds the earlier
                // Runnable. Example: two taps on recent read within a second turn it on and then
                // off, and only one save runs, carrying the original value.
                if (pendingSave != null) {
                    recentReadView.removeCallbacks(pendingSave);
                }

                pendingSave = new Runnable() {
                    @Override
                    public void run() {
                        // The delay can outlive the activity; isDestroyed is checked only on
                        // JELLY_BEAN_MR1 and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                            return;
                        if (recentReadView == null)
                            return;
                        boolean isRecentRead = recentReadView.isSelected();
                        boolean isMyComment = myCommentView.isSelected();
                        // Only the view tapped last is reported: recent read sends 1 when on and 2
                        // when off, and my comment sends 3 and 4.
                        if (view == recentReadView) {
                            ReportSender.report("change", "privacy", "20010202", "" + (isRecentRead ? 1 : 2));
                        } else {
                            ReportSender.report("change", "privacy", "20010202", "" + (isMyComment ? 3 : 4));
                        }

                        // Both switches are sent together, as 1 for selected and 0 otherwise.
                        saveSettings(isRecentRead ? 1 : 0, isMyComment ? 1 : 0);
                    }
                };

                recentReadView.postDelayed(pendingSave, 1000);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        recentReadView.setOnClickListener(clickListener);
        myCommentView.setOnClickListener(clickListener);

        loadSettings();
    }

    private void applySettings(ProtocolData.Response_122 res) {
        settings = res;
        // Status 1 selects a switch; any other value deselects it.
        recentReadView.setSelected(res.recentBookStatus == 1);
        myCommentView.setSelected(res.myCommentStatus == 1);
    }

    private void loadSettings() {
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(123);

        NetDataManager netManager = new NetDataManager();
        netManager.submitPullIfExpired(DataSourceType.ACT, 121, url,
                ProtocolData.Response_122.class, null, null,
                new DataListener<ProtocolData.Response_122>() {
                    @Override
                    public void onPulled(int requestId, ProtocolData.Response_122 response, DataResult result) {
                        // A non-success state leaves the switches as laid out and shows errMsg.
                        if (response.resultState == 10000) {
                            applySettings(response);
                        } else {
                            ToastHelper.showShortText(response.errMsg);
                        }
                    }

                    @Override
                    public void onError(int requestId, int errCode, DataResult result) {
                        ToastHelper.showShortText("errorCode:" + errCode);
                    }

                    @Override
                    public void onException(int requestId, int errCode, DataResult result, Throwable error) {
                        DataListenerHelper.notifyException(this, requestId, errCode, result, error);
                    }
                }, true);
    }

    /**
     * A failed save shows a message and returns the switches to the last saved state, if known.
     */
    private void saveSettings(final int recentStatus, final int myCommentStatus) {
        NetWriter writer = new NetWriter();
        writer.append("SetRecentBook", recentStatus);
        writer.append("SetMyComment", myCommentStatus);
        String url = writer.url(122);

        NetDataManager netManager = new NetDataManager();
        netManager.submitPullIfExpired(DataSourceType.ACT, 121, url,
                ProtocolData.BaseResponse.class, null, null,
                new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int requestId, ProtocolData.BaseResponse response, DataResult result) {
                        if (response.resultState == 10000) {
                            // On success the cache is updated in place, so a later failure reverts
                            // to these values.
                            if (settings != null) {
                                settings.recentBookStatus = recentStatus;
                                settings.myCommentStatus = myCommentStatus;
                            }
                        } else {
                            ToastHelper.showShortText(response.errMsg);
                            if (settings != null) {
                                applySettings(settings);
                            }
                        }
                    }

                    @Override
                    public void onError(int requestId, int errCode, DataResult result) {
                        ToastHelper.showShortText("errorCode:" + errCode);
                        if (settings != null) {
                            applySettings(settings);
                        }
                    }

                    @Override
                    public void onException(int requestId, int errCode, DataResult result, Throwable error) {
                        DataListenerHelper.notifyException(this, requestId, errCode, result, error);
                    }
                }, true);
    }
}
