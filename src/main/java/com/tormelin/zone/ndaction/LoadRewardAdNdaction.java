/*
 * Loads an AdMob reward ad for the unit id given by the unitid parameter. Ad callbacks are routed
 * to the current activity when it implements AdViewCallback.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.AppConfig;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdmobCallbackAdapter;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.changdulib.TestConfig;

public class LoadRewardAdNdaction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, final ActionData actionData, ActionHandler parseWebLink) {
		super.onDispatchWithView(webView, actionData, parseWebLink);
		if (getActivity() != null) {
			// An activity that does not implement the callback interface gives the adapter a null
			// callback. With no attached activity nothing loads, but 0 is still returned.
			AdmobCallbackAdapter.AdViewCallback callback = getActivity() instanceof AdmobCallbackAdapter.AdViewCallback ? (AdmobCallbackAdapter.AdViewCallback) getActivity() : null;

			String unitId = actionData.getParam("unitid");
			// Verbose ad logging is enabled when either the app debug-log flag or test-config
			// debug mode is on.
			AdvertiseFactory.getInstance().loadRewardAd(getActivity(), unitId, AdSdkType.ADMOB, new AdmobCallbackAdapter(callback), AppConfig.debugLog || TestConfig.getInstance().isDebug());
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory) {
		return onDispatchWithView(null, actionData, parseWebLink);
	}

	@Override
	public String getActionName() {
		return "loadrewardad";
	}
}
