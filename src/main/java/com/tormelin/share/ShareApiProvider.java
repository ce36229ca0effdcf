/*
 * Holds one lazily created ChangduShareApi that all share and auth callers use. The first call to
 * getShareApi, made directly or through the other methods, builds the object and runs init with
 * the application context. Later calls return the same object and ignore their context.
 */
package com.tormelin.share;

import android.content.Context;

public class ShareApiProvider {

    private ShareApiProvider() {
    }

    /** 分享接口单例 */
    public static ChangduShareApi sharedApiInstance;

    /**
     * The auth api is the same singleton, typed as ShareAuthApi.
     */
    public static ShareAuthApi getAuthApi(Context context) {
        return getShareApi(context);
    }

    public static ChangduShareApi getShareApi(Context context) {
        if (sharedApiInstance == null) {
            sharedApiInstance = new ChangduShareApi();
            sharedApiInstance.init(context.getApplicationContext());
        }
        return sharedApiInstance;
    }

    /**
     * Creates the singleton if needed before asking it.
     */
    public static boolean isAuthSupported(Context context) {
        ChangduShareApi api = getShareApi(context);
        return api.hasAuthImpl();
    }

    public static boolean isShareSupported(Context context) {
        ChangduShareApi api = getShareApi(context);
        return api.hasShareImpl();
    }
}
