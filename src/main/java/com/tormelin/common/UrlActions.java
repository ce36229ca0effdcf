/*
 * Static helpers that route and parse link strings. One launches non-web schemes as Android
 * intents, and four turn '&'-separated query strings into Book, LocalFileFavorite or DownloadData
 * objects. Another tests whether a link's host matches a fixed domain, the configured API host or
 * the override hosts, and two return the text inside the first parentheses. Values are URL-decoded
 * with URLDecoder's one-argument form, which uses the platform default charset.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.style.ZoneConfig;

import java.net.URLDecoder;

public class UrlActions {
    /**
     * 取出带括号的字符串内容
     */
    public static String extractBracketContent(String string) {
        // Delegates to extractParenContent, so both return the same results.
        return extractParenContent(string);
    }

    /**
     * Returns true only when an activity was started; it returns false for empty links, http and
     * https links, ndaction: links, a null activity, links no activity resolves, and any failure.
     */
    public static boolean startExternalLink(Activity activity, String uri) {
        if (StringUtil.isEmpty(uri))
            return false;

        if (uri.startsWith("https:") || uri.startsWith("http:"))
            return false;

        //不处理此协议
        if (uri.startsWith("ndaction:"))
            return false;

        if (activity == null)
            return false;

        if (uri.startsWith("sms:")) {
            // For sms:12345?body=hi%20there the part after "sms:" becomes the smsto: target and
            // the text after the first five characters of the query becomes the decoded body "hi
            // there".
            String[] uris = uri.split("\\?");
            // An sms link without exactly one '?' starts nothing and falls through to return
            // false.
            if (uris != null && uris.length == 2) {
                Uri smsUri = Uri.parse("smsto:" + uris[0].substring(4));
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                sendIntent.putExtra("sms_body", URLDecoder.decode(uris[1].substring(5)));
                activity.startActivity(sendIntent);
                return true;
            }
        } else {
            // 其它Scheme
            try {
                Intent intent;
                if (uri.startsWith("android-app://")) {
                    intent = Intent.parseUri(uri, Intent.URI_ANDROID_APP_SCHEME);
                } else if (uri.startsWith("intent:")) {
                    intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }
                // Adding the browsable category, clearing the component and selector, and removing
                // all URI-grant flags means the parsed intent can only reach browsable targets and
                // cannot name a component or pass URI permissions.
                if (uri.startsWith("android-app://") || uri.startsWith("intent:")) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                }

                PackageManager packageManager = activity.getPackageManager();
                // Starts only when some activity resolves the intent, so no launch is attempted
                // without a handler.
                if (packageManager.resolveActivity(intent, 0) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (Throwable exc) {
                // Parse errors from Intent.parseUri and start failures are logged, and the method
                // returns false.
                Logger.d(exc);
            }
        }

        return false;
    }

    /**
     * Example: bookname=A%20B&markexcursion=120&sectoffset=3 gives file path "A B", modified time
     * 120 and sort index 3; the chapter name goes to the zip name field.
     */
    public static LocalFileFavorite parseChapterInfo(String url) {
        String[] datas = url.split("&");
        LocalFileFavorite lf = new LocalFileFavorite();
        for (int i = 0, size = datas.length; i < size; i++) {
            String param = datas[i];
            // Matching uses contains, but substring(9) assumes the key sits at the start of the
            // pair.
            if (param.contains("bookname=")) {
                String bookName = URLDecoder
                        .decode(param.substring(9));
                lf.setFilePath(bookName);
            } else if (param.contains("chaptername=")) {
                String chapterName = URLDecoder.decode(param
                        .substring(12));
                lf.setZipName(chapterName);
            } else if (param.contains("markexcursion=")) {
                // Uses indexOf, so text before the key is tolerated; a non-numeric value is logged
                // and the modified time keeps its default.
                String markPosition = param.substring(param.indexOf("markexcursion=") + 14);
                try {
                    lf.setModifiedTime(Long
                            .parseLong(markPosition));
                } catch (NumberFormatException e) {
                    Logger.d(e);
                }
            } else if (param.contains("sectoffset=")) {
                String sectOffset = param.substring(11);
                // Integer.parseInt is not caught here, so a non-numeric sectoffset throws to the
                // caller.
                lf.setSortIndex(Integer.parseInt(sectOffset));
            }
        }
        return lf;
    }

    /**
     * Returns false for empty or unparsable links and for links without a host.
     */
    public static boolean isChanduHost(String link) {
        Uri uri = null;
        if (!StringUtil.isEmpty(link)) {
            try {
                uri = Uri.parse(link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uri == null)
            return false;

        String host = uri.getHost();
        if (StringUtil.isEmpty(host))
            return false;
        if (host.equals("cdreader.com") || host.endsWith(".cdreader.com"))
            return true;
        // Also accepts the host of the api_url_head string resource.
        if (host.equals(Uri.parse(ResourceUtil.getString(R.string.api_url_head)).getHost()))
            return true;

        String overrideHosts = ZoneConfig.getOverrideHosts();
        // The override-host check is a plain substring test against the configured string.
        return (uri != null && (overrideHosts != null && overrideHosts.contains(host)));
    }

    /**
     * Example: x?BookName=Abc&bookid=42&restype=3 gives name Abc, id 42, book type 3 and url
     * params "BookName=Abc&bookid=42&restype=3".
     */
    public static Book parseBookUrl(String url) {
        Book bookInfo = new Book();
        Logger.log("split" + url);
        int index = url.indexOf("?");
        // Without a '?', the whole string is treated as the query.
        if (index > -1) {
            url = url.substring(index + 1);
        }
        String[] infos = url.split("&");
        for (String info : infos) {
            try {
                // Keys match case-insensitively because each pair is lowercased before the prefix
                // test; the value keeps its original case.
                if (info.toLowerCase().startsWith("bookname=")) {
                    String bookName = URLDecoder.decode(info.substring(9));
                    bookInfo.setName(bookName);
                    Logger.log("bookname:" + bookName);
                } else if (info.toLowerCase().startsWith("name=")) {
                    String bookName = URLDecoder.decode(info.substring(5));
                    bookInfo.setName(bookName);
                    Logger.log("bookname:" + bookName);
                } else if (info.toLowerCase().startsWith("bookid=")) {
                    String bookId = URLDecoder.decode(info.substring(7));
                    bookInfo.setId(bookId);
                    Logger.log("bookId:" + bookId);
                } else if (info.toLowerCase().startsWith("siteid=")) {
                    String siteId = URLDecoder.decode(info.substring(7));
                    bookInfo.setSiteId(siteId);
                    Logger.log("siteId:" + siteId);
                } else if (info.toLowerCase().startsWith("srcid=")) {
                    String srcid = URLDecoder.decode(info.substring(6));
                } else if (info.toLowerCase().startsWith("xmlpath=")) {
                    String xmlPath = URLDecoder.decode(info.substring(8));
                } else if (info.toLowerCase().startsWith("url=")) {
                    String url2 = URLDecoder.decode(info.substring(4));
                    bookInfo.setUrl(url2);
                } else if (info.toLowerCase().startsWith("source=")) {
                    // The source value is not URL-decoded, and a non-integer value gives source
                    // type 0.
                    String source = info.substring(7);
                    int sourceId = 0;
                    try {
                        sourceId = Integer.valueOf(source);
                    } catch (Throwable e) {
                    }
                    bookInfo.setSourceType(sourceId);
                } else if (info.toLowerCase().startsWith("restype=")) {
                    String source = info.substring(8);
                    try {
                        // A restype that is not an integer leaves the book type unchanged.
                        bookInfo.setBookType(Integer.valueOf(source));
                    } catch (Exception e) {
                        String msg = "splitBookInfo url error:" + url;
                    }
                }
            } catch (Exception e) {
                // Exceptions are caught per pair, so one bad pair does not stop the rest from
                // being parsed.
                e.printStackTrace();
            }
        }
        // When no name was found, the id doubles as the name.
        if (TextUtils.isEmpty(bookInfo.getName())) {
            bookInfo.setName(bookInfo.getId());
        }
        // By this point url holds only the part after the first '?'.
        bookInfo.setUrlParams(url);
        return bookInfo;
    }

    public static DownloadData parseDownloadUrl(String url) {
        String[] datas = url.substring(url.indexOf("?") + 1).split("&");
        int length = datas.length;
        int index = url.indexOf("?");
        // The address keeps the trailing '?'; without a '?', index is -1 and the address is empty.
        String downloadAddress = url.substring(0, index + 1);
        DownloadData downloadData = new DownloadData();

        String zipName = null;
        String bookId = null;
        for (int i = 0; i < length; i++) {
            String key = datas[i];
            if (key.contains("zn=")) {
                // Found with contains and indexOf, so the zn= key need not start the pair.
                zipName = URLDecoder.decode(key.substring(key.indexOf("zn=") + 3));
            } else if (key.startsWith("jn=")) {
                String jname = URLDecoder.decode(key.substring(3));
            } else if (key.startsWith("pd=")) {
                String proid = URLDecoder.decode(key.substring(3));
            } else if (key.startsWith("sz=")) {
                String size = URLDecoder.decode(key.substring(3));
            } else if (key.startsWith("cg=")) {
                String chargeStat = URLDecoder.decode(key.substring(3));
            } else if (key.startsWith("bookid=")) {
                // bookid= sets type 9 and catoonid= sets type 10; when both appear, the later pair
                // wins for both id and type.
                bookId = key.substring(7);
                String tempId = key.substring(7);
                downloadData.setType(9);
            } else if (key.contains("catoonid=")) {
                bookId = key.substring(key.indexOf("catoonid=") + 9);
                downloadData.setType(10);
            }
        }

        downloadData.setUrl(downloadAddress);
        downloadData.setName(zipName);
        downloadData.setId(bookId);
        downloadData.setStatus(-1);

        return downloadData;
    }

    /**
     * 解析书籍id和资源类型
     */
    public static Book parseBookIdUrl(String url) {
        // Expects a bare query string with no '?' to strip; id=7&restype=2 gives id 7 and book
        // type 2, and an empty url gives a blank Book with no url params.
        Book bookInfo = new Book();
        if (!TextUtils.isEmpty(url)) {
            Logger.log("split" + url);
            String[] infos = url.split("&");
            for (String info : infos) {
                if (info.toLowerCase().startsWith("id=")) {
                    String bookId = URLDecoder.decode(info.substring(3));
                    bookInfo.setId(bookId);
                } else if (info.toLowerCase().startsWith("restype=")) {
                    String source = info.substring(8);
                    bookInfo.setBookType(StringUtil.parseIntSafe(source));
                }
            }
            bookInfo.setUrlParams(url);
        }
        return bookInfo;
    }

    /**
     * 截取字符串中圆括号里的内容，例： abc(xyz)dc 截取之后为: xyz
     */
    public static String extractParenContent(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // Uses the first '(' and the first ')': for a)b(c) the ')' comes before the '(', so the
        // source is returned unchanged.
        int left = source.indexOf("(");
        int right = source.indexOf(")");
        if (left < 0 || right <= 0 || right <= left) {
            return source;
        } else {
            source = source.substring(left + 1, right);
        }
        return source;
    }
}
