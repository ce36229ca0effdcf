package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Combined share, auth and share-view contract. ChangduShareApi and ShareApiStub implement it.
 */
public interface ShareApi extends ShareViewConfigurer, ShareAuthApi {
    @Override // com.tormelin.share.ShareAuthApi
    void doOauthVerify(Activity activity, int i, AuthCallback authCallback);

    @Override // com.tormelin.share.ShareAuthApi
    void getPlatformInfo(Activity activity, int i, AuthCallback authCallback);

    @Override
    void init(Context context);

    @Override
    boolean isAuthorize(Activity activity, int i);

    boolean isInstall(Activity activity, int i);

    @Override
    void onActivityResult(int i, int i2, Intent intent);

    /**
     * Both implementations forward this form to the eight-argument share with null user data.
     */
    void share(Activity activity, String str, String str2, String str3, String str4, int i, ShareListener shareListener);

    void share(Activity activity, String str, String str2, String str3, String str4, int i, ShareListener shareListener, Object obj);
}
