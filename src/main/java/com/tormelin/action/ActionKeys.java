/*
 * Holds string keys whose values equal their own constant names; they cover free coin, email
 * binding, point center tasks, sign-in prompts, the welfare center URL and pasteboard enabling.
 */
package com.tormelin.action;

public class ActionKeys {
    public static final String FREE_COIN_ACTION = "FREE_COIN_ACTION";
    public static final String BIND_EMAIL_ACTION = "BIND_EMAIL_ACTION";
    public static final String POINT_CENTER_ACTION = "POINT_CENTER_ACTION";
    public static final String BOOK_SHELF_SHOW_SIGN_IN = "BOOK_SHELF_SHOW_SIGN_IN";
    public static final String POINT_CENTER_TASK_ACTION = "POINT_CENTER_TASK_ACTION";
    public static final String URL_WELFARE_CENTER = "URL_WELFARE_CENTER";
    public static final String SIDEBAR_ACTION_SIGN_IN = "SIDEBAR_ACTION_SIGN_IN";
    public static final String PASTEBOARD_ENABLE = "PASTEBOARD_ENABLE";
}
