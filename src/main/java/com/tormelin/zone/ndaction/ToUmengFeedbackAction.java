/*
 * Opens SamsDetailActivity in feedback mode for "toumengfeedback(nick,uid,headUrl)". The three
 * values are packed into a MessageMetaData.Entry extra, and the screen is started for a result
 * with request code 0. Any other parameter count returns -1 and nothing opens.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.zone.personal.MessageMetaData;

import java.net.URLDecoder;

public class ToUmengFeedbackAction extends NdAction {

	@Override
	public String getActionName() {
		return "toumengfeedback";
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data,
			ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (data == null)
			return -1;
		String rawURLActionStr = data.getRawUrl();
		if (TextUtils.isEmpty(rawURLActionStr))
			return -1;
		rawURLActionStr = rawURLActionStr.trim();
		rawURLActionStr = rawURLActionStr.replace("ndaction:toumengfeedback(",
				"");
		rawURLActionStr = rawURLActionStr.substring(0,
				rawURLActionStr.length() - 1);
		MessageMetaData.Entry entry = new MessageMetaData.Entry();
		String[] params = rawURLActionStr.split(",");
		if (params != null && params.length == 3) {
			// The single-argument URLDecoder.decode uses the platform default charset.
			entry.nickName = URLDecoder.decode(params[0]);
			entry.uid = params[1];
			entry.headUrl = params[2];
			Intent intent = newIntent(data, SamsDetailActivity.class);
			intent.putExtra("message_user", entry);
			intent.putExtra("isFeedBack", true);
			getActivity().startActivityForResult(intent, 0);
			return 0;
		}
		return -1;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
