/*
 * Buys book chapters over the network, turns the server replies into ResultMessage objects, and
 * keeps each book's set of bought chapter ids in PurchaseCache. buyChapter, batchPurchase and
 * checkBatchPurchase return their result directly, and BatchPurchaseTask runs buyChapter in
 * doInBackground and hands the result to a PurchaseCallback on the UI thread. DownloadPurchaseTask
 * takes purchase results that carry a download URL and either fetches and unzips the file itself,
 * for entity count 6, or passes the URL to the callback. A logged-in request that gets state 10003
 * is sent once more if LoginManager logs in again. showPurchaseError and PurchaseDialogBuilder
 * show a failed result to the user.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.login.LoginManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 付费助手类
 */
public class PurchaseHelper {
    public static final String KEY_ID = "id";
    public static final String DOWNLOAD_URL = "downloadUrl";
    public static final String TYPE_NOVEL = "novel";
    public static final String TYPE_EBOOK = "ebook";
    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_EZINE = "ezine";
    public static final String FONT_CONFIG = "fontconfig";

    /**
     * 加入以购章节ID
     *
     * @param bookId   书籍ID
     * @param type     书籍类型
     * @param chapters 章节列表
     */
    public static void addBoughtIds(String bookId, int type, Collection<String> chapters) {
        // A null or empty book id or chapter collection does nothing; any exception from the
        // lookup is only logged.
        if (!TextUtils.isEmpty(bookId) && chapters != null && !chapters.isEmpty()) {
            try {
                // A set that comes from the cache or from a successful fetch is the same object
                // stored in PurchaseCache, so addAll below updates the cache in place without a
                // putCache call; the empty set returned by a fetch that stored nothing is not in
                // the cache.
                Set<String> ids = fetchBoughtChapterIds(null, bookId, type, false);
                if (ids != null) {
                    ids.addAll(chapters);
                } else {
                    // Only a null from the cache path gets here; a fresh set holding the chapters
                    // is stored in its place.
                    ids = new HashSet<String>();
                    ids.addAll(chapters);
                    PurchaseCache.putCache(bookId, ids, false);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Varargs form of addBoughtIds; a null or zero-length array is ignored before any list is
     * built.
     */
    public static void addBoughtIdArray(String bookId, int type, String... chapter) {
        if (chapter != null && chapter.length > 0) {
            addBoughtIds(bookId, type, Arrays.asList(chapter));
        }
    }

    /**
     * 创建下载购买实体任务
     *
     * @param entity   付费实体
     * @param saveDir  存储文件夹
     * @param callback 处理结果回调
     */
    public static DownloadPurchaseTask newDownloadTask(PaymentEntity entity, String saveDir, PurchaseCallback callback) {
        // The task constructors are private, so these factories are how a task is obtained; the
        // caller still calls execute, passing ResultMessage arguments for this task.
        return new DownloadPurchaseTask(entity, saveDir, callback);
    }

    /**
     * 创建批量购买章节任务
     *
     * @param callback 处理结果回调
     */
    public static BatchPurchaseTask newPurchaseTask(PurchaseCallback callback) {
        // Executed with PaymentEntity arguments; BatchPurchaseTask shows which entity fields feed
        // the buy URL.
        return new BatchPurchaseTask(callback);
    }

    /**
     * Percent-encodes only the file name between the last '/' and the last '.' of a download URL,
     * and wraps the result in a ResultMessage with the given state; urlStr must not be null.
     */
    public static ResultMessage encodeUrlFileName(String urlStr, int resultState) {
        ResultMessage resultMessage = new ResultMessage(resultState);
        int pathLen = urlStr.lastIndexOf("/");    // 后面注意check pathLen 和fileOff的大小，如果该路径下没有文件,则下面的substring会截取错误的文件名
        int fileOff = urlStr.lastIndexOf(".");
        // The URL is passed through unchanged in three cases: its last '.' comes before its last
        // '/' (for example, the only dot is in the host), its last '/' is at index 0, or it has no
        // '/'.
        if (pathLen > 0 && fileOff > pathLen) {
            String strFileName = urlStr.substring(pathLen + 1, fileOff);
            try {
                // Any '+' the encoder emits becomes %20; if the charset is rejected, the raw name
                // is kept and only the stack trace is printed.
                strFileName = UrlEncoder.encodeWithCharset(strFileName, "utf-8").replace("+", "%20");
            } catch (UnsupportedEncodingException ue) {
                ue.printStackTrace();
            }
            // For ".../books/a b.zip" this gives the prefix ".../books/", then the encoded form of
            // "a b", then ".zip", so everything up to the last slash and the extension keep their
            // original form.
            StringBuilder sb = new StringBuilder(urlStr.substring(0, pathLen + 1));
            sb.append(strFileName).append(urlStr.substring(fileOff));
            urlStr = sb.toString();
        }

        resultMessage.setDownloadUrl(urlStr);
        return resultMessage;
    }

    /**
     * 获取最后一个下划线后面的内容
     *
     * @param input 字符串
     * @return 结果内容
     */
    public static String getTextAfterLastUnderscore(String input) {
        // "a_b_c" gives "c"; with no underscore lastIndexOf returns -1, so the whole input comes
        // back; null or empty input gives null.
        if (!TextUtils.isEmpty(input)) {
            return input.substring(input.lastIndexOf("_") + 1);
        }
        return null;
    }

    /**
     * A null result shows nothing. The toast text is the message, then ":" and each non-empty list
     * entry followed by ";", e.g. "Failed" with ["x", ""] gives "Failed:x;".
     */
    public static void showPurchaseError(ResultMessage resultMessage) {
        if (resultMessage != null) {
            StringBuilder msgBuilder = new StringBuilder();
            String msg = resultMessage.getMsg();
            msg = (TextUtils.isEmpty(msg)) ? "" : msg;
            msgBuilder.append(msg);
            List<String> csMsgList = resultMessage.getMsgList();
            if (csMsgList != null && !csMsgList.isEmpty()) {
                // The ":" is added whenever the list is non-empty, so a list holding only empty
                // strings and no message still yields ":" and skips the resource fallback below.
                msgBuilder.append(":");
                for (String str : csMsgList) {
                    if (!TextUtils.isEmpty(str)) {
                        msgBuilder.append(str);
                        msgBuilder.append(";");
                    }
                }
            }

            // A resource is chosen only when there is no message and no list entries at all: -13
            // and -11 have their own strings, and every other code shows download_fail.
            if (TextUtils.isEmpty(msgBuilder)) {
                int resId = R.string.download_fail;
                switch (resultMessage.getCode()) {
                    case -13:
                        resId = R.string.hint_data_format_error;
                        break;
                    case -11:
                        resId = R.string.network_error;
                        break;
                }
                ToastHelper.showShortRes(resId);
            } else {
                ToastHelper.showShortText(msgBuilder.toString());
            }
        }
    }

    /**
     * 章节是否已购
     *
     * @param bookId  书籍ID
     * @param type    书籍类型
     * @param chapter 章节信息
     * @return 是否购买
     */
    public static boolean isChapterPurchased(String bookId, int type, ChapterItem chapter) {
        // The lookup goes through the cache (needSend false), so the network is used only on a
        // cache miss and only off the main thread; errors are logged and count as not bought.
        boolean found = false;
        try {
            Set<String> chapters = fetchBoughtChapterIds(null, bookId, type, false);
            if (chapter != null && chapters != null && !chapters.isEmpty()) {
                // A chapter counts as bought if either its getIgnored() value or its key is in the
                // set.
                if (chapters.contains(chapter.getIgnored()) || chapters.contains(chapter.getKey())) {
                    found = true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return found;
    }

    /**
     * 获取书籍购买ID列表
     *
     * @param entity 付费实体
     * @return 购买ID列表
     */
    public static Set<String> getBoughtChapterIds(PaymentEntity entity) {
        Set<String> boughtChapters = new HashSet<String>();
        // Only entities whose state is 5 are looked up, with their channel used as the book id and
        // their state as the type; needSend true skips the cache. Any other entity gets an empty
        // set.
        if (entity != null && entity.getState() == 5) {
            try {
                // With needSend true the fetch path always returns a non-null set, so addAll here
                // cannot hit null; copying it into a new HashSet also separates the result from
                // the cached set.
                boughtChapters.addAll(fetchBoughtChapterIds(null, entity.getChannel(), entity.getState(), true));
            } catch (Exception e) {
                Logger.debug(e);
            }
        }
        return boughtChapters;
    }

    /**
     * 拉取已购买章节列表
     *
     * @param url      保留参数，目前没有使用
     * @param bookId   - 书籍ID
     * @param type     - 书籍类型
     * @param needSend 是否需要重新请求
     */
    public static Set<String> fetchBoughtChapterIds(String url, String bookId, int type, boolean needSend) throws Exception {
        // hasValidCache leaves an empty placeholder for an unknown book, so if this first call
        // then skips the fetch or gets no 10000 reply, later calls within four hours return that
        // empty set without fetching.
        if (!needSend && PurchaseCache.hasValidCache(bookId)) {
            return PurchaseCache.getCachedIds(bookId);
        }

        Set<String> downLoadSign = new HashSet<String>();
        // The request is made only with a network connection and off the main looper; otherwise an
        // empty set comes back and nothing is cached.
        if (DownloadHelper.isNetworkConnected()
                && Looper.getMainLooper() != Looper.myLooper()) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", bookId);
            // NetWriter builds the request URL from 20005, with BookId as the only appended
            // parameter.
            url = netWriter.url(20005);

            InputStream buyChapterInput = null;
            byte[] content = null;
            try {
                buyChapterInput = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).openStream(url, -1);
                if (buyChapterInput != null) {
                    try {
                        content = NdlBookHelper.readAllBytes(buyChapterInput);
                        ProtocolData.GetBuyChaptersInfoResponse response = ProtocolData.getInstance().new GetBuyChaptersInfoResponse(content);
                        // Only a reply with state 10000 fills and caches the set; any other state,
                        // a null stream or an IOException leaves the set empty and uncached.
                        if (response.resultState == 10000) {
                            // Ids arrive as longs and are stored as decimal strings, e.g. 1024
                            // becomes "1024", matching the string ids compared in
                            // isChapterPurchased.
                            for (long id : response.items) {
                                downLoadSign.add(id + "");
                            }
                            // overwrite true replaces any placeholder entry with this set, stamped
                            // now.
                            PurchaseCache.putCache(bookId, downLoadSign, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                Logger.error(th);
            } finally {
                // closeQuietly sits in finally so the stream is closed on every path, including
                // when parsing throws.
                StreamUtil.closeQuietly(buyChapterInput);
            }
        }
        return downLoadSign;
    }

    /**
     * 解析批量购返回的数据
     *
     * @param multiBuyResponse - 批量购返回的数据
     */
    public static ResultMessage parseMultiBuyResponse(ProtocolData.MultiBuyResponse multiBuyResponse) {
        // -90 is returned for a null response. An exception while reading items is logged and
        // leaves whatever message had been built so far, which can be a partly filled 10000
        // result.
        ResultMessage resultMessage = new ResultMessage(-90);
        if (multiBuyResponse != null) {
            try {
                if (multiBuyResponse.resultState == 10000) {
                    resultMessage = new ResultMessage(10000);
                    //可以下载章节数量
                    resultMessage.setDownloadCount(multiBuyResponse.downloadCount);
                    resultMessage.setMultiBuyTip(multiBuyResponse.errMsg);
                    //保存章节ID和下载章节的路径
                    ArrayList<ProtocolData.MultiBuyItem> items = multiBuyResponse.items;
                    if (items != null && items.size() > 0) {
                        for (ProtocolData.MultiBuyItem item : items) {
                            if (item != null) {
                                // An id of exactly three '_'-separated parts keeps only the third,
                                // e.g. "7_12_345" gives "345"; any other shape, such as "345" or
                                // "7_345", is used whole.
                                String[] split = item.itemId.split("_");
                                String chapterId = item.itemId;
                                if (split.length == 3) {
                                    chapterId = split[2];
                                }
                                String downloadUrl = item.downloadUrl;
                                // Items missing a chapter id or a download URL are skipped without
                                // failing the batch.
                                if (!TextUtils.isEmpty(chapterId) && !TextUtils.isEmpty(downloadUrl)) {
                                    int pathLen = downloadUrl.lastIndexOf("/");    // 后面注意check pathLen 和fileOff的大小，如果该路径下没有文件,则下面的substring会截取错误的文件名
                                    int fileOff = downloadUrl.lastIndexOf(".");
                                    // Same file-name encoding as encodeUrlFileName, but here an
                                    // encoding exception goes to the outer catch and stops the
                                    // remaining items.
                                    if (pathLen > 0 && fileOff > pathLen) {
                                        String strFileName = downloadUrl.substring(pathLen + 1, fileOff);
                                        strFileName = UrlEncoder.encodeWithCharset(strFileName, "utf-8").replace("+", "%20");
                                        StringBuilder sb = new StringBuilder(downloadUrl.substring(0, pathLen + 1));
                                        sb.append(strFileName).append(downloadUrl.substring(fileOff));
                                        downloadUrl = sb.toString();
                                    }
                                    resultMessage.putDownloadUrl(chapterId, downloadUrl);
                                }
                            }
                        }
                    }
                } else {
                    // Any state other than 10000 becomes -12, carrying the server state as a
                    // string and its errMsg, e.g. state 10011 gives ("10011", errMsg).
                    resultMessage = new ResultMessage(-12,
                            multiBuyResponse.resultState + "", multiBuyResponse.errMsg);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return resultMessage;
    }

    /**
     * Sends one chapter purchase through NetDataManager and maps the reply to a ResultMessage. An
     * empty url or a null reply gives -90, a 10000 reply gives 10000, and any other state or an
     * exception gives -12. bookId and chapterId only build the request key and the preview file
     * path.
     */
    public static ResultMessage buyChapter(String url, boolean needCheckAdmob, String bookId, String chapterId) {
        ResultMessage resultMessage = new ResultMessage(-90);
        if (!TextUtils.isEmpty(url)) {
            NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
            // The full chapter path from ChapterFiles is the unique key passed to
            // pullSyncWithFlag.
            String uniKey = ChapterFiles.getFullPath(bookId, chapterId);
            ProtocolData.BuyResponse response = dataManager.pullSyncWithFlag(DataSourceType.ACT,
                    20002, url, ProtocolData.BuyResponse.class, new DataResult(66), uniKey, null, true);
            if (response != null) {
                try {
                    if (response.resultState == 10000) {
                        // On success the reading status and, for a logged-in user, both coin
                        // balances are replaced with the values the server returns.
                        ReadSettings.getInstance().setStatues(response.statues);
                        // The coins left are the server's answer.
                        if (UserSession.isLoggedIn()) {
                            UserSession.getUser().setMoney(response.money);
                            UserSession.getUser().setGiftMoney(response.giftMoney);
                        }
                        resultMessage = new ResultMessage(10000);
                        String downloadUrl = response.downloadUrl;
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            // With a download URL the success message is rebuilt by
                            // encodeUrlFileName, which is why buy type and tip are set only after
                            // this point; setting them earlier would lose them.
                            resultMessage = encodeUrlFileName(downloadUrl, 10000);
                        }
                        resultMessage.setBuyType(response.type);
                        resultMessage.setBuyTip(response.errMsg);

                        // Book id, chapter id and dstat for the reading report are read back from
                        // the request url's query, not taken from the method arguments.
                        String book_id = AppUtils.getUrlParam(url, ReadActionReporter.KEY_BOOK_ID);
                        String chapter_id = AppUtils.getUrlParam(url, ReadActionReporter.KEY_CHAPTER_ID);
                        String dstat = AppUtils.getUrlParam(url, ReadActionReporter.KEY_DSTAT);
                        //书城阅读波段日志
                        ReadActionReporter.reportDefault(book_id, ReadActionReporter.DO_TYPE_3, ReadActionReporter.DO_TYPE_0, dstat, chapter_id, "");
                    } else {
                        String errMsg = response.errMsg;
                        resultMessage = new ResultMessage(-12, response.resultState + "", errMsg);
                        // The ad payload is kept on any failure when present; the wallet and image
                        // fields below are added only for logged-in callers that asked for them.
                        if (response.admob != null) {
                            resultMessage.setAdmob(response.admob);
                        }

                        if (needCheckAdmob && UserSession.isLoggedIn()) {
                            resultMessage.imgUrl = response.imgUrl;
                            resultMessage.linkUrl = response.linkUrl;
                            resultMessage.money = response.money;
                            resultMessage.giftMoney = response.giftMoney;
                            resultMessage.need = response.need;
                            resultMessage.setAdmob(response.admob);
                            // 重新登录成功后再请求一次
                            if (response != null && response.resultState == 10003
                                    && LoginManager.getInstance().login()) {
                                // The recursive call passes needCheckAdmob false, so a 10003 reply
                                // is retried at most once, and the retried result replaces this
                                // one.
                                resultMessage = buyChapter(url, false, bookId, chapterId);
                            }
                        }

                        // This check still reads the first response even after a retry, so preview
                        // text for states 10011 and 10015 is attached to whichever message is
                        // returned.
                        if (response.resultState == 10011 || response.resultState == 10015) {
                            if (response.forAmountNotEnough != null && !StringUtil.isEmpty(response.forAmountNotEnough.fewLines)) {
                                // The preview lines are written through
                                // ChapterFiles.savePreviewText, and its return value is what the
                                // message stores.
                                resultMessage.setFewLines(ChapterFiles.savePreviewText(bookId, chapterId, response.forAmountNotEnough.fewLines));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while mapping a reply drops the partial message and yields a
                    // bare -12 with no server state.
                    resultMessage = new ResultMessage(-12);
                    Logger.error(e);
                }
            }
        }
        return resultMessage;
    }

    /**
     * 批量购买章节
     *
     * @param url            - 购买书籍章节的URL
     * @param data           - 未使用
     * @param needCheckAdmob - 是否需要检查Admob
     */
    public static ResultMessage batchPurchase(String url, byte[] data, boolean needCheckAdmob) {
        Logger.debug(">>>>>>> BatchPurchaseUrl: " + url);
        ResultMessage resultMessage = new ResultMessage(-90);

        if (!TextUtils.isEmpty(url)) {
            NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());

            // The reply comes from pullCached with 20003; a null reply keeps the -90 default.
            ProtocolData.MultiBuyResponse response = dataManager.pullCached(DataSourceType.ACT,
                    20003, url, ProtocolData.MultiBuyResponse.class);
            if (response != null) {
                resultMessage = parseMultiBuyResponse(response);
                // The relogin retry works as in buyChapter: it runs only when asked, logged in, on
                // state 10003 and after a successful login(); the retry passes needCheckAdmob
                // false, so it happens once.
                if (needCheckAdmob && UserSession.isLoggedIn()
                        && response != null && response.resultState == 10003
                        && LoginManager.getInstance().login()) {
                    resultMessage = batchPurchase(url, null, false);
                }
                // On a final 10000 the chapters are reloaded and the batch is reported with the
                // first response's items; when a retry succeeded, the inner call has already run
                // these steps as well.
                if (resultMessage.getCode() == 10000) {
                    BookReadReceiver.reloadChapterWithType(false, 0);

                    String book_id = AppUtils.getUrlParam(url, ReadActionReporter.KEY_BOOK_ID);
                    String chapter_id = AppUtils.getUrlParam(url, ReadActionReporter.KEY_CHAPTER_ID);
                    String dstat = AppUtils.getUrlParam(url, ReadActionReporter.KEY_DSTAT);
                    ReadActionReporter.reportBatch(book_id, ReadActionReporter.DO_TYPE_4, ReadActionReporter.DO_TYPE_0, dstat, chapter_id, "", response.items);
                    AnalyticsRegistry.getAnalytics().logEvent("Unlock chapters");
                }
            }
        } else {
            // An empty url gives -20, distinct from the -90 used for a missing reply.
            resultMessage = new ResultMessage(-20);
        }
        return resultMessage;
    }

    /**
     * 批量购买章节价格计算
     *
     * @param url            - 计算章节页面Url
     * @param needCheckAdmob - 是否需要检查广告
     */
    public static ResultMessage checkBatchPurchase(String url, boolean needCheckAdmob) {
        Logger.debug(">>>>>>> SumBatchPurchaseUrl: " + url);
        ResultMessage resultMessage = new ResultMessage(-90);
        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());

        ProtocolData.MultiBuyCheckResponse response = dataManager.pullCached(DataSourceType.ACT,
                20004, url, ProtocolData.MultiBuyCheckResponse.class);
        if (response != null) {
            // Here the message code is the server's state as is, not a mapped -12 or 10000, so
            // callers compare it with server states directly.
            resultMessage = new ResultMessage(response.resultState);
            // Check message, link and tip flag come from response.item when it is present;
            // otherwise errMsg alone becomes the check message.
            if (response.item != null) {
                resultMessage.setCheckMsg(response.item.message);
                resultMessage.setHref(response.item.href);
                resultMessage.setNeedTips(response.item.needTips);
            } else {
                resultMessage.setCheckMsg(response.errMsg);
            }
            if (needCheckAdmob && UserSession.isLoggedIn()) {
                // For logged-in callers who asked, a 10011 reply shows errMsg in place of the item
                // message, and the wallet and ad fields are copied before the single relogin
                // retry.
                if (response.resultState == 10011) {
                    resultMessage.setCheckMsg(response.errMsg);
                }
                resultMessage.imgUrl = response.imgUrl;
                resultMessage.linkUrl = response.linkUrl;
                resultMessage.money = response.money;
                resultMessage.giftMoney = response.giftMoney;
                resultMessage.need = response.need;
                resultMessage.setAdmob(response.admob);
                if (response != null && response.resultState == 10003
                        && LoginManager.getInstance().login()) {
                    resultMessage = checkBatchPurchase(url, false);
                }
            }
        }
        return resultMessage;
    }

    public void release() {

    }

    /**
     * 批量购买章节任务
     */
    public static class BatchPurchaseTask extends AsyncTask<PaymentEntity, Long, ResultMessage> {
        /**
         * Set only by the private constructor; when it is null, results are dropped after
         * onPostExecute.
         */
        private PurchaseCallback callback;

        @Override
        protected ResultMessage doInBackground(PaymentEntity... params) {
            // With no entities the task returns -20; otherwise each entity is bought in turn and
            // only the last entity's result is returned.
            ResultMessage resultMessage = new ResultMessage(-20);
            if (params != null && params.length > 0) {
                for (PaymentEntity entity : params) {
                    // A non-empty subtitle is a base URL that gets BookId and ChapterId appended;
                    // otherwise the URL is built from 20002. BookId is the entity id and ChapterId
                    // its description, while token and name go to buyChapter as the book and
                    // chapter ids for the preview file.
                    String url = entity.getSubtitle();
                    if (!TextUtils.isEmpty(url)) {
                        NetWriter netWriter = new NetWriter(url);
                        netWriter.append("BookId", entity.getId());
                        netWriter.append("ChapterId", entity.getDescription());
                        url = netWriter.url();
                    } else {
                        NetWriter netWriter = new NetWriter();
                        netWriter.append("BookId", entity.getId());
                        netWriter.append("ChapterId", entity.getDescription());
                        url = netWriter.url(20002);
                    }
                    // needCheckAdmob true means a 10003 reply may trigger one relogin and retry,
                    // all on this worker thread.
                    resultMessage = PurchaseHelper.buyChapter(url, true, entity.getToken(), entity.getName());
                }
            }
            return resultMessage;
        }

        @Override
        protected void onPostExecute(ResultMessage resultMessage) {
            super.onPostExecute(resultMessage);
            // onPostExecute runs on the UI thread, so the callback receives the result there.
            if (callback != null) {
                callback.onResult(resultMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        private BatchPurchaseTask(PurchaseCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * 下载购买线程实体任务
     */
    public static class DownloadPurchaseTask extends AsyncTask<ResultMessage, Long, ResultMessage> {
        private PaymentEntity entity;
        private PurchaseCallback callback;
        private String savePath;
        /**
         * entityName, entityType and downloadPath are filled in onPreExecute from the entity, so
         * the task needs a non-null entity before doInBackground reads them.
         */
        private String entityName;
        private int entityType;
        private String downloadPath;

        @Override
        protected ResultMessage doInBackground(ResultMessage... params) {
            // -90 stays the result when no argument qualifies or when only the callback path runs.
            ResultMessage resultMessage = new ResultMessage(-90);
            if (params != null && params.length > 0) {
                // Each argument is handled in turn; with several count-6 downloads, the last one's
                // outcome is returned.
                for (ResultMessage2 message : params) {
                    // Only results with code 0 or 10000 are acted on; all others are skipped
                    // without a report.
                    if (message.getCode() == 0 || message.getCode() == 10000) {
                        String downUrl = message.getDefaultUrl();
                        // For count 6 the file is fetched synchronously to the temp zip and
                        // unpacked here; every other count goes to onDownloaded, which runs on the
                        // worker thread.
                        if (entityType == 6) {
                            //处理下载下来后的字体
                            ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(downUrl, downloadPath, -1);
                            if (result != null && result.getCode() == 0) {
                                // The unzip result becomes the task result: null maps to -9, code
                                // 0 deletes the temp zip, and any other code is reported as a
                                // parse error and returned as is.
                                resultMessage = ZipCompressFile.unzip(downloadPath, savePath, entityName, true);
                                if (resultMessage == null) {
                                    resultMessage = new ResultMessage(-9);
                                } else if (resultMessage.getCode() == 0) {
                                    File file = new File(downloadPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } else {
                                    AnalyticsReporter.reportChapterParseError(downUrl, savePath, resultMessage.exception, "", "", "", "");
                                }
                            } else {
                                // A null fetch result or any non-zero code is reported together
                                // with the current activity stack, and the task result becomes -9.
                                AnalyticsReporter.reportChapterDownloadError(downUrl, downloadPath, result == null ? null : result.exception, "", "", "", "", ActivityStack.serialize());
                                resultMessage = new ResultMessage(-9);
                            }
                        } else {
                            if (callback != null) {
                                callback.onDownloaded(downUrl, entityName, entityType);
                            }
                        }
                    }
                }
            }
            return resultMessage;
        }

        @Override
        protected void onPostExecute(ResultMessage resultMessage) {
            super.onPostExecute(resultMessage);
            if (callback != null) {
                callback.onResult(resultMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so these values are set
            // when the worker reads them; an empty savePath falls back to "download/".
            savePath = TextUtils.isEmpty(savePath) ? "download/" : savePath;
            entityName = entity.getName();
            // The entity's count picks the branch in doInBackground, where 6 means fetch and unzip
            // inside the task.
            entityType = entity.getCount();
            // The temp zip is named by the current time in milliseconds, e.g.
            // .../temp/1234567890123.zip.
            downloadPath = StorageUtils.getAbsolutePath("temp/") + System.currentTimeMillis() + ".zip";
        }

        private DownloadPurchaseTask(PaymentEntity entity, String savePath, PurchaseCallback callback) {
            this.entity = entity;
            this.savePath = savePath;
            this.callback = callback;
        }
    }

    /**
     * DownloadPurchaseTask calls onDownloaded from its worker thread; both tasks call onResult
     * from onPostExecute on the UI thread.
     */
    public interface PurchaseCallback {
        void onDownloaded(String url, String name, int type);

        void onResult(ResultMessage resultMesage);
    }

    // region PurchaseDialogBuilder

    /**
     * 购买章节错误对话框处理类
     */
    public static class PurchaseDialogBuilder {
        /**
         * Builds an ActionListDialog for a failed purchase; the buttons must be set before
         * createDialog, which reads them only at that point.
         */
        private Activity activity;

        private int negativeButton;
        private DialogInterface.OnClickListener negativeListener;

        private int positiveButton;
        private DialogInterface.OnClickListener positiveListener;

        public PurchaseDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public BaseDialog.ActionListDialog createDialog(int title, ResultMessage resultMessage, int defaultMessage) {
            BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(activity);
            dialog.setTitle(title);
            // Message priority: the result's msg, then the first msgList entry, then the
            // defaultMessage resource, which is also used for a null result.
            if (resultMessage != null && !TextUtils.isEmpty(resultMessage.getMsg())) {
                dialog.setMessage(resultMessage.getMsg());
            } else if (resultMessage != null && resultMessage.getMsgList() != null && resultMessage.getMsgList().size() > 0) {
                dialog.setMessage(resultMessage.getMsgList().get(0));
            } else {
                dialog.setMessageId(defaultMessage);
            }
            // A button is added only once its listener is set; the id alone has no effect and
            // defaults to 0.
            if (positiveListener != null) {
                dialog.setPositiveButton(positiveButton, positiveListener);
            }
            if (negativeListener != null) {
                dialog.setNegativeButton(negativeButton, negativeListener);
            }
            return dialog;
        }

        /**
         * Calling again replaces the earlier id and listener; passing a null listener leaves the
         * button out.
         */
        public void setNegativeButton(int id, DialogInterface.OnClickListener listener) {
            this.negativeButton = id;
            this.negativeListener = listener;
        }

        public void setPositiveButton(int id, DialogInterface.OnClickListener listener) {
            this.positiveButton = id;
            this.positiveListener = listener;
        }
    }

    // endregion
}
