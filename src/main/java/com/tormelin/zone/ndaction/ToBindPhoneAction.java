/*
 * Handles the "gotobindphone" action by opening the phone-binding screen for the logged-in user.
 * It passes the account, the phone and a from flag set to true. It returns -1 on null data or when
 * there is no session.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.PhoneBindingActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

public class ToBindPhoneAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

		super.onDispatchWithView(view, data, handler);

		if (data == null) {
			return -1;
		}

		UserSession2 session = UserSession.getUser();
		if (session != null) {
			Intent intent = newIntent(data, PhoneBindingActivity.class);
			intent.putExtra("account", session.getAccount());
			intent.putExtra("phone", session.getPhone());
			intent.putExtra("from", true);
			// When the action has a non-empty url, a variant of the raw text is passed as
			// "webshare". In it, every occurrence of the action name is replaced by "webshare",
			// e.g. "ndaction:gotobindphone(x)" becomes "ndaction:webshare(x)" if getAction returns
			// "gotobindphone".
			if (!TextUtils.isEmpty(data.getUrl())){
				intent.putExtra("webshare", data.getRawUrl().replace(data.getAction(),
						"webshare"));
			}
			getActivity().startActivityForResult(intent, 372);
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
		return "gotobindphone";
	}
}
