/*
 * Routes incoming app links to in-app actions and reports each one to the server.
 * processPendingLinks and handleDeferredLink read a link stored under the uri or uri2 key of the
 * applinkData preferences. They clear it so it is acted on once, then hand it to dispatchUri. When
 * the pasteboard flag is on, they first wait 500 ms and try an ndaction: string from the
 * clipboard. dispatchUri tries an openwith book id, an ndactionstr parameter, the link itself as
 * an ndaction, then a URL built from the query, stopping at the first that is dispatched.
 * DeepLinkHandler's handled flag is shared state that decides whether later steps still open a
 * link.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.ApplicationInit;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.request.UrlHelper;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.File;
import java.net.URLEncoder;
import java.util.Set;

public class AppLinkHandler {
	/**
	 * Preferences file that holds pending links: processPendingLinks reads URI_KEY and
	 * handleDeferredLink reads URI2_KEY, and each key is reset to an empty string once it has been
	 * read.
	 */
	public static final String APPLINK_PREFS_NAME = "applinkData";
	public static final String URI_KEY = "uri";
	public static final String URI2_KEY = "uri2";
	private static final String DEEPLINK_KEY = "deeplink";
	private static final String REFERRER_KEY = "referrer";
	private static final String REFERRER_URI_KEY = "referrer_uri";

	/**
	 * Consumes the pending uri link. The handled flag is reset first so that a clipboard action
	 * dispatched in the delayed branch can mark it handled, which then keeps openUri from running
	 * on the stored link. DeepLinkHandler.init runs last in both branches, after the stored link
	 * has been examined.
	 */
	public static void processPendingLinks(final Activity activity){
		DeepLinkHandler.setHandled(false);

		if(ApplicationInit.pasteboardEnabled){
			// The 500 ms delay means this method returns before any clipboard action or stored
			// link is handled.
			ApplicationInit.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean isDispatchedAction = false;
					try {
						//粘贴板
						ClipboardManager clipboardManager = (ClipboardManager) ApplicationInit.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = clipboardManager.getPrimaryClip();
						String text;
						if (clip != null && clip.getItemCount() > 0) {
							ClipData.Item item = clip.getItemAt(0);
							if(item != null && item.getText() != null){
								text = item.getText().toString();
							}else{
								text = "";
							}
						}else{
							text = "";
						}
						// Only text starting with the lowercase ndaction: prefix is dispatched,
						// and only while the activity is alive. The clipboard is then emptied so
						// the same action is not dispatched again on a later call, and the report
						// uses the clipboard sdk type.
						if(!TextUtils.isEmpty(text) && text.startsWith("ndaction:") && activity != null && !activity.isDestroyed()){
							isDispatchedAction = NdActionDispatcher.create(activity).dispatch(null,text,null,null,true);
							clipboardManager.setPrimaryClip(ClipData.newPlainText(null,""));
							//记录数据
							reportDeepLink("",text,AdSdkType.CLIPBOARD.ordinal(),false,1,0,true,null);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					try {
						if(isDispatchedAction){
							DeepLinkHandler.setHandled(true);
						}
						SharedPreferences sp = ReadSettings.getPreferences(APPLINK_PREFS_NAME);
						String value = sp.getString(URI_KEY, "");
						if (!StringUtil.isEmpty(value)) {
							// Clearing the key before parsing means a link that fails to parse or
							// open is dropped rather than kept for the next call.
							sp.edit().putString(URI_KEY, "").apply();
							value = DeepLinkHandler.appendTrackPosition(value, "app_link");
							Uri u;
							try {
								u = Uri.parse(value);
							} catch (Throwable e) {
								Logger.d(e);
								u = null;
							}
							if (u != null) {
								// The link is reported even when it is not opened because
								// something else already handled it.
								if (!DeepLinkHandler.isHandled()) {
									openUri(activity, u);
								}
								String bookId = getBookId(u);
								reportDeepLinkNoAd(bookId, u.toString(), 0, true, null);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					DeepLinkHandler.init(activity);
				}
			},500);
		}else {
			try {
				SharedPreferences sp = ReadSettings.getPreferences(APPLINK_PREFS_NAME);
				String value = sp.getString(URI_KEY, "");
				if (!StringUtil.isEmpty(value)) {
					sp.edit().putString(URI_KEY, "").apply();
					value = DeepLinkHandler.appendTrackPosition(value, "app_link");
					Uri u;
					try {
						u = Uri.parse(value);
					} catch (Throwable e) {
						Logger.d(e);
						u = null;
					}
					if (u != null) {
						if (!DeepLinkHandler.isHandled()) {
							openUri(activity, u);
						}
						String bookId = getBookId(u);
						reportDeepLinkNoAd(bookId, u.toString(), 0, true, null);
						// In this branch setFbDeferIgnored is called only when a stored link was
						// parsed.
						DeepLinkHandler.setFbDeferIgnored();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DeepLinkHandler.init(activity);
		}
	}
	/**
	 * Consumes the pending uri2 link and dispatches it with fromDeferred true, so its ndaction
	 * steps run even if DeepLinkHandler is already marked handled. In the delayed branch, a
	 * successful clipboard action stops the stored link from being dispatched, but it is still
	 * cleared and reported. Unlike processPendingLinks, DeepLinkHandler.init is not called here.
	 */
	public static void handleDeferredLink(final Activity activity) {
		if(ApplicationInit.pasteboardEnabled){
			//延迟获取
			ApplicationInit.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean isDispatchedAction = false;
					try {
						//粘贴板
						ClipboardManager clipboardManager = (ClipboardManager) ApplicationInit.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = clipboardManager.getPrimaryClip();
						String text;
						if (clip != null && clip.getItemCount() > 0) {
							ClipData.Item item = clip.getItemAt(0);
							if(item != null && item.getText() != null){
								text = item.getText().toString();
							}else{
								text = "";
							}
						}else{
							text = "";
						}
						if(!TextUtils.isEmpty(text) && text.startsWith("ndaction:") && activity != null && !activity.isDestroyed()){
							isDispatchedAction = NdActionDispatcher.create(activity).dispatch(null,text,null,null,true);
							clipboardManager.setPrimaryClip(ClipData.newPlainText(null,""));
							//记录数据
							reportDeepLink("",text,AdSdkType.CLIPBOARD.ordinal(),false,1,0,true,null);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					SharedPreferences sp = ReadSettings.getPreferences(APPLINK_PREFS_NAME);
					String value = sp.getString(URI2_KEY, "");
					if (!StringUtil.isEmpty(value)) {
						sp.edit().putString(URI2_KEY, "").apply();
						Uri u;
						try {
							u = Uri.parse(value);
						} catch (Throwable e) {
							Logger.d(e);
							u = null;
						}
						if (u != null) {
							if(!isDispatchedAction){
								dispatchUri(activity, u, true);
							}
							String bookId = getBookId(u);
							reportDeepLinkNoAd(bookId, u.toString(), 0, true, null);
						}
					}
				}
			},500);
		}else{
			SharedPreferences sp = ReadSettings.getPreferences(APPLINK_PREFS_NAME);
			String value = sp.getString(URI2_KEY, "");
			if (!StringUtil.isEmpty(value)) {
				sp.edit().putString(URI2_KEY, "").apply();
				Uri u;
				try {
					u = Uri.parse(value);
				} catch (Throwable e) {
					Logger.d(e);
					u = null;
				}
				if (u != null) {
					dispatchUri(activity, u, true);
					String bookId = getBookId(u);
					reportDeepLinkNoAd(bookId, u.toString(), 0, true, null);
				}
			}
		}
	}

	/**
	 * Returns the bookid query value only for an openwith path, with or without a leading slash.
	 * For example, a link whose path is /openwith and whose query is bookid=42 gives 42. Other
	 * paths give an empty string, and an openwith link without bookid gives null.
	 */
	public static String getBookId(Uri u) {
		if ("/openwith".equals(u.getPath()) || "openwith".equals(u.getPath())) {
			return u.getQueryParameter("bookid");
		}
		return "";
	}

	/**
	 * Empty input and parse failures both give an empty string.
	 */
	public static String getBookIdFromString(String uriString){
		if(StringUtil.isEmpty(uriString)){
			return "";
		}
		try{
			Uri uri = Uri.parse(uriString);
			return getBookId(uri);
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Builds a request URL from every query parameter, each name and value trimmed, but only when
	 * an actionid parameter is present. Without one it returns null, which makes dispatchUri stop.
	 * If anything in the loop throws, it appends just actionid, formtype and channeltype, skipping
	 * empty values.
	 */
	private static String buildActionUrl(Uri u){
		String actionId = u.getQueryParameter("actionid");
		
		if(actionId == null){
			return null;
		}
		
		NetWriter nw = new NetWriter();
		
		try{
			// Below this API level no parameters are appended, and the URL is built from the empty
			// writer.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				Set<String> keys = u.getQueryParameterNames();
				if(keys != null){
					for(String key : keys){
						String value = u.getQueryParameter(key);
						nw.append(key.trim(), value.trim());
					}
				}
			}
		}catch(Throwable e){
			
			String value = u.getQueryParameter("actionid");
			
			if(!TextUtils.isEmpty(value)){
				nw.append("actionid", value);
			}
			
			value = u.getQueryParameter("formtype");
			
			if(!TextUtils.isEmpty(value)){
				nw.append("formtype", value);
			}
			
			value = u.getQueryParameter("channeltype");
			
			if(!TextUtils.isEmpty(value)){
				nw.append("channeltype", value);
			}
			
			e.printStackTrace();
		}
		
		return nw.url();
	}

	/**
	 * Fetches the book's info and either opens its online reading link or saves a shelf entry for
	 * it. The early return skips the request when AppUtils.isFrameEnabled reports false. A
	 * non-numeric id makes Integer.valueOf throw, and the request then goes ahead. Errors and
	 * non-success result states go to AnalyticsReporter with the request URL and trackPosition.
	 */
	public static void openBookById(final Activity activity, final String bookId, final boolean needOpen, String trackPosition) {
		try {
			boolean isFrame = AppUtils.isFrameEnabled(Integer.valueOf(bookId.trim()),10000);
			//排重
			if(!isFrame){
				Logger.d("duplcate  bookId" + bookId);
				return;
			} 
		}catch (Throwable t){
			t.printStackTrace();
		}
		NetWriter w = new NetWriter();
		w.append("BookId", bookId);
		final String url = w.url(8004);
		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		netDataManager.submitPullIfExpired(DataSourceType.ACT, 8004, url, ProtocolData.Response_8004_Book.class, null, null, new DataListener<ProtocolData.Response_8004_Book>() {
			@Override
			public void onPulled(int id, ProtocolData.Response_8004_Book jsonData, DataResult result) {
				if (jsonData == null)
					return;

				// Only a result state of 10000 counts as success; any other state is reported as a
				// book id error.
				if (jsonData.resultState == 10000) {
					// When ensureSdcardAppDir returns a path, the store directory becomes the
					// sdcard app directory if the two match, otherwise the memory app directory.
					// An empty result leaves sdcardDir empty, so no shelf entry is saved.
					String sdcardDir = StorageUtils.ensureSdcardAppDir();
					if (!TextUtils.isEmpty(sdcardDir)) {
						if (sdcardDir.equals(StorageUtils.getSdcardAppDir())) {
							sdcardDir = StorageUtils.getSdcardAppDir();
						} else {
							sdcardDir = StorageUtils.getMemoryAppDir();
						}
					}

					// needOpen is true only for needOpen=1 in the link. Opening also needs an
					// activity that is not finishing, and the track position is appended to the
					// online reading link.
					if (needOpen) {
						if (activity != null && !activity.isFinishing()) {
							String href = DeepLinkHandler.appendTrackPosition(jsonData.readOnlineHref,trackPosition);
							NdActionDispatcher.create(activity).dispatchUrl(href,true);
						}
					} else {
						if (!TextUtils.isEmpty(sdcardDir)) {
							final String storeDir = sdcardDir;
							new AsyncTask<Object, Object, Object>() {

								@Override
								protected Object doInBackground(Object... params) {
									// The .ndl file named after the book serves as the existence
									// check, so a book whose file is already there is not saved
									// again.
									File f = new File(storeDir, jsonData.bookName + ".ndl");
									if (!f.exists()) {
										NdlBookHelper.saveBookInfo(false, jsonData.bookName, String.valueOf(jsonData.bookId), 5, jsonData.readOnlineHref, -1, 0);
									}
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									super.onPostExecute(result);
									if (activity instanceof BookShelfActivity) {
										((BookShelfActivity) activity).refreshShelf(true);
									}
									
									if (activity instanceof Changdu && ((Changdu)activity).getCurrentActivity() instanceof BookShelfActivity) {
										((BookShelfActivity)((Changdu)activity).getCurrentActivity()).refreshShelf(true);
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				} else {
					String error = "pullNdData 8004 onPulled resultState:" + jsonData.resultState;

					AnalyticsReporter.reportBookIdError(url, jsonData.resultState, jsonData.errMsg, bookId, trackPosition);

				}
			}

			@Override
			public void onError(int respCode, int errorId, DataResult source) {
				Logger.d(errorId);
				AnalyticsReporter.reportBookIdError(url, errorId, String.valueOf(errorId), bookId, trackPosition);

			}

			@Override
			public void onException(int respCode, int exceptionId, DataResult source, Throwable ex) {
				DataListenerHelper.notifyException(this, respCode, exceptionId, source, ex);
			}
		}, true);
	}

	/**
	 * Dispatches with fromDeferred false, so the ndaction steps are skipped once DeepLinkHandler
	 * is marked handled.
	 */
	public static void openUri(Activity activity, Uri u){
		dispatchUri(activity,u,false);
	}

	/**
	 * 处理传入的URL后续逻辑
	 * @param activity
	 * @param url
	 * @return bookid
	 */
	public static final String handleUriString(Activity activity, String url){
		// A parse failure yields an empty book id and nothing is opened. Otherwise the link is
		// opened and its openwith bookid, if any, is returned.
		Uri u;
		try {
			u = Uri.parse(url);
		} catch (Throwable e) {
			u = null;
			e.printStackTrace();
		}

		String bookId;

		if (u == null) {
			bookId = "";
		} else {
			openUri(activity,u);
			bookId = getBookId(u);
		}

		return bookId;
	}

	/**
	 * Tries each handler in order inside a do-while(false), so break ends the chain at the first
	 * success. An openwith link with a bookid counts as dispatched at once, although the book
	 * request completes later; for example, openwith?bookid=7&needOpen=1 opens book 7. Exceptions
	 * in the ndaction steps are swallowed so the next step still runs. Starting an activity for an
	 * action URL leaves the result false.
	 */
	private static boolean dispatchUri(Activity activity, Uri u,boolean fromDeferred) {
		boolean isDispatched = false;

		do {
			if(u == null){
				isDispatched = false;
				break;
			}

			if ("/openwith".equals(u.getPath()) || "openwith".equals(u.getPath())) {

				String bookId = u.getQueryParameter("bookid");
				String needopen = u.getQueryParameter("needOpen");
				String trackPosition = u.getQueryParameter("TrackPosition");
				if (!StringUtil.isEmpty(bookId)) {
					openBookById(activity, bookId, "1".equals(needopen),trackPosition);
					isDispatched = true;
					break;
				}
			}

			try {
				String ndactionstr = u.getQueryParameter("ndactionstr");

				if (!StringUtil.isEmpty(ndactionstr)) {
					// Direct links respect the handled flag, while deferred links dispatch
					// regardless of it.
					if(!fromDeferred){
						if(!DeepLinkHandler.isHandled()){
							isDispatched = NdActionDispatcher.create(activity).dispatch(null,ndactionstr,null,null,true);
							if(isDispatched){
								break;
							}
						}
					}else{
						isDispatched = NdActionDispatcher.create(activity).dispatch(null,ndactionstr,null,null,true);
						if(isDispatched){
							break;
						}
					}
				}
			} catch (Throwable error) {
			}
			try {
				String uString = u.toString();
				// This prefix test ignores case, unlike the clipboard checks.
				if(!TextUtils.isEmpty(uString) && uString.toLowerCase().startsWith("ndaction:")){
					if(!fromDeferred){
						if(!DeepLinkHandler.isHandled()){
							isDispatched = NdActionDispatcher.create(activity).dispatch(null,uString,null,null,true);
							if(isDispatched){
								break;
							}
						}
					}else{
						isDispatched = NdActionDispatcher.create(activity).dispatch(null,uString,null,null,true);
						if(isDispatched){
							break;
						}
					}
				}
			} catch (Throwable error) {
			}

			try {
				String url = buildActionUrl(u);
				if (!StringUtil.isEmpty(url)) {
					Bundle bundle = new Bundle();
					bundle.putString("code_visit_url", url);
					// The target activity class is chosen from the built URL, which is passed
					// under code_visit_url. The flags bring an existing instance of that activity
					// to the front instead of stacking a new one.
					AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(activity, AppUtils.getStyleActivityClass(url), bundle,
							Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else {
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} while (false);
		return isDispatched;
	}

	/**
	 * Sends one link report as request 1029. The ad source is mapped to a numeric sdk code, and
	 * NONE or any unlisted type sends -1. Booleans go as 1 or 0, and the link text is URL-encoded
	 * into a content body. If building the body fails, it stays null and the request is still
	 * sent.
	 */
	public static void reportDeepLink(String bookId,String deepLink,int sdkType,boolean isFbDeferred,int isFbDeferredInt,float finishTime,boolean IsOpen,DataListener<ProtocolData.BaseResponse> dataListener){
		//添加广告类型标志
		NetWriter nw = new NetWriter();
		int firstRef = -1;
		if(sdkType == AdSdkType.FACEBOOK.ordinal()){
			firstRef = 0;
		}else if(sdkType == AdSdkType.ADMOB.ordinal()){
			firstRef = 1;
		}else if(sdkType == AdSdkType.APPSFLYER.ordinal()){
			firstRef = 2;
		}else if(sdkType == AdSdkType.HUAWEI.ordinal()){
			firstRef = 5;
		}else if(sdkType == AdSdkType.KOCHAVA.ordinal()){
			firstRef = 7;
		}else if(sdkType == AdSdkType.ADJUST.ordinal()){
			firstRef = 8;
		}else if(sdkType == AdSdkType.GOOGLE.ordinal()){
			firstRef = 12;
		}else if(sdkType == AdSdkType.CLIPBOARD.ordinal()){
			firstRef = 14;
		}else if(sdkType == AdSdkType.NONE.ordinal()){


		}

		if(!StringUtil.isEmpty(bookId)){
			nw.append("bookid",bookId);
		}

		nw.append("sdk",firstRef);
		nw.append("isfirebase",isFbDeferred ? 1 : 0);
		nw.append("IsFbDeferred", isFbDeferredInt);
		nw.append("Duration", finishTime);
		nw.append("IsOpen", IsOpen ? 1 : 0);
		byte[] request = null;
		try {
			request = UrlHelper.buildQuery(new UrlHelper.UrlParam("content", URLEncoder.encode(deepLink)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = nw.url(1029);
		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		netDataManager.submitPullWithBytes(DataSourceType.ACT, 1029, url, ProtocolData.BaseResponse.class, null, null, dataListener, request);
	}
	/**
	 * Same report with zero duration and IsOpen always false.
	 */
	public static void reportDeepLinkWithoutDuration(String bookId, String content, int sdkType, boolean isFirebase, int isFbDeferred, DataListener<ProtocolData.BaseResponse> dataListener){
		reportDeepLink(bookId,content,sdkType,isFirebase,isFbDeferred,0,false,dataListener);
	}
	/**
	 * Report for links with no ad source, so sdk is -1 and isfirebase is 0.
	 */
	public static void reportDeepLinkNoAd(String bookid,String referralurl,int IsFbDeferred, boolean IsOpen,DataListener<ProtocolData.BaseResponse> dataListener){
		//记录深度链接
		reportDeepLink(bookid,referralurl,(AdSdkType.NONE).ordinal(),false,IsFbDeferred,0,IsOpen,dataListener);
	}
}
