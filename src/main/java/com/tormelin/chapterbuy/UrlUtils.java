/*
 * Form-encodes a string, then turns each plus into %20 for URLs.
 */
package com.tormelin.chapterbuy;

import java.net.URLEncoder;

public class UrlUtils {
    public static String encodeUrl(String url) {
        String value = URLEncoder.encode(url);
        return value.replace("+", "%20");
    }
}
