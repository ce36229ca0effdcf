/*
 * For "togiftdetail", a logged-in user is sent through MetaDetailHelper.toMetaDeatil to the
 * personal meta detail screen for the reward entry, with the action data passed along. Anyone not
 * logged in gets the login screen instead. Both paths return 0, and the base dispatch is not
 * called.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

public class ToGiftDetailNdAction extends NdAction {

	@Override
	public String getActionName() {
		return "togiftdetail";
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data,
			ActionHandler handler) {
		if (UserSession.isLoggedIn()) {

			MetaDetailHelper.Entry entry = MetaDetailHelper
					.getPersonalDataEntry(MetaDetail.Meta.reward);
			MetaDetailHelper.toMetaDeatil(getActivity(), entry, null, data);

		} else {
			// 跳转到登录界面
			Intent intentLogin = new Intent(getActivity(),
					UserLoginActivity.class);
			getActivity().startActivity(intentLogin);
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
