/*
 * Handles the action named shareto. It launches the app whose package is PACKAGE_WEIXIN, or queues
 * a not-installed toast when the package manager gives no launch intent for that package.
 */
package com.tormelin.zone.ndaction;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;

public class ToWXNdAction extends NdAction{

    @Override
    protected int onDispatchWithView(WebView v, ActionData actionData, ActionHandler actionHandler) {
        super.onDispatchWithView(v, actionData, actionHandler);
        if (actionData == null) {
            return -1;
        }
        String rawUrl = actionData.getRawUrl();
        // Without a WebView, as in onDispatchWithoutView, the activity supplies the context for
        // both the package lookup and the launch.
        Context context = v != null ? v.getContext() : getActivity();
        final String PACKAGE_WEIXIN = "com.tencent.mm";
        Intent it = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_WEIXIN);
        if(it == null){
            ToastHelper.queueShortRes(R.string.not_install_wx);
        } else {
            context.startActivity(it);
        }
        // Returns 0 whether or not the app was started; only null action data gives -1.
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData actionData, ActionHandler actionHandler,
                                        boolean endPage) {
        return onDispatchWithView(null, actionData, actionHandler);

    }

    @Override
    public String getActionName() {
        return "shareto";
    }
}
