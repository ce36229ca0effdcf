/*
 * Declares the authorization side of the share api: checking and verifying authorization, fetching
 * platform user info, building the auth entry list, taking activity results and init. Outcomes
 * come back through AuthCallback, and ShareApiProvider.getAuthApi returns an implementation.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.tormelin.Marker;

/**
 * 授权接口
 */
public interface ShareAuthApi extends Marker {
    /**
     * 是否已经授权。
     */
    boolean isAuthorize(Activity activity, int type);

    /**
     * 授权信息验证。
     */
    void doOauthVerify(Activity activity, int type, AuthCallback callback);

    void getPlatformInfo(final Activity activity, final int type, final AuthCallback callback);

    /**
     * 配置授权入口列表。
     *
     * @param container
     *           列表容器
     * @param clickListener
     *           入口点击事件回调
     */
    void configAuthView(ViewGroup container, PlatformSelectListener clickListener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** 初始化 */
    void init(Context context);
}
