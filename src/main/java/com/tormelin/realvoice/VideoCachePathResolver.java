/*
 * Builds a cache file path from a URL's hash plus its file extension, inside the download
 * directory that StorageUtils ensures exists.
 */
package com.tormelin.realvoice;

import android.content.Context;

import com.tormelin.changdulib.storage.StorageUtils;

public class VideoCachePathResolver implements CachePathResolver {
    Context context;
    public VideoCachePathResolver(Context context) {
        this.context = context;
    }
    @Override
    public String resolve(String url) {
        try {
            String ext;
            int queryBegin = url.indexOf("?");
            if (queryBegin > -1) {
                url = url.substring(0, queryBegin);
            }
            // Example: a/b.mp3?x=1 becomes a/b.mp3, and the dot follows the last slash, so ext is
            // .mp3; a dot before the last slash gives no ext. Any failure returns an empty path.
            int extEnd = url.lastIndexOf(".");
            ext = extEnd > url.lastIndexOf("/") ? url.substring(extEnd) : "";
            return StorageUtils.ensureDirectory("/download/vido/") + "/" + url.hashCode() + ext;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
