/*
 * Holds snake_case event-name strings; nothing in this class sends them. They cover app opening,
 * reading by content type (plain, comic, voice, sound comic), chapter purchases, charging,
 * check-in, sharing, commenting and party activity.
 */
package com.tormelin.analytics;

public class EventNames {

    public static final String OPEN_APP = "open_app";

    public static final String READ_BOOK = "read_book";

    public static final String READ_BOOK_COMIC = "read_book_comic";

    public static final String READ_BOOK_READ_VOICE = "read_book_read_voice";

    public static final String READ_BOOK_SOUND_COMIC = "read_book_sound_comic";

    public static final String CHECK_IN = "check_in";

    /**
     * The purchase names come in bulk and single pairs, with real_voice and comic suffixes for the
     * other content types.
     */
    public static final String BULK_CHAPTER_BUY = "bulk_chapter_buy";

    public static final String SINGLE_CHAPTER_BUY = "single_chapter_buy";

    public static final String BULK_CHAPTER_BUY_REAL_VOICE = "bulk_chapter_buy_real_voice";

    public static final String SINGLE_CHAPTER_BUY_REAL_VOICE = "single_chapter_buy_real_voice";

    public static final String BULK_CHAPTER_BUY_COMIC = "bulk_chapter_buy_comic";

    public static final String SINGLE_CHAPTER_BUY_COMIC = "single_chapter_buy_comic";

    public static final String CHARGE_AMOUNT = "charge_amount";

    public static final String CHARGE_SUBSCRIBE = "charge_subscribe";

    public static final String SHARE = "share";

    public static final String GO_CHARGE = "go_charge";

    public static final String DO_COMMENT = "do_comment";

    public static final String PARTY_ACTIVITY = "party_activity";

}
