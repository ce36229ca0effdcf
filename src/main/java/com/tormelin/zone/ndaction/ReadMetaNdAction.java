/*
 * Abstract base for actions that do their work in onExecute, which is empty here. Both dispatch
 * paths record whether a WebView was involved and the clickId parameter, and onExecute runs only
 * if shouldProceed agrees. Subclasses post messages to messageHandler to show or hide the wait
 * indicator and to start activities. MSG_START_ACTIVITY checks shouldProceed again before starting
 * the Intent, so a click superseded in the meantime is dropped.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;

import java.io.File;

public abstract class ReadMetaNdAction extends NdAction {
	/**
	 * Overwritten on each dispatch and read later when MSG_START_ACTIVITY is handled, so it
	 * reflects the most recent dispatch.
	 */
	protected boolean fromWebView = false;

	protected File cacheFile = null;

	protected final static int MSG_HIDE_WAIT = 0;
	protected final static int MSG_SHOW_WAIT = 1;
	protected final static int MSG_START_ACTIVITY = 2;
	protected final static int MSG_CHECK_ENABLE = 3;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the action.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_HIDE_WAIT:
					hideWaiting2();
					break;
				case MSG_SHOW_WAIT:
					showWaiting3();
					break;
				case MSG_START_ACTIVITY:
					if (shouldProceed()) {
						Object obj = msg.obj;
						if (obj != null && obj instanceof Intent) {
							Intent intent = (Intent) obj;
							// Only listenbook and listenonline actions that came from a WebView
							// get these extras: auto-scroll off and the bookshop playback flag set
							// to 1.
							if (getActionName().equals("listenbook") || getActionName().equals("listenonline")) {
								if (fromWebView) {
									intent.putExtra("key_auto_scroll", false);
									intent.putExtra("key_auto_playbook_from_bookshop", 1);
								}
							}

							getActivity().startActivity(intent);
						}
					}
					break;
				case MSG_CHECK_ENABLE:
					// Hides the wait indicator when a shelf or search screen reports itself
					// disabled.
					if (getActivity() != null
							&& (getActivity() instanceof BookShelfActivity || getActivity() instanceof SearchActivity)) {
						BaseActivity act = (BaseActivity) getActivity();
						if (!act.isEnable()) {
							hideWaiting2();
						}
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	private String clickId;

	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink)
	{
		fromWebView = webView != null ? true : false;
		return onDispatchWithoutView(actionData, parseWebLink, fromWebView);
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromWebView)
	{
		// Whatever the caller passes as the third argument is stored as the WebView flag.
		this.fromWebView = fromWebView;
		if (actionData != null)
			clickId = actionData.getParam("clickId");

		if (!shouldProceed())
			return 0;

		onExecute(actionData, parseWebLink, fromWebView);
		return 0;
	}

	protected void hideWaiting2()
	{
		Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity)
		{
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.hideWaiting();
		}
	}

	/**
	 * 是否应该继续操作
	 */
	protected boolean shouldProceed()
	{
		boolean hideWating = true;
		Activity activity = getActivity();
		if (activity != null)
		{
			// The action proceeds unless it carries a clickId and the activity is a StyleActivity.
			// In that case it proceeds only while that activity's action is running with a
			// sequence equal to clickId; for example, clickId 5 passes only while getNdActionSeq()
			// returns 5. A non-numeric clickId makes parseInt throw NumberFormatException.
			if (!TextUtils.isEmpty(clickId) && activity instanceof StyleActivity)
			{
				StyleActivity styleActivity = (StyleActivity) activity;
				if (styleActivity.isNdActionRunning() && styleActivity.getNdActionSeq() == Integer.parseInt(clickId))
				{
					hideWating = true;
				}
				else
				{
					hideWating = false;
				}
			}
		}
		return hideWating;

	}

	protected void showWaiting3()
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			// A StyleActivity uses its own three-argument showWaiting, other BaseActivity screens
			// use the two-argument form, and any other activity shows nothing.
			if (activity instanceof StyleActivity)
			{
				((StyleActivity) activity).showWaiting(false, true, 1);
			}
			else if (activity instanceof BaseActivity)
			{
				BaseActivity baseActivity = (BaseActivity) activity;
				baseActivity.showWaiting(true, 1);
			}
		}
	}

	/**
	 * Hook for subclasses, called only when shouldProceed returns true.
	 */
	protected void onExecute(ActionData actionData, ActionHandler parseWebLink, boolean fromWebView)
	{

	}
}
