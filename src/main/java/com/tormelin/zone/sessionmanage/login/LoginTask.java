/*
 * Background refresh of the logged-in user that reports to an optional UserInfoCallback. With a
 * stored auto-login session it logs in as LoginAsyncTask does, also copying the vip level and acc
 * from the reply. If that login fails, the DAO's login session becomes the current user. Without
 * an auto-login session it fetches the profile directly, builds and persists a new session from
 * it, and reports code 4 with the profile. onPostExecute refreshes the user state for code 1 and
 * notifies the callback for codes 1 and 4.
 */
package com.tormelin.zone.sessionmanage.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.home.Changdu;
import com.tormelin.home.callback.UserInfoCallback;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionApi;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;

public class LoginTask extends AsyncTask<String, String, TaskResult> {
	private Context context;
	private UserInfoCallback callback = null;
	public LoginTask(Context context, UserInfoCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		TaskResult taskResult = new TaskResult();
		// Locks this task object, so it serializes only against other code that locks the same
		// instance.
		synchronized(this) {
			
			UserSession2 session = SessionUtils.getActiveSession(context);

			LoginResultEvent event = null;

			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			if (session != null) {
				SessionApi sApi = new SessionApi(context);

				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.setData(bundle);

				/*
				 * 进行登录
				 */
				try {

					if (!TextUtils.isEmpty(session.getPassword())) {
						event = sApi.login(session.getAccount(),
								session.getPassword(), session.getFlag());
						Logger.b("$$ Login: operateCode: " + (event == null ? null : event.code));
					} else {
						event = sApi.fetchUserInfo();
					}

					if (event == null || event.code != 0) {
						Logger.d(sApi.getLastMessage());
						taskResult.setResultCode(2);
						// 登录失败跳出
						UserSessionDao dao = new UserSessionDao();
						UserSession2 session2 = dao.loadLoginSession();
						// On failure the current user becomes whatever loadLoginSession returns,
						// which may be null.
						UserSession.setUser(session2);
					} else {
						if (event.response != null) {
							session = new UserSession2().copyFromLoginEvent(
									session, event);
							// vipLv and acc are copied explicitly after copyFromLoginEvent.
							session.setVipLv(event.response.vipLv);
							session.setAcc(event.response.acc);
						}

						SessionUtils.persistSession(session,
								ApplicationInit.appContext);
						UserSession.setUser(session);
						taskResult.setResultCode(1);
					}
				} catch (Exception e) {
					Logger.d(e.toString());
					taskResult.setResultCode(2);
				}

			} else {
				try {
					NetWriter netWriter = new NetWriter();
					final String myProfileUrl = netWriter.url(1001);
					netWriter.append("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
					netWriter.append("android_id", AppUtils.getFrameCode());
					NetDataManager netDataManager = new NetDataManager();
					GetUserInfoResponse userInfo = netDataManager.pullCached(DataSourceType.ACT, 1001, myProfileUrl, GetUserInfoResponse.class);
					
					if (userInfo != null) {
						taskResult.setUserInfo(userInfo);
						UserSession2 tmpSession = new UserSession2();
						// The profile is merged into a fresh, empty UserSession2.
						UserSession2 newSession = new UserSession2().copyFromResponse(
								tmpSession, userInfo);
						UserSession.setUser(newSession);
						SessionUtils.persistSession(newSession,
								ApplicationInit.appContext);
						// Code 4 marks a session built from the profile alone, as opposed to code
						// 1 for a login.
						taskResult.setResultCode(4);
					} else {
						taskResult.setResultCode(2);
						ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
					}
				} catch (Exception e) {
					Logger.d(e.toString());
					taskResult.setResultCode(2);
					ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
				}

			}
			return taskResult;
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (result.getResultCode() == 1) {
			Changdu.refreshUserState();

		}
		
		// Code 4 first gets onLoadEnd. Both codes then get onUserInfo only when a profile was
		// stored, and here only the code-4 path stores one.
		if (result.getResultCode() == 1 || result.getResultCode() == 4) {
			if(result.getResultCode() == 4 && callback != null) {
				callback.onLoadEnd();
			}
			if(callback != null && result.getUserInfo() != null) {
				callback.onUserInfo(result.getUserInfo());
			}
		} 
	}

}
