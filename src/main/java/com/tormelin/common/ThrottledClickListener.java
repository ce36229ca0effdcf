/*
 * Wraps another click listener and forwards a click only when AppUtils.isFrameEnabled, given the
 * view's hash code and 1000, allows it; rapid repeats are dropped. Every click, forwarded or not,
 * is still reported to the SensorsData tracker.
 */
package com.tormelin.common;

import android.view.View;

import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ThrottledClickListener implements View.OnClickListener {
    private View.OnClickListener delegate;

    public ThrottledClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 限制点击频率
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // delegate is not null-checked, so it must be set at construction.
        delegate.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
