/*
 * Handles the "readusermessage" action by reading a user id and an optional source from the action
 * url, requesting protocol 1015 for that user, and opening a user page from the reply. Dispatch
 * runs only when the login check passes; it builds the request with NetWriter and submits it
 * through NetDataManager. The reply goes to userMessageCallback, which copies the profile fields
 * into an Intent and starts one of two pages, chosen by a boolean resource. The source value lives
 * in an instance field, so it carries over between dispatches of the same object.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DataResult;
import com.tormelin.mvp.personal.PersonActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;

public class ReaduserMessageNdAction extends NdAction {

	public ReaduserMessageNdAction() {

	}

	/**
	 * Starts at 0 and is only overwritten when a url carries a numeric "source=" value, so a later
	 * url without one reuses the earlier value.
	 */
	private int source = 0;
	

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (NdActionDispatcher.ensureLoggedIn(getActivity())) {
			NetDataManager netDataManager = new NetDataManager();
			String url = data.getRawUrl();
			NetWriter writer = new NetWriter();
			writer.append("UserId",parseUserId(url));
			System.out.println("userMessage url:" + url);
			// the source id sits between "source=" and the closing bracket of the url
			if (data.getRawUrl().contains("source=")) {
				// For "...&UserId=42&source=3)" this takes the text after the last "source=" up to
				// the last ")", giving "3"; a non-numeric value is caught below and leaves source
				// unchanged.
				String sourcestr = data.getRawUrl().substring(data.getRawUrl().lastIndexOf("source=") + 7, data.getRawUrl().lastIndexOf(")"));
				if (sourcestr != null){
					try {
						source = Integer.valueOf(sourcestr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			writer.append("Source",source);
			// From here url holds the request built from the UserId and Source pairs, not the raw
			// action url.
			url = writer.url(1015);
			// The reply, or any failure, is delivered to userMessageCallback.
			netDataManager.submitPullIfExpired(DataSourceType.QT, 1001, url, ProtocolData.Response_1015.class, null, null, userMessageCallback, false);
		}
		return 0;
	}

	/**
	 * Returns the value of the second pair, separated by "&" or the action's closing bracket, so
	 * "a&UserId=42&b" and "a&UserId=42)" give "42"; a url with no "&", or no "=" in that pair, throws.
	 */
	private String parseUserId(String url){
		String parseresult = url.split("[&)]")[1];
		return parseresult.split("=")[1];
		
	}
	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean cpa) {
		super.onDispatchWithoutView(data, handler, cpa);
		// With no view the same path runs with a null view, so the login check and request still
		// happen.
		onDispatchWithView(null, data, handler);
		return 0;
	}

	/**
	 * Each field starts with an empty or zero default, so a null response leaves userId empty and
	 * no page opens.
	 */
	private DataListener<ProtocolData.Response_1015> userMessageCallback = new DataListener<ProtocolData.Response_1015>() {

		@Override
		public void onPulled(int resultCode, ProtocolData.Response_1015 response, DataResult result) {
			String userId = "";
			String nickname = "";
			String avatar = "";
			String more_link = "";
			ArrayList<ProtocolData.BookPair> bookList = new ArrayList<ProtocolData.BookPair>();
			int vipLv = 0 ;
			int expLv = 0 ;
			int sex = 0;
			String expImg = "";
			boolean isFavotite = false;
			int source = 0;
			int isVip = 0 ;
			String headframeurl = "";

			if (response != null) {
				userId = response.userId + "";
				nickname = response.nickName;
				avatar = response.headImgUrl;
				more_link = response.moreLink;
				bookList = response.items;
				vipLv = response.vipLv;
				expLv = response.expLv;
				sex = response.sex;
				expImg = response.expImg;
				isFavotite = response.isFavorite;
				source = response.source;
				isVip = response.isVip;
				headframeurl = response.headFrameUrl;
			}
			
			String mUid = "";
			if (UserSession.isLoggedIn()) {
				mUid = (UserSession.getUser().getUid()) + "";
			}
			// A userId of 0 in the response becomes "0" and is skipped just like an empty one.
			if(!TextUtils.isEmpty(userId) && !"0".equals(userId)){
				Intent intent = new Intent(getActivity(), UserMessageActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avatar", avatar);
				intent.putExtra("more_link", more_link);
				intent.putExtra("more_link", more_link);
				intent.putExtra("isVip", isVip);
				intent.putExtra("headframeurl", headframeurl);
				intent.putExtra("SOURCE", source);
				intent.putExtra("viplv", vipLv);
				intent.putExtra("explv", expLv);
				intent.putExtra("sex", sex);
				intent.putExtra("expImg", expImg);
				intent.putExtra("book_pair", bookList);
				intent.putExtra("msg_jump", false);
				intent.putExtra("FAVOTITE", isFavotite);

				// The resource flag chooses between PersonActivity, which receives the user id and
				// source separately along with the intent, and starting UserMessageActivity for a
				// result.
				if (ResourceUtil.getBoolean2(R.bool.is_use_new_page)) {
					PersonActivity.startWithIntent(getActivity(), userId, String.valueOf(source), intent);
				} else {
					getActivity().startActivityForResult(intent,1118481);
				}
			}

		}

		@Override
		public void onError(int resultCode, int errorCode,DataResult result) {
			// Errors only show a short network-error toast; no page opens.
			ToastHelper.queueShortRes(R.string.meta_network_error);
		}
		
		@Override
		public void onException(int resultCode, int errorCode,DataResult result,Throwable ex) {
			// Exceptions are passed on to DataListenerHelper together with this listener.
			DataListenerHelper.notifyException(this, resultCode, errorCode, result, ex);
		}
		
	};

	

	@Override
	public String getActionName() {
		// This name is the action name the class reports for "readusermessage" urls.
		return "readusermessage";
	}

}
