/*
 * Opens the FileBrowser activity with an intent that newIntent builds from the action data. The
 * view-less path forwards with a null WebView.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.browser.filebrowser.FileBrowser;

public class LocalLibNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink)
	{
		super.onDispatchWithView(webView, actionData, parseWebLink);
		Intent i = newIntent(actionData, FileBrowser.class);
		// getActivity() is dereferenced here, so an attached activity is required.
		getActivity().startActivity(i);
		return 0;
	}
	
	@Override
	protected int onDispatchWithoutView(ActionData actionData, 
			ActionHandler parseWebLink, boolean fromHistory)
	{
		return onDispatchWithView(null, actionData, parseWebLink);
	}
	
	@Override
	public String getActionName()
	{
		return "locallib";
	}
}
