package com.tormelin.share;

public class ShareConstants {

    public static final int TYPE_NONE = 0;

    public final static int TYPE_FIRST = 1;

    public final static int TYPE_11 = 11;

    public final static int TYPE_SECOND = 2;

    public final static int TYPE_THIRD = 3;

    public final static int TYPE_31 = 31;

    public final static int TYPE_111 = 111;

    public final static int TYPE_4 = 4;

    public final static int TYPE_99 = 99;

    public final static int TYPE_901 = 901;

    public final static int TYPE_902 = 902;

    public final static int TYPE_903 = 903;

    public final static int TYPE_904 = 904;

    public final static int TYPE_905 = 905;

    public static final int TYPE_906 = 906;

    public static final int TYPE_907 = 907;

    public final static int TYPE_1001 = 1001;

    /**
     * TYPE_ALIAS_ONE and TYPE_ALIAS_ZERO equal TYPE_FIRST and TYPE_NONE, so one switch cannot list
     * both members of a pair.
     */
    public final static int TYPE_ALIAS_ONE = 1;

    public final static int TYPE_ALIAS_ZERO = 0;


}
