/*
 * Handles the "tocoinpackdetail" action by opening CoinBundleActivity through an intent from
 * newIntent. It returns -1 for null data and 0 once started; the viewless path passes a null view
 * to the same code.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.pay.bundle.CoinBundleActivity;

public class ToCoinPackDetailNdAction extends NdAction {
	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);

		if (data == null) {
			return -1;
		}
		Intent intent = newIntent(data, CoinBundleActivity.class);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tocoinpackdetail";
	}

}
