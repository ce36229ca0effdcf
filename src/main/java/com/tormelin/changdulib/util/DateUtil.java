/*
 * Builds the current local date and time as "yyyy-MM-dd HH:mm:ss". It appends each field read from
 * a single Calendar instance and pads any month, day, hour, minute or second below 10 with a
 * leading zero.
 */
package com.tormelin.changdulib.util;

import java.util.Calendar;

/**
 * 日期专辑
 *
 */
public class DateUtil {
    /**
     * 返回当前日期和时间的字符串
     */
    public static String getCurrentTimeString() {
        String result = "";
        Calendar calendar = Calendar.getInstance();
        // The year is appended unpadded, so it appears with as many digits as Calendar returns.
        result += calendar.get(Calendar.YEAR);
        result += "-";
        // Calendar.MONTH 从0开始
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10)
            result += "0";
        result += month;
        result += "-";
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
            result += "0";
        result += calendar.get(Calendar.DAY_OF_MONTH);
        result += " ";
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
            result += "0";
        result += calendar.get(Calendar.HOUR_OF_DAY);
        result += ":";
        if (calendar.get(Calendar.MINUTE) < 10)
            result += "0";
        result += calendar.get(Calendar.MINUTE);
        result += ":";
        if (calendar.get(Calendar.SECOND) < 10)
            result += "0";
        result += calendar.get(Calendar.SECOND);
        return result;
    }
}
