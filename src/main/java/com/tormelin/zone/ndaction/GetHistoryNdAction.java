/*
 * Opens FavoritesActivity on view 0, passing the history_amount parameter on as favorites_amount;
 * the no-view path reuses this with a null WebView.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.mainutil.NumberParser;

public class GetHistoryNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params, ActionHandler handler) {
		super.onDispatchWithView(webView, params, handler);
		String threshold = params.getParam("history_amount");
		// A missing or non-numeric value leaves 0; for example "20" gives 20 and "abc" gives 0.
		int value = 0;
		if (NumberParser.isDigits(threshold)) {
			value = Integer.parseInt(threshold);
		}
		Intent intent = newIntent(params, FavoritesActivity.class);
		intent.putExtra("show_view", 0);
		intent.putExtra("favorites_amount", value);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData params, ActionHandler handler, boolean isApi) {
		return onDispatchWithView(null, params, handler);
	}

	@Override
	public String getActionName() {
		return "gethistory";
	}

}
