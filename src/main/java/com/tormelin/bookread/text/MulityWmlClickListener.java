/*
 * Handles a tap on an item of the pay dialog shown by MulityWmlPullCallback. The loading dialog
 * and waiting state are cleared first; then a view tagged with a MulityWMLInfo is opened through
 * activity.openWmlLink, together with the chapter state the callback captured. Views with any
 * other tag, or none, only clear the state.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class MulityWmlClickListener implements View.OnClickListener {

    final MulityWmlPullCallback callback;

    MulityWmlClickListener(MulityWmlPullCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View caller) {

        if (callback.openThread.activity.loadingDialog != null)
            callback.openThread.activity.loadingDialog.dismiss();
        callback.openThread.activity.hideWaiting();
        if (callback.openThread.activity.textDraw != null) {
            callback.openThread.activity.textDraw.setWaiting(false);
            callback.openThread.activity.textDraw.resetPageState();
        }
        Object tag = caller.getTag();
        if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
            ProtocolData.MulityWMLInfo wmlInfo = (ProtocolData.MulityWMLInfo) tag;
            callback.openThread.activity.openWmlLink(wmlInfo, callback.chapterState);
        }

        // The click is then reported to the Sensors Data analytics SDK, whether or not a link was
        // opened.
        SensorsDataAutoTrackHelper.trackViewOnClick(caller);
    }
}
