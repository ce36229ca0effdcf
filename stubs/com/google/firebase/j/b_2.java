/*
 * Stand-in for Firebase Dynamic Links (shrunk name b_2: d getInstance, b getDynamicLink, and on the
 * result j addOnSuccessListener, g addOnFailureListener; the link's c link uri, a click time, d minimum version). Dynamic
 * links are resolved by Google's servers, which are not here: the lookup finds no link.
 */
package com.google.firebase.j;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 d() {
        return INSTANCE;
    }

    public Lookup b(Intent intent) {
        return new Lookup();
    }

    public interface OnLinkListener {
        void onSuccess(LinkData linkData);
    }

    public interface OnFailListener {
        void onFailure(Exception e);
    }

    public static class Lookup {
        public Lookup j(Activity activity, final OnLinkListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(null));
            return this;
        }

        /** The lookup never fails here, so the listener is not called. */
        public Lookup g(Activity activity, OnFailListener listener) {
            return this;
        }
    }

    public static class LinkData {
        private final Uri link;
        private final long clickTimestamp;
        private final int minimumAppVersion;

        public LinkData(Uri link, long clickTimestamp, int minimumAppVersion) {
            this.link = link;
            this.clickTimestamp = clickTimestamp;
            this.minimumAppVersion = minimumAppVersion;
        }

        public Uri c() {
            return link;
        }

        public long a() {
            return clickTimestamp;
        }

        public int d() {
            return minimumAppVersion;
        }
    }
}
