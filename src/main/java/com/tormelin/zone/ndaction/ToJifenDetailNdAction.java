/*
 * For "tojifendetail" it starts JifenRemarkActivity from the current activity. The view and action
 * data are ignored, and it always returns 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.integral.remark.jifen.JifenRemarkActivity;

public class ToJifenDetailNdAction extends NdAction {

	@Override
	public String getActionName() {
		return "tojifendetail";
	}
	
	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		JifenRemarkActivity.start(getActivity());
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
