/*
 * Signs a user in with a phone number and an SMS code on a background thread, then reports the
 * outcome on the main thread. doInBackground builds a request URL from the two params and pulls a
 * RegPhoneAccountResponse through NetDataManager. On result state 10000 it builds a new session
 * from the response, saves it and makes it the current user. It returns a TaskResult with code 1
 * or 2 and a message. onPreExecute shows the waiting indicator if asked; onPostExecute hides it,
 * shows a toast, and on success refreshes the user state and may finish the calling activity and
 * an open login screen. execute must get the phone first and the SMS code second.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.login.TaskResult;

public class LoginTask extends AsyncTask<String, String, TaskResult> {
	BaseActivity activity;
	/**
	 * Set to false once the indicator is hidden, so hideWaiting runs at most once per task.
	 */
	boolean showWaiting;
	/**
	 * Used as the base for copyFromRegResponse and replaced by its result on success.
	 */
	UserSession2 session;
	// 当结果为登录成功时传递给调用者
	Intent resultIntent;

	public LoginTask(BaseActivity activity, boolean showWaiting,
			UserSession2 session, Intent result, boolean finish) {
		this.activity = activity;
		this.session = session;
		this.resultIntent = result;
		this.showWaiting = showWaiting;
		this.finishOnSuccess = finish;
	}

	/**
	 * The initializer runs before the constructor body, which always overwrites this with the
	 * finish argument.
	 */
	private boolean finishOnSuccess = true;

	@Override
	protected TaskResult doInBackground(String... params) {
		SessionApi api = new SessionApi(activity);
		TaskResult taskResult = new TaskResult();
		// Gives the worker thread a looper if it has none, so code here that needs one on the
		// current thread can run.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		try {
			NetWriter netWriter = new NetWriter();
			// With fewer than two params this throws inside the try, and the task reports code 2.
			netWriter.append("Phone", params[0]);// 手机号码
			netWriter.append("SMSCode", params[1]);// 短信验证码

			String url = netWriter.url(50035);
			ProtocolData.RegPhoneAccountResponse response;

			NetDataManager manager = new NetDataManager(Looper.getMainLooper());

			response = manager.pullCached(DataSourceType.ACT,
					7001, url,
					ProtocolData.RegPhoneAccountResponse.class);

			// Server error text comes first, else the API's last message; if that is empty too,
			// onPostExecute falls back to a default string.
			if (response != null && !TextUtils.isEmpty(response.errMsg)) {
				taskResult.setMessage(response.errMsg);
			} else {
				taskResult.setMessage(api.getLastMessage());
			}

			// Only state 10000 counts as success; a null response or any other state is failure.
			if (response != null && response.resultState == 10000) {
				session = new UserSession2().copyFromRegResponse(session,
						response);
				SessionUtils.persistSession(session, activity);
				UserSession.setUser(session);
				// 1: login succeeded
				taskResult.setResultCode(1);

				// Reopened only after the new user has been set as current.
				DatabaseManager.reopenMessageDbHelper();
			} else {
				// 2: login failed
				taskResult.setResultCode(2);
				// State 10003 also clears the current user; other failures leave it as it was.
				if (response != null && response.resultState == 10003) {
					UserSession.setUser(null);
				}
			}
		} catch (Exception e) {
			// Any exception reports failure with whatever message was set before it, which may be
			// none.
			Logger.error(e);
			taskResult.setResultCode(2);
		}

		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResult taskResult) {
		super.onPostExecute(taskResult);

		Logger.info("$$ Login: "
				+ "onPostExecute: "
				+ taskResult.getResultCode());

		// Code 1 is success; every other code takes the failure branch.
		if (taskResult.getResultCode() == 1) {
			if (!TextUtils.isEmpty(taskResult.getMessage())) {
				ToastHelper.queueLongText(taskResult.getMessage());
			} else {
				ToastHelper.queueLongRes(R.string.session_message_loginSuccess);
			}

			if (showWaiting) {
				showWaiting = false;
				activity.hideWaiting();
				Logger.info("$$ Login: "
						+ "hideWaiting!");
			}

			Changdu.refreshUserState();

			if (finishOnSuccess) {
				// The result is set before finish so that it reaches the caller.
				activity.setResult(
						21842,
						resultIntent);

				activity.finish();
				
				// Looks up a user_login screen on the activity stack so it is closed too, with
				// result 0 and the same intent.
				BaseActivity loginActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {

					@Override
					public boolean test(BaseActivity activity) {
						return activity != null && activity.getActivityType() == ViewType.user_login;
					}
				});

				if (loginActivity != null && loginActivity instanceof UserLoginActivity) {
					loginActivity.setResult(0, resultIntent);
					loginActivity.finish();
				}
			}

			Logger.info("$$ Login: "
					+ "return: ACTION_SUCCESS");
		} else {
			if (showWaiting) {
				showWaiting = false;
				activity.hideWaiting();
				Logger.info("$$ Login: "
						+ "hideWaiting!");
			}

			if (!TextUtils.isEmpty(taskResult.getMessage())) {
				ToastHelper.queueLongText(taskResult.getMessage());
			} else {
				ToastHelper.queueLongRes(R.string.session_message_loginFail);
			}
			Logger.info("$$ Login: "
					+ "return: ACTION_UNKNOW");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The matching hideWaiting in onPostExecute runs only while this flag is still true.
		if (showWaiting) {
			activity.showWaiting(0);
		}
	}
}
