/*
 * Turns ndaction URLs into NdAction.ActionData and hands each one to the NdAction subclass for its
 * action, either through the instance dispatch methods, which run against the dispatcher's
 * Activity, or through static helpers that build one specific action directly. The instance
 * dispatches all end in runActionOnce, which uses the static lastAction and debounceTimer, shared
 * by every dispatcher, to skip a repeat of the same action at the same position within two
 * seconds. A URL that does not parse is checked as an about:blank back link that closes the
 * Activity, and is otherwise offered to a DispatchListener. Other helpers open the login screen,
 * or fill PayManager before a payment screen.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import app.util.PayManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class NdActionDispatcher 
{
	public static final int REQUEST_CODE = 6010;
	
	private static final String BACK_URL_PREFIX = "about:blank?do";
	private static final String BACK_TO_CLIENT = "backtoclient";
	private static final String TEXT_PARAM = "&text=";
	private static final String SPNO_PARAM = "&spno=";
	private static final String QUERY_START = "?";
	private static final String PARAM_SEPARATOR = "&";
	
	/**
	 * Read through isEnabled and cleared by disable; nothing here sets it back to true, so
	 * disabling lasts for the rest of the process.
	 */
	private static boolean enabled = true;
	private Activity activity;	
	//action事件两秒内只允许响应一次
	private static Timer debounceTimer;
	/**
	 * The last action that passed the debounce; the timer task clears it two seconds later unless
	 * a newer action has replaced the timer.
	 */
	private static NdAction.ActionData lastAction;
	
	/**
	 * Instances come only from create.
	 */
	private NdActionDispatcher(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns false only when the URL does not parse; otherwise the search runs with the keyword
	 * listener and true is returned whatever the search does.
	 */
	public static boolean startSearchBook(String actionUrl, SearchBookNdAction.KeywordListener listener){
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if (action != null){
			SearchBookNdAction searchBook = new SearchBookNdAction();
			searchBook.setKeywordListener(listener);
			searchBook.dispatchFromActivity(action);
			return true;
		}
		return false;
	}
	
	/**
	 * Matches param case-insensitively at its first occurrence anywhere in the URL, then returns
	 * the trimmed text up to the next ampersand or the end, in the URL's original case. Example:
	 * url "x?A=1&Name=Bob&c=2" with param "name=" is found at index 6, the search for "&" starts
	 * at 11 and finds 14, and "Bob" is returned. Empty input or no match gives "".
	 */
	public static String getParamValue(String actionUrl, String param){
		if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(actionUrl)) {
			param = param.toLowerCase();
			String tmpUrl = actionUrl.toLowerCase();
			int start = tmpUrl.indexOf(param);
			if (start >= 0) {
				int end = tmpUrl.indexOf(PARAM_SEPARATOR, start + param.length()); 						
				String value = "";
				if(end >= 0 && end > start) {
					value = actionUrl.substring(start + param.length(), end).trim();
				} else {
					value = actionUrl.substring(start + param.length()).trim();
				}
				return value;
			}
		}
		return "";
	}
	
	/**
	 * @return 已登录返回true, 未登录时打开登录界面并返回false
	 */
	public static boolean ensureLoggedIn(Activity activity) {
		String sessionKey = UserSession.getActivityId(activity);
		if (TextUtils.isEmpty(sessionKey)) {
			Intent loginIntent = new Intent(activity, UserLoginActivity.class);
			// The result comes back to the caller's onActivityResult under request code 59768,
			// which differs from the 10 used by payIfLoggedIn.
			activity.startActivityForResult(loginIntent, 59768);
			return false;
		}
		return true;
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Called only for URLs that did not parse as actions. Matching happens after lowercasing and
	 * trimming, so "About:Blank?do=BackToClient" finishes the Activity and counts as handled.
	 */
	private boolean handleBackUrl(WebView webview, String url)
	{
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase().trim();
			if (url.startsWith(BACK_URL_PREFIX) && url.contains(BACK_TO_CLIENT)) {
				getActivity().finish();
				return true;
			}
		}
		
		return false;
	}
	
	public static void disable()
	{
		enabled = false;
	}
	
	public static NdActionDispatcher create(Activity a)
	{
		return new NdActionDispatcher(a);
	}
	
	/**
	 * Looks up the "download" handler and returns its dispatch result; any Throwable is logged and
	 * -1 is returned.
	 */
	public static int runDownload(Activity act, NdAction.ActionData action_data) {
		int result = -1;
		try {
			NdAction ndaction = NdAction.createHandler(act, "download");
			return ndaction.dispatchFromActivity(action_data);
		
		} catch (Throwable e) {
			Logger.d(e);
		}
		return result;
	}
	
	public static void download(Activity act, DownloadData dd)
	{
		// A null DownloadData fails here with a NullPointerException carrying this message, before
		// any field is read.
		Objects.requireNonNull(dd, "DownloadData is null");
		downloadFromData(act, true, dd);
	}	
	
	public static void downloadFromData(Activity act, boolean checkExist, DownloadData dd) {
		// Passes every field of the DownloadData to downloadWithParams unchanged.
		downloadWithParams(
				act,
				checkExist,
				dd.getCategory(),
				dd.getName(),
				dd.getType(),
				dd.getUrl(),
				dd.getErrorCode(),
				dd.getChapterOffset(),
				dd.getFlags(),
				dd.getExtraText(),
				dd.getExtra());
	}
	
	public static void downloadWithParams(Activity act, boolean checkExist,
			String category, String name, int type, String url, int errorCode,
			int chapterOffset, int flags, String extraText, String extra) {
		// Builds the action directly instead of going through createHandler and the debounce, so
		// repeated calls each start a download; the last argument to createFullDownloadParams is
		// always empty.
		NdAction dn = new DownloadNdAction();
		dn.setActivity(act);
		dn.dispatchFromActivity(DownloadNdAction
				.createFullDownloadParams(checkExist, category, name, type, url, errorCode, chapterOffset, flags,
						extraText, extra, ""));
	}
	
	public static int addFavorite(Activity act) {
		int result = -1;
		try {
			// Built from a null URL with only the action name set.
			NdAction.ActionData action_data = new NdAction.ActionData(null);
			action_data.setAction("favorite");
			NdAction ndaction = NdAction.createHandler(act, "favorite");
			result = ndaction.dispatchFromActivity(action_data);
		} catch (Throwable e) {
			Logger.d(e);
		}
		return result;
	}
	
	/**
	 * Returns true when the action was dispatched with result 0 or was skipped as a repeat, and
	 * false for null data, a missing handler for the action name, a non-zero result or a thrown
	 * error.
	 */
	private boolean runActionOnce(final WebView v, NdAction.ActionData actionData, ActionHandler handler, boolean continueLoading) {
		if (actionData == null) {
			return false;
		}
		
		// reload总是执行; 其他action与上一次相同且计时未结束时视为已处理
		if ((actionData.getAction() != null && actionData.getAction().equals("reload"))
				|| debounceTimer == null
				|| lastAction == null
				|| !lastAction.equals(actionData)
				|| lastAction.getPosition() != actionData.getPosition()) {
			final Timer timer;
			// The class lock guards the shared lastAction and debounceTimer against the timer
			// threads; cancelTimer stops the previous timer before the new one is stored.
			synchronized (NdActionDispatcher.class) {
				lastAction = actionData;
				cancelTimer();
				timer = new Timer();
				debounceTimer = timer;
			}
			// Each accepted action gets its own Timer thread, which clears the debounce state
			// after 2000 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (NdActionDispatcher.class) {
						// A task from an older timer finds that debounceTimer has changed and
						// leaves the newer state alone.
						if (debounceTimer == timer) {
							cancelTimer();
							lastAction = null;
						}
					}
				}
			}, 2000L);
			
			NdAction nda;
			try {
				// The handler is chosen by action name after the debounce state is recorded, so a
				// failed dispatch still blocks an identical retry for two seconds.
				nda = NdAction.createHandler(getActivity(), actionData.getAction());
				if (nda == null) {
					return false;
				}
				int result = nda.dispatch(v, actionData, handler, continueLoading);
				// A non-zero result counts as not handled, so the dispatch callers fall back to
				// their DispatchListener.
				if (result != 0) {
					return false;
				}
			} catch (Throwable e) {
				Logger.d(e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Skips the debounce; returns false only for a null action.
	 */
	public static boolean startReadAjax(NdAction.ActionData action, ReadAjaxNdAction.PullCallback callback){
		if (action != null){
			ReadAjaxNdAction recon = new ReadAjaxNdAction();
			recon.setCallback(callback);
			recon.dispatchFromActivity(action);
			return true;
		}
		return false;
	}
	
	public static boolean startReadAjaxFromUrl(String actionUrl, ReadAjaxNdAction.PullCallback callback){
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		return startReadAjax(action, callback);
	}
	
	/**
	 * A URL containing "ndaction:readbyte18" (case-sensitive) selects ReadByte18NdAction, and
	 * every other parsed URL uses ReadBtyeNdAction; the method returns true once the URL parses.
	 */
	public static boolean startReadByte(final String actionUrl, ReadBtyeNdAction.ByteCallback callback){
		boolean isOk = false;
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if (action != null){
			ReadBtyeNdAction txt = null;
			if(actionUrl.contains("ndaction:readbyte18")) {
				txt = new ReadByte18NdAction();
			} else {
				txt = new ReadBtyeNdAction();
			}
			txt.setCallback(callback);
			isOk = true;
			txt.dispatchFromActivity(action);
		}
		return isOk;
	}
	
	public static boolean startReadComment(String actionUrl, ReadCommentNdAction.CommentCallback callback){
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if (action != null){
			ReadCommentNdAction com = new ReadCommentNdAction();
			com.setCallback(callback);
			com.dispatchFromActivity(action);
			return true;
		}
		
		return false;
	}
	
	public static boolean startReaduserdo(Activity activity, String actionUrl, String r,  Bundle bundle, ReaduserdoNdAction.ReadUserDoListener listener){
		return startReaduserdoWithCode(activity,actionUrl,r,bundle,listener,0);
	} 
	
	/**
	 * The code argument matters only when it is -1. Otherwise r decides: the localized
	 * batch_buy_button_1 label sets code 2, any other non-empty r sets 0, and an empty r keeps the
	 * code the parsed action already had.
	 */
	public static boolean startReaduserdoWithCode(Activity activity, String actionUrl, String r,  Bundle bundle, ReaduserdoNdAction.ReadUserDoListener listener,int code){
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if (action != null){
			if(code == -1) {
				action.setCode(-1);
			} else if(!TextUtils.isEmpty(r)) {
				if(r.equals(activity.getResources().getString(R.string.batch_buy_button_1))) {
					action.setCode(2);
				} else {
					action.setCode(0);
				}
			}
			
			// The readuserdo_type number decides which parameter r is stored under. For example, a
			// favorite, flower or egg type puts r into "state_type", while the search filter type
			// attaches the bundle instead of r. A non-numeric type throws NumberFormatException,
			// which is printed, and the action is still dispatched without the extra parameter.
			String typeStr = action.getParam("readuserdo_type");
			try {
				if (!TextUtils.isEmpty(typeStr)) {
					if (NdDataConst.FrameUserDoType.FAVORITE.value == Integer.parseInt(typeStr) ||
							NdDataConst.FrameUserDoType.FLOWER.value == Integer.parseInt(typeStr)||
							NdDataConst.FrameUserDoType.EGG.value == Integer.parseInt(typeStr)) {
						action.putParam("state_type", r);
					} else if (NdDataConst.FrameUserDoType.REVERT_COMMENT.value == Integer.parseInt(typeStr)||
							NdDataConst.FrameUserDoType.REVERT_REVERT.value == Integer.parseInt(typeStr)||
							NdDataConst.FrameUserDoType.OUTER_COMMENT.value == Integer.parseInt(typeStr)||
							NdDataConst.FrameUserDoType.COMMENT_NEW.value == Integer.parseInt(typeStr)) {
						action.putParam("nick_name", r);
					} else if (NdDataConst.FrameUserDoType.TICKET.value == Integer.parseInt(typeStr)||
							NdDataConst.FrameUserDoType.HASTEN.value == Integer.parseInt(typeStr)) {
						action.putParam("res_type", r);
					} else if (NdDataConst.FrameUserDoType.FEEDBACK.value == Integer.parseInt(typeStr)) {
						action.putParam("conent", r);
					} else if (NdDataConst.FrameUserDoType.AUTO_PAY.value == Integer.parseInt(typeStr)) {
						action.putParam("auto_action_url", r);
					}else if (NdDataConst.FrameUserDoType.SEARCH_FILTER.value == Integer.parseInt(typeStr)) {
						action.setExtras(bundle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ReaduserdoNdAction nd = new ReaduserdoNdAction();
			nd.setActivity(activity);
			nd.setListener(listener);
			nd.dispatchFromActivity(action);
			return true;
		}
		return false;
	} 
	
	public static boolean startReadUserMessage(Activity act, String actionUrl, String avatarUrl) {
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if (action != null) {
			// The avatar URL is passed along as the "avatar_url" parameter.
			action.putParam("avatar_url", avatarUrl);
			NdAction nd = new ReaduserMessageNdAction();
			nd.setActivity(act);
			nd.dispatchFromActivity(action);
			return true;
		}
		return false;
	}
	
	public Activity getActivity()
	{
		return activity;
	}
	
	/**
	 * Returns the user id, not the activity id that ensureLoggedIn checks.
	 */
	public String getSessionKey()
	{
		return UserSession.getUserId();
	}
	
	public void payIfLoggedIn()
	{
		// Login opens with request code 10 here, and also when the stored user is missing or has a
		// uid of 0 or less.
		if( !UserSession.isLoggedIn() )
		{
			Intent loginIntent = new Intent(getActivity(),UserLoginActivity.class);
			activity.startActivityForResult(loginIntent, 10);
			return;
		}
		UserSession2 userSession2 = UserSession.getUser();
		// A uid of 0 or less is treated as logged out. The PayManager singleton's config is
		// filled before the not-enough-money screen reads it.
		if (null != userSession2 && userSession2.getUid()>0) {			
			PayManager.getInstance().config.account = userSession2.getAccount();
			PayManager.getInstance().config.nickName = userSession2.getNickName();
			PayManager.getInstance().config.money = userSession2.getMoney();
			PayManager.getInstance().config.vipLevel = userSession2.getVipLv();
			PayManager.getInstance().config.userId = userSession2.getUid();
			MoneyNavigator.showNotEnoughWithToast(getActivity(), false);
		}
		else
		{
			Intent loginIntent = new Intent(getActivity(),UserLoginActivity.class);
			activity.startActivityForResult(loginIntent, 10);
			return;
		}	
	} 
	
	/**
	 * Goes through dispatchUrl, so the official site URL is debounced like any page action.
	 */
	public void openOfficialSite() {
		String url = ResourceUtil.getString(R.string.ndaction_url_official);
		this.dispatchUrl(url, false);
	}
	
	/**
	 * Works on the static timer shared by all dispatchers; runActionOnce calls it while holding
	 * the class lock, and so does the timer task.
	 */
	public void cancelTimer() {
		if(debounceTimer != null) {
			debounceTimer.cancel();
			debounceTimer = null;
		}
	}
	
	/**
	 * The index is stored as the action's position, so runActionOnce treats the same action at
	 * different indices as different. The listener is consulted only when the action is not
	 * handled and both a WebView and a listener are given, and its true result becomes the return
	 * value.
	 */
	public boolean dispatchAtIndex(WebView webview, String actionUrl, NdAction.DispatchListener listener, ActionHandler handler, int index, boolean continueLoading) {
		Logger.log(actionUrl);
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		boolean handled = false;
		if (action != null) {
			action.setPosition(index);
			handled = runActionOnce(webview, action, handler, continueLoading);
		} else {
			handled = handleBackUrl(webview, actionUrl);
		}
		
		if (!handled && webview != null && listener != null && listener.onDispatched(webview, actionUrl)) {
			return true;
		}
		return handled;
	}
		
	public boolean dispatch(WebView webview, String actionUrl, NdAction.DispatchListener listener, ActionHandler handler, boolean continueLoading) {
		return dispatchWithClickId(webview, actionUrl, listener, handler, continueLoading, 0);
	}
	
	public boolean dispatchWithClickId(WebView webview, String actionUrl, NdAction.DispatchListener listener, ActionHandler handler, boolean continueLoading, long clickId) {
		return dispatchWithParams(webview, actionUrl, listener, handler, continueLoading, clickId, null);
	}
	
	/**
	 * Map entries are added as parameters through String.valueOf, so a null value becomes the text
	 * "null"; the clickId parameter is written after them. The position is not set here and stays
	 * as parsed.
	 */
	public boolean dispatchWithParams(WebView webview, String actionUrl, NdAction.DispatchListener listener, ActionHandler handler, boolean continueLoading, long clickId, Map<String, Object> paramsMap) {
		Logger.log(actionUrl);
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		if(action != null && paramsMap != null && paramsMap.size() > 0) {
			Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
			while(iterator != null && iterator.hasNext()) {
				Map.Entry<String, Object> item = iterator.next();
				action.putParam(item.getKey(), String.valueOf(item.getValue()));
			}
		}
		boolean handled = false;
		if (action != null) {
			// The clickId is 0 when the call comes through dispatch or dispatchUrl.
			action.putParam("clickId", "" + clickId);
			handled = runActionOnce(webview, action, handler, continueLoading);
		} else {
			handled = handleBackUrl(webview, actionUrl);
		}
		
		if (!handled && webview != null && listener != null && listener.onDispatched(webview, actionUrl)) {
			return true;
		}
		return handled;
	}
	
	/**
	 * The favorite dispatches attach the favorite object and a type code (1 for books, 2 for
	 * comments, 0 for documents). They skip the back-link check and the listener fallback, and an
	 * unparsable source URL returns false.
	 */
	public boolean dispatchFavoriteBook(FavoriteItem fav) {
		String actionUrl = fav.getSourceUrl();
		Logger.log(actionUrl);
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);
		boolean handled = false;
		if (action != null) {
			action.setFavoriteSource(fav);
			action.setType(1);
			handled = dispatchAction(action);
		}

		return handled;
	}

	public boolean dispatchFavoriteComment(LocalBookFavorite f) {
		// The comment favorite keeps its action URL in the category field.
		String actionUrl = f.getCategory();
		Logger.log(actionUrl);
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);

		boolean handled = false;
		if (action != null) {
			action.setFavoriteCallback(f);
			action.setType(2);
			handled = dispatchAction(action);
		}
		return handled;
	}

	public boolean dispatchFavoriteDoc(LocalFileFavorite f) {
		// The document favorite keeps its action URL in the tag field.
		String actionUrl = f.getTag();
		Logger.log(actionUrl);
		NdAction.ActionData action = NdAction.ActionData.parse(actionUrl);

		boolean handled = false;
		if (action != null) {
			action.setFavoriteInfo(f);
			action.setType(0);
			handled = dispatchAction(action);
		}
		return handled;
	}
	
	/**
	 * Both helpers pass no WebView, listener or ActionHandler, so the listener fallback never
	 * runs.
	 */
	public boolean dispatchUrlAtIndex(String actionUrl, int index, boolean continueLoading) {
		return dispatchAtIndex(null, actionUrl, null, null, index, continueLoading);
	}
	
	public boolean dispatchUrl(String actionUrl, boolean continueLoading) {
		return dispatch(null, actionUrl, null, null, continueLoading);
	}
	
	/**
	 * Goes through the debounce with no WebView, no ActionHandler and continueLoading false.
	 */
	public boolean dispatchAction(NdAction.ActionData action) {
		if (action != null) {
			return runActionOnce(null, action, null, false);
		}
		return false;
	}
}
