/*
 * String helpers for building and cleaning request URLs. They append query parameters without
 * repeating an existing key, resolve a relative query against a base URL, strip session-like
 * parameters and remove surrounding quotes. Four signing entry points all end at
 * NetWriter.urlSign. Keys and values are appended as given, with no encoding.
 */
package com.tormelin.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tormelin.netprotocol.netreader.NetWriter;

public class UrlUtils {
    /**
     * Tried in this order when no quote character is given.
     */
    private static final String[] quoteChars = {"'", "\""};

    /**
     * 拼接URL ?key=value 格式
     *
     * @param url   拼接地址
     * @param key   属性key
     * @param value 属性val  多个列表值
     */
    public static String appendQueryParam(String url, String key, String... value) {
        // Example: appendQueryParam("a/b", "k", "1", "2") returns a/b?k=1&k=2.
        StringBuffer sb = new StringBuffer(url);
        appendQueryParamTo(sb, key, value);
        return sb.toString();
    }

    /**
     * StringBuffer方式拼接字符串  ?key=value 格式，key已存在时不拼接
     */
    public static void appendQueryParamTo(StringBuffer buffer, String key, String... value) {
        // If the key already appears after a '?' or '&', nothing is appended, not even new values.
        if (buffer.indexOf("?" + key + "=") != -1 || buffer.indexOf("&" + key + "=") != -1)
            return;
        // Each value is appended as its own key=value pair; the first uses '?' only when the
        // buffer has none, and every later one uses '&'.
        for (String val : value) {
            if (buffer.indexOf("?") == -1) {
                buffer.append("?");
            } else {
                buffer.append("&");
            }

            buffer.append(key);
            buffer.append("=");
            buffer.append(val);
        }
    }

    /**
     * 拼接URL      ?key 格式
     *
     * @param url       拼接地址
     * @param values    多个参数key
     */
    public static String appendQueryParams(String url, String... values) {
        StringBuffer sb = new StringBuffer(url);
        appendQueryParamsTo(sb, values);
        return sb.toString();
    }

    /**
     * StringBuffer方式拼接字符串  ?key 格式，已存在的参数不重复拼接
     */
    public static void appendQueryParamsTo(StringBuffer buffer, String... values) {
        if (values == null || values.length <= 0) {
            return;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value))
                continue;
            // The match is a prefix test, so an existing "?ab" also blocks appending "a"; empty
            // values are skipped.
            if (buffer.indexOf("?" + value) != -1 || buffer.indexOf("&" + value) != -1)
                continue;
            String symbol = "?";
            if (buffer.indexOf("?") != -1) {
                symbol = "&";
            }
            buffer.append(symbol);
            buffer.append(value);
        }
    }

    /**
     * 对请求地址签名
     */
    public static String signUrlWithContext(Context context, String url) {
        // The context is ignored; signing is done entirely by NetWriter.urlSign.
        return NetWriter.urlSign(url);
    }

    public static String signUrl(String url) {
        return signUrlWithContext(null, url);
    }

    /**
     * Only a non-network url is rebuilt against a network base, after the base's query is dropped;
     * otherwise url is returned unchanged.
     */
    public static String resolveRelativeUrl(String headUrl, String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            if (URLUtil.isNetworkUrl(headUrl)) {
                int idx = headUrl.indexOf("?");
                if (idx > 0) {
                    headUrl = headUrl.substring(0, idx);
                }
                if (url.startsWith("?")) {
                    url = headUrl + url;
                } else {
                    url = headUrl.substring(0, headUrl.lastIndexOf("/")) + "?" + url;
                }
            }
        }
        return url;
    }

    /**
     * Example: u?sid=1&a=2&VER=3 gives u?a=2, and if every pair is removed the result ends with
     * '?'; null or empty input returns null.
     */
    public static String removeSessionParams(String oldUrl) {
        if (oldUrl == null || oldUrl.equals(""))
            return null;
        // Every single quote is removed first, so a url with no query is returned without its
        // quotes.
        oldUrl = oldUrl.replaceAll("'", "");
        String[] oldUrls = oldUrl.split("\\?");
        if (oldUrls.length < 2)
            return oldUrl;
        StringBuffer newUrl = new StringBuffer(oldUrls[0]);
        newUrl.append("?");
        oldUrls = oldUrls[1].split("&");
        for (String type : oldUrls) {
            // A case-insensitive contains test, so a pair such as xsid=1 is dropped as well.
            if (type.toLowerCase().contains("sid=")
                    || type.toLowerCase().contains("ver=")
                    || type.toLowerCase().contains("mt=")) {

            } else {
                // The first kept pair follows the '?' directly; each later pair is preceded by
                // '&'.
                if (newUrl.charAt(newUrl.length() - 1) == '?')
                    newUrl.append(type);
                else
                    newUrl.append("&" + type);
            }
        }
        return newUrl.toString();
    }

    public static String signUrlLegacy(Context context, String url) {
        return NetWriter.urlSign(url);
    }

    public static String signUrlShort(String url) {
        return signUrl(url);
    }


    /**
     * 取出带引号的字符串内容里面的引号
     */
    public static String removeQuotes(String string) {
        return removeQuotes(string, null);
    }


    /**
     * With no quote given, a single-quote pair is stripped first and then a double-quote pair. So
     * "'x'" (in double quotes) loses only the double quotes, because the single-quote check ran
     * first. The result is trimmed when not empty.
     */
    public static String removeQuotes(String string, String quteString) {
        if (TextUtils.isEmpty(quteString)) {
            for (String quteFlag : quoteChars) {
                string = removeQuotePair(string, quteFlag);
            }
        } else {
            string = removeQuotePair(string, quteString);
        }
        if (!TextUtils.isEmpty(string))
            string = string.trim();
        return string;
    }

    /**
     * The outer pair is stripped only when the quote does not appear again inside, except as the
     * first inner character: 'abc' becomes abc, but 'a'b' stays unchanged.
     */
    private static String removeQuotePair(String string, String quteFlag) {
        if (!TextUtils.isEmpty(string) && string.startsWith(quteFlag) && string.endsWith(quteFlag)) {
            String removeStr = string.substring(1, string.length() - 1);
            if (removeStr.indexOf(quteFlag) <= 0) {
                string = removeStr;
            }
        }
        // Stripping runs before trimming, so " 'a' " is not stripped and comes back as 'a'.
        return string;
    }

}
