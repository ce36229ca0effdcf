/*
 * For "tonewerwelfare" it starts NewerWelfareActivity with the fixed argument 0. The view and
 * action data are ignored, and it always returns 0.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.welfare.NewerWelfareActivity;

public class ToNewerWelfareNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		NewerWelfareActivity.start(getActivity(), 0);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tonewerwelfare";
	}

}
