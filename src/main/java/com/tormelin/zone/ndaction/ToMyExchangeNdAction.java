/*
 * For "tomyexchange" it starts GoodsRemarkActivity with an intent built by newIntent from the
 * action data. It returns 0 and does not call the base dispatch.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.integral.remark.goods.GoodsRemarkActivity;

public class ToMyExchangeNdAction extends NdAction {

	@Override
	public String getActionName() {
		return "tomyexchange";
	}
	
	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		Intent intent = newIntent(data, GoodsRemarkActivity.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
