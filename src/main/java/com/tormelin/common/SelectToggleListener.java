/*
 * Click listener that flips the clicked view's selected state on each click, then reports the
 * click to the Sensors Data tracker.
 */
package com.tormelin.common;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SelectToggleListener implements View.OnClickListener {
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        //取反
        v.setSelected(!v.isSelected());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
