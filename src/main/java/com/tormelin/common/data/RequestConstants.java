/*
 * Shared request constants. It inherits the error codes and adds protocol and result codes,
 * request parameter keys, fixed ids, durations and image-path values. CODE_1001 is the protocol
 * number GuideActivity uses for its user-info request. The keys are case-sensitive and mix styles
 * such as "ps" and "RewardNum", so they must be copied exactly.
 */
package com.tormelin.common.data;

public interface RequestConstants extends  ErrorCodes {
    int CODE_20 = 20;
    int CODE_MINUS_1 = -1;
    String KEY_PS = "ps";
    String KEY_PI = "pi";
    String KEY_RES_TYPE = "resType";
    String KEY_AUTO_ID = "autoid";
    String KEY_SEND_ID = "sendid";
    String KEY_NICKNAME = "nickname";
    String KEY_ID = "id";
    String KEY_ACT_TYPE = "actType";
    String KEY_CONTENT = "content";
    String KEY_SCORE = "score";
    String KEY_TITLE = "title";
    String KEY_REWARD_NUM = "RewardNum";
    String KEY_TICKET_NUM = "TicketNum";
    String KEY_MSG = "Msg";
    String KEY_TICKET_COUNT = "ticketCount";
    String KEY_URGE_TYPE = "urgeType";
    String KEY_MESSAGE = "Message";
    String KEY_MY_COMMENT = "MyComment";
    String ID_1000000 = "1000000";
    String ID_99999 = "99999";

    String ID_1000001 = "1000001";
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, computed in int arithmetic and small enough to fit
     * before it widens to long.
     */
    long TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000;
    String SMS_AVATAR = "sms_avatar";
    String IMAGES_DIR = "Images/";
    /**
     * Positional format: String.format with "cover.jpg" gives "Images/cover.jpg", the same prefix
     * as IMAGES_DIR.
     */
    String IMAGES_PATH_FORMAT = "Images/%1$s";

    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_1003 = 1003;
    int CODE_1004 = 1004;
    int CODE_1005 = 1005;
    int CODE_1006 = 1006;
    int CODE_1026 = 1026;
    int CODE_4002 = 4002;
    int CODE_40017 = 40017;
    int CODE_40016 = 40016;
    int CODE_40015 = 40015;
    int CODE_10005 = 10005;
    int CODE_1009 = 1009;
    int CODE_1010 = 1010;
    int CODE_1011 = 1011;
    int CODE_1012 = 1012;
    int CODE_1013 = 1013;
    int CODE_1014 = 1014;
    int CODE_1015 = 1015;

    int CODE_2001 = 2001;
    int CODE_2003 = 2003;
    int CODE_2004 = 2004;
    int CODE_3001 = 3001;
    int CODE_3002 = 3002;
    int CODE_3003 = 3003;
    int CODE_3004 = 3004;
    int CODE_3005 = 3005;
    int CODE_10011 = 10011;
    int CODE_7001 = 7001;
    /**
     * Same value as CODE_2001, just as the ALIAS constants below repeat 2003 and 2004, so these
     * pairs compare equal.
     */
    int CODE_2001_ALIAS = 2001;

    int CODE_2002 = 2002;
    int CODE_2003_ALIAS = 2003;
    int CODE_2004_ALIAS = 2004;
    int CODE_2005 = 2005;
    int CODE_2006 = 2006;

    int CODE_2011 = 2011;
    int CODE_5001 = 5001;
    int CODE_5002 = 5002;
    int CODE_5003 = 5003;
    int CODE_5011 = 5011;
    int CODE_40002 = 40002;
    int CODE_5 = 5;
    int CODE_6 = 6;
    int CODE_8 = 8;
    int CODE_11 = 11;
}
