/*
 * Handles refreshuserinfo. Both dispatch paths end in UserInfoManager.scheduleRefresh and return
 * 0, without reading any action parameters.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.mainutil.UserInfoManager;

/**
 * 调用刷新用户信息action
 *
 */
public class RefreshUserInfoNdAction extends NdAction {

    @Override
    protected int onDispatchWithView(WebView webView, ActionData linkTarget, ActionHandler handler) {
        // The WebView is ignored, and the call goes to the no-view path with bNewActivity false.
        return onDispatchWithoutView(linkTarget, handler, false);
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        UserInfoManager.scheduleRefresh();
        return 0;
    }

    @Override
    public String getActionName() {
        return "refreshuserinfo";
    }
}
