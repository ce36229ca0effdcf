/*
 * Keeps the logged-in user's profile current and notifies registered listeners. postRefresh
 * schedules one shared Runnable on the main handler. When that task runs with a user logged in, it
 * pulls the user-info response through submitPullIfExpired. On success it merges the response into
 * the session and notifies each listener; on error it notifies them of the failure.
 * loadUserInfoNow reads a response through pullCached instead and persists the merged session, and
 * resetSession clears login state and deletes the QT user-info cache file.
 */
package com.tormelin.mainutil;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.tormelin.ApplicationInit;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.FileUtils;
import com.tormelin.session.logout.LogoutHelper;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.util.ArrayList;
import java.util.List;

/**
 * UserInfo管理器，提供UserInfo的更新与读取
 */
public class UserInfoManager {
    /**
     * Created on the first addListener and set back to null when the last listener is removed, so
     * null means there are no listeners.
     */
    private static List<UserInfoListener> listeners;
    /**
     * One shared task, built lazily by postRefresh. The success and error callbacks reset it to
     * null, and the next postRefresh then builds a new one.
     */
    private static Runnable refreshTask;

    /**
     * Deletes the cache file under the same name that postRefresh builds (QT, 1001,
     * GetUserInfoResponse), so the refresh path's cached response goes with the session.
     */
    public static void resetSession() {
        // clear session
        LogoutHelper.clearLoginSession();
        // user info cache
        FileUtils.deleteByPath(new NetDataManager().buildCacheName(DataSourceType.QT, 1001, null, null, ProtocolData.GetUserInfoResponse.class));
        // session
        UserSession.clearUser();
        SessionUtils.deactivateAll();
    }

    /**
     * 分发UserInfo数据
     */
    public static void dispatchUserInfo(ProtocolData.GetUserInfoResponse re) {
        // The current user may be null and is passed to copyFromResponse as the base for the
        // merge. The merged object replaces the session user before the listeners run, so they see
        // the updated session.
        UserSession2 user = UserSession.getUser();
        user = new UserSession2().copyFromResponse(user, re);
        UserSession.setUser(user);

        if (null != listeners) {
            // Listeners are called in registration order.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onUserInfoLoaded(re);
            }
        }
    }

    /**
     * 添加监听
     */
    public static void addListener(UserInfoListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<UserInfoListener>();
        }
        // Duplicates are not checked, so a listener added twice is called twice. ArrayList.remove
        // removes only one occurrence per removeListener call.
        listeners.add(listener);
    }

    /**
     * 移除监听
     */
    public static void removeListener(UserInfoListener listener) {
        if (listeners == null)
            return;
        listeners.remove(listener);
        // Dropping the empty list restores the null state that dispatchUserInfo and the error
        // callback test for.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    public static void scheduleRefresh() {
        // Uses a default delay of one second.
        postRefresh(1000);
    }

    public static void postRefresh(long delayMilliseconds) {
        // The task is built only when none exists, so calls made while a task is pending reuse it.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        // When no user is logged in, nothing is fetched and refreshTask stays set.
                        if (UserSession.isLoggedIn()) {
                            NetDataManager dataMgr = new NetDataManager();
                            DataSourceType dataSource = DataSourceType.QT;
                            String fileName = dataMgr.buildCacheName(dataSource, 1001, null, null, ProtocolData.GetUserInfoResponse.class);

                            ContentValues parms = new ContentValues();
                            parms.put("chl", ApplicationInit.deviceId);
                            parms.put("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
                            parms.put("android_id", AppUtils.getFrameCode());

                            dataMgr.submitPullIfExpired(
                                    dataSource,
                                    1001,
                                    MetaDetailHelper.getUrl(1001, parms),
                                    ProtocolData.GetUserInfoResponse.class,
                                    null,
                                    fileName,
                                    new DataListener<ProtocolData.GetUserInfoResponse>() {
                                        @Override
                                        public void onPulled(int type, ProtocolData.GetUserInfoResponse result, DataResult obj) {
                                            // Only resultState 10000 counts as success. Any other
                                            // state leaves refreshTask set and notifies no
                                            // listener.
                                            if (result.resultState == 10000) {
                                                // Records the sign-in time only when NdDataHelper
                                                // says sign-in is needed and the response's signIn
                                                // flag is true.
                                                if (NdDataHelper.needSignIn() && result.signIn) {
                                                    NdDataHelper.setLastSignTime(System.currentTimeMillis());
                                                }
                                                AnalyticsReporter.reportUserInfo(result, AppUtils.getDeviceIdNow());
                                                dispatchUserInfo(result);
                                                refreshTask = null;
                                            }
                                        }

                                        @Override
                                        public void onError(int type, int errorCode, DataResult dataResult) {
                                            // Clearing refreshTask first lets a listener call
                                            // postRefresh from onUserInfoError and get a new task.
                                            refreshTask = null;
                                            if (listeners != null) {
                                                for (int i = 0; i < listeners.size(); i++) {
                                                    listeners.get(i).onUserInfoError();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onException(int type, int errorCode, DataResult dataResult, Throwable e) {
                                            // Exceptions are handed to DataListenerHelper rather
                                            // than to the listeners.
                                            DataListenerHelper.notifyException(this, type, errorCode, dataResult, e);
                                        }
                                    },
                                    true);

                        }
                    } catch (Throwable error) {
                        // Errors while building the request are printed and leave refreshTask set.
                        error.printStackTrace();
                    }
                }
            };
        }

        Handler mainHandler = ApplicationInit.mainHandler;
        // Removing before posting merges repeated calls: two postRefresh(1000) calls within a
        // second run the task once, one second after the later call.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, delayMilliseconds);
    }

    public static void loadUserInfoNow() {
        NetWriter netWriter = new NetWriter();
        netWriter.append("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
        netWriter.append("android_id", AppUtils.getFrameCode());
        String url = netWriter.url(1001);
        NetDataManager dataMgr = new NetDataManager(Looper.getMainLooper());
        // Uses type ACT through pullCached, not the QT request that postRefresh makes, and never
        // notifies listeners.
        ProtocolData.GetUserInfoResponse result = dataMgr.pullCached(DataSourceType.ACT, 1001, url, ProtocolData.GetUserInfoResponse.class);
        if (result != null && result.resultState == 10000) {
            UserSession2 session = UserSession.getUser();
            // A missing session is replaced by an empty one, so copyFromResponse always has a base
            // to merge into.
            if (session == null){
                session = new UserSession2();
            }

            UserSession2 session2 = new UserSession2().copyFromResponse(session, result);
            UserSession.setUser(session2);
            // Persists the merged session with the application context.
            SessionUtils.persistSession(session2, ApplicationInit.appContext);

            UserSession.setUser(session2);
        }
    }
}
