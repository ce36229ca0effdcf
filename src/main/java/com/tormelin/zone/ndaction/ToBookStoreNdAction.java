/*
 * Handles the "tobookstore" action by switching the current activity to its shop tab through
 * NavigationUtils. It ignores the action data, skips the base dispatch and always returns 0,
 * whether or not a WebView is present.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.common.NavigationUtils;

public class ToBookStoreNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data,ActionHandler handler) {
		NavigationUtils.showShopTab(getActivity());
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
        return onDispatchWithView(null, data, handler);
    }

	@Override
	public String getActionName() {
		return "tobookstore";
	}
}
