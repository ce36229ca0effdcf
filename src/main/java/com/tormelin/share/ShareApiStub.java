/*
 * An inert ShareApi in which every method either does nothing or returns false. Code that holds it
 * can call share or auth methods without any platform adapter present. The routing methods only
 * call showMessage, whose body is empty, so no listener or callback passed in is ever invoked.
 * init stores the given context exactly as passed, without taking its application context.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

public class ShareApiStub implements ShareApi {
    public static final boolean DEBUG = false;
    private static final String TAG = "ShareApiStub";
    private Context applicationContext;

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configAuthView(ViewGroup waysContainer, PlatformSelectListener listener) {
    }

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configSharedView(ViewGroup waysContainer, int[] waysToShow, PlatformSelectListener listener) {
    }

    @Override // com.tormelin.share.ShareViewConfigurer
    public void configSharedView(ViewGroup waysContainer, int[] waysToShow, PlatformSelectListener listener, int textColor) {
    }

    @Override // com.tormelin.share.ShareAuthApi
    public void doOauthVerify(Activity context, int platform, AuthCallback callback) {
        showMessage("doOauthVerify");
    }

    @Override // com.tormelin.share.ShareAuthApi
    public void getPlatformInfo(Activity context, int platform, AuthCallback callback) {
        showMessage("getPlatformInfo");
    }

    @Override // com.tormelin.share.ShareAuthApi
    public boolean isAuthorize(Activity context, int platform) {
        return false;
    }

    @Override // com.tormelin.share.ShareApi
    public boolean isInstall(Activity context, int platform) {
        return false;
    }

    @Override // com.tormelin.share.ShareApi
    public void init(Context context) {
        this.applicationContext = context;
    }

    @Override // com.tormelin.share.ShareApi
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        showMessage("onActivityResult");
    }

    @Override // com.tormelin.share.ShareApi
    public void share(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener) {
        // Forwards with null userData, as ChangduShareApi does.
        share(context, text, title, imgPath, webUrl, platform, listener, null);
    }

    @Override // com.tormelin.share.ShareApi
    public void share(Activity context, String text, String title, String imgPath, String webUrl, int platform, ShareListener listener, Object data) {
        showMessage("share");
    }

    /**
     * The body is empty, and each call site passes only the name of the calling method.
     */
    private void showMessage(String message) {
    }
}
