/*
 * Handles a tap on an item of the pay dialog shown by SimplePullCallback, reaching the activity
 * through the callback's ChapterLoader. The loading dialog and waiting state are cleared first;
 * then only a view tagged with a MulityWMLInfo opens its link through activity.openWmlLink, with
 * the captured chapter state.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class SimpleClickListener implements View.OnClickListener {

    final SimplePullCallback callback;

    SimpleClickListener(SimplePullCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View caller) {

        if (callback.chapterLoader.activity.loadingDialog != null)
            callback.chapterLoader.activity.loadingDialog.dismiss();
        callback.chapterLoader.activity.hideWaiting();
        if (callback.chapterLoader.activity.textDraw != null) {
            callback.chapterLoader.activity.textDraw.setWaiting(false);
            callback.chapterLoader.activity.textDraw.resetPageState();
        }
        Object tag = caller.getTag();
        if (tag != null && tag instanceof ProtocolData.MulityWMLInfo) {
            ProtocolData.MulityWMLInfo wmlInfo = (ProtocolData.MulityWMLInfo) tag;
            callback.chapterLoader.activity.openWmlLink(wmlInfo, callback.chapterState);
        }

        // The click is reported to the Sensors Data analytics SDK whether or not a link was
        // opened.
        SensorsDataAutoTrackHelper.trackViewOnClick(caller);
    }
}
