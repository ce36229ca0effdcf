/*
 * Decides how a reader can open one chapter and records the answer in a ChapterState: a local text
 * file, a preview excerpt, a pay page, or an error code. prepareChapterById finds the chapter by
 * index and calls prepareChapter. Under a lock, prepareChapter reuses a stored file, downloads
 * directly when isFree() is false, and otherwise hands off to resolveChapterState. That method
 * checks login and purchase status and may return a pay page. Otherwise it sends the buy request
 * and, by the server's resultState, downloads and unzips the text through fetchChapter,
 * downloadAfterBuy and markDownloadFailed. The set of bought chapter ids is cached per instance
 * and grows as chapters are fetched.
 */
package com.tormelin.chapterbuy;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.setting.ReadSettings;
import com.tormelin.storage.FileUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class ChapterBuyManager {

    /**
     * 需要购买章节
     */
    public static final int STATE_PAY_PAGE = 1;

    public static final int STATE_CODE_2 = 2;

    public static final int STATE_CODE_3 = 3;

    public static final int STATE_CODE_4 = 4;

    /**
     * 已下载
     */
    public static final int STATE_DOWNLOADED = 6;

    /**
     * 没有该章节
     */
    public static final int STATE_NO_CHAPTER = 7;

    /**
     * 下载失败
     */
    public static final int STATE_DOWNLOAD_FAILED = 8;

    public static final int STATE_CODE_9 = 9;

    /**
     * Set by resolveChapterState when the buy answer is 10011 or 10015 and neither the ad-read
     * download nor a preview excerpt applies.
     */
    public static final int STATE_CODE_15 = 15;

    /**
     * 系统错误
     */
    public static final int STATE_ERROR = 10;

    public static final int STATE_CODE_11 = 11;

    /**
     * 文件为空
     */
    public static final int STATE_EMPTY_FILE = 12;

    /**
     * 没有登录
     */
    public static final int STATE_NOT_LOGGED_IN = 13;

    public static final int STATE_CODE_14 = 14;

    /**
     * Same value 15 as STATE_CODE_15, so a getState() comparison cannot tell the two apart.
     */
    public static final int STATE_CODE_15_ALT = 15;

    /**
     * Same value 4 as STATE_CODE_4.
     */
    public static final int STATE_CODE_4_ALT = 4;

    /**
     * Same value 10 as STATE_ERROR, which resolveChapterState sets when the buy flow throws.
     */
    public static final int STATE_CODE_10_ALT = 10;

    /**
     * Passed to PurchaseHelper.fetchBoughtChapterIds as the book type of the lookup.
     */
    private int bookType;
    /**
     * Lazily loaded bought-chapter ids; isBought matches both getIgnored() and getKey() values
     * against it, and fetchChapter and downloadAfterBuy add a chapter's getIgnored() id before
     * downloading it.
     */
    private Set<String> purchasedIds;

    /**
     * Zero-length array used only as a monitor, so prepareChapter calls on one instance run one at
     * a time.
     */
    private byte[] syncLock = new byte[0];

    public ChapterBuyManager(int bookType) {
        this.bookType = bookType;
    }

    /**
     * Loads the set on first use and then returns the cached one, whatever bookId is passed later.
     * If the lookup throws, the exception is logged, null is returned and the next call tries
     * again.
     */
    private Set<String> loadPurchasedIds(String bookId) {
        if (purchasedIds == null) {
            try {
                purchasedIds = PurchaseHelper.fetchBoughtChapterIds(null, bookId, bookType, false);
            } catch (Exception e) {
                Logger.d(e);
            }
        }

        return purchasedIds;
    }

    /**
     * Marks the chapter bought, downloads the archive at downloadUrl into filePath, unzips its
     * text and records the result in state. On success state gets STATE_DOWNLOADED, the extracted
     * file, the encoded URL and errMsg. An empty extraction deletes the download and sets
     * STATE_EMPTY_FILE, and a failed fetch is reported and retried once through
     * markDownloadFailed. An empty downloadUrl leaves state as it was.
     */
    private void fetchChapter(final ChapterState state, String downloadUrl,
                              String filePath, String errMsg, ChapterItem chapter) {
        loadPurchasedIds(chapter.getId()).add(chapter.getIgnored());

        String url = downloadUrl;
        if (!TextUtils.isEmpty(url)) {
            // Only the name between the last slash and the last dot is percent-encoded: "/a/my
            // file.zip" gives "my file", URLEncoder yields "my+file", and the replace makes
            // "/a/my%20file.zip". A dot before the last slash, or a slash only at index 0, leaves
            // the URL unchanged.
            int startIndex = url.lastIndexOf("/");
            int endIndex = url.lastIndexOf(".");
            if (startIndex > 0 && endIndex > startIndex) {
                String source = url.substring(startIndex + 1, endIndex);
                try {
                    // The replace runs after encoding, so a literal plus in the name, already
                    // turned into %2B, is untouched and only spaces become %20.
                    source = URLEncoder.encode(source, "utf-8").replace("+", "%20");
                } catch (Throwable e) {
                    Logger.d(e);
                }
                url = url.substring(0, startIndex + 1) + source + url.substring(endIndex);
            }

            // Blocking download; code 0 takes the success branch, and any other code or a null
            // result takes the failure branch.
            ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(
                    url, filePath, -1);
            if (null != result && result.getCode() == 0) {
                String saveFile = null;
                try {
                    // A parse exception is reported and leaves saveFile null, which the empty
                    // check below turns into STATE_EMPTY_FILE.
                    saveFile = NovelChapterManager.extractTextFromZip(url, filePath, chapter.getName());
                } catch (Exception e) {
                    AnalyticsReporter.reportChapterParseError(url, filePath, e, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName());
                }

                if (TextUtils.isEmpty(saveFile)) {
                    // The file at filePath is removed before STATE_EMPTY_FILE is returned, so no
                    // unreadable download stays at that path.
                    File file = new File(StorageUtils.getWritablePath(filePath));
                    if (file.exists()) {
                        file.delete();
                    }

                    state.setState(STATE_EMPTY_FILE);
                    return;
                }

                state.setState(STATE_DOWNLOADED);
                state.setFilePath(saveFile);
                state.setUrl(url);
                state.setErrorMessage(errMsg);
            } else {
                AnalyticsReporter.reportChapterDownloadError(url, filePath, null == result ? null : result.exception, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName(), ActivityStack.serialize());
                markDownloadFailed(url, filePath, state);
            }
        }
    }

    /**
     * Writes the server's preview lines to a preview file and presents it as a downloaded chapter:
     * STATE_DOWNLOADED, that file, an empty url and the server message. It dereferences
     * response.forAmountNotEnough.fewLines, so that chain must be non-null.
     */
    private ChapterState applyPreview(final ChapterItem chapter, ChapterState chapterState, final ProtocolData.Action_20018_Response response) {
        String src = ChapterFiles.savePreviewText(chapter.getTitle(), chapter.getName(), response.forAmountNotEnough.fewLines);
        chapterState.setState(STATE_DOWNLOADED);
        chapterState.setFilePath(src);
        chapterState.setUrl("");
        chapterState.setErrorMessage(response.errMsg);
        return chapterState;
    }

    /**
     * Same steps as applyPreview, but for a buy response; used when the buy answer is 10011 or
     * 10015 and preview lines came with it.
     */
    private ChapterState applyAmountNotEnough(final ChapterItem chapter, ChapterState state, ProtocolData.BuyResponse bbs) {
        String src = ChapterFiles.savePreviewText(chapter.getTitle(), chapter.getName(), bbs.forAmountNotEnough.fewLines);
        state.setState(STATE_DOWNLOADED);
        state.setFilePath(src);
        state.setUrl("");
        state.setErrorMessage(bbs.errMsg);
        return state;
    }

    /**
     * True when a user session object exists; no server check is made.
     */
    public static boolean isLoggedIn() {
        return UserSession.getUser() != null;
    }

    /**
     * Second download attempt for a URL whose first fetch failed. It fetches downloadUrl into
     * filePath again and unzips it like the first attempt, but takes the URL as given without
     * re-encoding and sets no error message. A second failure is reported and ends in
     * STATE_DOWNLOAD_FAILED.
     */
    private void markDownloadFailed(String downloadUrl, String filePath, ChapterState state) {
        ChapterItem chapter = state.getChapter();
        ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(
                downloadUrl, filePath, -1);

        if (null != result && result.getCode() == 0) {
            String saveFile = null;
            try {
                saveFile = NovelChapterManager.extractTextFromZip(downloadUrl, filePath, chapter.getName());
            } catch (Exception e) {
                AnalyticsReporter.reportChapterParseError(downloadUrl, filePath, e, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName());
            }

            if (TextUtils.isEmpty(saveFile)) {
                File file = new File(StorageUtils.getWritablePath(filePath));
                if (file.exists()) {
                    file.delete();
                }

                state.setState(ChapterBuyManager.STATE_EMPTY_FILE);
                return;
            }

            state.setState(ChapterBuyManager.STATE_DOWNLOADED);
            state.setFilePath(saveFile);
            state.setUrl(downloadUrl);

        } else {
            AnalyticsReporter.reportChapterDownloadError(downloadUrl, filePath, null == result ? null : result.exception, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName(), ActivityStack.serialize());
            state.setState(ChapterBuyManager.STATE_DOWNLOAD_FAILED);
        }
    }

    /**
     * Asks NetDataManager.pullCached for the response to buyUrl. If that response has resultState
     * 10000 and a non-empty downloadUrl, it marks the chapter bought, then encodes, downloads and
     * unzips as fetchChapter does, with the same retry through markDownloadFailed. Any other
     * response, or none, leaves state unchanged.
     */
    private void downloadAfterBuy(String buyUrl, String filePath, ChapterState state) {
        ChapterItem chapter = state.getChapter();
        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        ProtocolData.BuyResponse bbs = dataManager.pullCached(DataSourceType.ACT, 20002, buyUrl, ProtocolData.BuyResponse.class);
        if (bbs != null && bbs.resultState == 10000) {
            loadPurchasedIds(chapter.getId()).add(chapter.getIgnored());

            String downloadUrl = bbs.downloadUrl;
            if (!TextUtils.isEmpty(downloadUrl)) {
                int startIndex = downloadUrl.lastIndexOf("/");
                int endIndex = downloadUrl.lastIndexOf(".");
                if (startIndex > 0 && endIndex > startIndex) {
                    String source = downloadUrl.substring(startIndex + 1, endIndex);
                    // An encoding failure only prints the trace and keeps the raw segment.
                    try {
                        source = URLEncoder.encode(source, "utf-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    downloadUrl = downloadUrl.substring(0, startIndex + 1) + source + downloadUrl.substring(endIndex);
                }

                ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(
                        downloadUrl, filePath, -1);

                if (null != result && result.getCode() == 0) {
                    String saveFile = null;
                    try {
                        saveFile = NovelChapterManager.extractTextFromZip(downloadUrl, filePath, chapter.getName());
                    } catch (Exception e) {
                        AnalyticsReporter.reportChapterParseError(downloadUrl, filePath, e, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName());
                    }

                    if (TextUtils.isEmpty(saveFile)) {
                        File file = new File(StorageUtils.getWritablePath(filePath));
                        if (file.exists()) {
                            file.delete();
                        }

                        state.setState(ChapterBuyManager.STATE_EMPTY_FILE);
                        return;
                    }

                    state.setState(ChapterBuyManager.STATE_DOWNLOADED);
                    state.setFilePath(saveFile);
                    state.setUrl(downloadUrl);
                    state.setErrorMessage(bbs.errMsg);
                } else {
                    AnalyticsReporter.reportChapterDownloadError(downloadUrl, filePath, null == result ? null : result.exception, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName(), ActivityStack.serialize());
                    markDownloadFailed(downloadUrl, filePath, state);
                }
            }
        }
    }

    /**
     * Handles a chapter with no usable local file, choosing between pay page, preview and
     * purchase. The preview argument feeds the needBy test, and flag bits shape both that test and
     * the buy request. The returned state carries the catalog, the chapter list, the file path and
     * autoBuy, plus the outcome.
     */
    private ChapterState resolveChapterState(Activity readerActivity, ChapterCatalog catalog,
                                             ChapterItem chapter, ChapterItem[] chapters, String filePath, boolean preview,
                                             int flag, IDrawablePullover drawablePullover) {

        ChapterState chapterState = new ChapterState();
        chapterState.setReaderInfo(catalog);
        // autoBuy is true when there is no catalog or the catalog reports it is loaded.
        chapterState.setAutoBuy(catalog == null || catalog.isLoaded());
        chapterState.setChapter(chapter);
        chapterState.setChapters(chapters);
        chapterState.setFilePath(filePath);

        // Login is checked first, because the buy request below reads user.isVip and writes the
        // balance through the session object.
        if (!isLoggedIn()) {
            chapterState.setState(STATE_NOT_LOGGED_IN);
            return chapterState;
        }

        // Bought chapters carry price 0; others carry the chapter's own price.
        if (isBought(chapter.getId(), chapter)) {
            chapterState.setPrice(0);
        } else {
            chapterState.setPrice(chapter.getPrice());
        }

        boolean hasBought = isBought(chapter.getId(), chapter);

        if (!hasBought) {
            // A catalog with priority 3 sends an unbought chapter straight to the pay page, before
            // flags or preview are looked at.
            if (catalog != null && catalog.getPriority() == 3) {
                String url = (null == catalog ? "" : PaymentHandler.formatPayTip(catalog.getBuyMessageFormat(), chapter.getUrl()));
                // The regex \s* strips all whitespace, so "a b\nc" becomes "abc".
                url = url.replaceAll("\\s*", "");

                chapterState.setPayUrl(url);
                chapterState.setState(STATE_PAY_PAGE);
                // locked is set to true only on the two pay-page returns.
                chapterState.locked = true;
                return chapterState;
            }
        }

        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        // flag bit 0x80 forces the pay page, bit 2 skips it otherwise
        boolean needBy = (flag & 0x80) == 0x80;
        // For example, flag 0x82 makes needBy true through bit 0x80. Flag 2 alone makes it false
        // whatever the chapter. Flag 0 with price 5, preview true and the chapter not bought makes
        // it true.
        if (!needBy) {
            // Without bit 0x80, the pay page is needed for a VIP-level chapter, or for a priced
            // chapter that is unbought and previewed (asked for). The box that buys the next
            // chapters buys the one the reader turns into (TextViewerActivity.onPageShown), not
            // the ones the layout looks ahead for.
            needBy = (flag & 2) != 2 && (chapter.getVipLevel() != 0
                    || (chapter.getPrice() > 0 && preview && !isBought(chapter.getId(), chapter)));
        }
        UserSession2 user = UserSession.getUser();

        if (needBy) {
            // With preview support on, chapter info is fetched first. A 10000 answer decides
            // between full download and preview, 10001 returns that code with the message, and
            // anything else, including null, falls through to the pay page.
            if (ResourceUtil.getBoolean2(R.bool.support_chapter_preview)) {
                ProtocolData.Action_20018_Response bbs = ChapterFiles.fetchChapterInfo(chapter.getId(), chapter.getIgnored(), chapter.getTitle(), chapter.getName());
                if (bbs != null) {
                    if (bbs.resultState == 10000) {
                        // A full download is chosen when the server reports the chapter bought or
                        // sends no preview lines. An unbought chapter with preview lines gets the
                        // excerpt instead.
                        if (bbs.hasBought || (null == bbs.forAmountNotEnough || null == bbs.forAmountNotEnough.fewLines)) {
                            String error = bbs.errMsg;
                            fetchChapter(chapterState, bbs.downloadUrl, filePath, error, chapter);
                        } else {
                            return applyPreview(chapter, chapterState, bbs);
                        }

                        return chapterState;
                    } else if (bbs.resultState == 10001) {
                        // 10001 is stored as the raw state value outside the STATE_* constants, so
                        // checks on getState() must compare against 10001 itself.
                        chapterState.setState(10001);
                        chapterState.setErrorMessage(bbs.errMsg);
                        return chapterState;
                    }
                }
            }

            String url = (null == catalog ? "" : PaymentHandler.formatPayTip(catalog.getBuyMessageFormat(), chapter.getUrl()));
            url = url.replaceAll("\\s*", "");

            chapterState.setPayUrl(url);

            chapterState.setState(STATE_PAY_PAGE);
            chapterState.locked = true;
            return chapterState;
        }

        try {
            // Builds the buy request. Flag bit 4 adds IsContinue=1 and bit 0x40 adds
            // UnlockByExclusivelyGift=0; flag 0x44 adds both, and flag 0 adds neither.
            NetWriter writer = new NetWriter();

            writer.append("BookId", chapter.getId());
            writer.append("ChapterId", chapter.getIgnored());
            writer.append("ClientVipState", user.isVip ? 1 : 0);

            if ((flag & 4) == 4) {
                writer.append("IsContinue", 1);
            }

            if ((flag & 0x40) == 0x40) {
                writer.append("UnlockByExclusivelyGift", 0);
            }

            String dstate = "";
            // dstat is sent only from a TextViewerActivity, using its from id, or
            // ReadActionReporter.DEFAULT_DSTAT when that id is empty. Other activities send none
            // and report an empty dstate below.
            if (readerActivity instanceof TextViewerActivity) {
                dstate = ((TextViewerActivity) readerActivity).getFromId();
                dstate = TextUtils.isEmpty(dstate) ? ReadActionReporter.DEFAULT_DSTAT : dstate;

                writer.append("dstat", dstate);
            }

            String buyUrl = writer.url(20002);
            String previewTargetFilePath = ChapterFiles.getPreviewPath(chapter.getTitle(), chapter.getName());
            // The preview file path goes along with the request. statues from any non-null answer
            // are stored in ReadSettings before resultState is examined.
            ProtocolData.BuyResponse bbs = dataManager.pullSyncWithFlag(DataSourceType.ACT, 20002, buyUrl, ProtocolData.BuyResponse.class, new DataResult(66), previewTargetFilePath, null, true);

            if (bbs != null)
                ReadSettings.getInstance().setStatues(bbs.statues);

            if (bbs != null && bbs.resultState == 10000) {
                // The coins left are the server's answer.
                user.setMoney(bbs.money);
                user.setGiftMoney(bbs.giftMoney);
                // The unlock is reported to ReadActionReporter and analytics before fetchChapter
                // runs, so the report is made whether or not the download succeeds.
                ReadActionReporter.reportDefault(
                        chapter.getId(),
                        ReadActionReporter.DO_TYPE_3,
                        ReadActionReporter.DO_TYPE_0,
                        dstate,
                        chapter.getIgnored(), ""
                );

                AnalyticsRegistry.getAnalytics().logEvent("Unlock chapters");

                String err = bbs.errMsg;
                fetchChapter(chapterState, bbs.downloadUrl, filePath, err, chapter);
            } else if (bbs != null && bbs.resultState == 10003) {
                // 10003 from the buy request becomes STATE_NOT_LOGGED_IN.
                chapterState.setState(STATE_NOT_LOGGED_IN);
            } else if (bbs != null && bbs.resultState == 10001) {
                chapterState.setState(10001);
                chapterState.setErrorMessage(bbs.errMsg);
            } else if (bbs != null && bbs.resultState == 10001) {
                chapterState.setState(10001);
                chapterState.setErrorMessage(bbs.errMsg);
            } else if (bbs != null && (bbs.resultState == 10011 || bbs.resultState == 10015)) {
                if (ResourceUtil.getBoolean2(R.bool.support_chapter_preview)) {
                    if (bbs.isAdReadMode) {
                        String err = bbs.errMsg;
                        fetchChapter(chapterState, bbs.downloadUrl, filePath, err, chapter);
                        return chapterState;
                    } else if (null != bbs.forAmountNotEnough && null != bbs.forAmountNotEnough.fewLines) {
                        return applyAmountNotEnough(chapter, chapterState, bbs);
                    }
                }

                chapterState.setState(STATE_CODE_15);
            } else if (bbs != null && (bbs.resultState == 10013 || bbs.resultState == 10012)) {
                // 10012 also resets the session before the user info reload that both codes share.
                // Then catalog page chapterIndex / 100 + 1 is loaded, using integer division
                // (index 0 gives page 1, 250 gives page 3), and chapter info is fetched again.
                if (bbs.resultState == 10012) {
                    UserInfoManager.resetSession();
                }

                UserInfoManager.loadUserInfoNow();

                NovelChapterManager manager = NovelChapterManager.getInstance();
                if (manager != null) {
                    manager.startLoad(chapterState.getChapterIndex() / 100 + 1, 1);
                }

                ProtocolData.Action_20018_Response bbs4Content = ChapterFiles.fetchChapterInfo(chapter.getId(), chapter.getIgnored(), chapter.getTitle(), chapter.getName());
                // Here preview lines, or a not-bought answer, give the excerpt; only a bought
                // chapter without lines is downloaded. A null or non-10000 answer leaves the state
                // as it was.
                if (bbs4Content != null && bbs4Content.resultState == 10000) {
                    if (null != bbs4Content.forAmountNotEnough && null != bbs4Content.forAmountNotEnough.fewLines) {
                        return applyPreview(chapter, chapterState, bbs4Content);
                    } else if (!bbs4Content.hasBought) {
                        return applyPreview(chapter, chapterState, bbs4Content);
                    } else {
                        String err = bbs4Content.errMsg;
                        fetchChapter(chapterState, bbs4Content.downloadUrl, filePath, err, chapter);
                    }

                }
            } else {
                // Any other answer, including null, falls back to downloadAfterBuy with the same
                // buyUrl.
                downloadAfterBuy(buyUrl, filePath, chapterState);
            }
        } catch (Exception e) {
            // An exception anywhere in the request or download steps is logged and overwrites the
            // state with STATE_ERROR.
            Logger.d(e);
            chapterState.setState(STATE_ERROR);
        }

        return chapterState;
    }

    /**
     * True only when the chapter is non-null, the bought set could be loaded, and the set contains
     * the chapter's getIgnored() or getKey() value. bookId matters only for the first load of the
     * set.
     */
    public boolean isBought(String bookId, ChapterItem chapter) {
        Set<String> purchasedIds = loadPurchasedIds(bookId);
        return chapter != null && purchasedIds != null && (purchasedIds.contains(chapter.getIgnored()) || purchasedIds.contains(chapter.getKey()));
    }

    public ChapterState prepareChapter(Activity readerActivity, ChapterCatalog catalog,
                                       ChapterItem chapter, ChapterItem[] chapters, boolean auto_buy, int flag,
                                       IDrawablePullover drawablePullover) {

        synchronized (syncLock) {
            ChapterState chapterState = new ChapterState();
            chapterState.setChapter(chapter);

            // VIP users get a separate vip/ folder, so the same chapter has different local paths
            // for VIP and non-VIP sessions.
            boolean isVip = false;
            if (UserSession.getUser() != null && UserSession.getUser().isVip) {
                isVip = true;
            }

            // The paths are relative. With a sanitized title "Book", name "c1" and extension
            // ".zip", savedFilePath is "/download/Book/c1.zip" and downloadUrl is
            // "/download/Book/c1.txt", the local text checked below. A name ending in .gif is used
            // as is for both.
            String savedFilePath = "/download/" + (isVip ? "vip/" : "") + FileUtils.sanitizeFileName(chapter.getTitle());
            String downloadUrl;
            String chapterName = chapter.getName();
            if (!chapterName.endsWith(".gif")) {
                chapterName = chapterName + chapter.getExtension();
                savedFilePath = savedFilePath + "/" + chapterName;
                downloadUrl = savedFilePath.replace(".zip", ".txt");
            } else {
                downloadUrl = savedFilePath + "/" + chapterName;
                savedFilePath = downloadUrl;
            }


            // The encoded author value is appended to the catalog source to form the direct
            // download URL; catalog is dereferenced here, so it must not be null.
            String encoded = UrlUtils.encodeUrl(chapter.getAuthor());

            String url = catalog.getSource() + encoded;

            // A stored text of at least one byte is returned at once as STATE_DOWNLOADED. An empty
            // one is deleted and the chapter is fetched again.
            if (StorageUtils.isInStorage(downloadUrl)) {
                String startWritePath = StorageUtils.getAbsolutePath(downloadUrl);

                if (!TextUtils.isEmpty(startWritePath)) {
                    File file = new File(startWritePath);

                    if (file.length() < 1) {
                        file.delete();
                    } else {
                        chapterState.setState(STATE_DOWNLOADED);
                        chapterState.setFilePath(startWritePath);
                        chapterState.setUrl(url);
                        return chapterState;
                    }
                }
            }

            // A chapter whose isFree() is false is downloaded straight from url and unzipped, and
            // each outcome returns here without a retry.
            if (!chapter.isFree()) {
                ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(
                        url, savedFilePath, -1);
                if (null != result && result.getCode() == 0) {
                    String saveFile = null;
                    try {
                        saveFile = NovelChapterManager.extractTextFromZip(url, savedFilePath, chapter.getName());
                    } catch (Exception e) {
                        AnalyticsReporter.reportChapterParseError(url, savedFilePath, e, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName());
                    }

                    if (TextUtils.isEmpty(saveFile)) {
                        File file = new File(StorageUtils.getWritablePath(savedFilePath));
                        if (file.exists()) {
                            file.delete();
                        }

                        chapterState.setState(STATE_EMPTY_FILE);
                        return chapterState;
                    }


                    chapterState.setState(STATE_DOWNLOADED);
                    chapterState.setFilePath(saveFile);
                    chapterState.setUrl(url);
                    return chapterState;
                }

                AnalyticsReporter.reportChapterDownloadError(url, savedFilePath, null == result ? null : result.exception, chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()), chapter.getName(), ActivityStack.serialize());
                chapterState.setState(STATE_DOWNLOAD_FAILED);
                return chapterState;
            }

            // auto_buy is passed on as the preview argument of resolveChapterState.
            return resolveChapterState(readerActivity, catalog, chapter, chapters, savedFilePath, auto_buy, flag, drawablePullover);
        }
    }

    /**
     * Searches linearly by getIndex() and takes the first match. A null array or no match gives a
     * bare STATE_NO_CHAPTER state with nothing else set.
     */
    public ChapterState prepareChapterById(Activity readerActivity, ChapterCatalog catalog,
                                           ChapterItem[] chapters, int chapterIndex, boolean auto_buy, int flag,
                                           IDrawablePullover drawablePullover) {
        ChapterItem chapter = null;
        if (chapters != null) {
            for (ChapterItem item : chapters) {
                if (item.getIndex() == chapterIndex) {
                    chapter = item;
                    break;
                }
            }
        }

        if (chapter == null) {
            ChapterState chapterState = new ChapterState();
            chapterState.setState(STATE_NO_CHAPTER);
            return chapterState;
        }

        ChapterState chapterState = prepareChapter(readerActivity, catalog, chapter, chapters, auto_buy, flag, drawablePullover);

        // The book name is the chapter title, bookId is getId() and chapterId is getIgnored(), the
        // same ids the buy request sends.
        if (null != chapterState) {
            chapterState.setChapterIndex(chapterIndex);
            chapterState.setBookName(chapter.getTitle());
            chapterState.setBookId(chapter.getId());
            chapterState.setChapterId(chapter.getIgnored());
        }

        return chapterState;
    }
}
