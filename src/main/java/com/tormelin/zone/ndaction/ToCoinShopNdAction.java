/*
 * Handles the "tocoinshop" action by launching MoneyActivityGroup at a page chosen by the action's
 * url value. Both dispatch paths call the same helper directly, without the base dispatch.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.slide.MoneyActivityGroup;

public class ToCoinShopNdAction extends NdAction {

	/**
	 * The url text is parsed as the page code, e.g. "3" opens page 3. Null data returns -1, and
	 * non-numeric or missing text falls back to page 0 after printing the stack trace.
	 */
	private int openCoinShop(ActionData data) {
		if (data == null) {
			return -1;
		}

		int pageCode = 0;
		try {
			pageCode = Integer.valueOf(data.getUrl());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		MoneyActivityGroup.launch(getActivity(), null, pageCode);
		return 0;
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		return openCoinShop(data);
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return openCoinShop(data);
	}

	@Override
	public String getActionName() {
		return "tocoinshop";
	}
}
