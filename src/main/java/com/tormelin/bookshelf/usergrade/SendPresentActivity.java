/*
 * Shows the send-present layout and overrides isNeedExcuteFlingExit to return false.
 * backClickListener finishes the activity on a common_back click. When AppUtils.isFrameEnabled,
 * given the view's hash code and 1000, returns false, the listener only records the click.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SendPresentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_present);
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Rejected clicks are still tracked before returning, so the analytics helper sees
            // every click.
            if (!AppUtils.isFrameEnabled(v.hashCode(),1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            switch (v.getId()) {
                case R.id.common_back: {
                    finish();
                    break;
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
