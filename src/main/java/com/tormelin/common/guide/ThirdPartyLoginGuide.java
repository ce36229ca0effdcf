/*
 * Runs a first-launch login step whose platform buttons are built by the auth API's configAuthView
 * inside the platform container. onCreate completes at once when the guide is off or the user
 * already has a facebook value; otherwise the screen offers skip, terms and platform choices. A
 * chosen platform starts an auth request. A successful auth runs RegisterTask,
 * ExtendedProfileEditTask and LoginAsyncTask in turn, each launched from the previous one's
 * callback on ThreadPools.taskExecutor. The skipped flag, shared by the skip button and those
 * callbacks, stops late results from completing a step the user already skipped.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.WaitingHost;
import com.tormelin.bookshelf.usergrade.ExtendedProfileEditTask;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.PlatformSelectListener;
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

public class ThirdPartyLoginGuide implements GuideLifecycle {

    /**
     * Supplies the activity and the waiting indicator; each asynchronous stage checks it and its
     * activity again before any UI work.
     */
    WaitingHost host;

    /**
     * Only the skip button sets this; auth completion and login completion both return early once
     * it is true.
     */
    boolean skipped = false;

    /**
     * Called with onComplete after an early exit in onCreate, after a skip, or after a login whose
     * result code is 1.
     */
    private GuideStepListener listener;

    public ThirdPartyLoginGuide(WaitingHost host, GuideStepListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Given to configAuthView so that each platform choice in the container lands in
     * onPlatformSelected.
     */
    class ThirdPartyLoginClickListener implements PlatformSelectListener {

        class ThirdPartyAuthCallback implements AuthCallback {

            final ThirdPartyLoginClickListener click;

            ThirdPartyAuthCallback(ThirdPartyLoginClickListener click) {
                this.click = click;
            }

            @Override
            public void onComplete(int platformId, int action, Map<String, String> map) {
                if (click.activity == null)
                    return;

                // Auth may finish after the user skipped; returning here keeps loginWithPlatform
                // from running.
                if (click.owner.skipped)
                    return;

                Analytics.logEventWithValue(click.activity, "180003", "FACEBOOK首装授权成功");

                Toast.makeText(click.activity, R.string.login_success, Toast.LENGTH_SHORT).show();

                // Uses the guide's host instead of the click's activity, so the later stages
                // follow the host's current activity.
                click.owner.loginWithPlatform(click.owner.host, platformId, map);
            }

            @Override
            public void onError(int platformId, int action, Throwable t) {
                if (click.activity == null)
                    return;

                if (t != null && t.getMessage() != null) {
                    // A throwable with a message shows platform id, grant-failed text and message
                    // joined in one short toast; a message-less throwable is only logged, and a
                    // null one does nothing.
                    Toast.makeText(click.activity, platformId + click.activity.getString(R.string.grant_failed) + t.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (t != null)
                    Logger.d(t);
            }

            @Override
            public void onCancel(int platformId, int action) {
                final Activity activity = click.activity;
                if (activity == null)
                    return;

                Toast.makeText(activity, R.string.grant_cancel, Toast.LENGTH_SHORT).show();
            }
        }

        final ThirdPartyLoginGuide owner;
        final Activity activity;

        ThirdPartyLoginClickListener(ThirdPartyLoginGuide owner, Activity activity) {
            this.owner = owner;
            this.activity = activity;
        }

        @Override
        public void onPlatformSelected(int platform) {
            Analytics.logEventWithValue(this.activity, "180002", "FACEBOOK首装登录尝试");

            // Logs the attempt, then starts an auth request with platform code 99 through the auth
            // API; its answer goes to a new ThirdPartyAuthCallback.
            ShareApiProvider.getAuthApi(this.activity).getPlatformInfo(activity, 99, new ThirdPartyAuthCallback(this));
        }
    }

    /**
     * Turns auth data into a logged-in session. RegisterTask yields a UserSession2,
     * ExtendedProfileEditTask receives the profile fields parsed from the map, and then
     * LoginAsyncTask runs with that session. Each stage begins inside the previous stage's
     * callback, so the order cannot change. A null host or activity at any stage stops the chain
     * with no listener call.
     */
    void loginWithPlatform(WaitingHost host, int platformId, Map<String, String> map) {
        if (host == null)
            return;

        if (host.getActivity() == null)
            return;

        // Parsed once and captured by every callback below, so all stages read the same values.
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

                        // Hides the waiting indicator before login starts; it is hidden again when
                        // login returns.
                        host.hideWaiting();

                        new LoginAsyncTask(host, true, session, null, false) {
                            @Override
                            protected void onPostExecute(TaskResult result) {
                                // super runs first, so LoginAsyncTask's own handling still happens
                                // when the checks below return early.
                                super.onPostExecute(result);

                                // Reads the outer guide's flag, which the skip button may have set
                                // while the tasks were running.
                                if (skipped)
                                    return;

                                if (host == null)
                                    return;

                                if (host.getActivity() == null)
                                    return;

                                host.hideWaiting();

                                Activity activity = host.getActivity();
                                // Skips completion when the activity is already finishing.
                                if (activity.isFinishing())
                                    return;

                                // Only result code 1 completes the step; this version logs no
                                // analytics event on success.
                                if (result.getResultCode() == 1) {
                                    listener.onComplete();
                                }
                            }
                        }.executeOnExecutor(ThreadPools.taskExecutor);
                    }
                }.executeOnExecutor(ThreadPools.taskExecutor);
            }
        };

        // The only stage started directly by loginWithPlatform; the others start from callbacks.
        RegisterTask task = new RegisterTask(source, true,
                userInfo.platformId,
                userInfo.userId,
                userInfo.accessToken,
                true, false
        );
        task.executeOnExecutor(ThreadPools.taskExecutor);
    }

    /**
     * Needs a non-null host and activity, since nothing here checks them. It wires skip and terms,
     * fills the platform container, and fires a user-info request for id 1001.
     */
    private void showLoginView() {
        final Activity activity = host.getActivity();
        activity.setContentView(R.layout.login_third);

        activity.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped when AppUtils.isFrameEnabled returns false for this view id and
                // 2000.
                if (!AppUtils.isFrameEnabled(v.getId(), 2000))
                    return;

                Analytics.logEventWithValue(activity, "180001", "FACEBOOK首装跳过");
                // Set before onComplete, so results arriving afterwards see the skip.
                skipped = true;
                listener.onComplete();
            }
        });

        activity.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = activity.getString(R.string.url_terms);
                // An empty terms string leaves the tap with no effect.
                if (!StringUtil.isEmpty(url))
                    SimpleBrowserActivity.launch(activity, url);
            }
        });

        ViewGroup platformContainer = activity.findViewById(R.id.platform);
        // The auth API builds the platform views in this container, and all of them report to one
        // listener.
        ShareApiProvider.getAuthApi(activity).configAuthView(platformContainer, new ThirdPartyLoginClickListener(this, activity));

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

        // Built from the same source type, id 1001 and response class that the pull below is
        // given.
        String cacheName = mNetDataManager.buildCacheName(sourceType, 1001, null, null, ProtocolData.GetUserInfoResponse.class);

        ContentValues values = new ContentValues();
        values.put("chl", ApplicationInit.deviceId);
        values.put("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());

        String url = MetaDetailHelper.getUrl(1001, values);

        mNetDataManager.submitPullIfExpired(sourceType, 1001, url, ProtocolData.GetUserInfoResponse.class, null, cacheName, _httpRequestCallBack, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Completes with no UI when the login guide is off or the current user's facebook field is
        // non-empty; otherwise the screen waits for skip or login.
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

        // Hands the result to the auth API for the host's activity, the same API that started the
        // request in onPlatformSelected.
        ShareApiProvider.getAuthApi(host.getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes no key, including back.
        return false;
    }

    @Override
    public void finish() {

    }
}
