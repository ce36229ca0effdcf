/*
 * Starts the NAPay recharge screen for a result, ignoring the action data and the WebView.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.payment.NAPay.NAPayActivity;

public class LocalRechargeNdAction extends NdAction {
	
	/**
	 * Request code the calling activity can match in onActivityResult to pick out the recharge
	 * result.
	 */
	public static final int RECHARGE_REQUEST_CODE = 645;
	
	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink) {
		// The base onDispatchWithView is not called before starting the screen.
		NAPayActivity.start(getActivity(), RECHARGE_REQUEST_CODE);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData,
			ActionHandler parseWebLink, boolean fromHistory) {
		return onDispatchWithView(null, actionData, parseWebLink);
	}

	@Override
	public String getActionName() {
		return "localrecharge";
	}
}
