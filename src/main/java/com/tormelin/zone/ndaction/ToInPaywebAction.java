/*
 * Opens ShowInfoBrowserActivity for "toinpayweb(siteId,url)". With an empty site id the URL only
 * gets NetWriter's base parameters. With a site id and a logged-in user it gets uid, nick,
 * headurl, ts and an MD5 sign.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

public class ToInPaywebAction extends NdAction {

	@Override
	public String getActionName() {
		return "toinpayweb";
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
		rawURLActionStr = rawURLActionStr.replace("ndaction:toinpayweb(", "");
		rawURLActionStr = rawURLActionStr.substring(0,
				rawURLActionStr.length() - 1);
		String[] ndActionParamsArray = rawURLActionStr.split(",", 2);
		String siteId = "", url = rawURLActionStr;
		if (ndActionParamsArray != null && ndActionParamsArray.length > 0) {
			siteId = ndActionParamsArray[0].trim();
			if (ndActionParamsArray.length > 1) {
				url = ndActionParamsArray[1].trim();
			}
		}
		// 判断用url中是否已经含有"?"
		boolean isExist = url.contains("?");
		if (TextUtils.isEmpty(siteId)) {
			url = NetWriter.addBaseParatoUrl(url, isExist);
		} else {
			UserSession2 user = UserSession.getUser();
			if (user != null) {
				// Nick and head URL are URL-encoded in the query. The sign, however, hashes uid,
				// nick, head URL and session id joined raw with no separators.
				url += (isExist ? "&" : "?") + "uid=" + user.getUid() + "&nick="
						+ Uri.encode(user.getNickName()) + "&headurl=" + Uri.encode(user.getUserHeadImg())
						+ "&ts=" + ApplicationInit.sessionId;
				url += "&sign="
						+ NetWriter.getMd5String(user.getUid() + user.getNickName()
								+ user.getUserHeadImg() + ApplicationInit.sessionId);
			}
		}
		Intent siteIdIntent = newIntent(data, ShowInfoBrowserActivity.class);
		siteIdIntent.putExtra("code_visit_url", url);
		getActivity().startActivity(siteIdIntent);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
