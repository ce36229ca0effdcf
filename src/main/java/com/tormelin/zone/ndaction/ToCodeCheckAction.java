/*
 * Handles the "tocodecheck" action by opening CodeCheckActivity with an empty "code" extra. It
 * returns -1 on null data or an empty raw URL.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.CodeCheckActivity;

public class ToCodeCheckAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

		super.onDispatchWithView(view, data, handler);

		if (data == null) {
			return -1;
		}

		if (TextUtils.isEmpty(data.getRawUrl())) {
			return -1;
		}

		Intent intent = newIntent(data, CodeCheckActivity.class);
		intent.putExtra("code", "");
		// The root activity, not the current one, starts the screen, so request code 4081 comes
		// back to the root activity.
		getRootActivity().startActivityForResult(intent, 4081);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tocodecheck";
	}
}
