/*
 * Defines the integer share type ids that the mapping tables, listeners and share calls pass
 * around. The values are not contiguous: 0 to 4, 11, 31, 99, 111, 901 to 907 and 1001.
 */
package com.tormelin.share;

public class ShareConstants {

    public static final int TYPE_NONE = 0;

    public final static int TYPE_QQ = 1;

    public final static int TYPE_QZONE = 11;

    public final static int TYPE_SINA = 2;

    public final static int TYPE_WECHAT = 3;

    public final static int TYPE_WECHAT_CIRCLE = 31;

    public final static int TYPE_111 = 111;

    /**
     * toPlatformCode gives 9 for this type, but toShareCode has no case for 9.
     */
    public final static int TYPE_DINGTALK = 4;

    /**
     * This type appears only in the toNetworkCode table, where it gives 8.
     */
    public final static int TYPE_HUAWEI = 99;

    public final static int TYPE_FACEBOOK = 901;

    public final static int TYPE_LINE = 902;

    public final static int TYPE_TWITTER = 903;

    public final static int TYPE_904 = 904;

    public final static int TYPE_GOOGLE = 905;

    public static final int TYPE_MESSENGER = 906;

    public static final int TYPE_WHATSAPP = 907;

    public final static int TYPE_1001 = 1001;

    /**
     * TYPE_ALIAS_ONE and TYPE_ALIAS_ZERO equal TYPE_QQ and TYPE_NONE, so one switch cannot list
     * both members of a pair.
     */
    public final static int TYPE_ALIAS_ONE = 1;

    public final static int TYPE_ALIAS_ZERO = 0;


}
