/*
 * Opens FavoritesActivity on view 0 without an amount extra. The no-view path reuses the WebView
 * path with a null view, and both return 0.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.favorite.FavoritesActivity;

public class HistoryNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params, ActionHandler handler) {
		super.onDispatchWithView(webView, params, handler);
		Intent intent = newIntent(params, FavoritesActivity.class);
		intent.putExtra("show_view", 0);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData params, ActionHandler handler, boolean isApi) {
		return onDispatchWithView(null, params, handler);
	}

	@Override
	public String getActionName() {
		return "history";
	}

}
