/*
 * Translates the share type ids in ShareConstants to and from numeric codes. toNetworkCode looks a
 * type up in two parallel arrays. toShareCode and toPlatformCode are two switches that undo each
 * other for every type they both handle: TYPE_WECHAT gives 5, and 5 gives back TYPE_WECHAT.
 * parsePlatformIds turns a comma-separated code list into share types through toShareCode, and
 * ShareUtils delegates to all four methods.
 */
package com.tormelin.share;

import java.util.ArrayList;
import java.util.List;

import com.tormelin.changdulib.util.StringUtil;

/**
 * Converts between ShareConstants types and numeric codes. The tables are not inverses: TYPE_QQ
 * gives 1 from toNetworkCode but 4 from toPlatformCode.
 */
public class PlatformCodes {
    /**
     * 分享类型：与网络请求相关 分享平台需要的平台类型
     */
    public static final int[] SHARE_PLATFORM_IDS = new int[] {
            ShareConstants.TYPE_QQ,
            ShareConstants.TYPE_SINA,
            ShareConstants.TYPE_WECHAT,
            ShareConstants.TYPE_FACEBOOK,
            ShareConstants.TYPE_LINE,
            ShareConstants.TYPE_TWITTER,
            ShareConstants.TYPE_HUAWEI,
            ShareConstants.TYPE_GOOGLE
    };

    /**
     * 获取平台Id：与网络请求相关 分享平台对应的平台类型
     */
    public static final int[] PLATFORM_CODES = new int[] {
            1, 2, 3, 4, 5, 7, 8, 6
    };


    /** 转换平台码。 */
    public static int toNetworkCode(int shareId) {
        // SHARE_PLATFORM_IDS and PLATFORM_CODES are parallel and must keep the same length and
        // order. TYPE_TWITTER at index 5 gives 7. Unknown types give 0.
        int shareLen = SHARE_PLATFORM_IDS.length;
        // This is a linear scan over the eight entries, and the first match wins.
        for (int i = 0; i < shareLen; i++) {
            int id = SHARE_PLATFORM_IDS[i];
            if (id == shareId) {
                return PLATFORM_CODES[i];
            }
        }
        // Types that are in ShareConstants but not in the array land here too, e.g. TYPE_QZONE
        // (11) gives 0.
        return 0;
    }

    /** 转换分享码 */
    public static int toShareCode(int platformCode) {
        // -1 means no mapping; parsePlatformIds and ShareDownUpActivity.shareOnPlatformByCode both
        // test for it.
        int shareCode = -1;
        // Only codes 1 to 6 and 101 to 106 are mapped. Any other code keeps -1, including 9, which
        // toPlatformCode returns for TYPE_DINGTALK, so that type does not survive a round trip.
        switch (platformCode) {
            case 1: {
                shareCode = ShareConstants.TYPE_SINA;
                break;
            }
            case 2: {
                shareCode = ShareConstants.TYPE_111;
                break;
            }
            case 3: {
                shareCode = ShareConstants.TYPE_QZONE;
                break;
            }
            case 4: {
                shareCode = ShareConstants.TYPE_QQ;
                break;
            }
            case 5: {
                shareCode = ShareConstants.TYPE_WECHAT;
                break;
            }
            case 6: {
                shareCode = ShareConstants.TYPE_WECHAT_CIRCLE;
                break;
            }

            case 101: {
                shareCode = ShareConstants.TYPE_FACEBOOK;
                break;
            }
            case 102: {
                shareCode = ShareConstants.TYPE_TWITTER;
                break;
            }
            case 103: {
                shareCode = ShareConstants.TYPE_MESSENGER;
                break;
            }
            case 104:
                shareCode = ShareConstants.TYPE_LINE;
                break;
            case 105: {
                shareCode = ShareConstants.TYPE_WHATSAPP;
                break;
            }
            case 106: {
                shareCode = ShareConstants.TYPE_GOOGLE;
                break;
            }
        }
        return shareCode;
    }

    /**
     * Returns null for empty input or when no entry maps to a type; otherwise returns the mapped
     * types in input order.
     */
    public static int[] parsePlatformIds(String shareIds) {
        if (!StringUtil.isEmpty(shareIds)) {
            // Splits on ASCII or full-width commas. Entries that are not numbers or not mapped are
            // skipped, so "1,5，x" gives {TYPE_SINA, TYPE_WECHAT}. Duplicates are kept.
            String[] shareIdArray = shareIds.split(",|，");
            // Splitting can still give an empty array, e.g. "," alone, which then falls through to
            // null.
            if (shareIdArray.length > 0) {
                List<Integer> list = new ArrayList<Integer>();
                for (String sid : shareIdArray) {
                    // -1 is the default so that an entry that fails to parse reaches
                    // toShareCode(-1), gets -1 back and is dropped.
                    int id = -1;
                    try {
                        id = Integer.valueOf(sid.trim());
                    } catch (Throwable e) {
                    }
                    /** 转换 */
                    int shareType = toShareCode(id);
                    if (shareType != -1) {
                        list.add(shareType);
                    }
                }
                // Copies the boxed list into a primitive array. Null is returned instead of an
                // empty array.
                int len = list.size();
                if (len > 0) {
                    int[] values = new int[len];
                    for (int i = 0; i < len; i++) {
                        values[i] = list.get(i);
                    }
                    return values;
                }
            }
        }
        return null;
    }

    /** 转换分享类型 */
    public static int toPlatformCode(int shareType) {
        // Unmapped types give 0. TYPE_HUAWEI is in SHARE_PLATFORM_IDS but has no case here.
        int networkCode = 0;
        // Each case is the reverse of a case in toShareCode, except TYPE_DINGTALK.
        switch (shareType) {
            case ShareConstants.TYPE_QQ: {
                networkCode = 4;
                break;
            }
            case ShareConstants.TYPE_SINA: {
                networkCode = 1;
                break;
            }
            case ShareConstants.TYPE_WECHAT: {
                networkCode = 5;
                break;
            }
            case ShareConstants.TYPE_DINGTALK: {
                networkCode = 9;
                break;
            }
            case ShareConstants.TYPE_QZONE: {
                networkCode = 3;
                break;
            }
            case ShareConstants.TYPE_WECHAT_CIRCLE: {
                networkCode = 6;
                break;
            }
            case ShareConstants.TYPE_111: {
                networkCode = 2;
                break;
            }
            case ShareConstants.TYPE_FACEBOOK: {
                networkCode = 101;
                break;
            }
            case ShareConstants.TYPE_LINE:
                networkCode = 104;
                break;
            case ShareConstants.TYPE_TWITTER: {
                networkCode = 102;
                break;
            }
            case ShareConstants.TYPE_GOOGLE: {
                networkCode = 106;
                break;
            }
            case ShareConstants.TYPE_MESSENGER: {
                networkCode = 103;
                break;
            }
            case ShareConstants.TYPE_WHATSAPP: {
                networkCode = 105;
                break;
            }
        }
        return networkCode;
    }
}
