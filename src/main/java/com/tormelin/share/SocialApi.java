/*
 * Defines the per-platform contract: capability queries by type, init, and lifecycle hooks for
 * activity create, result and destroy. SocialShareApi adds share with the same argument order
 * ShareDownUpActivity uses. SocialAuthApi adds getPlatformInfo, which reports through
 * AuthCallback.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormelin.Marker;

public interface SocialApi extends Marker {
    boolean isInstall(Activity activity, int type);
    /** 是否支持分享 */
    boolean isSupportShare(int type);
    boolean isSupportAuth(int type);
    /** 初始化 */
    void init(Context context);
    void onCreate(Activity activity);
    /**
     * Unlike ShareAuthApi.onActivityResult, this also takes a scene and a type alongside the
     * standard result arguments.
     */
    void onActivityResult(int requestCode, int resultCode, int scene, int type, Intent data);
    void onDestroy(Activity activity);

    interface SocialShareApi extends SocialApi {
        /**
         * 分享
         *
         * @param activity
         *           当前Activity
         * @param title
         *           分享标题
         * @param imageUrl
         *           图片地址
         * @param content
         *           分享内容
         * @param shareUrl
         *           分享连接
         * @param type
         *           分享渠道
         * @param shareCallback
         *           回调
         * @param obj
         *           额外参数。
         */
        void share(
                final Activity activity, final String title, final String imageUrl,
                final String content, final String shareUrl, final int type,
                final ShareListener shareCallback, final Object obj
        );
    }

    /**
     * Implementations deliver the user info map that ShareUtils.buildUserInfo can flatten.
     */
    interface SocialAuthApi extends SocialApi {
        void getPlatformInfo(final Activity activity, final int type, final AuthCallback callback);
    }

}
