/*
 * Parses date strings in the fixed pattern yyyy-MM-dd HH:mm:ss and formats them for display. One
 * shared instance holds three SimpleDateFormat objects built with the app's locale. The
 * constructor moves the two utc formats to the UTC zone when the is_use_utc_time_zone boolean
 * resource is set; dateTimeFormat always keeps the default zone. formatRelativeTimeFull parses
 * with dateTimeFormat and compares the result with today and yesterday in the device calendar.
 * Resource flags then choose its labels and patterns, while parseDate reads date-only strings
 * through utcDateFormat.
 */
package com.tormelin.mainutil;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.ui.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期格式化工具
 * <p/>
 */
public class DateFormatter {
    public static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN,
            LocaleHelper.getLocale(ApplicationInit.appContext));

    public SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN,
            LocaleHelper.getLocale(ApplicationInit.appContext));

    public SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd",
            LocaleHelper.getLocale(ApplicationInit.appContext));

    /**
     * INSTANCE is created when the class loads, and the field initializers above read
     * ApplicationInit.appContext at that point. The context must therefore be available before
     * DateFormatter is first used.
     */
    public static DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
        // Only the two utc formats change zone. dateTimeFormat keeps the default zone in both
        // cases.
        if (ResourceUtil.getBoolean2(R.bool.is_use_utc_time_zone)) {
            utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public static boolean isToday(Date inputDate) throws Exception {
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(System.currentTimeMillis()));

        Calendar specifiedDate = Calendar.getInstance();
        specifiedDate.setTime(inputDate);

        // Compares year and day-of-year in the default calendar. So 23:59 and 00:01 on adjacent
        // days differ, and the same day in different years never matches.
        return specifiedDate.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR)
                && specifiedDate.get(Calendar.DAY_OF_YEAR) - nowDate.get(Calendar.DAY_OF_YEAR) == 0;
    }

    public static boolean isYesterday(Date inputDate) throws Exception {
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(System.currentTimeMillis()));

        Calendar specifiedDate = Calendar.getInstance();
        specifiedDate.setTime(inputDate);

        // Moving now back one day before comparing handles year boundaries. On January 1 the
        // shifted calendar reads December 31 of the prior year, so a date from that day still
        // matches.
        nowDate.add(Calendar.DAY_OF_YEAR, -1);
        return specifiedDate.get(Calendar.YEAR) == nowDate.get(Calendar.YEAR)
                && specifiedDate.get(Calendar.DAY_OF_YEAR) - nowDate.get(Calendar.DAY_OF_YEAR) == 0;
    }


    /**
     * 格式化某个时间以便呈现到页面，如果是今天则显示：今天 时:分、如果是昨天显示：昨天 时:分、如果是更早显示日:月；如果非今年则显示年:月:日。
     *
     * @param dateStr 时间字符串
     * @return 格式化后的时间字符串
     */
    public static String formatRelativeTime(String dateStr, boolean isdateOnly) {
        // Passes needLabelOnly as false, so today and yesterday still get a time part.
        return formatRelativeTimeFull(dateStr, isdateOnly, false);
    }

    /**
     * 格式化某个时间以便呈现到页面，如果是今天则显示：今天 时:分、如果是昨天显示：昨天 时:分、如果是更早显示日:月；如果非今年则显示年:月:日。
     *
     * @param dateStr  时间字符串
     * @param isdateOnly 是否只返回日期部分，不返回时间部分
     * @return 格式化后的时间字符串
     */
    public static String formatRelativeTimeFull(String dateStr, boolean isdateOnly, boolean needLabelOnly) {
        try {
            Date date = INSTANCE.dateTimeFormat.parse(dateStr);
            // All three patterns follow the is_ereader_spain_product resource. When it is set, a
            // date this year shows in an English locale as 5 Mar and a time as 3:07 pm after
            // lowercasing. Otherwise the same values show as 03-05 and 15:07.
            String monthDayPattern = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? "d MMM" : "MM-dd";
            String yearMonthDayPattern = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? "d MMM yyyy" : "yyyy-MM-dd";
            String timePattern = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? "h:mm a" : "HH:mm";

            // With needLabelOnly set, only the today label is returned. Otherwise the lowercased
            // time is inserted into the date_format_today_new resource string.
            if (isToday(date)) {
                return needLabelOnly ? ResourceUtil.getString(R.string.today_string_new) :
                        ResourceUtil.getFormattedString(R.string.date_format_today_new,
                                AppUtils.formatDatePattern(timePattern,
                                        AppUtils.parseDate(DATE_TIME_PATTERN, dateStr)).toLowerCase());
            } else if (isYesterday(date)) {
                return needLabelOnly ? ResourceUtil.getString(R.string.yesterday_string_new) :
                        ResourceUtil.getFormattedString(R.string.date_format_yesterday_new,
                                AppUtils.formatDatePattern(timePattern,
                                        AppUtils.parseDate(DATE_TIME_PATTERN, dateStr)).toLowerCase());
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(INSTANCE.dateTimeFormat.parse(dateStr));
                int year = calendar.get(Calendar.YEAR);
                // A date in the current year drops the year and uses monthDayPattern, such as
                // MM-dd. Any other year uses yearMonthDayPattern, such as yyyy-MM-dd.
                String datePattern = year == Calendar.getInstance().get(Calendar.YEAR) ? monthDayPattern
                        : yearMonthDayPattern;
                final String dateText = AppUtils.formatDatePattern(datePattern,
                        AppUtils.parseDate(DATE_TIME_PATTERN, dateStr));
                // With isdateOnly set, only the date text is returned. Otherwise the date and the
                // lowercased time fill the day_string_at_new resource string.
                if (isdateOnly) {
                    // 只显示日期部分
                    return dateText;
                } else {
                    String timeText = AppUtils
                            .formatDatePattern(
                                    timePattern,
                                    AppUtils.parseDate(DATE_TIME_PATTERN, dateStr))
                            .toLowerCase();
                    return ResourceUtil
                            .getFormattedString(R.string.day_string_at_new, dateText, timeText);
                }
            }
        } catch (Exception e) {
            // Any parse or resource failure is printed and returned as an empty string, so callers
            // never receive an exception.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解析字符串为日期格式
     *
     * @param dateStr 日期字符串
     * @return 日期对象 如果解析错误此属性为null
     */
    public static Date parseDate(String dateStr) {

        try {
            // Null or empty input returns null without parsing, and unparseable input is printed
            // and also returns null. DateFormat.parse reads only the leading yyyy-MM-dd, so
            // trailing text such as a time is ignored.
            if (dateStr != null && !dateStr.equals("")) {
                return INSTANCE.utcDateFormat.parse(dateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
