/*
 * Handles a tap on a user name. When AppUtils.isFrameEnabled allows it, userNameHref is parsed,
 * and only the readusermessage action opens the read-user-message screen with the href and the
 * item's img.
 */
package com.tormelin.zone.adapter.creator.userinfo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 点击用户名
 */
public class UserNameClickListener implements View.OnClickListener {

    private ProtocolData.PortalItem_Style10 item;

    private final static int CLICK_INTERVAL = 19890927;

    public UserNameClickListener(ProtocolData.PortalItem_Style10 item) {
        this.item = item;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(AppUtils.isFrameEnabled(CLICK_INTERVAL, 1000)){
            // Assumes the view sits in an Activity context; any other context type throws here,
            // before the null check.
            Activity activity = (Activity) v.getContext();
            if (activity != null && item != null && !TextUtils.isEmpty(item.userNameHref)){
                NdAction.ActionData data = NdAction.ActionData.parse(item.userNameHref);
                if (data != null){
                    String action = data.getAction();
                    if ("readusermessage".equals(action)){
                        NdActionDispatcher.startReadUserMessage(activity,item.userNameHref,item.img);
                    }
                }
            }
        }
        // Runs for every click, including those the gate or the checks reject.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
