/*
 * Handles the "tofaq" action by taking the help URL from resources, wrapping it as an in-web
 * action URL and dispatching it through a new NdActionDispatcher.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.ui.util.ResourceUtil;

public class ToFaqNdAction extends NdAction {

    @Override
    protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
        String url = ResourceUtil.getString(R.string.url_help);
        url = ToInwebAction.buildActionUrl(url);
        // The dispatcher's boolean result is mapped to 0 when it handles the URL and -1 when it
        // does not.
        return NdActionDispatcher.create(getActivity()).dispatch(null, url, null, null, true) ? 0
                : -1;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
        return onDispatchWithView(null, data, handler);
    }

    @Override
    public String getActionName() {
        return "tofaq";
    }
}
