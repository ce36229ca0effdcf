package com.tormelin.advertise;

/**
 * Ordinals feed AdUnitParser.getAdCode, so reordering entries changes codes.
 */
public enum AdSdkType {
    NONE,
    TENCENT, // 腾讯
    BAIDU, // 百度
    ADMOB, // admob
    FACEBOOK, // FACEBOOK
    TOUTIAO, // 头条
    SENSETIME,
    IFLY, // 讯飞
    SELF, // 自己
    TUIA,
    HUAWEI,
    APPSFLYER,
    ADJUST,
    KOCHAVA,
    GOOGLE,
    CLIPBOARD,
    SDK_101,
    SDK_102,
    SDK_103,
    SDK_104,
}
