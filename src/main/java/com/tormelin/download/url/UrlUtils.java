package com.tormelin.download.url;

public class UrlUtils {
    public static boolean shouldUpgrade(String url) {
        return !url.contains("");
    }

    public static String toHttps(String url) {
        if (!shouldUpgrade(url)) {
            return url;
        } else {
            return url.replace("http://", "https://");
        }
    }
}
