/*
 * Handles the "tobindemail" action by opening the mail-binding screen for a logged-in user. It
 * returns -1 when the data is null or no user session exists, and 0 after the screen is started.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.MailBindingActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

public class ToBindEMailAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

		super.onDispatchWithView(view, data, handler);

		if (data == null) {
			return -1;
		}

		UserSession2 session = UserSession.getUser();
		if (session != null) {
			Intent intent = newIntent(data, MailBindingActivity.class);
			// The user is looked up a second time, and the eMail extra is added only when this
			// second lookup is non-null. The screen is started with request code 0.
			UserSession2 user = UserSession.getUser();
			if (user != null) {
				intent.putExtra("eMail", user.getEMail());
			}
			getActivity().startActivityForResult(intent, 0);
		} else {
			return -1;
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tobindemail";
	}
}
