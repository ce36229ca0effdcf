/*
 * Keeps one charge log string in memory and writes it to a private SharedPreferences entry after
 * every change. Entries within a segment are joined by commas and segments are closed by
 * semicolons, so appending code 5 to "1,2" gives "1,2,5" while appending it to "1,2;" gives
 * "1,2;5". loadChargeLog must run first: it stores the Context that every save uses and fills the
 * in-memory string from storage.
 */
package com.ralmetix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;

/**
 * 充值日志
 */
public class ChargeLog {
    public static final String SEMICOLON = ";";
    public static final String COMMA = ",";
    public static final String PREFS_NAME = "SHAREDPREFERENCES_CHARGELOG";
    public static final String LOG_KEY = "CHARGELOG";

    /**
     * In-memory copy of the log; each mutator edits it and then writes the whole string back.
     */
    static String chargeLog;
    private static Context appContext;

    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_SIX = 6;
    public static final int STATUS_SEVEN = 7;
    public static final int STATUS_EIGHT = 8;
    public static final int STATUS_NINE = 9;
    public static final int STATUS_TEN = 10;
    public static final int STATUS_ELEVEN = 11;
    // 去掉最后一段日志
    public static final int CODE_THOUSAND = 1000;
    public static final int CODE_NINE_NINETY_NINE = 999;

    /**
     * Code 1000 cuts the string at its last semicolon, dropping the last segment together with
     * that semicolon: "1,2;3,5" becomes "1,2". With no semicolon the whole log is cleared. Any
     * other code is appended like a record.
     */
    public static void updateRecordCode(int code) {
        if (CODE_THOUSAND == code) {
            int lastIndex = chargeLog.lastIndexOf(SEMICOLON);
            if (lastIndex == -1) {
                chargeLog = "";
            } else {
                chargeLog = chargeLog.substring(0, lastIndex);
            }
        } else {
            if (!StringUtil.isEmpty(chargeLog) && !chargeLog.endsWith(SEMICOLON)) {
                chargeLog += COMMA;
            }
            chargeLog += code + "";
        }
        saveChargeLog();

    }

    /**
     * 追加日志
     */
    public static void appendRecord(String record) {
        if (!StringUtil.isEmpty(chargeLog) && !chargeLog.endsWith(SEMICOLON)) {
            chargeLog += COMMA;
        }
        chargeLog += record;
        saveChargeLog();
    }

    /**
     * Adds nothing to an empty log or one already ending in a semicolon, so separators never
     * double or lead.
     */
    public static void appendSeparator() {
        if (!StringUtil.isEmpty(chargeLog) && !chargeLog.endsWith(SEMICOLON)) {
            chargeLog += SEMICOLON;
        }
        saveChargeLog();
    }

    public static void clearRecord() {
        // Storage is written only when there was something to clear.
        if (!StringUtil.isEmpty(chargeLog)) {
            chargeLog = "";
            saveChargeLog();
        }
    }

    public static void loadChargeLog(Context context) {
        appContext = context;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        chargeLog = preferences.getString(LOG_KEY, "");
    }

    /**
     * 追加编码后的日志
     */
    public static void appendEncodedRecord(String record) {
        if (!StringUtil.isEmpty(chargeLog) && !chargeLog.endsWith(SEMICOLON)) {
            chargeLog += COMMA;
        }
        try {
            // Any failure of the encoder falls back to the raw record, so the entry is still
            // logged.
            chargeLog += UrlEncoder.encodeWithCharset(record, "UTF-8");
        } catch (Throwable t) {
            chargeLog += record;
        }
        saveChargeLog();
    }

    private static void saveChargeLog() {
        SharedPreferences preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(LOG_KEY, chargeLog);
        editor.apply();
    }
}
