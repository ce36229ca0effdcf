/*
 * Opens GiftMoneyDetailsActivity for the "togiftaccount" action, with an intent built from the
 * action data through newIntent. It returns -1 when data is null and 0 once the screen is started.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;

public class ToGiftAccount extends NdAction {

	@Override
	public String getActionName() {
		return "togiftaccount";
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (data == null)
			return -1;
		// 礼券积分财富
		Intent intentGiftDetail = newIntent(data, GiftMoneyDetailsActivity.class);
		getActivity().startActivity(intentGiftDetail);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
