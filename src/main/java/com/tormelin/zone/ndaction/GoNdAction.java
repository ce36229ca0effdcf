/*
 * Loads the action's URL into the given WebView when URLUtil.isNetworkUrl accepts it, and
 * otherwise shows the url_wrong toast. Only the WebView path is overridden here, and it calls
 * loadUrl on webView, so it needs a non-null view.
 */
package com.tormelin.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class GoNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params, ActionHandler handler) {
		super.onDispatchWithView(webView, params, handler);
		String platform = params.getUrl();

		if (URLUtil.isNetworkUrl(platform)) {
			webView.loadUrl(platform);
			// The analytics helper is told about the same URL right after loading.
			SensorsDataAutoTrackHelper.loadUrl2(webView, platform);
		} else {
			ToastHelper.queueShortRes(R.string.url_wrong);
		}
		return 0;
	}

	@Override
	public String getActionName() {
		return "go";
	}

}
