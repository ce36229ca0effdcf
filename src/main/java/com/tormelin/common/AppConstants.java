/*
 * Holds the string keys the app uses for app and user identity values, a debug flag and device
 * identifiers. It also builds a broadcast action unique to the installed package. The fields are
 * public and non-final, so any code can reassign them.
 */
package com.tormelin.common;

import android.content.Context;

public class AppConstants {

    public static String appId = "app_id";

    public static String appX = "app_x";

    public static String appCore = "app_core";

    public static String appProtocolVer = "app_protocol_ver";

    public static String appLangId = "app_lang_id";

    public static String appChannel = "app_channel";

    public static String appKey = "app_key";

    public static String appUserId = "app_user_id";

    public static String appUserSid = "app_user_sid";

    public static String appHeaderUrl = "app_header_url";

    public static String appHeaderFrameUrl = "app_header_frame_url";

    public static String appNickName = "app_nick_name";

    public static String appDebug = "app_debug";

    public static String guid = "guid";

    public static String xguid = "xguid";

    /**
     * Prefixes the package name: package com.example gives com.example_common_receiver_action.
     */
    public static String getCommonReceiverAction(Context context) {
        return context.getPackageName() + "_common_receiver_action";
    }

    public static class AaidKeys {
        public static String aaidKey = "get_aaid";
    }

}
