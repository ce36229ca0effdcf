/*
 * Constants for authorizing with Weibo over OAuth 2: the app key and secret come from AppConfig,
 * REDIRECT_URL is the callback address, and SCOPE lists the requested permissions as one
 * comma-separated string.
 */
package com.tormelin.sort.weibo;

import com.tormelin.AppConfig;

public interface WeiboConfig {
    // 授权信息,需开发者申请
    public static final String APP_KEY = AppConfig.weiboAppKey; // 应用的APP_KEY
    public static final String APP_SECRET = AppConfig.weiboAppSecret; // 应用的APP_SECRET
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html"; // 应用的回调页

    // SCOPE 应用授权作用域
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
}
