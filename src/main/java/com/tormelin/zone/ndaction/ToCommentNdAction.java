/*
 * Handles the "tocomment" action by opening MyCommentActivity, optionally on a given tab. The view
 * path delegates to the viewless one, which always returns 0.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.common.ActivityStack;
import com.tormelin.zone.personal.MyCommentActivity;

public class ToCommentNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		return onDispatchWithoutView(data, handler, false);
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		// data is used without a null check, so this path expects non-null data.
		String index = data.getParam("index");

		Activity activity = getActivity();
		// When the action has no activity of its own, the top of ActivityStack is used; if both
		// are null, nothing is started but 0 is still returned.
		if (activity == null) {
			activity = ActivityStack.getInstance().top();
		}
		if (activity != null) {
			Intent intent = newIntent(data, MyCommentActivity.class);

			if (!TextUtils.isEmpty(index)) {
				// The trimmed index becomes TAB_INDEX_KEY, e.g. " 1 " gives tab 1; non-numeric
				// text throws NumberFormatException out of this method.
				intent.putExtra("TAB_INDEX_KEY", Integer.valueOf(index.trim()));
			}

			activity.startActivity(intent);
		}

		return 0;
	}

	@Override
	public String getActionName() {
		return "tocomment";
	}

}
