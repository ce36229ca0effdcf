/*
 * Base for server responses decoded from a byte array. The byte constructor passes the buffer to
 * the subclass's parseData, which fills resultState and errMsg along with the subclass's own
 * fields. Callers compare resultState against the result codes here, and RESULT_SUCCSSED marks
 * success. The static helpers convert text to numbers or booleans with fallbacks instead of
 * exceptions, split text on a separator, and strip matching quotes around a value. Pagination
 * holds paging counters that can be copied from another instance.
 */
package com.tormelin.netprotocol;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class BaseNdData implements Serializable {
    protected static final long serialVersionUID = 1L;

    private static final String TAG = "BaseNdData";

    public static final String SEPARATOR = "#";

    private static final String[] INTERPUNCTIONS = new String[]{"'", "\""};

    /**
     * 请求结果
     */
    public static final int RESULT_SUCCSSED = 10000;
    public static final int RESULT_COMMONERROR = 10001;
    public static final int RESULT_SERVEREXCEPTION = 10002;
    public static final int ERROR_RELOGIN = 10003;
    public static final int RESULT_SEVER_RESPONSE_ERROR = -99;// 服务器响应出错
    public static final int RESULT_NEED_CHARGE = 10011;// 未购买
    public static final int RESULT_JIFEN_NOT_ENOUGH = 10014;

    protected final byte ND_TYPE_INT = 0;
    protected final byte ND_TYPE_LONG = 1;
    protected final byte ND_TYPE_DOUBLE = 2;
    protected final byte ND_TYPE_FLOAT = 3;
    protected final byte ND_TYPE_STRING = 4;

    public int resultState;
    public String errMsg;

    public BaseNdData() {
    }

    /**
     * parseData runs inside this constructor, before any subclass field initializers. A subclass
     * field with an initializer would overwrite what parseData stored, so parsed fields must be
     * declared without one.
     */
    public BaseNdData(byte[] bytes) {
        parseData(bytes);
    }

    abstract void parseData(byte[] bytes);

    protected static int parseInt(String content) {
        return parseInt(content, 0);
    }

    protected static long parseLong(String content) {
        return parseLong(content, 0);
    }

    protected static float parseFloat(String content) {
        return parseFloat(content, 0);
    }

    public static class Pagination implements Serializable {
        private static final long serialVersionUID = 1L;

        public int recordNum;
        public int pageSize;
        public int pageIndex;
        public int pageNum;

        /**
         * A null page leaves the current counters untouched.
         */
        public void setPageInfo(Pagination page) {
            if (page != null) {
                recordNum = page.recordNum;
                pageSize = page.pageSize;
                pageIndex = page.pageIndex;
                pageNum = page.pageNum;
            }
        }

        @Override
        public String toString() {
            return "recordNum: " + recordNum + ", pageSize: " + pageSize + ", pageIndex: " + pageIndex + ", pageNum: "
                    + pageNum;
        }
    }

    protected static boolean parseBoolean(String content) {
        boolean value = false;
        try {
            // A null content throws in toLowerCase, and the catch turns that into false. Only "1"
            // or "true" in any letter case give true, so "0", "yes" or "" all give false.
            if ("1".equals(content) || "true".equals(content.toLowerCase())) {
                value = true;
            }
        } catch (Exception e) {
            String message = "$$  [parseBoolean]: " + content;
        }
        return value;
    }

    /**
     * Any failure, including null or text like "12a", returns defaultValue: parseInt("42", -1) is
     * 42 and parseInt(null, -1) is -1. The long and float versions below follow the same rule, and
     * the one-argument forms use 0 as the default.
     */
    protected static int parseInt(String content, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(content);
        } catch (Exception e) {
            String message = "$$  ERROR: [parseInt]: " + content;
        }
        return value;
    }

    protected static long parseLong(String content, long defaultValue) {
        long value = defaultValue;
        try {
            value = Long.parseLong(content);
        } catch (Exception e) {
            String message = "[parseLong]" + e.getMessage();
        }
        return value;
    }

    protected static float parseFloat(String content, float defaultValue) {
        float value = defaultValue;
        try {
            value = Float.parseFloat(content);
        } catch (Exception e) {
            String message = "$$  [parseFloat]" + content;
        }
        return value;
    }

    protected static String[] split(String content) {
        return split(content, SEPARATOR);
    }

    /**
     * Null or empty content yields null, not an empty array, so callers must check. The separator
     * goes to String.split as a regex, which drops trailing empty pieces, so "a#b##" gives {"a",
     * "b"}.
     */
    protected static String[] split(String content, String separator) {
        String[] array = null;
        if (!TextUtils.isEmpty(content))
            array = content.split(separator);

        return array;
    }

    /**
     * 去处最前和最后的标点
     *
     * @param interpunction like "'" or "\"" or ""
     */
    protected static String withoutForeAftInterpunction(String str, String interpunction) {
        // With no sign given, single quotes are stripped first and double quotes second. So
        // "'\"x\"'" loses its single quotes to become "\"x\"" and then its double quotes to become
        // "x".
        if (TextUtils.isEmpty(interpunction)) {
            for (String i : INTERPUNCTIONS)
                str = withoutForeAftSingleSign(str, i);
        } else
            str = withoutForeAftSingleSign(str, interpunction);

        // Trimming happens after stripping, so spaces that were inside the quotes are removed as
        // well; a null or empty result is returned unchanged.
        return (TextUtils.isEmpty(str)) ? str : str.trim();
    }

    private static String withoutForeAftSingleSign(String str, String sign) {
        // Strips only when the value has at least two characters, starts and ends with sign, and
        // the inner part has no sign past its first character. So "'abc'" becomes "abc" and "''"
        // becomes "", but "'a'b'" stays unchanged because the inner "a'b" has a quote at index 1.
        if (!TextUtils.isEmpty(str) && str.length() > 1 && str.startsWith(sign) && str.endsWith(sign)) {
            String valueTmp = str.substring(1, str.length() - 1);
            if (valueTmp.indexOf(sign) <= 0) {
                str = valueTmp;
            }
        }
        return str;
    }

}
