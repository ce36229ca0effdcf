/*
 * Reports a user action on a book to the server. The three shorter methods pass null for the
 * chapter list, the extra parameters and the listener, and all end in reportAction. That method
 * drops the report when the book id is empty, or when no dstat is given and the book is not on the
 * shelf. Otherwise it URL-encodes the fields into query bytes. It submits those bytes with a
 * NetWriter URL carrying book type, id, do type, dstat and the current time, through a
 * NetDataManager created on the main looper.
 */
package com.tormelin.mainutil;

import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.request.UrlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadActionReporter {
    /**
     * Replaces an empty dstat once a report has passed the shelf check.
     */
    public static String DEFAULT_DSTAT = "3010";
    public static String DO_TYPE_1 = "1";
    public static String DO_TYPE_2 = "2";
    public static String DO_TYPE_3 = "3";
    public static String DO_TYPE_4 = "4";
    public static String DO_TYPE_5 = "5";
    public static String DO_TYPE_6 = "6";
    public static String DO_TYPE_7 = "7";
    public static String BOOK_TYPE_1 = "1";
    public static String BOOK_TYPE_2 = "2";
    public static String BOOK_TYPE_3 = "3";
    public static String BOOK_TYPE_4 = "4";
    public static String BOOK_TYPE_5 = "5";
    public static String DO_TYPE_0 = "0";
    public static String KEY_BOOK_ID = "BookId";
    public static String KEY_CHAPTER_ID = "ChapterId";
    public static String KEY_DSTAT = "dstat";

    public static void reportDefault(String bookId, String doType, String bookType, String dstat, String chapterId, String chapterIndex) {
        reportBatch(bookId, doType, bookType, dstat, chapterId, chapterIndex, null);
    }

    public static void reportBatch(String bookId, String doType, String bookType, String dstat,
                                   String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> itemList) {
        reportWithParams(bookId, doType, bookType, dstat, chapterId, chapterIndex, itemList, null);
    }

    public static void reportWithParams(String bookId, String doType, String bookType, String dstat,
                                        String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> itemList, Map<String, Object> extra) {
        reportAction(bookId, doType, bookType, dstat, chapterId, chapterIndex, itemList, extra, null);
    }

    public static void reportAction(String bookId, String doType, String bookType, String dstat,
                                    String chapterId, String chapterIndex, ArrayList<? extends ProtocolData.IBatchBuyItem> itemList,
                                    Map<String, Object> extra, DataListener listener) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

        // A book counts as on the shelf under its own id or under its id with
        // RealVoiceActivity.realVoiceSuffix appended.
        boolean isOnShelf = BookshelfManager.hasItem(bookId);
        isOnShelf = BookshelfManager.hasItem(bookId + RealVoiceActivity.realVoiceSuffix) || isOnShelf;

        // Books not on the shelf are reported only when the caller passes dstat explicitly. Books
        // on the shelf fall back to DEFAULT_DSTAT.
        if (!isOnShelf && TextUtils.isEmpty(dstat)) {
            return;
        }

        // If building the query throws, bytes stays null and the request below is still submitted
        // with null bytes.
        byte[] bytes = null;
        if (TextUtils.isEmpty(dstat)) {
            dstat = DEFAULT_DSTAT;
        }

        try {
            // key carries the chapter parameter. When itemList is given, the branch below replaces
            // any ChapterId set from chapterId.
            UrlHelper.UrlParam key = null;
            String enc_BookId = UrlEncoder.encodeWithCharset(bookId, "UTF-8");
            UrlHelper.UrlParam bookIdParam = new UrlHelper.UrlParam("BookId", enc_BookId);

            String enc_BookType = UrlEncoder.encodeWithCharset(bookType, "UTF-8");
            UrlHelper.UrlParam bookTypeParam = new UrlHelper.UrlParam("BookType", enc_BookType);

            String enc_DoType = UrlEncoder.encodeWithCharset(doType, "UTF-8");
            UrlHelper.UrlParam doTypeParam = new UrlHelper.UrlParam("DoType", enc_DoType);

            String enc_dstat = UrlEncoder.encodeWithCharset(dstat, "UTF-8");
            UrlHelper.UrlParam dstatParam = new UrlHelper.UrlParam("dstat", enc_dstat);

            if (!TextUtils.isEmpty(chapterId)) {
                String enc_ChapterId = UrlEncoder.encodeWithCharset(chapterId, "UTF-8");
                key = new UrlHelper.UrlParam("ChapterId", enc_ChapterId);
            }
            UrlHelper.UrlParam index = null;
            if (!TextUtils.isEmpty(chapterIndex)) {
                String enc_ChapterIndex = UrlEncoder.encodeWithCharset(chapterIndex, "UTF-8");
                index = new UrlHelper.UrlParam("ChapterIndex", enc_ChapterIndex);
            }
            // The items' chapter ids are joined with commas before encoding, so ids 11, 12 and 13
            // give 11,12,13, and an empty list gives an empty value. For DO_TYPE_4 with
            // BOOK_TYPE_1 the value is sent as ChapterIndex; otherwise it is sent as ChapterId.
            if (itemList != null) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < itemList.size(); i++) {
                    ProtocolData.IBatchBuyItem item = itemList.get(i);
                    s.append(item.getChapterId());
                    if (i != itemList.size() - 1) {
                        s.append(",");
                    }
                }
                String enc_ChapterIndex = UrlEncoder.encodeWithCharset(s.toString(), "UTF-8");
                if (DO_TYPE_4.equals(doType) && BOOK_TYPE_1.equals(bookType)) {
                    key = new UrlHelper.UrlParam("ChapterIndex", enc_ChapterIndex);
                } else {
                    key = new UrlHelper.UrlParam("ChapterId", enc_ChapterIndex);
                }
            }

            List<UrlHelper.UrlParam> paramsList = new ArrayList<UrlHelper.UrlParam>();
            paramsList.add(bookIdParam);
            paramsList.add(bookTypeParam);
            paramsList.add(doTypeParam);
            // key and index may still be null at this point; they are added to the list
            // regardless.
            paramsList.add(key);
            paramsList.add(index);
            paramsList.add(dstatParam);

            // Extra entries are appended after the fixed parameters, using toString and no URL
            // encoding. A null value throws, is caught below, and leaves bytes null.
            if (extra != null && !extra.isEmpty()) {
                for (String k : extra.keySet()) {
                    Object value = extra.get(k);
                    UrlHelper.UrlParam urlParam = new UrlHelper.UrlParam(k, value.toString());
                    paramsList.add(urlParam);
                }
            }

            bytes = UrlHelper.buildQuery(paramsList.toArray(new UrlHelper.UrlParam[0]));
        } catch (Throwable error) {
            // Errors are logged only when AppConfig.debugLog is on, and they never stop the submit
            // that follows.
            if (AppConfig.debugLog) {
                Logger.logError(error);
            }
        }


        NetDataManager dataMgr = new NetDataManager(Looper.getMainLooper());
        NetWriter netWriter = new NetWriter();
        // The URL repeats the core fields, unencoded, through NetWriter and adds the current epoch
        // milliseconds as unixtime. The encoded query is passed separately as bytes.
        netWriter.append("BookType", bookType);
        netWriter.append("BookId", bookId);
        netWriter.append("DoType", doType);
        netWriter.append("dstat", dstat);
        netWriter.append("unixtime", System.currentTimeMillis());
        // The URL and the submit both use the number 40074.
        String url = netWriter.url(40074);
        dataMgr.submitPullWithBytes(DataSourceType.ACT, 40074, url,
                ProtocolData.BaseResponse.class, null, null, listener, bytes);
    }
}
