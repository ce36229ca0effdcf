/*
 * For "topersoninfo" it opens PersonActivity for the user named by the "userid" parameter and
 * passes "source" along. When userid is empty it falls back to the logged-in user's uid. With no
 * user it falls back to an empty string. Null data returns -1.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

public class ToPersonInfoAction extends NdAction {

	@Override
	public String getActionName() {
		return "topersoninfo";
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data,
			ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (data == null) return -1;
		String userId = data.getParam("userid");
		String source = data.getParam("source");
		if (StringUtil.isEmpty(userId)) {
			UserSession2 user = UserSession.getUser();
			if (user != null) {
				userId = user.getUid() + "";
			} else {
				userId = "";
			}
		}
		PersonActivity.startWithUser(getActivity(), userId, source);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
