/*
 * Posts profile edits to the server in the background, without introduction, email or avatar path.
 * onPreExecute shows a waiting dialog, and doInBackground calls saveProfile, which fills the
 * result intent and a params map and then calls submitProfile. submitProfile builds the URL, runs
 * postProfile and passes the response to the Handler, which hides the dialog and calls
 * handleResult. Only a success response reaches handleResult; every other outcome arrives as null.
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
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadApi;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.UrlHelper;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ProfileEditTask extends AsyncTask {

	private String nickname = null;
	/**
	 * -1 means unset and keeps the sexy field out of the URL.
	 */
	private int gender = -1;
	private String province;
	private String city;
	private String birthday;
	private Activity activity;
	private Intent intent;
	private Bitmap avatar;
	private HashMap<Object, Object> params;
	private boolean finishOnSuccess = false;
	private String country;

	/**
	 * The response is downloaded to this file, which is deleted before each request.
	 */
	private static final String TEMP_FILE_PATH = StorageUtils.getWritablePath("/temp/editname.xml");

	public static final int TIMEOUT_MS = 120 * 1000;

	private final String resultCodeKey = "resultState/code";
	private final String errorListKey = "resultState/errorList/error";

	/**
	 * A null obj, which here also covers a server reply with a non-success state, gets the generic
	 * failure toast unless is_gender_first_tag is true.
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
	 * Returns the text unencoded if the encoder throws.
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
	 * With 10000 and finishOnSuccess the activity finishes with RESULT_OK and the filled intent;
	 * without finishOnSuccess a success toast is queued.
	 */
	private void handleResult(ProtocolData.BaseResponse response) {
		if (response.resultState == 10000) {
			if (finishOnSuccess) {
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				// 性别选项特殊化
				if (!MmkvHelper.getDefault().getBoolean("is_gender_first_tag", false))
					ToastHelper.queueShortRes(R.string.usergrade_edit_success);
			}
		} else {
			ToastHelper.queueShortText(response.errMsg);
			activity.finish();
		}
	}

	/**
	 * Leaves activity null, so no waiting dialog is shown.
	 */
	public ProfileEditTask(Intent intent, Bitmap avatar) {
		this.intent = intent;
		this.avatar = avatar;
	}

	public ProfileEditTask(Activity activity, Intent intent, Bitmap avatar, String nickname, int gender,
			String province, String city, String birthday, String country, boolean finishOnSuccess) {
		this.intent = intent;
		this.avatar = avatar;
		this.nickname = nickname;
		this.gender = gender;
		this.province = province;
		this.city = city;
		this.birthday = birthday;
		this.activity = activity;
		this.country = country;
		this.finishOnSuccess = finishOnSuccess;
	}

	/**
	 * Only non-null fields and a gender other than -1 are appended; the URL is built with the
	 * number 30011.
	 */
	private String buildEditUrl(int responseCls, String nickname, int gender, String province, String city,
			String birthday, String country) {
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
		return netWriter.url(30011);
	}
	

	/**
	 * Puts raw values in a Bundle for the result intent and URL-encoded values in params, and adds
	 * the avatar as full-quality JPEG bytes. It then sends the request synchronously and returns
	 * null as the task result.
	 */
	private Object saveProfile(String nickname, Bitmap avatar, int gender, String province, String city,
			String birthday, String country) {
		params = new HashMap<Object, Object>();
		Bundle data = new Bundle();
		if (nickname != null) {
			data.putString("name", nickname);
			params.put("name", encodeUrl(nickname));
		}
		// The JPEG bytes also become the img entry that makes postProfile use POST.
		if (avatar != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			avatar.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] avatarReader = baos.toByteArray();
			File file = new File(StorageUtils.sdcardRoot, "aa" + ".dat");
			FileOutputStream fos = null;
		
			try {
				fos = new FileOutputStream(file);
				fos.write(avatarReader);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, so a failed write still reaches the lines below
				// and the bytes are still sent.
				StreamUtil.closeQuietly(fos);
			}
			intent.putExtra("img", avatarReader);
			params.put("img", avatarReader);
		}
		// Gender 9 stays out of params but still goes into the URL, since buildEditUrl only skips
		// -1.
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
		// Extras are set before the request so that a finishing activity gets them through
		// setResult.
		intent.putExtras(data);
		submitProfile();
		return null;
	}
	

	/**
	 * Runs on the background thread and hands the result, possibly null, to the Handler as the
	 * message obj.
	 */
	private void submitProfile() {
		// 客户端协议对接
		String url = this.buildEditUrl(1, this.nickname, this.gender, this.province, this.city, this.birthday,this.country);

		ProtocolData.BaseResponse result = postProfile(url, this.params);

		Message msg = this.handler.obtainMessage(0, result);
		this.handler.sendMessage(msg);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return saveProfile(this.nickname, this.avatar, this.gender, this.province, this.city, this.birthday,this.country);
	}

	/**
	 * Returns null if params or the URL is missing, no downloader is obtained, the fetch code is
	 * non-zero, the response file is absent or resultState is not 10000.
	 */
	public ProtocolData.BaseResponse postProfile(String url, HashMap<Object, Object> params) {
		if (params == null || TextUtils.isEmpty(url)) {
			return null;
		}
		byte[] imgBuf = (byte[]) params.get("img");
		DownloadApi api = null;
		// With image bytes the request is a POST carrying them as the body; otherwise it is a GET
		// with the fields only in the URL.
		if (imgBuf != null) { //重传内容
			UrlHelper.UrlParam param = new UrlHelper.UrlParam("img", imgBuf);

			try {
				byte[] content = UrlHelper.buildQuery(param);

				api = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.post);

				api.setSignature(content);
			} catch (Exception e) {
				Logger.d(e);
			}
		} else {
			api = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get);
		}

		if (api == null) {
			return null;
		}

		api.setHeaders(UrlHelper.defaultHeaders());
			
		// Deleting first stops a stale response from an earlier request being parsed.
		new File(TEMP_FILE_PATH).delete();

		ResultMessage2 result = (ResultMessage) api.fetchMessage(url, TEMP_FILE_PATH, true, TIMEOUT_MS);
		
		File responseFile = new File(TEMP_FILE_PATH);

		if (result.getCode() != 0 || !responseFile.exists()) {
			return null;
		}

		byte[] responseContent = FileUtils.readFileBytes(responseFile);

		ProtocolData.BaseResponse response = ProtocolData.getInstance().new BaseResponse(responseContent);
				
		if( response.resultState == 10000)
			return response ;
		else return null;
	}
		
	/**
	 * Shows the dialog that the Handler hides once the result arrives.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(false, 0);
		}
	}
}
