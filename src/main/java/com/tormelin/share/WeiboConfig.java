package com.tormelin.share;

/**
 * The Weibo settings of sharing, filled by ShareUtils.initWeiboConfig at start.
 */
public class WeiboConfig {
    public static String appKey;
    public static String appSecret;
    public static String redirectUrl;
    public static String scope;
    public static String pushAppKey;
}
