/*
 * Opens reading history through a HistoryOpener built on the current activity. The view-less path
 * forwards here with a null WebView.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.common.HistoryOpener;

public class LastReadNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, final ActionData actionData, ActionHandler parseWebLink)
	{
		super.onDispatchWithView(webView, actionData, parseWebLink);
		// No check is made on the action data, and the result is always 0.
		HistoryOpener opener = new HistoryOpener(getActivity(), null);
		opener.open();
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory)
	{
		return onDispatchWithView(null, actionData, parseWebLink);
	}

	@Override
	public String getActionName()
	{
		return "lastread";
	}
}
