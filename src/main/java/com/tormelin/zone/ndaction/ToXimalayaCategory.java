/*
 * Handles the toximalayacategory action by parsing its action text as a query after a fixed http
 * prefix and reading attrs (decoded a second time), type and title; dispatch returns 0 whatever
 * the text holds, with or without a view.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.webkit.WebView;

public class ToXimalayaCategory extends NdAction {
    @Override
    protected int onDispatchWithView(WebView v, ActionData actionData,
                                     ActionHandler actionHandler) {
        Uri uri = Uri.parse("http://www.baidu.com?" + actionData.getUrl());
        String attrs = uri.getQueryParameter("attrs");
        attrs = Uri.decode(attrs);
        String type = uri.getQueryParameter("type");
        String title = uri.getQueryParameter("title");
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData actionData, ActionHandler actionHandler, boolean endPage) {
        return onDispatchWithView(null, actionData, actionHandler);
    }

    @Override
    public String getActionName() {
        return "toximalayacategory";
    }
}
