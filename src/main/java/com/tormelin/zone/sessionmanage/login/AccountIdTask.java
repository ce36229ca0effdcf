/*
 * Fetches an account from SessionApi in the background and, on success, opens UserRegisterActivity
 * with the returned text as the GetResult extra. The result code starts at 3 for no result and
 * becomes 1 when fetchRandomAccount returns 0, else 2, also on an exception. onPreExecute starts
 * the Wait indicator if asked, and onPostExecute stops it and shows a toast on failure.
 */
package com.tormelin.zone.sessionmanage.login;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.Wait;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;

public class AccountIdTask extends android.os.AsyncTask<String, String, TaskResult> {
	public static final String EXTRA_LOGIN_AT_REGISTER = "loginAtRegister";
	private Activity activity;
	private boolean showWaiting;
	/**
	 * Passed on to the register screen under EXTRA_LOGIN_AT_REGISTER.
	 */
	private boolean loginFlag = false;

	public AccountIdTask(Activity activity,
						 boolean showWaiting, boolean loginFlag) {
		this.activity = activity;
		this.showWaiting = showWaiting;
		this.loginFlag = loginFlag;
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		SessionApi api = new SessionApi(activity);
		TaskResult taskResult = new TaskResult();
		// 3: no result, 1: success, 2: failure
		taskResult.setResultCode(3);
		try {
			int getResult = api.fetchRandomAccount();
			// On success this last message holds the account text that onPostExecute sends on as
			// the phone.
			taskResult.setMessage(api.getLastMessage());
			if (getResult == 0) {
				taskResult.setResultCode(1);
			} else {
				taskResult.setResultCode(2);
			}
		} catch (Exception e) {
			Logger.error(e.toString());
			taskResult.setResultCode(2);
		}
		Wait.stopWaiting();

		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResult taskResult) {
		super.onPostExecute(taskResult);
		Wait.stopWaiting();

		if (taskResult.getResultCode() == 3) {
			ToastHelper.queueLongRes(R.string.session_message_get91IdFail);
			return;
		}

		if (taskResult.getResultCode() == 1) {
			/**
			 * 获取到号码
			 */
			String phone = taskResult.getMessage();
			Intent intent = new Intent(activity, UserRegisterActivity.class);
			intent.putExtra("GetResult", phone);
			intent.putExtra(EXTRA_LOGIN_AT_REGISTER, loginFlag);

			// Request code 1 lets the caller pick out the register screen's result.
			activity.startActivityForResult(intent, 1);
		} else {
			// A null message falls back to the default string; an empty one is shown as it is.
			if (taskResult.getMessage() != null) {
				ToastHelper.queueLongText(taskResult.getMessage());
			} else {
				ToastHelper. queueLongRes(R.string.session_message_get91IdFail);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showWaiting) {
			Wait.start(activity);
		}
	}
}
