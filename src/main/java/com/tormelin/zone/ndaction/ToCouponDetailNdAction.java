/*
 * Handles the "tocoupondetail" action by launching VoucherActivity with argument 0 from the
 * current activity. It ignores the action data, skips the base dispatch and always returns 0 on
 * both dispatch paths.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.VoucherActivity;

public class ToCouponDetailNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		VoucherActivity.launchVoucher(getActivity(), 0);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tocoupondetail";
	}
}
