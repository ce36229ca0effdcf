/*
 * Drives a paged batch download of a book's chapters, fetching 100 chapters per page. setRange
 * fixes the starting chapter and the page window, and onBatchReady picks the current chapter from
 * a fetched batch. shouldRetry checks batch-purchase state for that chapter, and isReady then buys
 * the chapters or takes the free path, recording bought ids and the pay map. downloadNext fetches
 * one page per call, downloads each eligible chapter that has no local file, and reports progress,
 * until hasMoreChapters turns false. The methods share currentPage, pageCount, payRequestUrl,
 * payParams and extraPages, so each one relies on what the earlier steps stored.
 */
package com.tormelin.zone.download;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;

import java.util.HashMap;

/**
 * 章节批量下载任务
 */
public class ChapterDownloadTask extends ChapterAdvancer {
    /**
     * Index, within the fetched batch, of the chapter the download starts from; it stays -1 until
     * setRange sets it. It is also the offset that first-page progress counts from.
     */
    private int chapterIndex = -1;
    /**
     * One-based page to fetch next; downloadNext raises it right after each fetch.
     */
    private int currentPage = 1;
    /**
     * Last page to fetch, inclusive; downloadNext recomputes it on every call.
     */
    private int pageCount = 1;
    /**
     * First page of the range, used as the base of every progress calculation.
     */
    private int startIndex = 1;

    private int pageSize = 0;
    /**
     * Set in onBatchReady from BatchPurchase.calcChapterIndex; getTotalChapterCount subtracts one
     * from it under force download.
     */
    private int totalChapters;
    private ChapterItem currentChapter;
    // 批量购买地址
    private String payRequestUrl;
    // 批量购买
    private HashMap<String, String> payParams;

    /**
     * Pages needed after startIndex to cover the bought chapters in the Alt variant; isReady sets
     * it and downloadNext adds it to startIndex to get pageCount.
     */
    private int extraPages = 0;

    public ChapterDownloadTask(String bookKey, String title) {
        super(bookKey, title);
    }

    @Override
    public boolean hasMoreChapters() {
        // Inclusive check: with currentPage 3 and pageCount 3 page 3 is still fetched, and the
        // increment to 4 then ends the loop.
        return currentPage <= pageCount;
    }

    @Override
    public boolean shouldRetry(boolean retried) {
        // Returns true when the download may go ahead: either there is no pay URL, or the check
        // returns code 10000 with an empty token or on a retry.
        boolean ready = false;
        if (currentChapter != null) {
            ResultMessage result;
            // Kept in the field because isReady uses it to choose between the free path and the
            // purchase path.
            payRequestUrl = BatchPurchase.buildChapterHtml(currentChapter);
            // payRequestUrl为空时直接下载
            if (!TextUtils.isEmpty(payRequestUrl)) {
                // The base URL's query parameters are copied onto the check request after BookId
                // and ChapterId.
                HashMap<String, String> params = NetWriter.splitParameters(getBaseUrl());
                NetWriter nw = new NetWriter();
                nw.append("BookId", currentChapter.getId());
                nw.append("ChapterId", currentChapter.getIgnored());
                for (String key : params.keySet()) nw.append(key, params.get(key));

                result = PurchaseHelper.checkBatchPurchase(nw.url(), true);
                if (result.getCode() == 10000) {
                    String token = result.getToken();
                    //  检查token
                    setChannelName(result.getChannelName());
                    if (TextUtils.isEmpty(token) || retried) {
                        ready = true;
                    }
                    // The loader callback is posted to ApplicationInit.mainHandler instead of
                    // being called on this thread.
                    ApplicationInit.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BatchPurchase.getChapterLoader() != null) {
                                BatchPurchase.getChapterLoader().onSuccess();
                            }
                        }
                    });
                } else if (result.getCode() == 10011) {
                    if (BatchPurchase.getChapterLoader() != null) {
                        // The sub-code is set before the listener receives this result below.
                        result.subCode = 100111;
                        ApplicationInit.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (BatchPurchase.getChapterLoader() != null) {
                                    BatchPurchase.getChapterLoader().onProgress(result.getCode());
                                }
                            }
                        });
                    }
                } else {
                    // For any other code the activity is closed, and because ready stays false the
                    // listener is still sent the result.
                    finishActivity();
                }
            } else {
                result = new ResultMessage(0);
                ready = true;
            }

            // In effect the listener hears the result only when the download is not ready, for
            // example when code 10000 comes back with a non-empty token on a first attempt.
            if ((!retried || result.getCode() != 10000) && !ready) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }

        return ready;
    }

    @Override
    public void finishAdvance() {
        super.finishAdvance();
        // The BatchPurchase counts are cleared as well, so each batch starts from zero.
        BatchPurchase.clearCounts();
    }

    @Override
    public boolean isReady() {
        // Returns false only when there is no current chapter or the purchase fails; otherwise it
        // sets the result path and returns true.
        if (currentChapter != null) {
            // Free path: with no pay URL or no channel name, no purchase is made and only the
            // free-download message is set.
            if (TextUtils.isEmpty(payRequestUrl) || getChannelName() == null) {
                setResultPath(ApplicationInit.appContext.getString(R.string.start_free_chapter_download));
            } else {
                ResultMessage result = PurchaseHelper.batchPurchase(UrlUtils.signUrlShort(getChannelName()), null, true);
                if (result.getCode() != 10000) {
                    // For code -12, error codes 10003 and 10011 leave the activity open, any other
                    // numeric error code shows a toast and closes it, and a non-numeric code does
                    // neither.
                    if (result.getCode() == -12) {
                        String code = result.getErrorCode();
                        if (NumberParser.isDigits(code)) {
                            if (Integer.parseInt(code) == 10003
                                    || Integer.parseInt(code) == 10011) {

                            } else {
                                ToastHelper.queueShortRes(R.string.pay_fail);
                                finishActivity();
                            }
                        }
                    } else if (result.getCode() == -9) {
                        ToastHelper.queueShortRes(R.string.pay_fail);
                        finishActivity();
                    }

                    // The listener is told about every failed purchase before false is returned.
                    if (listener != null) {
                        listener.onResult(result);
                    }

                    return false;
                }

                // downloadNext looks up this map by ChapterItem.getIgnored(), and its keys are
                // also recorded as bought ids.
                payParams = result.getChapterUrlMap();
                if (payParams != null && !payParams.isEmpty())
                    PurchaseHelper.addBoughtIds(getBookKey(), ResourceType.parseResType(getSourceUrl()), payParams.keySet());

                if (this instanceof AltChapterDownloadTask) {
                    // This is ceiling division by the page size of 100. For example, adjusted
                    // index 4 plus 1 plus 250 bought chapters gives 255, so cnt is 2 + 1 = 3 and
                    // extraPages is 2, which means pages startIndex to startIndex+2 are fetched.
                    int retValue = getAdjustedChapterIndex() + 1 + result.getChapterCount();
                    int cnt = retValue / 100;
                    if (retValue % 100 != 0) {
                        cnt += 1;
                    }
                    if (cnt > 0)
                        extraPages = cnt - 1;
                    else
                        extraPages = 0;

                    setResultPath(result.getMessage());
                } else {
                    setResultPath(ApplicationInit.appContext.getString(R.string.start_free_chapter_download));
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Under force download the start index moves back by one.
     */
    public int getAdjustedChapterIndex() {
        if (isForceDownload())
            return chapterIndex - 1;

        return chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getTotalChapterCount() {
        if (isForceDownload())
            return totalChapters - 1;

        return totalChapters;
    }

    @Override
    public void downloadNext() throws Exception {//下载books这个请求的所有数据
        // currentPage goes up before the result is checked, so a page that fails still counts as
        // fetched.
        ChapterItem[] books = chapterLoader.fetchChapters(getBookKey(), getBookTag(), getExtraParam1(), currentPage, 100);
        currentPage = currentPage + 1;
        // The Alt variant uses the window set in isReady; the base class trusts the loader's total
        // count.
        if (this instanceof AltChapterDownloadTask)
            pageCount = startIndex + extraPages;
        else
            pageCount = chapterLoader.getTotalCount();

        //检查books的数据是否正确
        if (books == null || books.length <= 0) {
            // The toast shows the connection-failure message when offline and the generic network
            // error otherwise; the exception then aborts this page.
            int errStrId = R.string.network_error;
            if (!DownloadHelper.isNetworkConnected()) {
                errStrId = R.string.common_message_netConnectFail;
            }

            ToastHelper.queueShortRes(errStrId);

            throw new Exception("download fail!");
        } else {
            // Pre-scan: if no eligible chapter lacks a local file, the free-download message is
            // cleared because there is nothing to start.
            int len = books.length;
            boolean downloaded = false;
            for (int i = 0; i < len; i++) {
                ChapterItem book = books[i];
                if (book != null && isEligible(book) && TextUtils.isEmpty(NovelChapterManager.findLocalFileFor(book))) {

                    downloaded = true;
                }
            }

            if (!downloaded && ApplicationInit.appContext.getString(R.string.start_free_chapter_download).equals(getResultPath())) {
                setResultPath("");
            }
        }

        //遍历整个books的数据
        for (int i = 0; i < books.length; i++) {
            ChapterItem book = books[i];
            // Connectivity is checked before every chapter, so losing the network stops the page
            // partway with an exception.
            if (!DownloadHelper.isNetworkConnected()) {
                //没网直接跳出
                int errStrId = R.string.network_error;
                if (!DownloadHelper.isNetworkConnected()) {
                    errStrId = R.string.common_message_netConnectFail;
                }

                ToastHelper.queueShortRes(errStrId);
                throw new Exception("net connect fail");
            }
            if (book != null && isEligible(book)) {

                String localChapterFile = NovelChapterManager.findLocalFileFor(book);

                //本地没有该章节时下载
                if (TextUtils.isEmpty(localChapterFile)) {
                    String statusText = BatchPurchase.joinKey(book.getKey(), book.getName());

                    // Free chapters are downloaded with the URL taken from payParams, or with null
                    // when no purchase was made; other chapters go through downloadChapter.
                    if (book.isFree()) {
                        downloadChapterFile(book, payParams != null ? payParams.get(book.getIgnored()) : null);
                    } else {
                        downloadChapter(book);
                    }

                    // The count is removed after either kind of download, using the same key that
                    // is shown as status text.
                    BatchPurchase.removeCount(statusText);

                    if (listener != null)
                        listener.onStatusText(book.getSize(), statusText);

                    // When running is cleared, the loop stops after the current chapter, and the
                    // page-level progress at the end is skipped too.
                    if (!running)//线程关闭时停止下载
                        break;
                }
            }
            //更新show出来的进度信息
            if (listener != null) {
                int progress = 0;//整批下载的进度
                // On later pages the progress is this page's share plus the pages already done.
                // For example, with startIndex 1, pageCount 3 and currentPage 3, item 49 of 100
                // gives 50/3 = 16, plus 100*1/3 = 33, so 49 in total.
                if (currentPage - startIndex > 1) {//尝试处理不是第一批的情况下的进度
                    progress = (i + 1) * 100 / books.length / (pageCount - startIndex <= 0 ? 1 : pageCount - startIndex + 1);

                    progress += 100 * (currentPage - startIndex - 1) / (pageCount - startIndex <= 0 ? 1 : pageCount - startIndex + 1);
                } else if (currentPage - startIndex == 1) {
                    // On the first page, chapters up to the start index are skipped; the continue
                    // also skips the progress update and notifyFinished for them.
                    if (i <= getAdjustedChapterIndex())
                        continue;
                    int length = BatchPurchase.calcChapterIndex(books.length, startIndex, 100);
                    progress = (i - getAdjustedChapterIndex());
                    progress = 100 * progress / (length - getTotalChapterCount());

                    progress = progress / (pageCount - startIndex <= 0 ? 1 : pageCount - startIndex + 1);
                }

                listener.onProgress(progress);

                notifyProgress(progress);
            }

            // Called once for every chapter that is not skipped, not once per page.
            notifyFinished();

        }
        if (running && listener != null) {
            int progress = 0;
            // Share of pages finished so far: with startIndex 1 and pageCount 3, a currentPage of
            // 2 gives 33 and a currentPage of 4 gives 100.
            progress = 100 * (currentPage - startIndex) / ((pageCount - startIndex > 0) ? pageCount - startIndex + 1 : 1);

            listener.onProgress(progress);
            notifyProgress(progress);
        }
    }

    public void setRange(int chapterIndex, int startPageIndex, int totalPageCount, int pageSize) {
        this.chapterIndex = chapterIndex;
        this.startIndex = startPageIndex;
        // Fetching restarts at the start of the range.
        currentPage = startPageIndex;
        pageCount = totalPageCount;
        this.pageSize = pageSize;
    }

    @Override
    public void onBatchReady(ChapterItem[] books, String transId) throws Exception {
        totalChapters = BatchPurchase.calcChapterIndex(chapterIndex, currentPage, 100);
        currentChapter = null;
        // For a non-empty batch, chapterIndex is used directly as an index into it.
        if (books != null && books.length > 0) currentChapter = books[chapterIndex];
    }

    @Override
    public String getSourceUrl() {
        return super.getSourceUrl();
    }

}
