/*
 * Turns an action string such as "ndaction:download(resid=5&restype=2)" into a recognised prefix,
 * a path and a parameter map, and pulls the resource id and type out of that map. Subclasses are
 * built from a parsed instance through the protected copy constructor, which carries over every
 * parsed field plus the context, user id and refresh listener. The check methods each throw a
 * dedicated exception when the resource, the login or the phone's user id is missing, so callers
 * run them before acting on the request.
 */
package com.tormelin.payment;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.PhoneUtil;
import com.tormelin.payment.excepiton.NoResourceException;
import com.tormelin.payment.excepiton.NoSimCardException;
import com.tormelin.payment.excepiton.NotLoginException;

import java.util.HashMap;
import java.util.Map;

public class PaymentAction {

    /**
     * The constructor strips at most one of these from the front of the action string and stores
     * it in actionPrefix; with neither present, actionPrefix stays null.
     */
    protected static final String PREFIX_ACTION = "ndaction:", PREFIX_UNACTION = "ndunaction:";

    protected boolean isAction() {
        return actionPrefix != null && actionPrefix.equals(PREFIX_ACTION);
    }

    public boolean isUnAction() {
        return actionPrefix != null && actionPrefix.equals(PREFIX_UNACTION);
    }

    public static final String ACTION_DOWNLOAD = "download";
    private static final String KEY_RES_ID = "resid", KEY_RES_TYPE = "restype";

    protected Context context;
    protected String actionPrefix, actionPath;
    protected String resId, resType, userId;
    protected Map<String, String> params;
    protected RefreshListener refreshListener;

    /**
     * Copies references only, so the new object and the source share the same params map.
     */
    protected PaymentAction(PaymentAction action) {
        context = action.context;
        userId = action.userId;
        actionPrefix = action.actionPrefix;
        actionPath = action.actionPath;
        params = action.params;
        resId = action.resId;
        resType = action.resType;
        refreshListener = action.refreshListener;
    }

    /**
     * Linear scan that compares with equals on each array entry, so a null key gives false.
     */
    protected static boolean contains(String key, String[] keys) {
        for (int j = 0; j < keys.length; j++) {
            if (keys[j].equals(key))
                return true;
        }
        return false;
    }

    /**
     * Splits "key=value" pairs joined by "&", skipping anything up to a "?".
     */
    private static Map<String, String> parseParams(String action) {
        // Example: "a?resid=5&restype=2&x" gives {resid=5, restype=2}; "x" is dropped for lacking
        // "=", a repeated key keeps its last value, and a value may contain further "=" because
        // only the first one splits.
        Map<String, String> params = new HashMap<String, String>();
        int p = action.indexOf('?');
        if (p != -1) {
            action = action.substring(p + 1);
        }
        String[] paramList = action.split("&");
        for (int i = 0; i < paramList.length; i++) {
            p = paramList[i].indexOf('=');
            if (p != -1) {
                String key = paramList[i].substring(0, p);
                String value = paramList[i].substring(p + 1);
                params.put(key, value);
            }
        }
        return params;
    }

    protected void checkResource() {
        // Passes only when resId is non-empty and the int that AppUtils.getIntConfig returns for
        // resType (default -1) is positive.
        if (resId == null || resId.length() == 0 || AppUtils.getIntConfig(resType, -1) <= 0)
            throw new NoResourceException();
    }

    protected void checkLogin() {
        // Only null counts as logged out; an empty user id passes.
        if (userId == null)
            throw new NotLoginException();
    }

    protected void checkSimCard() {
        if (PhoneUtil.getUserId() == null) {
            throw new NoSimCardException();
        }
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    public PaymentAction(Context context, String action, String userId, RefreshListener refreshListener) {
        this.context = context;
        this.userId = userId;
        this.refreshListener = refreshListener;
        Logger.log(action);
        if (action.startsWith(PREFIX_ACTION)) {
            this.actionPrefix = PREFIX_ACTION;
            action = action.substring(PREFIX_ACTION.length());
        } else if (action.startsWith(PREFIX_UNACTION)) {
            this.actionPrefix = PREFIX_UNACTION;
            action = action.substring(PREFIX_UNACTION.length());
        }
        // Without a "(" after a non-empty path and a later ")", params, resId and resType stay
        // null, so checkResource will throw.
        int p = action.indexOf('(');
        actionPath = action;
        // Using lastIndexOf keeps inner parentheses inside the parameter text, e.g.
        // "download(a=(b))" yields the text "a=(b)".
        if (p > 0 && action.lastIndexOf(')') > p) {
            actionPath = action.substring(0, p);
            params = parseParams(action.substring(p + 1, action.lastIndexOf(')')));
            resId = params.get(KEY_RES_ID);
            resType = params.get(KEY_RES_TYPE);
        }
    }

    /**
     * Callback handed in through the constructor and passed on by the copy constructor.
     */
    public interface RefreshListener {
        public void refresh();
    }
}
