/*
 * Runs a first-launch login step. onCreate either completes the step at once or replaces the
 * activity content with a screen that has skip, terms and login buttons. The login button asks the
 * share API for platform 901's user info. A successful auth feeds loginWithPlatform, which chains
 * RegisterTask, ExtendedProfileEditTask and LoginAsyncTask on ThreadPools.taskExecutor, each
 * started from the previous one's callback. The skipped flag is shared by the skip button and
 * these callbacks, so auth or login results that arrive after a skip do not complete the step
 * again.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.WaitingHost;
import com.tormelin.bookshelf.usergrade.ExtendedProfileEditTask;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareUtils;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.ResultCallback;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.tormelin.zone.sessionmanage.login.LoginAsyncTask;
import com.tormelin.zone.sessionmanage.login.TaskResult;

import java.util.Map;

public class FacebookGuide implements GuideLifecycle {

    /**
     * Supplies the activity and the waiting indicator; every asynchronous stage checks it and its
     * activity again before touching the UI.
     */
    WaitingHost host;

    /**
     * Only the skip button sets this; once it is true, both auth completion and login completion
     * return before reaching the listener.
     */
    boolean skipped = false;

    /**
     * Receives onComplete in three cases: an early exit in onCreate, a skip, or a login whose
     * result code is 1.
     */
    private GuideStepListener listener;

    public FacebookGuide(WaitingHost host, GuideStepListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Keeps the guide and the activity in fields so that the nested auth callback can reach both
     * through its click reference.
     */
    class FacebookLoginClickListener implements View.OnClickListener {

        class FacebookAuthCallback implements AuthCallback {

            final FacebookLoginClickListener click;

            FacebookAuthCallback(FacebookLoginClickListener click) {
                this.click = click;
            }

            @Override
            public void onComplete(int platformId, int action, Map<String, String> map) {
                if (click.activity == null)
                    return;

                // The user may finish auth after already skipping; returning here keeps
                // loginWithPlatform from starting a second path.
                if (click.owner.skipped)
                    return;

                Analytics.logEventWithValue(click.activity, "180003", "FACEBOOK首装授权成功");

                ToastHelper.queueLongRes(R.string.login_success);
                // Passes the guide's own host rather than the click's activity, so the later
                // stages track the host's current activity.
                click.owner.loginWithPlatform(click.owner.host, platformId, map);
            }

            @Override
            public void onError(int platformId, int action, Throwable t) {
                if (click.activity == null)
                    return;

                // A throwable with a message shows the platform id, the grant-failed text and that
                // message joined together, for example 901 followed by the text and "timeout". A
                // throwable without a message is only logged, and a null throwable produces
                // nothing.
                if (t != null && t.getMessage() != null) {
                    ToastHelper.queueLongText(platformId + click.activity.getString(R.string.grant_failed) + t.getMessage());
                } else if (t != null)
                    Logger.d(t);
            }

            @Override
            public void onCancel(int platformId, int action) {
                if (click.activity == null)
                    return;

                ToastHelper.queueLongRes(R.string.grant_cancel);
            }
        }

        final FacebookGuide owner;
        final Activity activity;

        FacebookLoginClickListener(FacebookGuide owner, Activity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Analytics.logEventWithValue(this.activity, "180002", "FACEBOOK首装登录尝试");

            // Unlike the skip button, this click has no isFrameEnabled check, so each tap starts
            // its own auth request with a new callback.
            ShareApiProvider.getShareApi(activity).getPlatformInfo(activity, 901, new FacebookAuthCallback(this)
            );
        }

    }

    /**
     * Turns auth data into a logged-in session in three stages: RegisterTask yields a
     * UserSession2, ExtendedProfileEditTask is given the profile fields parsed from the map, and
     * LoginAsyncTask runs with that session. Each stage starts only inside the previous stage's
     * callback, so the order is fixed. A null host or activity at any stage ends the chain without
     * calling the listener.
     */
    void loginWithPlatform(WaitingHost host, int platformId, Map<String, String> map) {
        if (host == null)
            return;

        if (host.getActivity() == null)
            return;

        final ShareUtils.UserInfo2 userInfo = ShareUtils.buildUserInfo(platformId, map);

        ResultCallback source = new ResultCallback() {

            @Override
            public void onResult(final UserSession2 session) {
                if (host == null)
                    return;

                if (host.getActivity() == null)
                    return;

                new ExtendedProfileEditTask(host.getActivity(), new Intent(), userInfo.avatarUrl, userInfo.nickname, userInfo.tokenExpiry, userInfo.province, userInfo.location, userInfo.gender, userInfo.country, false) {

                    @Override
                    protected void onPostExecute(Object o) {
                        if (host == null)
                            return;

                        if (host.getActivity() == null)
                            return;

                        // Hides the waiting indicator between the profile stage and login;
                        // hideWaiting is called again once login finishes.
                        host.hideWaiting();

                        new LoginAsyncTask(host, true, session, null, false) {
                            @Override
                            protected void onPostExecute(TaskResult result) {
                                // super runs first, so LoginAsyncTask's own result handling
                                // happens even when the checks below return early.
                                super.onPostExecute(result);

                                if (skipped)
                                    return;

                                if (host == null)
                                    return;

                                if (host.getActivity() == null)
                                    return;

                                host.hideWaiting();

                                Activity activity = host.getActivity();
                                // A finishing activity gets no completion, so the listener is
                                // never asked to advance a screen that is being torn down.
                                if (activity.isFinishing())
                                    return;

                                // Only result code 1 advances the guide; any other code leaves the
                                // login screen in place.
                                if (result.getResultCode() == 1) {
                                    Analytics.logEventWithValue(activity, "180004", "FACEBOOK首装登录成功");

                                    listener.onComplete();
                                }
                            }
                        }.executeOnExecutor(ThreadPools.taskExecutor);
                    }
                }.executeOnExecutor(ThreadPools.taskExecutor);
            }
        };

        RegisterTask task = new RegisterTask(source, true,
                userInfo.platformId,
                userInfo.userId,
                userInfo.accessToken,
                true, false
        );
        task.executeOnExecutor(ThreadPools.taskExecutor);
    }

    /**
     * Requires a non-null host and activity, since nothing here checks them. It wires the three
     * buttons and then fires a user-info request for id 1001.
     */
    private void showLoginView() {
        final Activity activity = host.getActivity();
        activity.setContentView(R.layout.login_facebook);

        activity.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which AppUtils.isFrameEnabled returns false, given this view id and
                // 2000, are dropped before any logging or completion.
                if (!AppUtils.isFrameEnabled(v.getId(), 2000))
                    return;

                Analytics.logEventWithValue(activity, "180001", "FACEBOOK首装跳过");
                // Set before onComplete, so any auth or login result that arrives later sees the
                // skip.
                skipped = true;
                listener.onComplete();
            }
        });

        activity.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty terms string makes the tap do nothing.
                String url = activity.getString(R.string.url_terms);
                if (!StringUtil.isEmpty(url))
                    SimpleBrowserActivity.launch(activity, url);
            }
        });

        activity.findViewById(R.id.login).setOnClickListener(new FacebookLoginClickListener(this, activity));

        DataListener<ProtocolData.GetUserInfoResponse> _httpRequestCallBack = new DataListener<ProtocolData.GetUserInfoResponse>() {
            boolean flag = false;

            @Override
            public void onPulled(int id, ProtocolData.GetUserInfoResponse response, DataResult format) {
                if (response.resultState == 10000) {
                    try {
                        if (UserSession.getUser() == null)
                            return;

                        long id1 = response.userId;

                        long id2 = UserSession.getUser().getUid();
                        int result = id1 < id2 ? -1 : (id1 == id2 ? 0 : 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int id, int state, DataResult format) {
            }

            @Override
            public void onException(int id, int state, DataResult format, Throwable e) {
                DataListenerHelper.notifyException(this, id, state, format, e);
            }
        };

        NetDataManager mNetDataManager = new NetDataManager();
        DataSourceType sourceType = DataSourceType.QT;

        // The cache name is built from the same source type, id 1001 and response class that the
        // pull below uses.
        String cacheName = mNetDataManager.buildCacheName(sourceType, 1001, null, null, ProtocolData.GetUserInfoResponse.class);

        ContentValues values = new ContentValues();
        values.put("chl", ApplicationInit.deviceId);
        values.put("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());

        String url = MetaDetailHelper.getUrl(1001, values);

        mNetDataManager.submitPullIfExpired(sourceType, 1001, url, ProtocolData.GetUserInfoResponse.class, null, cacheName, _httpRequestCallBack, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The step completes without any UI when the login guide is switched off or the current
        // user already has a non-empty facebook field. Otherwise the screen stays up until the
        // user skips or logs in.
        if (!ApplicationInit.showLoginGuide || (UserSession.getUser() != null && !StringUtil.isEmpty(UserSession.getUser().facebook))) {
            listener.onComplete();
            return;
        }

        showLoginView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (host == null || host.getActivity() == null)
            return;

        // Forwards the result to the share API obtained for the host's activity, the same kind of
        // API that started the auth request in onClick.
        ShareApiProvider.getShareApi(host.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so this guide consumes no key, including back.
        return false;
    }

    @Override
    public void finish() {

    }
}
