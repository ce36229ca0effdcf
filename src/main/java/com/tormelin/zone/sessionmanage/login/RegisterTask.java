/*
 * Signs in either with a phone and password or with a type, user name and verify code, as isPhone
 * chooses, and reports back on the main thread. Each constructor sets only its own fields: the
 * first sets the register activity, the second the callback, so isPhone must match the constructor
 * used. In callback mode a successful sign-in also builds a UserSession2 in the background, which
 * goes to startRegister on the activity or to onResult on the callback. Otherwise success hands
 * the phone and password back as RESULT_OK extras and finishes the activity. In phone mode the
 * waiting indicator and toasts go through the activity; otherwise they appear only when the
 * callback is a BaseActivity.
 */
package com.tormelin.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.sessionmanage.ResultCallback;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;
import com.tormelin.zone.sessionmanage.UserSession2;

public class RegisterTask extends
		android.os.AsyncTask<String, String, TaskResult> {
	private UserRegisterActivity registerActivity;
	private boolean showWaiting;
	// 当结果为登录成功时传递给调用者
	private String phone;
	private String password;
	/**
	 * When true, success passes a built session on instead of finishing with a result.
	 */
	private boolean callbackMode = false;
	private boolean isPhone;
	private int type;
	private String userName;
	private String verifyCode;
	private ResultCallback callback;

	/**
	 * Written on the worker thread only after a success in callback mode, and read in
	 * onPostExecute once the task has returned.
	 */
	private UserSession2 resultSession;

	public RegisterTask(UserRegisterActivity activity, boolean showWaiting,
			String phone, String password, boolean callbackMode, boolean isPhone) {
		this.registerActivity = activity;
		this.showWaiting = showWaiting;
		this.phone = phone;
		this.password = password;
		this.callbackMode = callbackMode;
		this.isPhone = isPhone;
	}

	public RegisterTask(ResultCallback callback, boolean showWaiting, int type,
			String userName, String verifyCode, boolean callbackMode,
			boolean isPhone) {
		this.callback = callback;
		this.showWaiting = showWaiting;
		this.type = type;
		this.userName = userName;
		this.verifyCode = verifyCode;
		this.callbackMode = callbackMode;
		this.isPhone = isPhone;
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		SessionApi api = new SessionApi(registerActivity);
		TaskResult taskResult = new TaskResult();
		// 3: no result, 1: success, 2: failure
		taskResult.setResultCode(3);

		if (isPhone) {
			try {
				int loginResult = api.loginWithAccount(phone, password);
				// A return value of 0 means success; any other value is failure and keeps the
				// API's last message.
				if (loginResult == 0) {
					taskResult.setResultCode(1);
				} else {
					taskResult.setResultCode(2);
					taskResult.setMessage(api.getLastMessage());
				}
			} catch (Exception e) {
				Logger.error(e);
				taskResult.setResultCode(2);
			}
		} else {
			try {
				int loginResult = api.loginWithOAuthToken(type, userName,
						verifyCode);
				if (loginResult == 0) {
					taskResult.setResultCode(1);
				} else {
					taskResult.setResultCode(2);
					taskResult.setMessage(api.getLastMessage());
				}
			} catch (Exception e) {
				Logger.error(e);
				taskResult.setResultCode(2);
			}
		}
		// Built here, off the main thread, only for a success in callback mode; the OAuth path
		// passes an empty name and password.
		if (taskResult.getResultCode() == 1 && callbackMode) {
			if (isPhone) {
				resultSession = api.createSessionFromUserInfo(phone, password);
			} else {
				resultSession = api.createSessionFromUserInfo("", "");
			}
		}
		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResult taskResult) {
		super.onPostExecute(taskResult);

		// Cleared and hidden whatever the outcome, whether or not the indicator was shown.
		showWaiting = false;
		if (isPhone) {
			registerActivity.hideWaiting();
		} else if (callback != null && callback instanceof BaseActivity) {
			((BaseActivity) callback).hideWaiting();
		}
		if (taskResult.getResultCode() == 3) {
			if (isPhone) {
				ToastHelper.queueLongRes(R.string.session_message_registerSFail);
			} else if (callback != null && callback instanceof BaseActivity) {
				ToastHelper.queueLongRes(R.string.session_message_registerSFail);
			}
			return;
		}
		if (taskResult.getResultCode() == 1) {
			if (callbackMode) {
				if (isPhone) {
					registerActivity.startRegister(resultSession);
				} else {
					if (callback != null) {
						callback.onResult(resultSession);
					}
				}
			} else {
				/**
				 * 账号注册成功
				 */
				Intent intent = new Intent();
				// Outside callback mode, success returns the entered phone and password under
				// GetResult and GetPassword.
				intent.putExtra("GetResult", phone);
				intent.putExtra("GetPassword", password);
				registerActivity.setResult(Activity.RESULT_OK, intent);
				registerActivity.finish();
			}
		} else {
			// In OAuth mode with a callback that is not a BaseActivity, failures show no toast.
			if (taskResult.getMessage() != null) {
				if (isPhone) {
					ToastHelper.queueLongText(taskResult.getMessage());
				} else if (callback != null && callback instanceof BaseActivity) {
					ToastHelper.queueLongText(taskResult.getMessage());
				}
			} else {
				if (isPhone) {
					ToastHelper.queueLongRes(R.string.session_message_registerSFail);
				} else if (callback != null && callback instanceof BaseActivity) {
					ToastHelper.queueLongRes(R.string.session_message_registerSFail);
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showWaiting) {
			if (isPhone) {
				registerActivity.showWaiting(0);
			} else if (callback != null && callback instanceof BaseActivity) {
				((BaseActivity) callback).showWaiting(0);
			}
		}
	}
}
