/*
 * Runs a login for a given UserSession2 off the main thread and reports the outcome on the UI.
 * doInBackground logs in with the stored password through SessionApi.login, or only fetches the
 * profile with fetchUserInfo when there is no password. On success it merges the reply into the
 * session, persists it, sets it as the current user and schedules a user-info refresh. Result code
 * 1 means success and 2 failure. onPostExecute hides the waiting indicator, shows a toast, calls
 * the LoginCallback, and when finishOnSuccess is set finishes the host and any open login
 * activity.
 */
package com.tormelin.zone.sessionmanage.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.WaitingHost;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

/**
 * 登录异步任务
 * 
 */
public class LoginAsyncTask extends AsyncTask<String, String, TaskResult> {
	private UserSession2 session;
	private WaitingHost host;
	private boolean showWaiting;
	private boolean pending = false;
	/**
	 * 登录成功后返回的intent
	 */
	private Intent resultIntent = null;
	/**
	 * 成功后是否关闭登录界面
	 */
	private boolean finishOnSuccess = true;
	/**
	 * 回调
	 */
	private LoginCallback callback;

 
	/**
	 * Leaves finishOnSuccess at true and callback at null.
	 */
	public LoginAsyncTask(WaitingHost host, boolean showWaiting,UserSession2 session,boolean pending, Intent resultIntent) {
		this.host = host;
		this.showWaiting = showWaiting;
		this.session = session;
		this.pending = pending;
		this.resultIntent = resultIntent;
	}

	public LoginAsyncTask(WaitingHost host, boolean showWaiting,UserSession2 session, Intent resultIntent, boolean finishOnSuccess) { 
		this.host = host;
		this.showWaiting = showWaiting;
		this.session = session;
		this.resultIntent = resultIntent;
		this.finishOnSuccess = finishOnSuccess;
	}

	/**
	 * The only place that sets callback; a task without it skips both onSuccess and onFailure.
	 */
	public static LoginAsyncTask create(BaseActivity host, boolean showWaiting,
			UserSession2 session, Intent resultIntent,
			LoginCallback callback, boolean finishOnSuccess) {
		LoginAsyncTask task = new LoginAsyncTask(host, showWaiting, session, false, resultIntent);
		task.finishOnSuccess = finishOnSuccess;
		task.callback = callback; 
		return task;
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		SessionApi sApi = new SessionApi(host.getActivity());
		TaskResult taskResult = new TaskResult();
		LoginResultEvent event = null;

		// Looper.prepare throws if the thread already has a Looper, hence the check.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		/*
		 * 进行登录
		 */
		try {
 
			if (!TextUtils.isEmpty(session.getPassword())) {
				event = sApi.login(session.getAccount(), session.getPassword(),session.getFlag());
				Logger.b("$$ Login: operateCode: " + event.code);
			} else {
				event = sApi.fetchUserInfo();
			}

			// On failure the event's message is preferred, with getLastMessage as the fallback,
			// which is empty when nothing has set it.
			if (event == null || event.code != 0) {
				taskResult.setResultCode(2);
				if(event != null && !TextUtils.isEmpty(event.message)) {
					taskResult.setMessage(event.message);
				} else {
					taskResult.setMessage(sApi.getLastMessage());
				}
				// Code 2 comes from resultState 10003 and clears the current user.
				if(event != null && event.code == 2) {
					UserSession.setUser(null);
				}
			} else {
				if(event.response != null) {
					// session now refers to the merged copy, so onPostExecute passes that copy to
					// the callback.
					session = new UserSession2().copyFromLoginEvent(session, event);
				} 
				SessionUtils.persistSession(session, host.getActivity());
				UserSession.setUser(session);
				
				UserInfoManager.scheduleRefresh();

				taskResult.setResultCode(1);
				DatabaseManager.reopenMessageDbHelper();
				afterLogin();
			}

		} catch (Exception e) {
			Logger.d(e);
			taskResult.setResultCode(2);
		}
		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		Logger.b("$$ Login: onPostExecute: " + result.getResultCode());
		if (result.getResultCode() == 1) {

			ToastHelper.queueLongRes(R.string.session_message_loginSuccess);
			if (showWaiting) {
				showWaiting = false;
				host.hideWaiting();
				Logger.b("$$ Login: hideWaiting!");
			}
			Changdu.refreshUserState();
			if (callback != null) {
				callback.onSuccess(session);
			} 
			if (finishOnSuccess) {
				// Finishes the host with result 0 and the given intent, then also finishes a
				// UserLoginActivity found on the activity stack, so a login screen beneath the
				// host closes too.
				host.getActivity().setResult(0, resultIntent);
				host.getActivity().finish();
				
			
				BaseActivity loginActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
					
					@Override
					public boolean test(BaseActivity activity) {
						return activity != null && activity.getActivityType() == ViewType.user_login;
					}
				});
				if (loginActivity != null && loginActivity instanceof UserLoginActivity) { 
					loginActivity.finish();
				}
			}
			Logger.b("$$ Login: return: ACTION_SUCCESS");
	
		} else {
			if (showWaiting) {
				showWaiting = false;
				host.hideWaiting();
				Logger.b("$$ Login: hideWaiting!");
			}
			if(!TextUtils.isEmpty(result.getMessage())) { 
				ToastHelper.queueLongText(result.getMessage());
			}else { 
				ToastHelper.queueLongRes(R.string.session_message_loginFail);
			}
			
			if (callback != null) {
				callback.onFailure();
			}
			Logger.b("$$ Login: return: ACTION_UNKNOW");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showWaiting) {
			host.showWaiting(0);
		}
	}
	
	
	private void afterLogin() {
	}
 
	/**
	 * 登录回调
	 * 
	 */
	public interface LoginCallback {
		
		void onSuccess(UserSession2 session);

		void onFailure();

	}

}
