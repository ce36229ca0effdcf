/*
 * For "toviptask" it runs the base dispatch and starts ChangXiangVipTaskActivity with an intent
 * built from the action data by newIntent. Unlike "tovip" it uses startActivity, so no result
 * comes back. Null data gives -1; otherwise the result is 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.changxiang.ChangXiangVipTaskActivity;

public class ToVipTaskNdAction extends NdAction {

    @Override
    public String getActionName() {
        return "toviptask";
    }

    @Override
    protected int onDispatchWithView(WebView view,ActionData data,ActionHandler handler){
        super.onDispatchWithView(view, data, handler);
        if (data == null) return -1;
        Intent vipTaskIntent = newIntent(data, ChangXiangVipTaskActivity.class);
        getActivity().startActivity(vipTaskIntent);
        return 0;
    }


    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
        return onDispatchWithView(null, data, handler);
    }

}
