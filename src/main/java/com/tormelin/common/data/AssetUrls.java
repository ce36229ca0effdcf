package com.tormelin.common.data;

import com.tormelin.MetaDataUtils;
import com.tormelin.frame.FrameGlobals;

/**
 * Helpers for asset:// URLs.
 */
public class AssetUrls {

    public static final String ASSET_SCHEME = "asset://";

    public static String toFilePath(String urlAddress) {
        if (urlAddress.startsWith(ASSET_SCHEME)) {
            urlAddress = urlAddress.substring(ASSET_SCHEME.length());
        }

        int at = urlAddress.indexOf("?");
        if (at > -1) {
            urlAddress = urlAddress.substring(0, at);
        }
        return urlAddress;
    }

    public static String withVersion(String urlAddress) {
        int versionCode = MetaDataUtils.getVersionCode(FrameGlobals.appContext);

        if (!urlAddress.startsWith(ASSET_SCHEME)) {
            urlAddress = ASSET_SCHEME + urlAddress;
        }

        String params = "?";
        if (urlAddress.indexOf("?") != -1) {
            params = "&";
        }

        params += "version=" + versionCode;
        return urlAddress + params;
    }

}
