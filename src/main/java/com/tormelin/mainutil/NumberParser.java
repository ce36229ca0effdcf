/*
 * Lenient string-to-number parsing that returns a default instead of throwing, plus random-int,
 * all-digits and power-of-two helpers. Decimal int, long, float and double use the platform
 * parsers after an empty check. Hex, octal and radix-10 short share one BigInteger routine whose
 * result is narrowed to the requested type.
 */
package com.tormelin.mainutil;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;

import java.math.BigInteger;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberParser {

    /**
     * Both bounds are inclusive: (3, 5) calls nextInt(3), giving 0 to 2, then adds 3. If max is
     * below min, the bound is not positive and nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max) {

        Random rand = new Random();

        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * True only for one or more ASCII digits and nothing else, so signs, spaces and points fail;
     * null and empty give false.
     */
    public static boolean isDigits(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        else {
            Pattern pattern = Pattern
                    .compile("[0-9]+");
            Matcher matcher = pattern.matcher(str);
            return matcher.matches();
        }
    }

    public static double parseDouble(String string) {
        return parseDoubleOrDefault(string, 0.0);
    }

    /**
     * Null or empty returns the default without logging. Other unparseable text is logged as a
     * warning, then the default is returned.
     */
    public static double parseDoubleOrDefault(String d, double defaultValue) {
        if (TextUtils.isEmpty(d))
            return defaultValue;
        try {
            return Double.parseDouble(d);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return defaultValue;
    }

    public static float parseFloat(String string) {
        return parseFloatOrDefault(string, 0f);
    }

    public static float parseFloatOrDefault(String f, float defaultValue) {
        if (TextUtils.isEmpty(f))
            return defaultValue;
        try {
            return Float.parseFloat(f);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return defaultValue;
    }

    public static int parseHexInt(String s) {
        return parseHexIntOrDefault(s, 0);
    }

    public static int parseHexIntOrDefault(String s, int defaultValue) {
        Number n = parseNumber(s, Integer.valueOf(defaultValue), 16);
        return n.intValue();
    }

    public static long parseHexLong(String s) {
        return parseHexLongOrDefault(s, 0L);
    }

    public static long parseHexLongOrDefault(String s, long defaultValue) {
        Number n = parseNumber(s, Long.valueOf(defaultValue), 16);
        return n.longValue();
    }

    public static short parseHexShort(String s) {
        return parseHexShortOrDefault(s, (short) 0);
    }

    public static short parseHexShortOrDefault(String s, short defaultValue) {
        Number result = parseNumber(s, Short.valueOf(defaultValue), 16);
        return result.shortValue();
    }

    public static int parseInt(String string) {
        return parseIntOrDefault(string, 0);
    }

    /**
     * Same scheme: "12a", or "3000000000" (beyond int range), yields the default.
     */
    public static int parseIntOrDefault(String i, int defaultValue) {
        if (TextUtils.isEmpty(i))
            return defaultValue;
        try {
            return Integer.parseInt(i);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return defaultValue;
    }

    public static long parseLong(String string) {
        return parseLongOrDefault(string, 0L);
    }

    public static long parseLongOrDefault(String l, long defaultValue) {
        if (TextUtils.isEmpty(l))
            return defaultValue;
        try {
            return Long.parseLong(l);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
        return defaultValue;
    }

    /**
     * A null default throws NumberFormatException. The radix must lie strictly between 2 and 36,
     * so 8, 10 and 16 pass. A null string returns the default.
     */
    private static Number parseNumber(String s, Number defaultValue, int radix) {
        if (defaultValue == null)
            throw new NumberFormatException();
        if ((radix <= 2 || radix >= 36) || (s == null)) {
            return defaultValue;
        }
        try {
            // Drops one 0x or 0X prefix for hex, or one leading 0 for octal. What remains must be
            // optionally signed digits of the radix, or BigInteger throws and the default is
            // returned.
            if (radix == 16 && (s.startsWith("0x") || s.startsWith("0X"))) {
                s = s.substring(2);
            } else if (radix == 8 && s.startsWith("0")) {
                s = s.substring(1);
            }
            // Callers narrow this value and keep only its low bits. For example, "FFFFFFFF" gives
            // 4294967295, which intValue turns into -1, and hex "10000" gives 65536, which
            // shortValue turns into 0.
            return new BigInteger(s, radix);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return defaultValue;
    }

    public static int parseOctalInt(String s) {
        return parseOctalIntOrDefault(s, 0);
    }

    public static int parseOctalIntOrDefault(String s, int defaultValue) {
        Number i = parseNumber(s, Integer.valueOf(defaultValue), 8);
        return i.intValue();
    }

    public static long parseOctalLong(String s) {
        return parseOctalLongOrDefault(s, 0L);
    }

    public static long parseOctalLongOrDefault(String s, long defaultValue) {
        Number l = parseNumber(s, Long.valueOf(defaultValue), 8);
        return l.longValue();
    }

    public static short parseOctalShort(String s) {
        return parseOctalShortOrDefault(s, (short) 0);
    }

    public static short parseOctalShortOrDefault(String s, short defaultValue) {
        Number result = parseNumber(s, Short.valueOf(defaultValue), 8);
        return result.shortValue();
    }

    public static short parseRadix10Short(String s) {
        return parseRadix10ShortOrDefault(s, (short) 0);
    }

    public static short parseRadix10ShortOrDefault(String s, short defaultValue) {
        Number r = parseNumber(s, Short.valueOf(defaultValue), 10);
        return r.shortValue();
    }

    /**
     * Returns the smallest power of two not below size, or 1 for any size up to 1. For 5 the loop
     * goes 1, 2, 4, 8 and returns 8.
     */
    public static int nextPowerOfTwo(int size) {
        int exponent = 1;
        while (exponent < size) {
            exponent *= 2;
        }
        return exponent;
    }
}
