/*
 * String helpers for joining lists, trimming separators, emptiness checks, safe int parsing and
 * human-readable byte sizes. The private formatDecimal shortens the fractional part for
 * formatFileSize.
 */
package com.tormelin.changdulib.util;

import java.util.List;

/**
 * 字符串工具专辑
 *
 */
public class StringUtil {
    public static String join(List<String> list) {
        // An empty separator means the strings are simply concatenated.
        return joinWithSeparator(list, "");
    }

    /**
     * 用指定的分隔符连接一组字符串。
     *
     * @param list      需要连接的字符串列表。
     * @param separator 分隔符。
     * @return 已连接的字符串。
     */
    public static String joinWithSeparator(List<String> list, String separator) {
        StringBuilder builder = new StringBuilder();
        // A null or empty separator is never appended. Otherwise one is appended after each item
        // and the last is cut off by its length; e.g. ["a","b"] with "," gives "a,b," and then
        // "a,b".
        boolean addSplitter = !isEmpty(separator);
        for (String ext : list) {
            builder.append(ext);
            if (addSplitter) {
                builder.append(separator);
            }
        }
        int length = builder.length();
        if (length > 0 && addSplitter) {
            builder.setLength(length - separator.length());
        }
        return builder.toString();
    }

    /**
     * Case-sensitive; a null src throws.
     */
    public static boolean endsWithAny(String src, String[] postfix) {
        for (String post : postfix) {
            if (src.endsWith(post)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉字符串收尾出现的分隔符。
     *
     * @param src 要去掉分隔符的字符串。
     * @return 去掉收尾的分割的字符串。
     */
    public static String trimSeparator(String src, String separator) {
        // Removes at most one separator from each end; e.g. "/a/b/" with "/" gives "a/b".
        if (src.startsWith(separator)) {
            src = src.substring(separator.length());
        }
        if (src.endsWith(separator)) {
            src = src.substring(0, src.length() - separator.length());
        }
        return src;
    }

    /**
     * 首字母大写
     */
    public static String capitalize(String s) {
        if (isEmpty(s)) {
            return s;
        } else {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }

    }

    /**
     * Keeps up to two decimals when the integer part has one or two digits. Drops the fraction
     * when the integer part has three or more digits or the text ends in ".0"; e.g. 1.2345 gives
     * "1.23", 123.45 gives "123" and 2.0 gives "2".
     */
    private static String formatDecimal(double number) {
        String f = String.valueOf(number);
        int point = f.indexOf('.');
        if (point == -1) {
            return f; // 无小数
        }

        if (point == 0) {
            f = "0" + f; // 以小数点开头
        }

        if (f.endsWith(".0") || point >= 3) { // 去掉 .0 || xx.xxx KB，去掉小数点以及后面的数字
            f = f.substring(0, point);
        } else {
            if (f.length() >= point + 3) {
                f = f.substring(0, point + 3);
            }
        }
        return f;
    }

    /**
     * Parse string to int, return 0 if the string is null or a parse error occurs.
     */
    public static int parseIntSafe(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when there is none.
     */
    public static String firstNotEmpty(String... ss) {
        if (ss == null) {
            return null;
        }
        for (int i = 0; i < ss.length; i++) {
            if (!isEmpty(ss[i])) {
                return ss[i];
            }
        }
        return null;
    }

    public final static boolean isEmpty(String v) {
        // A string made only of spaces counts as not empty.
        return v == null || v.equals("");
    }

    /**
     * 将数值转化为(1B, 1.2KB, 2.12MB，4.45GB)
     */
    public static String formatFileSize(long size) {
        long KB = 1024;//定义KB的计算常量

        // Examples: 1536 gives value 1, then 1536/1024 = 1.5, so "1.5KB"; 3145728 gives value
        // 3072, then 3072/1024 = 3.0, so "3MB".
        if (size < 1024) {
            return size + "B";
        } else {
            long value = size / 1024;
            if (value < 1024) {
                return formatDecimal((float) size / KB) + "KB";
            } else if (value < 1024 * 1024) {
                // The MB and GB branches divide the already truncated KB count, so any remainder
                // below 1 KB is dropped first.
                return formatDecimal((float) value / KB) + "MB";
            } else {
                return formatDecimal((float) (value / KB) / KB) + "GB";
            }
        }
    }

    /**
     * 将数值转化为(1B, 1KB, 2MB，4GB)
     */
    public static String formatSizeCompact(long size, int digitCount) {
        long MB = 1024 * 1024;//定义MB的计算常量
        long KB = 1024;//定义KB的计算常量

        // Each unit is used once the size reaches twice that unit, and integer division truncates;
        // e.g. 2047 gives "2047B" and 3000 gives "2KB".
        if (size < 2 * 1024) {
            return size + "B";
        } else {
            long value = size / 1024;
            if (value < 2048) {
                return value + "KB";
            } else if (value < 2 * 1024 * 1024) {
                return (value / KB) + "MB";
            } else {
                return (value / MB) + "GB";
            }
        }
    }

    public static boolean isBlankChar(final char ch) {
        return ch == ' ' || ch == 0x3000 || ch == 0x8;
    }

}
