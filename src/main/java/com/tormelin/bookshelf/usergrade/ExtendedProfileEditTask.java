/*
 * Sends a user's profile edits to the server in the background and reports the outcome on the UI
 * thread. onPreExecute shows a waiting dialog. doInBackground loads the avatar from a path when no
 * bitmap was given, then saveProfile fills the result intent and a params map and calls
 * submitProfile. submitProfile builds the URL, runs postProfile and hands the response to the
 * Handler, which hides the dialog and lets handleResult finish the activity or show a toast. On
 * success postProfile also updates the stored session user and notifies an activity that
 * implements UserInfoCallback.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.download.DownloadApi;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ExtendedProfileEditTask extends AsyncTask {

	private String nickname = null;
	/**
	 * -1 means no gender was given, and buildEditUrl then leaves the sexy field out.
	 */
	private int gender = -1;
	private String province;
	private String city;
	private String birthday;
	private Activity activity;
	private Intent intent;
	private Bitmap bitmap;
	private String avatarPath;
	IDrawablePullover avatarPuller = DrawablePulloverHolder.getPuller();
	private HashMap<Object, Object> params;
	private boolean finishOnSuccess = false;
	private String country;
	private String introduction;
	private String email;

	/**
	 * Each request first deletes this file; the response body is then downloaded into it, read
	 * back and parsed.
	 */
	private static final String TEMP_FILE_PATH = StorageUtils.getWritablePath("/temp/editname.xml");

	public static final int TIMEOUT_MS = 120 * 1000;

	private final String resultCodeKey = "resultState/code";
	private final String errorListKey = "resultState/errorList/error";

	/**
	 * Receives the response that submitProfile sends from the background thread. A null obj covers
	 * every failure postProfile signals by returning null, and it gets the generic failure toast
	 * unless the is_gender_first_tag setting is true.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			}
			if (msg.obj != null && msg.obj instanceof ProtocolData.BaseResponse) {
				handleResult(((ProtocolData.BaseResponse) msg.obj));
			} else {
				// 性别选项特殊化
				if (activity != null && !MmkvHelper.getDefault().getBoolean("is_gender_first_tag", false))
					ToastHelper.queueShortRes(R.string.usergrade_edit_fail);
			}
		}
	};

	/**
	 * If encoding throws, the exception is logged and the text is returned unencoded, so the save
	 * does not fail.
	 */
	private String encodeUrl(String response) {
		try {
			response = UrlEncoder.encodeWithCharset(response, "utf-8");
		} catch (Exception e) {
			Logger.d(e);
		}

		return response;
	}

	/**
	 * resultState 10000 is the success code here; any other state shows the server's errMsg and
	 * leaves the activity open.
	 */
	private void handleResult(ProtocolData.BaseResponse response) {
		if (response.resultState == 10000) {
			if (finishOnSuccess) {
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if(activity instanceof GuideActivity){
					return ;
				}
				// 性别选项特殊化
				if (!MmkvHelper.getDefault().getBoolean("is_gender_first_tag", false))
					ToastHelper.queueShortRes(R.string.usergrade_edit_success);
			}
		} else {
			ToastHelper.queueShortText(response.errMsg);
		}
	}

	/**
	 * Leaves activity null, so the waiting dialog is never shown or hidden and no failure toast
	 * appears.
	 */
	public ExtendedProfileEditTask(Intent intent, Bitmap avatar) {
		this.intent = intent;
		this.bitmap = avatar;
	}

	/**
	 * Delegates with a null introduction, so no Introduction field is sent.
	 */
	public ExtendedProfileEditTask(Activity activity, Intent intent, Bitmap avatar, String nickname, int gender,
	                               String province, String city, String birthday, String country, boolean finishOnSuccess) {
		this(activity, intent, avatar, nickname, gender, province, city, birthday, country, null, finishOnSuccess);
	}

	public ExtendedProfileEditTask(Activity activity, Intent intent, Bitmap avatar, String nickname, int gender,
	                               String province, String city, String birthday, String country, String introduction, boolean finishOnSuccess) {
		this.intent = intent;
		this.bitmap = avatar;
		this.nickname = nickname;
		this.gender = gender;
		this.province = province;
		this.city = city;
		this.birthday = birthday;
		this.activity = activity;
		this.finishOnSuccess = finishOnSuccess;
		this.country = country;
		this.introduction = introduction;
	}

	public ExtendedProfileEditTask(Activity activity, Intent intent, String avatar, String nickname, int gender,
	                               String province, String city, String birthday, String country, boolean finishOnSuccess) {
		this(activity, intent, avatar, nickname, gender, province, city, birthday, country, null, finishOnSuccess);
	}

	public ExtendedProfileEditTask(Activity activity, Intent intent, String avatar, String nickname, int gender,
	                               String province, String city, String birthday, String country, String introduction, boolean finishOnSuccess) {
		this.intent = intent;
		this.avatarPath = avatar;
		this.nickname = nickname;
		this.gender = gender;
		this.province = province;
		this.city = city;
		this.birthday = birthday;
		this.activity = activity;
		this.finishOnSuccess = finishOnSuccess;
		this.country = country;
		this.introduction = introduction;
	}

	/**
	 * Appends only the fields that are set (non-null, or a gender other than -1) and builds the
	 * URL with the number 30011.
	 */
	private String buildEditUrl(int responseCls, String nickname, int gender, String province, String city,
	                            String birthday, String country, String introduction) {
		NetWriter netWriter = new NetWriter();
		if (null != nickname) {
			netWriter.append("nkname", nickname);
		}
		if (-1 != gender) {
			netWriter.append("sexy", gender);
		}
		if (null != province) {
			netWriter.append("Province", province);
		}
		if (null != city) {
			netWriter.append("City", city);
		}
		if (null != birthday) {
			netWriter.append("Birthday", birthday);
		}
		if (null != country) {
			netWriter.append("Country", country);
		}
		if (null != introduction) {// 空简介以空格提交
			netWriter.append("Introduction", introduction.equals("") ? " " : introduction);
		}
		return netWriter.url(30011);
	}


	/**
	 * Fills two collections: a Bundle of raw values for the result intent, and the params map of
	 * URL-encoded values used by postProfile. A usable avatar bitmap becomes JPEG bytes in both.
	 * It then runs the request synchronously on this background thread and returns null as the
	 * task result.
	 */
	private Object saveProfile(String nickname, Bitmap avatar, int gender, String province, String city,
	                           String birthday, String country) {
		params = new HashMap<Object, Object>();
		Bundle data = new Bundle();
		if (nickname != null) {
			data.putString("name", nickname);
			params.put("name", encodeUrl(nickname));
		}
		try {
			// A recycled bitmap is skipped, so no img entry is added and postProfile falls back to
			// a GET request.
			if ((avatar != null) && !avatar.isRecycled()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				avatar.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] avatarReader = baos.toByteArray();
				File file = new File(StorageUtils.sdcardRoot, "aa" + ".dat");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(avatarReader);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				intent.putExtra("img", avatarReader);
				params.put("img", avatarReader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A gender of 9 stays out of params but, unlike -1, still reaches the URL through
		// buildEditUrl.
		if (gender != 9) {// 性别选项特殊化
			params.put("gender", gender);
		}
		if (province != null) {
			data.putString("province", province);
			params.put("province", encodeUrl(province));
		}
		if (city != null) {
			data.putString("city", city);
			params.put("city", encodeUrl(city));
		}
		if (birthday != null) {
			data.putString("birthday", birthday);
			params.put("birthday", encodeUrl(birthday));
		}
		if (country != null) {
			data.putString("country", country);
			params.put("country", encodeUrl(country));
		}
		// introduction and email come from the fields, not from parameters, so setEmail must be
		// called before execute for the address to be sent.
		if (introduction != null) {
			data.putString("introduce", introduction);
			params.put("introduce", encodeUrl(introduction));
		}
		if (email != null) {
			data.putString("eMail", email);
			params.put("eMail", encodeUrl(email));
		}

		// The extras go on the intent before the request so that handleResult can return it with
		// RESULT_OK.
		intent.putExtras(data);
		submitProfile();
		return null;
	}


	private void submitProfile() {
		// 客户端协议对接
		String url = this.buildEditUrl(1, this.nickname, this.gender, this.province,
				this.city, this.birthday, this.country, this.introduction);

		ProtocolData.BaseResponse result = postProfile(url, this.params);

		Message msg = this.handler.obtainMessage(0, result);
		this.handler.sendMessage(msg);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The pull is synchronous, which is allowed here because doInBackground runs off the UI
		// thread.
		if (bitmap == null) {
			if (!StringUtil.isEmpty(avatarPath)) {
				bitmap = avatarPuller.pullDrawabeSync(activity, avatarPath);
			}
		}
		return saveProfile(this.nickname, this.bitmap, this.gender, this.province, this.city, this.birthday,
				this.country);
	}

	/**
	 * Returns null when params or the URL is missing, no downloader was obtained, the fetch code
	 * is non-zero or no response file was written. Otherwise it returns the parsed response
	 * whatever its resultState.
	 */
	public ProtocolData.BaseResponse postProfile(String url, HashMap<Object, Object> params) {
		if (params == null || TextUtils.isEmpty(url)) {
			return null;
		}
		byte[] imgBuf = (byte[]) params.get("img");
		DownloadApi api = null;
		// An img entry switches the request to POST with the encoded image as the body; without it
		// a GET is sent. The profile fields travel in the URL either way.
		if (imgBuf != null) { //重传内容
			UrlHelper.UrlParam param = new UrlHelper.UrlParam("img", imgBuf);

			try {
				byte[] content = UrlHelper.buildQuery(param);

				api = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.post);

				api.setSignature(content);
			} catch (Throwable e) {
			}
		} else {
			api = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get);
		}

		if (api == null) {
			return null;
		}

		api.setHeaders(UrlHelper.defaultHeaders());

		// Deleting first keeps a response left by an earlier request from being parsed as this
		// one.
		new File(TEMP_FILE_PATH).delete();

		ResultMessage2 result = (ResultMessage) api.fetchMessage(url, TEMP_FILE_PATH, true, TIMEOUT_MS);

		File responseFile = new File(TEMP_FILE_PATH);

		if (result.getCode() != 0 || !responseFile.exists()) {
			return null;
		}

		byte[] responseContent = FileUtils.readFileBytes(responseFile);

		ProtocolData.BaseResponse response = ProtocolData.getInstance().new BaseResponse(responseContent);

		// On success the same bytes are parsed again as user info and merged into the session
		// user. The callback is posted to the UI thread because this code runs in the background.
		// An exception here is only printed, and the response is still returned.
		if (response.resultState == 10000) {
			try {
				final ProtocolData.GetUserInfoResponse userInfo = ProtocolData.getInstance().new GetUserInfoResponse(responseContent);
				UserSession.setUser(new UserSession2().copyFromResponse(UserSession.getUser(), userInfo));
				if (activity instanceof UserInfoCallback) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((UserInfoCallback) activity).onUserInfoSaved(userInfo);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		} else {
			return response;
		}
	}

	/**
	 * Must be set before execute; the email goes only into params and the intent extras, not into
	 * the URL.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Runs on the UI thread before doInBackground; the Handler hides the dialog when the result
	 * arrives.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(false, 0);
		}
	}

	/**
	 * Implemented by an activity that wants the parsed user info after a successful save; it is
	 * called on the UI thread.
	 */
	public interface UserInfoCallback {
		void onUserInfoSaved(ProtocolData.GetUserInfoResponse userInfo);
	}
}
