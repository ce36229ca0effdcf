/*
 * Static helpers for sharing and authorization. buildUserInfo flattens an authorization result map
 * into a UserInfo2, and the map methods delegate to PlatformCodes. initWeiboConfig fills the
 * static WeiboConfig fields, and the two report methods send an analytics event for a few types.
 * ShareDownUpActivity calls reportShareError before each share from its panel and parsePlatformIds
 * to read its config string.
 */
package com.tormelin.share;

import com.tormelin.AnalyticsManager;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig2;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ShareUtils {
    /**
     * A plain field holder, filled here only by buildUserInfo.
     */
    public static class UserInfo2 {
        public int platformId;

        public String userId;

        public String accessToken;

        public String nickname;

        public String avatarUrl;

        public String location;

        public String province;

        public String country;

        public String gender;

        public int tokenExpiry;
    }

    /**
     * Each field falls back across alternative key names, e.g. uid, then openid. gender and
     * tokenExpiry stay unset. platformId comes from toNetworkCode, so TYPE_TWITTER gives 7.
     */
    public static UserInfo2 buildUserInfo(int type, Map<String, String> info) {
        /** 第三方平台标识 */
        int net = mapNetworkCode(type);


        // info must not be null, since get is called on it directly.
        String uid = info.get("uid");
        if (StringUtil.isEmpty(uid)) {
            uid = info.get("openid");
        }

        String accessToken = info.get("access_token");
        if (StringUtil.isEmpty(accessToken)) {
            accessToken = info.get("accessToken");
        }

        // The token and access_token_secret are joined as "token|secret" and then encoded with
        // UTF-8; e.g. abc and xyz give the encoded form of "abc|xyz". A missing secret joins as
        // the text "null".
        if (type == ShareConstants.TYPE_TWITTER) {// token格式：token|secret
            String secret = info.get("access_token_secret");
            try {
                accessToken = UrlEncoder.encodeWithCharset(accessToken + "|" + secret, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The three key names are tried in order until one gives a non-empty value.
        String avatar = info.get("iconurl");
        if (StringUtil.isEmpty(avatar)) {
            avatar = info.get("iconUrl");
        }
        if (StringUtil.isEmpty(avatar)) {
            avatar = info.get("profile_image_url");
        }

        String nickname = info.get("name");
        if (StringUtil.isEmpty(nickname)) {
            nickname = info.get("screen_name");
        }

        // The city is preferred; location is the fallback.
        String location = info.get("city");
        if (StringUtil.isEmpty(location)) {
            location = info.get("location");
        }
        String province = info.get("province");
        String country = info.get("country");

        UserInfo2 ui = new UserInfo2();
        ui.location = location;
        ui.userId = uid;
        ui.accessToken = accessToken;
        ui.nickname = nickname;
        ui.avatarUrl = avatar;
        ui.province = province;
        ui.country = country;
        ui.platformId = net;
        return ui;
    }

    /**
     * Differs from mapPlatformCode: TYPE_QQ maps to 1 here and to 4 there.
     */
    public static int mapNetworkCode(int shareType) {
        return PlatformCodes.toNetworkCode(shareType);
    }

    /**
     * This is the reverse of mapShareCode, except TYPE_DINGTALK: it gives 9, and 9 maps back to
     * -1.
     */
    public static int mapPlatformCode(int shareType) {
        return PlatformCodes.toPlatformCode(shareType);
    }

    public static int mapShareCode(int platformCode) {
        return PlatformCodes.toShareCode(platformCode);
    }

    /**
     * Copies the app key and secret from the sort.weibo config, a fixed redirect url, a scope list
     * and the push app key into WeiboConfig's static fields. It must run before anything reads
     * them.
     */
    public static void initWeiboConfig() {
        WeiboConfig.appKey = com.tormelin.sort.weibo.WeiboConfig.APP_KEY;
        WeiboConfig.appSecret = com.tormelin.sort.weibo.WeiboConfig.APP_SECRET;
        WeiboConfig.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        WeiboConfig.scope =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
        WeiboConfig.pushAppKey = AppConfig2.pushAppKey;
    }

    public static void reportAuthError(int type) {
        // The empty id makes unmapped types send no event.
        String eventId = "";
        switch (type) {
            case ShareConstants.TYPE_FACEBOOK: {
                eventId = "51005";
                break;
            }
            case ShareConstants.TYPE_LINE:
                eventId = "51007";
                break;
            case ShareConstants.TYPE_TWITTER: {
                eventId = "51006";
                break;
            }
            case ShareConstants.TYPE_GOOGLE: {
                eventId = "51008";
                break;
            }
        }
        if (!StringUtil.isEmpty(eventId)) {
            AnalyticsManager.getInstance().onEvent(ApplicationInit.appContext, eventId);
        }
    }

    /**
     * Works like reportAuthError but with its own ids, and it also covers TYPE_MESSENGER and
     * TYPE_WHATSAPP.
     */
    public static void reportShareError(int type) {
        String eventId = "";
        switch (type) {
            case ShareConstants.TYPE_FACEBOOK: {
                eventId = "80012";
                break;
            }
            case ShareConstants.TYPE_LINE:
                eventId = "80016";
                break;
            case ShareConstants.TYPE_TWITTER: {
                eventId = "80013";
                break;
            }
            case ShareConstants.TYPE_GOOGLE: {
                eventId = "80015";
                break;
            }
            case ShareConstants.TYPE_MESSENGER: {
                eventId = "80014";
                break;
            }
            case ShareConstants.TYPE_WHATSAPP: {
                eventId = "80017";
                break;
            }

        }
        if (!StringUtil.isEmpty(eventId)) {
            AnalyticsManager.getInstance().onEvent(ApplicationInit.appContext, eventId);
        }
    }

    /**
     * 如果未设置分享类型，
     * 则返回null
     */
    public static int[] parsePlatformIds(String shareConfig) {
        // Also returns null when entries exist but none of them maps to a type.
        return PlatformCodes.parsePlatformIds(shareConfig);
    }
}
