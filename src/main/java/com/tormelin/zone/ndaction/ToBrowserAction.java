/*
 * Handles the "tobrowser" action by pulling a URL out of "ndaction:tobrowser(...)", optionally
 * signing it, and opening it in an external app through an ACTION_VIEW intent. It returns -1 on
 * null data or empty raw text.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.common.UrlUtils;

public class ToBrowserAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

		super.onDispatchWithView(view, data, handler);

		if (data == null) {
			return -1;
		}
		String rawUrl = data.getRawUrl();
		if (TextUtils.isEmpty(rawUrl)) {
            return -1;
        }
		String param = rawUrl.trim().replace("ndaction:tobrowser(", "");
		param = param.substring(0, param.length() - 1);
		String url = param;

		int sign = 0;// 看url是不是需要签名
		// 如果有分隔符, 则这里有参数.
		int index = param.indexOf(',');
		// A comma at index 0 is not treated as a separator, so the whole parameter is then used as
		// the URL.
		if (index > 0) {
			String signStr = param.substring(0, index);
			try {
				sign = Integer.parseInt(signStr);
				url = UrlUtils.removeQuotes(param.substring(index + 1));
			} catch (NumberFormatException e) {
				// 逗号前不是数字, 整个参数就是url
				sign = 0;
			}
		}

		if (1 == sign) {
			url = UrlUtils.signUrl(url);
		}
		if (url.startsWith("www.")) {
			url = "http://" + url;
		}
		Intent intent = new Intent();
		// NEW_TASK lets the view intent launch in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		getActivity().startActivity(intent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "tobrowser";
	}
}
