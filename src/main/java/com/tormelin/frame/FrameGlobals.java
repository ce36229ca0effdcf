/*
 * Holds app-wide keys and shared objects for the frame module. When the class loads, it adds three
 * of its keys to the public parameter list of the frame's BaseActivity.
 */
package com.tormelin.frame;

import android.content.Context;
import android.os.Handler;

import com.tormelin.frame.activity.BaseActivity;

import java.util.List;

public class FrameGlobals {
    public static final String KEY_IS_VIP_AREA = "isviparea";
    public static final String KEY_HIDE_SEARCH = "ishidesearch";
    public static final String KEY_TRACK_POSITION = "track_position";
    public static final String KEY_INTENT_FLAG = "intent_flag";
    public static final String KEY_REQUEST_CODE = "request_code";

    public static final int REQUEST_CODE_BASE = 772;
    /**
     * Must be set before any UiUtil method that reads it, such as dpToPxSimple or getAndroidId, is
     * called.
     */
    public static Context appContext;
    /**
     * Created when the class loads, so it binds to the looper of whichever thread first touches
     * FrameGlobals.
     */
    public static Handler mainHandler = new Handler();

    static {
        List<String> items = BaseActivity.PUBLIC_PARAMS;
        items.add(KEY_IS_VIP_AREA);
        items.add(KEY_HIDE_SEARCH);
        items.add(KEY_TRACK_POSITION);
    }
}
