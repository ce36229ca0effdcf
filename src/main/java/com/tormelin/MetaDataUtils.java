/*
 * Reads manifest meta-data strings and the package's version code and name through PackageManager,
 * turning lookup failures into empty or zero defaults. The two simpler string getters delegate to
 * getMetaStringStrippingPrefix with no extra prefix, so every string result has a leading
 * "prefix_" removed and is trimmed.
 */
package com.tormelin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class MetaDataUtils {
    /**
     * Stripped from any meta-data value that starts with it, after the caller's optional prefix
     * has been removed.
     */
    private static final String META_PREFIX = "prefix_";

    /**
     * 读取 meta-data 值
     */
    public static String getMetaString(Context context, String key) {
        // Gives the same result as getMetaStringNoPrefix; no caller-supplied prefix is removed.
        return getMetaStringNoPrefix(context, key);
    }

    /**
     * 去除前缀prefix_
     */
    public static String getMetaStringNoPrefix(Context context, String key) {
        return getMetaStringStrippingPrefix(context, key, null);
    }

    /**
     * 去除前缀
     *
     * @param prefix 需要去除的前缀，可为null
     */
    public static String getMetaStringStrippingPrefix(Context context, String key, String prefix) {
        String pkgName = context.getPackageName();
        // Stays empty when the key is absent or the package lookup fails, so the method then
        // returns "".
        String channel = "";
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

            if (appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
                // String.valueOf turns non-string values into their text, and a null value into
                // "null".
                channel = String.valueOf(appInfo.metaData.get(key));
            }
            if (channel != null) {
                // The caller's prefix is trimmed before matching; an empty or whitespace-only
                // prefix is skipped.
                prefix = null == prefix ? null : (prefix = prefix.trim());
                if (!TextUtils.isEmpty(prefix) && channel.startsWith(prefix)) {
                    channel = channel.substring(prefix.length());
                }
                // Example: with prefix "ab" and value "abprefix_x ", "ab" is stripped to give
                // "prefix_x ", then "prefix_" to give "x ", and the trimmed result is "x".
                if (channel.startsWith(META_PREFIX)) {
                    channel = channel.substring(META_PREFIX.length());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null == channel ? "" : channel.trim();
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {

        // Stays 0 if the package cannot be found.
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo packInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // PackageInfo.versionName can be null when unset; it is mapped to "".
        return (null == versionName) ? "" : versionName;
    }
}
