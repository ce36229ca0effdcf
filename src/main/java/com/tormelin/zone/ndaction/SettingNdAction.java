/*
 * Handles setting by starting SettingAll with an intent built by newIntent from the action data.
 * The no-view path reuses the view path with a null WebView, and both return 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.setting.SettingAll;

/**
 * 打开设置页面
 * 
 */
public class SettingNdAction extends NdAction {
    @Override
    protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler) {
        super.onDispatchWithView(linkView, linkTarget, handler);
        Intent i = newIntent(linkTarget, SettingAll.class);
        getActivity().startActivity(i);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        return onDispatchWithView(null, linkTarget, handler);
    }

    @Override
    public String getActionName() {
        return "setting";
    }
}
