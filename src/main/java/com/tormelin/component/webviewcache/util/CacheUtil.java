/*
 * Helpers for the WebView cache: they build the on-disk cache directory path, read the app's
 * version code, and flatten OkHttp headers into a map from header name to value.
 */
package com.tormelin.component.webviewcache.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public class CacheUtil {
    public static String getCacheDirPath(Context context) {
        // Only builds the path inside the app cache directory; the directory is not created here.
        return context.getCacheDir() + File.separator + "CDWebViewCache";
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> result = new HashMap<>();
        Set<String> names = headers.names();
        for (String name : names) {
            StringBuilder sb = new StringBuilder();
            List<String> values = headers.values(name);
            // ArraySet drops repeated values of a header and the rest are joined with spaces, so
            // the values A, A, B become one entry such as "A B"; ArraySet's order need not match
            // the header order.
            ArraySet<String> valueSet = new ArraySet<>(values.size());
            valueSet.addAll(values);
            for (String value : valueSet) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(" ");
                }
                sb.append(value);
            }
            result.put(name, sb.toString().trim());
        }
        return result;
    }
}
