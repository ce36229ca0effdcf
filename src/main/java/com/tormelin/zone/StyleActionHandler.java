/*
 * Handles clicks from style views. A click URL that parses as an action goes to the action
 * dispatcher. Any other URL is passed through ZoneConfig, signed, and opened in
 * ShowInfoBrowserActivity with extras marking it as coming from the book store and not needing a
 * session id appended. An empty URL is ignored.
 */
package com.tormelin.zone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseActivity;
import com.tormelin.common.UrlUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.SuperStyleView;

public class StyleActionHandler implements SuperStyleView.StyleClickListener {

	private BaseActivity activity;

	public StyleActionHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStyleClick(NdDataConst.FormStyle formStyle, String clickUrl, View view, Bundle extras) {
		if (TextUtils.isEmpty(clickUrl))
			return;
		NdAction.ActionData actionData = NdAction.ActionData.parse(clickUrl);
		// Computed before the branch but used only when the URL is not an action.
		String url = ZoneConfig.passThrough(clickUrl);
		if (actionData != null) {
			NdActionDispatcher.create(activity).dispatchAction(actionData);
		} else {
			url = UrlUtils.signUrl(url);
			Bundle b = new Bundle();
			b.putString("code_visit_url", url);
			b.putBoolean("from_book_store", true);
			b.putBoolean("need_to_append_sessionid", false);
			AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(activity, ShowInfoBrowserActivity.class, b, 1 << 22);
		}
	}

}
