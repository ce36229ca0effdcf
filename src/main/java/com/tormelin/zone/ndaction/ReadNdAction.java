/*
 * Registers the "read" action, whose dispatch runs only the base NdAction dispatch and then
 * returns 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

public class ReadNdAction extends NdAction {

	public ReadNdAction() {

	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data,
			ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		return 0;
		
	}

	@Override
	public String getActionName() {
		return "read";
	}

}
