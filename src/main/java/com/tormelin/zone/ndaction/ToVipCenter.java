/*
 * For "tovipcenter" it runs the base dispatch and then opens VipMemberActivity with the fixed
 * value 1240. Null data returns -1 before anything starts; otherwise the result is 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.VipMemberActivity;

public class ToVipCenter extends NdAction {

    @Override
    public String getActionName() {
        return "tovipcenter";
    }

    @Override
    protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
        super.onDispatchWithView(view, data, handler);
        if (data == null) return -1;
        VipMemberActivity.start(getActivity(),1240);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
        return onDispatchWithView(null, data, handler);
    }

}
