/*
 * Static helpers around downloads: GET and POST wrappers over DownloadFactory's downloaders, the
 * message shown when a download ends, choosing and applying a file extension to a downloaded file,
 * and network checks. The static block wraps DownloadFactory.getDownloader and postDownloader as
 * they are when this class first loads, so DownloadFactory.init must run before that and a later
 * init is not picked up. resolveFileName prefers the server's filename header and falls back to
 * the author or category text through getFileExtension. renameFile adds the suffix on disk only
 * when the path has no extension yet.
 */
package com.tormelin.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.DownloadGiftDao;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class DownloadHelper {
    private static ResultMessageDownloader getHelper;
    private static SecureResultDownloader postHelper;
    private DownloadHelper() {

    }

    static {
        getHelper = new ResultMessageDownloader(
                DownloadFactory.getDownloader);
        postHelper = new SecureResultDownloader(
                DownloadFactory.postDownloader);

    }
    public static DownloadApi getDownloader(DownloadFactory.RequestMethod method) {
        // post gives the POST wrapper and every other value gives the GET wrapper, the same rule
        // as DownloadFactory.getDownloaderByMethod.
        switch (method) {
            case post:
                return postHelper;
            default:
                return getHelper;
        }
    }

    public static ResultMessageDownloader getGetDownloader() {
        return (ResultMessageDownloader) getDownloader(DownloadFactory.RequestMethod.get);
    }

    public static SecureResultDownloader getPostDownloader() {
        return (SecureResultDownloader) getDownloader(DownloadFactory.RequestMethod.post);
    }

    public static String getDownloadEndMessage(String bookName, int type) {
        String zipTip = "";
        // The literal text null counts as no book name, like null or empty; a folder name of
        // download then becomes an empty tip.
        if (TextUtils.isEmpty(bookName) || "null".equals(bookName)) {
            zipTip = DownloadData.typeToFolderName(type);
            if ("download".equals(zipTip)) {
                zipTip = "";
            }
        } else {
            zipTip = ApplicationInit.appContext.getString(
                    R.string.separator_download_book, bookName);
        }

        // Types 13 and 9 get the shelf message with only the tip, and every other type also shows
        // its folder name. Example: bookName Foo with type 9 gives the shelf message built from
        // the separator string for Foo.
        switch (type) {
            case 13:
            case 9:
                return ApplicationInit.appContext.getString(
                        R.string.shelf_content_download_end, zipTip);
            default:
                return ApplicationInit.appContext.getString(
                        R.string.content_download_end, zipTip,
                        DownloadData.typeToFolderName(type));

        }
    }

    public static String resolveFileName(DownloadData data,
                                         Map<String, List<String>> headerMap) {
        String postfix = "";
        String filePath = "";
        // A null data returns the empty path unchanged.
        if (data != null) {
            int type = data.getType();

            filePath = data.getPath();
            if (headerMap != null) {
                // Only the exact key filename is looked up, and only its first value is used.
                List<String> fileNames = headerMap.get("filename");
                if (fileNames != null && fileNames.size() > 0) {
                    String serverFileName = fileNames.get(0);
                    if (!TextUtils.isEmpty(serverFileName)) {
                        int pos = serverFileName.lastIndexOf('.');
                        // A dot at index 0 or 1 does not count as an extension, so a name like
                        // .zip leaves an empty suffix and no rename.
                        if (pos > 1) {
                            serverFileName = serverFileName.substring(pos);
                        } else {
                            serverFileName = postfix;
                        }

                        // Example: header value book.ZIP with type 5 gives pos 4 and suffix .ZIP,
                        // which lowercases to .zip and becomes .ndz; for other types the server's
                        // casing is kept.
                        if (type == 5 && !TextUtils.isEmpty(serverFileName)
                                && ".zip".equals(serverFileName.toLowerCase())) {
                            serverFileName = ".ndz";
                        }

                        // Once the header gave a non-empty name, the method returns here whether
                        // or not the rename worked, so the author and category fallback is never
                        // tried.
                        if (renameFile(filePath, serverFileName)) {
                            return filePath += serverFileName;
                        } else {
                            return filePath;
                        }
                    }
                }
            }

            // Fallback order: the author text if it is not empty, otherwise the category; the path
            // grows only when the rename succeeds.
            String fontName = data.getAuthor();
            if (!TextUtils.isEmpty(fontName)) {
                String name = getFileExtension(fontName, type);
                if (renameFile(filePath, name)) {
                    filePath += name;
                }
            } else {
                String name = data.getCategory();
                if (!TextUtils.isEmpty(name)) {
                    name = getFileExtension(name, type);
                    if (renameFile(filePath, name)) {
                        filePath += name;
                    }
                }
            }
        }

        return filePath;
    }

    public static String getFileExtension(String url, int type) {
        if (TextUtils.isEmpty(url))
            return "";

        String postfix = "";

        // Lowercasing here means every suffix this method returns is lower case, unlike the header
        // branch of resolveFileName.
        url = url.toLowerCase();
        // Known extensions match anywhere in the text, checked in this order, so text holding both
        // .zip and .txt gives .zip.
        if (url.contains(".zip")) {
            postfix = ".zip";
        } else if (url.contains(".ttf")) {
            postfix = ".ttf";
        } else if (url.contains(".otf")) {
            postfix = ".otf";
        } else if (url.contains(".txt")) {
            postfix = ".txt";
        } else if (url.contains(".apk")) {
            postfix = ".apk";
        } else if (type == 12) {
            postfix = ".zip";
        } else {
            // Otherwise the suffix runs from the last dot, searched before the query when a ? sits
            // past index 1. Example: a.b/f.epub?x=1 has ? at 10, leaving a.b/f.epub, whose last
            // dot at 5 gives .epub; dots at index 0 or 1 are ignored.
            int start = url.lastIndexOf('?');
            if (start > 1) {
                String urlWithoutQuery = url.substring(0, start);
                start = urlWithoutQuery.lastIndexOf('.');
                if (start > 1) {
                    postfix = urlWithoutQuery.substring(start);
                }
            } else {
                start = url.lastIndexOf('.');
                if (start > 1) {
                    postfix = url.substring(start);
                }
            }
        }

        // Every .zip result for type 5 becomes .ndz, the same rule as the header branch of
        // resolveFileName.
        if (type == 5
                && !TextUtils.isEmpty(postfix) && ".zip".equals(postfix.toLowerCase())) {
            postfix = ".ndz";
        }

        return postfix;
    }

    public static String getEmptyString() {
        return "";
    }

    public static String getStringById(int resId) {
        return ApplicationInit.appContext.getString(resId);
    }

    public static boolean isSlowMobileNetwork() {
        // True only for an active mobile network on GPRS, EDGE or CDMA; no active network, a
        // non-mobile type or any other subtype gives false.
        boolean isType = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) ApplicationInit.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            int netType = mNetworkInfo.getType();
            int netSubtype = mNetworkInfo.getSubtype();

            if (netType == ConnectivityManager.TYPE_MOBILE) {
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        isType = true;
                        break;
                    default:
                        break;
                }
            }
        }

        return isType;
    }

    public static boolean isNetworkConnected() {
        // These delegates use DownloadFactory's stored Context, so DownloadFactory.init must have
        // run first.
        return DownloadFactory.isNetworkAvailable();
    }

    public static boolean isMobileConnected() {
        return DownloadFactory.isMobileConnected();
    }

    public static boolean isWifiConnected() {
        return DownloadFactory.isWifiConnected();
    }

    public static boolean isWifiEnabled() {
        return DownloadFactory.isWifiEnabled();
    }

    private static boolean renameFile(String filePath, String filePostfix) {
        if (!TextUtils.isEmpty(filePostfix)) {
            // Renames only when the file-name part has no dot yet: the last dot must be missing or
            // come before the last separator. Example: /a.b/file has its dot at 2, before the
            // slash at 4, so it is renamed; /a/file.txt is not.
            int startPos = filePath.lastIndexOf('.');
            int pos = filePath.lastIndexOf(File.separator);
            if (startPos < 0 || startPos < pos) {
                File file = new File(filePath);
                File newFile = new File(filePath + filePostfix);
                // A missing file or a failed renameTo both give false, and callers then keep the
                // original path.
                if (file.exists()) {
                        return file.renameTo(newFile);
                }
            }
        }

        return false;
    }

    private static void saveCache(String url, String result) {
        try {
            if (!TextUtils.isEmpty(url)) {
                DownloadGiftDao cacheTable = DatabaseManager
                        .getDownloadGiftDao();
                // Deleting first leaves a single cached row per url; an empty url is skipped and
                // any database exception is logged and dropped.
                cacheTable.deleteByUrl(url);

                cacheTable.save(url, result);
            }
        } catch (Exception ex) {
            Logger.d(ex);
        }
    }
}
