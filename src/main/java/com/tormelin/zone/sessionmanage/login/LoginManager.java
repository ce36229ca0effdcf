/*
 * Singleton that logs in synchronously with the stored auto-login session and reports only whether
 * the login succeeded. It makes the same password-or-profile choice as the login tasks, then
 * persists the session and sets it as the current user on success. Unlike LoginAsyncTask, it keeps
 * the stored session as it is and does not merge the server reply into it.
 */
package com.tormelin.zone.sessionmanage.login;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

public class LoginManager {

	/**
	 * Holder-class idiom: INSTANCE is created on the first call, and class initialization makes
	 * that creation thread-safe.
	 */
	public static LoginManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private LoginManager() {

	}

	/**
	 * Returns false when there is no auto-login session (the result stays 3), when the login fails
	 * (2) or when it throws; it returns true only for result 1.
	 */
	public boolean login() {
		UserSession2 session = SessionUtils
				.getActiveSession(ApplicationInit.appContext);

		LoginResultEvent event = null;

		TaskResult taskResult = new TaskResult();
		taskResult.setResultCode(3);
		if (session != null) {
			SessionApi sApi = new SessionApi(ApplicationInit.appContext);

			/*
			 * 进行登录
			 */
			try {

				if (!TextUtils.isEmpty(session.getPassword())) {
					event = sApi.login(session.getAccount(),
							session.getPassword(), session.getFlag());
				} else {
					event = sApi.fetchUserInfo();
				}

				if (event == null
						|| event.code != 0) {
					Logger.d(sApi.getLastMessage());
					taskResult.setResultCode(2);
				} else {

					SessionUtils.persistSession(session,
							ApplicationInit.appContext);
					UserSession.setUser(session);

					taskResult.setResultCode(1);
				}
			} catch (Exception e) {
				Logger.d(e);
				taskResult.setResultCode(2);
			}

		}

		return taskResult.getResultCode() == 1;
	}

	private static final class InstanceHolder {
		static final LoginManager INSTANCE = new LoginManager();
	}
}
