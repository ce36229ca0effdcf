/*
 * Stand-in for the Play Install Referrer library's client (d newBuilder, a build; e
 * startConnection, b getInstallReferrer, a endConnection). There is no Play Store here, so the
 * referrer service is unavailable.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static Builder d(Context context) {
        return new Builder();
    }

    public void e(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(InstallReferrerResponse.SERVICE_UNAVAILABLE));
    }

    public ReferrerDetails b() throws RemoteException {
        throw new RemoteException("install referrer service unavailable");
    }

    public void a() {
    }

    public static class Builder {
        public InstallReferrerClient a() {
            return new InstallReferrerClient();
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }
}
