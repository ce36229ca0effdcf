/*
 * Opens GET input streams through the downloader from DownloadHelper, either for the URL as given
 * or after percent-encoding its last path segment.
 */
package com.tormelin.net.ping;

import android.content.Context;
import android.util.Log;

import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class DownloadStreams {
    public static InputStream openEncodedStream(final Context context,
                                                final String url) throws IOException {
        String encoded = encodeUrl(url);
        return DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).openStream(encoded, -1);
    }

    public static InputStream openStream(final Context context,
                                         final String url) throws IOException {
        return DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).openStream(url, -1);
    }

    private static String encodeUrl(final String url) {
        Log.i("url", url);
        // Splits after the last '/', keeping the slash on the left; with no '/' the left part is
        // empty and the whole URL is encoded.
        String stringLeft = url.substring(0, url.lastIndexOf("/") + 1);
        String stringRight = url.substring(url.lastIndexOf("/") + 1);
        // Form encoding turns spaces into '+' and a literal '+' into %2B, so the loop below can
        // map every remaining '+' to %20; e.g. "a b+c.txt" becomes "a%20b%2Bc.txt".
        stringRight = URLEncoder.encode(stringRight);
        StringBuffer strBuf = new StringBuffer(2 * stringRight.length());
        for (int i = 0; i < stringRight.length(); i++) {
            char c = stringRight.charAt(i);
            if (c == '+') {
                strBuf.append("%20");
            } else {
                strBuf.append(c);
            }
        }
        stringRight = strBuf.toString();
        return stringLeft + stringRight;
    }
}
