/*
 * Starts GiftMoneyDetailsActivity for the "togiftmoney" action, which is the same screen the
 * "togiftaccount" action opens. The intent is built from the action data by newIntent. Null data
 * returns -1; otherwise the result is 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;

public class ToGiftMoneyAction extends NdAction {

	@Override
	public String getActionName() {
		return "togiftmoney";
	}

	@Override
	protected int onDispatchWithView(WebView view,
			com.tormelin.zone.ndaction.NdAction.ActionData data,
			com.tormelin.zone.ndaction.ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (data == null)
			return -1;
		Intent giftMoneyIntent = newIntent(data, GiftMoneyDetailsActivity.class);
		getActivity().startActivity(giftMoneyIntent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
