/*
 * Stand-in for the Facebook SDK's AppLinkData (shrunk names: o target uri, m ref, k argument
 * bundle). Deferred app links come from Facebook's servers, which are not here: the fetch finds
 * none.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    private final Uri targetUri;
    private final String ref;
    private final Bundle arguments;

    public AppLinkData(Uri targetUri, String ref, Bundle arguments) {
        this.targetUri = targetUri;
        this.ref = ref;
        this.arguments = arguments;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri o() {
        return targetUri;
    }

    public String m() {
        return ref;
    }

    public Bundle k() {
        return arguments;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
