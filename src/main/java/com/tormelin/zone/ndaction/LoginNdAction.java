/*
 * Behaves according to how it is dispatched. With a WebView, it logs out any current user and
 * starts UserLoginActivity for a result with request code 10. Without one, it only shows a toast
 * saying whether a user is logged in.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

public class LoginNdAction extends NdAction {
	@Override
	public int onDispatchWithView(WebView webView, ActionData actionData,
			ActionHandler processData)
	{
		super.onDispatchWithView(webView, actionData, processData);
		// onDispatchWithoutView passes a null WebView, which is what selects the toast branch.
		if (webView != null)
		{
			if (UserSession.isLoggedIn())
				UserSession.setUser(null);
			
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			getActivity().startActivityForResult(intent, 10);
		}
		else
		{
			if (UserSession.isLoggedIn())
				ToastHelper.showShortRes(R.string.login_successed);
			else
				ToastHelper.showShortRes(R.string.login_again);
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler processData, boolean fromHistory)
	{
		return onDispatchWithView(null, actionData, processData);
	}

	@Override
	public String getActionName()
	{
		return "login";
	}

}
