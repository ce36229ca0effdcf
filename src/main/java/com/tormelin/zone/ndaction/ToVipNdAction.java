/*
 * For "tovip" it starts ChangXiangActivity for a result with request code 654, using an intent
 * built by newIntent from the action data. The calling activity's onActivityResult receives that
 * code. Null data returns -1.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.changxiang.ChangXiangActivity;

public class ToVipNdAction extends NdAction {

    @Override
    public String getActionName() {
        return "tovip";
    }

    @Override
    protected int onDispatchWithView(WebView view,ActionData data,ActionHandler handler){
        super.onDispatchWithView(view, data, handler);
        if (data == null) return -1;
        Intent vipIntent = newIntent(data, ChangXiangActivity.class);
        getActivity().startActivityForResult(vipIntent, 654);
        return 0;
    }


    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
        return onDispatchWithView(null, data, handler);
    }

}
