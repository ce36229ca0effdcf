/*
 * The contract for the sharing front. It adds content sharing, install checks and activity-result
 * forwarding on top of the auth and view-configuration contracts it extends. share comes in two
 * forms, with and without a userData object.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ShareApi extends ShareViewConfigurer, ShareAuthApi {
    @Override // com.tormelin.share.ShareAuthApi
    void doOauthVerify(Activity activity, int platform, AuthCallback authCallback);

    @Override // com.tormelin.share.ShareAuthApi
    void getPlatformInfo(Activity activity, int platform, AuthCallback authCallback);

    @Override
    void init(Context context);

    @Override
    boolean isAuthorize(Activity activity, int platform);

    boolean isInstall(Activity activity, int platform);

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void share(Activity activity, String text, String title, String imgPath, String webUrl, int platform, ShareListener shareListener);

    /**
     * In ChangduShareApi, a non-null userData on its own is enough to pass the empty-content
     * check, even when the text, URL and image are all empty.
     */
    void share(Activity activity, String text, String title, String imgPath, String webUrl, int platform, ShareListener shareListener, Object userData);
}
