/*
 * Marker strings for special sections within chapter text (advertise, shop, pay and author words),
 * plus the Chinese full stop.
 */
package com.tormelin.bookread.text.readfile;

public final class ReadTagConstants {
    public static final String CHINESE_PERIOD = "。";
    public static final String ADVERTISE_TAG = "--ADVERTISE--";
    public static final String SHOP_TAG = "--SHOP--";
    public static final String PAY_TAG = "--PAY--";
    public static final String AUTHOR_TAG = "AUTHOR_WORD";

}
