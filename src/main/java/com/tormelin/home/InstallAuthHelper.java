/*
 * Signs the user in automatically after install. checkAuthOnInstall checks a resource switch and
 * platform support, then launches the auth screen. On success, loginWithAuthInfo registers the
 * returned account, edits the profile and logs in. The three tasks are chained through callbacks,
 * so each starts only after the one before it finishes, and all run on the thread-pool executor.
 */
package com.tormelin.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.WaitingHost;
import com.tormelin.auth.AuthActivity;
import com.tormelin.bookshelf.usergrade.ExtendedProfileEditTask;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareUtils;
import com.tormelin.zone.sessionmanage.ResultCallback;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.tormelin.zone.sessionmanage.login.LoginAsyncTask;

import java.util.Map;

public class InstallAuthHelper {
    /**
     * Login with auth info.
     *
     * @param platform the platform
     * @param authInfo the auth info
     */
    private void loginWithAuthInfo(final WaitingHost waitingHost, int platform, Map<String, String> authInfo) {
        // The user info is built once and captured by both callbacks, so the profile edit uses the
        // same avatar, nickname and location as the registration.
        final ShareUtils.UserInfo2 userInfo = ShareUtils.buildUserInfo(platform, authInfo);
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(final UserSession2 session) {

                new ExtendedProfileEditTask(waitingHost.getActivity(), new Intent(), userInfo.avatarUrl, userInfo.nickname, userInfo.tokenExpiry,
                        userInfo.province, userInfo.location, userInfo.gender, userInfo.country, false) {

                    @Override
                    protected void onPostExecute(Object result) {
                        // The login starts from onPostExecute whatever the profile edit returned,
                        // and it reuses the session from registration.
                        new LoginAsyncTask(waitingHost, true, session, null, false).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        new RegisterTask(callback, true, userInfo.platformId, userInfo.userId, userInfo.accessToken, true, false).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 安装后的自动授权登录(注册)
     *
     * @param waitingHost
     */
    public void checkAuthOnInstall(final WaitingHost waitingHost) {
        // 首先检查全局开关是否打开
        Context c = ApplicationInit.appContext;
        if (c == null) {
            return;
        }

        // When the isAuthOnInstall resource is false, nothing is launched.
        if (!c.getResources().getBoolean(R.bool.isAuthOnInstall)) {
            return;
        }

        // 然后检查是否有支持的授权接口
        ShareApiProvider.getAuthApi(ApplicationInit.appContext);

        // Without an auth platform supported for this activity, the auth screen is not launched.
        if (!ShareApiProvider.isAuthSupported(waitingHost.getActivity())) {
            return;
        }


        AuthCallback authCallback = new AuthCallback() {

            @Override
            public void onCancel(int platform, int action) {
                ToastHelper.queueLongRes(R.string.grant_cancel);
            }

            @Override
            public void onError(int platform, int action, Throwable t) {
                Logger.d(" 授权失败，原因 ===");
                // A failure toast shows only when the throwable has a message. A throwable without
                // a message is just logged, and a null one is ignored.
                if (t != null && t.getMessage() != null) {
                    ToastHelper.queueLongText(platform + waitingHost.getActivity().getString(R.string.grant_failed) + t.getMessage());
                } else if (t != null) {
                    Logger.d(t);
                }

            }

            @Override
            public void onComplete(int platform, int action, Map<String, String> res) {
                // The success toast is queued before registration starts, so it shows even if the
                // later steps fail.
                ToastHelper.queueLongRes(R.string.login_success);
                loginWithAuthInfo(waitingHost, platform, res);
            }
        };

        AuthActivity.launchDefault(waitingHost.getActivity(), authCallback);

    }
}
