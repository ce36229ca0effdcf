/*
 * Handles the jumpwebgame action. It splits the comma-separated arguments inside the parentheses
 * of the raw URL, then either opens XBrowserActivity with the game details as extras or first asks
 * the server (request 11023) whether the game is playable. The server check happens only when a
 * package name is given at position 7 and the per-game session count is not 2. fetchGameThenOpen
 * stores that count, and later dispatches read it back. Once a game has count 2, they skip the
 * server and open the browser directly.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.Analytics;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.xwebview.XBrowserActivity;

public class JumpWebGameNdAction extends NdAction {
	/**
	 * Removed from the raw URL by a plain case-sensitive replace, so the URL must contain this
	 * exact lower-case text for the arguments to be isolated.
	 */
	public final String actionPrefix = "ndaction:jumpwebgame(";

	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink) {
		super.onDispatchWithView(webView, actionData, parseWebLink);
		// These checks come after the base dispatch. A missing action, user session or URL returns
		// -1.
		if (actionData == null)
			return -1;
		if (UserSession.getUser() == null)
			return -1;

		String url = actionData.getRawUrl();
		if (TextUtils.isEmpty(url))
			return -1;
		url = url.trim();

		// Strips the prefix, then drops the last character, which is the closing parenthesis in a
		// well-formed action. For example, ndaction:jumpwebgame(3,w,g1,N,ic,cv,1,pkg) becomes
		// 3,w,g1,N,ic,cv,1,pkg, giving eight arguments.
		String codeVisitUrl = url.replace(actionPrefix, "");
		int last = codeVisitUrl.length() - 1;
		codeVisitUrl = codeVisitUrl.substring(0, last);

		String[] params = codeVisitUrl.split(",");

		// Defaults used when fewer than six arguments exist: wkv is the whole argument string and
		// codeNd is the full trimmed action URL.
		String wkv = codeVisitUrl;
		String codeNd = url;

		String gameId = "", gameName = "", gameIcon = "", gameCover = "";
		int taskId = 0;
		boolean comeFrom = false;
		boolean isHide = false;

		// Arguments are parsed only when there are at least two. A single argument goes straight
		// to the browser with taskId 0.
		if (params != null && params.length > 1) {
			try {
				taskId = Integer.parseInt(params[0].trim());
			} catch (NumberFormatException e) {
				taskId = 0;
			}
			// Positions 1 to 5 are read only when all of them exist. Only the game name is
			// URL-decoded.
			if (params.length > 5) {
				wkv = params[1].trim();
				gameId = params[2].trim();
				gameName = Uri.decode(params[3].trim());
				gameIcon = params[4].trim();
				gameCover = params[5].trim();
			}
			if (params.length > 6) {
				// A come-from flag of 1 is rewritten to 0 in the URL passed on as game_nd. Because
				// params[6] is overwritten, isHide is then false; isHide is true only for an
				// original 2.
				comeFrom = params[6].trim().equals("1");
				if (comeFrom) {

					params[6] = "0";
					codeNd = this.joinParams(params);
				}
				isHide = params[6].trim().equals("2");
			}

			if (params.length > 7 && !TextUtils.isEmpty(params[7])) {

				// The stored session count decides the path. A count of 2 falls through to the
				// browser below. A count of 1 with the app installed only logs an event. Anything
				// else asks the server. In both non-browser cases the method returns 0 without
				// opening the browser itself.
				int session = AppUtils.getSessionIntCount(gameId);
				if (session != 2) {

					String packageName = params[7];
					if (AppUtils.isAppInstalled(getActivity(), packageName) && (session == 1)) {

						Analytics.logEventWithValue(getActivity(), "30028", "书城_微端打开次数");
					} else {

						fetchGameThenOpen(getActivity(), codeNd, wkv, taskId, gameName, gameCover, gameId, gameIcon, comeFrom, isHide);
					}
					return 0;
				}
			}
		}

		openGameBrowser(codeNd, wkv, taskId, gameName, gameCover, gameId, gameIcon, comeFrom, isHide);
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory) {
		return onDispatchWithView(null, actionData, parseWebLink);
	}

	/**
	 * Rebuilds the action URL from its arguments, for example {"3","0"} gives
	 * ndaction:jumpwebgame(3,0). A null or empty array gives an empty string.
	 */
	public String joinParams(String[] params) {
		StringBuilder sb = null;
		if (params != null && params.length > 0) {
			sb = new StringBuilder("ndaction:jumpwebgame(");
			for (int i = 0; i < params.length; i++) {
				sb.append(params[i]);
				if (i != params.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
		}
		return sb == null ? "" : sb.toString();
	}

	/**
	 * codeVisitUrl is stored as game_nd, wkv as code_visit_url and taskId as game_type.
	 * getActivity() is dereferenced, so an activity must be attached.
	 */
	private void openGameBrowser(String codeVisitUrl, String wkv, int taskId, String gameName, String gameCover, String gameId, String gameIcon,
			boolean comFrom, boolean isHide) {
		Intent i = new Intent(getActivity(), XBrowserActivity.class);
		i.putExtra("game_id", gameId);
		i.putExtra("game_name", gameName);
		i.putExtra("game_icon", gameIcon);
		i.putExtra("game_cover", gameCover);
		i.putExtra("game_nd", codeVisitUrl);
		i.putExtra("code_visit_url", wkv);
		i.putExtra("come_from", comFrom);
		i.putExtra("is_hide", isHide);
		i.putExtra("game_type", taskId);

		getActivity().startActivity(i);

		Analytics.logEventWithValue(getActivity(), "20044", "文本阅读_末页推_广告");
	}

	private void fetchGameThenOpen(final Activity activity, final String codeVisitUrl, final String wkv, final int taskId, final String gameName,
			final String gameCover, final String gameId, final String gameIcon, final boolean comFrom, final boolean isHide) {

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());

		NetWriter writer = new NetWriter();
		writer.append("gameid", gameId);
		String url = writer.url(11023);
		netDataManager.pullData(DataSourceType.ACT, 11023, url, ProtocolData.Response_11023.class, null, null,
				new DataListener<ProtocolData.Response_11023>() {

					@Override
					public void onPulled(int requestId, ProtocolData.Response_11023 response, DataResult dataResult) {

						// On result state 10000, a response that is not playable but has a
						// download URL stores count 1 and opens nothing, only logging when the
						// package is installed. Any other successful response stores count 2 and
						// opens the browser.
						if (response.resultState == 10000) {
							int count = 0;
							if (!response.IsPlay && !TextUtils.isEmpty(response.DownloadUrl)) {

								count = 1;
								if (AppUtils.isAppInstalled(getActivity(), response.PackageName.trim())) {
									Analytics.logEventWithValue(getActivity(), "30028", "书城_微端打开次数");
								}
							} else {
								count = 2;
								openGameBrowser(codeVisitUrl, wkv, taskId, gameName, gameCover, gameId, gameIcon, comFrom, isHide);
							}
							// Only successful responses record a count. Other states and errors
							// open the browser without storing anything, so the server is asked
							// again next time.
							AppUtils.setSessionInt(gameId, count);
						} else {
							openGameBrowser(codeVisitUrl, wkv, taskId, gameName, gameCover, gameId, gameIcon, comFrom, isHide);
						}
					}

					@Override
					public void onError(int requestId, int resultCode, DataResult dataResult) {
						openGameBrowser(codeVisitUrl, wkv, taskId, gameName, gameCover, gameId, gameIcon, comFrom, isHide);
					}

					@Override
					public void onException(int requestId, int resultCode, DataResult dataResult, Throwable throwable) {
						// Exceptions are forwarded to DataListenerHelper and do not open the
						// browser.
						DataListenerHelper.notifyException(this, requestId, resultCode, dataResult, throwable);
					}
				}, true);
	}

	@Override
	public String getActionName() {
		return "jumpwebgame";
	}

}
