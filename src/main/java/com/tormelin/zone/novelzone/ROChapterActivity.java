/*
 * Shows a book's chapter catalog in pages of 100 rows, marks each row as plain, paid, downloaded
 * or in a batch download, and opens a picked chapter in the text reader. onCreate runs initData,
 * which turns the launch chapter index into a page and a row, then onContentReady, which builds
 * the catalog provider and the optional batch menu and loads the first page. Page loads run in a
 * background AsyncTask that fills chapters, totalPages and the pending-page fields, and
 * onChaptersLoaded then updates the views and performs any deferred chapter open. A chapter click
 * goes through openChapter, openChapterAt and startChapterDownload, which finds a local file,
 * downloads it or runs a payment check, and ends in openReaderDelayed and openReader. The loading
 * flag blocks page navigation and new opens while work is in flight, and two weak-reference
 * handlers bring background results back to the main thread.
 */
package com.tormelin.zone.novelzone;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.tormelin.Analytics;
import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.BuyFullBookDialog;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.ui.navbar.NavBarCallbacks;
import com.tormelin.storage.FileUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.thread.ThreadPools;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.chapterbuy.UrlUtils;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.payment.PurchaseCache;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.download.AltChapterDownloadTask;
import com.tormelin.zone.download.BatchPurchase;
import com.tormelin.zone.download.ChapterAdvancer;
import com.tormelin.zone.download.ChapterBatchMenu;
import com.tormelin.zone.download.ChapterDownloadTask;
import com.tormelin.zone.download.FreeChapterDownloader;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ROChapterActivity extends ContentActivity implements NavBarCallbacks.NightModeChecker {
    /**
     * Dialog id passed to showDialog when the user leaves while a batch task is alive;
     * onCreateDialog builds the exit confirmation for it.
     */
    private static final int DIALOG_EXIT_TEXTVIEWER = 4400;
    /**
     * Request code handled in onActivityResult: a logged-in user gets the current batch task
     * restarted, otherwise the task is stopped.
     */
    public static final int REQUEST_READER = 4500;

    /**
     * What codes for resultHandler: MSG_DOWNLOAD_RESULT carries a ResultMessage from
     * downloadListener.onResult, and a code 10000 result is re-posted as MSG_BATCH_DOWNLOAD to ask
     * for batch confirmation.
     */
    private static final int MSG_BATCH_DOWNLOAD = 4301;
    private static final int MSG_DOWNLOAD_RESULT = 4302;

    /**
     * Path of the chapter file to hand to the reader; each branch of startChapterDownload sets it,
     * and openReader only launches the reader when it ends with ".txt".
     */
    protected String chapterFilePath;
    private String bookId;
    private String bookName;
    private String siteId;
    private ChapterCatalog dataProvider;
    private ChapterBatchMenu controller;
    private ChapterListAdapter adapter;
    /**
     * Rows of the page now shown; each successful page load replaces it.
     */
    private ChapterItem[] chapters;
    /**
     * First page that loaded successfully; batch downloads start from it, and exitWithPrompt
     * restores it when returning to the text viewer.
     */
    private ChapterItem[] initialChapters = null;
    private String sourceId;
    /**
     * Length of the current page, used by the "next chapter" reader result to detect the last row.
     */
    private int chapterCount;
    private String chaptersUrl;
    private String ndUrl;
    /**
     * Page numbers are 1-based; totalPages comes from the provider's getCurrentPage() and maxItems
     * from its getStatus() after each load.
     */
    private int currentPage;
    private int totalPages;
    private int maxItems;
    /**
     * When a later load reports fewer pages than pendingMaxPage, the request URL and book name are
     * kept here so applyPendingBook can back up that cache file on exit; -1 means no page count
     * seen yet.
     */
    private String pendingUrl = "";
    private String pendingBookName = "";
    private int pendingMaxPage = -1;
    /**
     * Download mode index from the last onDownload call, reused when REQUEST_READER restarts the
     * batch task.
     */
    private int loadMode;
    private final int ROUTE_BACK = 10;
    private final int ROUTE_PREV = 2;
    private final int ROUTE_NEXT = 3;
    private final int ROUTE_NEW = 4;
    /**
     * Row within the page (0 to 99) of the chapter the screen was opened for; pageTarget is that
     * chapter's page. For a launch index of 257 these are row 57 on page 3.
     */
    private int initialChapterIndex = 0;
    private int chapterIndex;
    private int pageTarget;
    /**
     * loading blocks openChapter, the page buttons and jumpToPage while a page load or chapter
     * open is in progress.
     */
    private boolean loadFailed = false;
    private boolean loading = false;
    /**
     * Consumed once by getPaidIds to ask for a fresh purchased-id list, then cleared.
     */
    private boolean forceRefresh = false;
    /**
     * Once set, handleLoadMessage ignores queued messages apart from hiding the wait view.
     */
    private boolean exiting = false;
    private Book book = null;
    /**
     * Set before loading a neighbour page from a reader result; onChaptersLoaded then opens row 99
     * for jumpToFirst or row 0 for jumpToLast and clears the flag.
     */
    private boolean jumpToFirst = false;
    private boolean jumpToLast = false;
    /**
     * Set when a pay error with code 10000 reports a chapter that was not yet paid; openReader
     * then passes returnMsg and skips its early finish.
     */
    private boolean purchased = false;
    /**
     * Integer.MIN_VALUE means no "ndaction_chapter_index" was given; otherwise onChaptersLoaded
     * opens that chapter once and resets it.
     */
    private int requestedIndex = Integer.MIN_VALUE;
    /**
     * Row of the last chapter being opened; openReader combines it with currentPage into the
     * global index, and reader results step it for previous and next.
     */
    private int selectedPosition;
    private PaymentHandler paymentTask;
    private int initialPage = -1;
    /**
     * Set when a batch task reports ready and cleared on a manual click; lets openReader pass the
     * batch task info as returnMsg.
     */
    private boolean hasReturnMessage = false;
    /**
     * Last set fetched by getPaidIds; a failed fetch leaves the previous set in place.
     */
    private Set<String> paidIds;
    boolean finishing;

    /**
     * BatchPurchase.getCount(path) gives the batch progress for the row with this key;
     * applyStateToRows touches views, so calls from other threads are posted to the UI thread.
     */
    private void updateRowForPath(String path) {
        if (AppUtils.isMainLooper()) {
            applyStateToRows(path, BatchPurchase.getCount(path));
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyStateToRows(path, BatchPurchase.getCount(path));
            }
        });
    }

    /**
     * Computes a row's state from scratch: 0 plain, 1 paid, 2 local file found, 3 in a batch
     * download with progress. It runs on background threads from the page load and refreshTask,
     * and calls getPaidIds once per item.
     */
    private void resolveItemState(ChapterListItem item) {
        ChapterItem chapterItem = item.chapter;
        item.state = 0;

        Set<String> paidIds = null;
        // Without a network connection or a user session the paid set is not consulted, so every
        // chapter counts as unpaid.
        if (DownloadHelper.isNetworkConnected() && hasSession()) {
            paidIds = getPaidIds();
        }
        boolean isPaid = paidIds != null && paidIds.contains(chapterItem.getIgnored());

        // Only a chapter with VIP level 1 that is free and not paid keeps state 0 without further
        // checks.
        boolean needsServerCheck = !(chapterItem.getVipLevel() == 1 && chapterItem.isFree() && !isPaid);
        if (needsServerCheck) {
            // The checks are ordered: a batch entry wins over a local file, and a local file wins
            // over the paid mark.
            String localKey = BatchPurchase.joinKey(chapterItem.getKey(), chapterItem.getName());
            if (BatchPurchase.hasCount(localKey)) {
                item.state = 3;
                item.progress = BatchPurchase.getCount(localKey);
            } else if (!TextUtils.isEmpty(NovelChapterManager.findLocalFileFor(chapterItem))) {
                item.state = 2;
            } else if (isPaid) {
                item.state = 1;
            }
        }
    }

    /**
     * An exception stops the loop, so items after the failing one keep their earlier state.
     */
    private void resolveAllStates(List<ChapterListItem> items) {
        try {
            for (ChapterListItem item : items) resolveItemState(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rows now attached to the list view are updated; rows scrolled off get their state from
     * the refresh that each match schedules. A count of 0 or more means state 3 with that
     * progress, a negative count means state 2.
     */
    @MainThread
    private void applyStateToRows(String path, int count) {
        if (StringUtil.isEmpty(path) || chapterListView == null) return;
        int childCount = chapterListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = chapterListView.getChildAt(i);
            if (child == null || !(child.getTag() instanceof ChapterViewHolder)) continue;
            ChapterViewHolder holder = (ChapterViewHolder) child.getTag();
            ChapterListItem item = (ChapterListItem) holder.getData();
            ChapterItem chapterItem = item.chapter;
            String chapterPath = BatchPurchase.joinKey(chapterItem.getKey(), chapterItem.getName());
            if (chapterPath.equals(path)) {
                if (count >= 0) {
                    item.state = 3;
                    item.progress = count;
                } else {
                    item.state = 2;
                }
                holder.rebindData();
                scheduleRefresh();
            }
        }
    }

    /**
     * Adds the key to the set returned by getPaidIds so isChapterPaid sees it; does nothing when
     * no set is available.
     */
    private void addPaidId(String id) {
        Set<String> paidIds = getPaidIds();
        if (paidIds != null) paidIds.add(id);
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.ro_chapter;
    }

    /**
     * Cancels the page load with interruption; any error from cancelling is ignored.
     */
    private void cancelLoadTask() {
        AsyncTask task = loadTask;
        if (task != null) {
            try {
                if (!task.isCancelled()) {
                    loadTask.cancel(true);
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Runs only for the "readuserdo" source: parses key_primeval_url as an ndaction, reads the
     * book from its inner URL and saves the book info asynchronously when it has an id.
     */
    private void recordOpenAction() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("key_primeval_url");
        NdAction.ActionData actionData = NdAction.ActionData.parse(url);
        if (actionData == null || TextUtils.isEmpty(actionData.getUrl())) {
            return;
        }
        Book book = UrlActions.parseBookUrl(actionData.getUrl());
        if (book != null && !TextUtils.isEmpty(book.getId())) {
            NdlBookHelper.saveBookInfoAsync(false, book.getName(), book.getId(), book.getBookType(), url);
        }
    }

    /**
     * start true calls BatchPurchase.startTask, false only updates the task flags; finishAfter
     * closes the screen only in the TROChapterActivity subclass.
     */
    private void closeDownloadSession(boolean start, boolean finishAfter) {
        if (start) {
            BatchPurchase.startTask();
        } else {
            BatchPurchase.updateTaskFlags(true, false);
        }
        if (finishAfter && this instanceof TROChapterActivity) {
            finish();
        }
    }

    /**
     * Night mode is reported whenever the screen was not opened from the bookstore.
     */
    @Override
    public boolean isNightMode() {
        return !isFromBookstore;
    }

    /**
     * A chapter counts as paid when the set holds either its getIgnored() value or its key.
     */
    public boolean isChapterPaid(ChapterItem item) {
        Set<String> paidIds = ROChapterActivity.this.getPaidIds();
        return item != null && paidIds != null && (paidIds.contains(item.getIgnored())
                || paidIds.contains(item.getKey()));
    }

    /**
     * forceRefresh is passed once as the dirty flag and cleared before the fetch, so one onRefresh
     * forces exactly one refetch. The resource type comes from the key_primeval_url extra.
     */
    private Set<String> getPaidIds() {
        try {
            boolean paidDirty = forceRefresh;
            if (paidDirty) {
                forceRefresh = false;
            }
            paidIds = PurchaseHelper.fetchBoughtChapterIds(null, bookId,
                    ResourceType.parseResType(getIntent().getStringExtra("key_primeval_url")), paidDirty);
        } catch (Exception e) {
            Logger.d(e);
        }
        return paidIds;
    }

    /**
     * position indexes chapters without a bounds check, so callers must pass a valid row; loading
     * stays set until the open path clears it.
     */
    private void openChapterAt(final int position) {
        Logger.info("handleClickEvent ..............");
        loading = true;
        purchased = false;
        if (ROChapterActivity.this.chapters == null) return;
        final ChapterItem chapter = ROChapterActivity.this.chapters[position];
        selectedPosition = position;
        startChapterDownload(position, chapter);
    }

    /**
     * Reads the book from the "book" parcelable or, if absent, builds one from separate extras,
     * then derives the start page and row; it uses chapterListView, so the base onCreate must have
     * run.
     */
    private void initData() {
        book = getIntent().getParcelableExtra("book");
        if (book == null) {
            bookId = getIntent().getStringExtra("bookid");
            bookName = getIntent().getStringExtra("bookname");
            siteId = getIntent().getStringExtra("siteid");
            chaptersUrl = getIntent().getStringExtra("chaptersurl");
            book = new Book();
            book.setId(bookId);
            book.setName(bookName);
            book.setSiteId(siteId);
            book.setChaptersUrl(chaptersUrl);
            book.setChapterIndex(0);
        } else {
            bookId = book.getId();
            bookName = book.getName();
            siteId = book.getSiteId();
            chaptersUrl = book.getChaptersUrl();
        }

        if (siteId == null) siteId = "";

        // Clearing the purchase cache makes the row states use fresh purchase data.
        if (!TextUtils.isEmpty(bookId)) PurchaseCache.removeCache(bookId);

        int globalIndex = getIntent().getIntExtra("chapterIndex", 0);
        String syntheticIndex = getIntent().getStringExtra("ndaction_chapter_index");
        // A digit-only "ndaction_chapter_index" overrides the plain "chapterIndex" extra and also
        // marks that chapter to be opened after the first load.
        if (NumberParser.isDigits(syntheticIndex)) {
            requestedIndex = Integer.valueOf(syntheticIndex);
            if (requestedIndex != Integer.MIN_VALUE) {
                globalIndex = requestedIndex;
            }
        }

        // Pages hold 100 chapters: global index 257 gives page 3 and row 57, index 100 gives page
        // 2 and row 0.
        currentPage = globalIndex / 100 + 1;
        initialChapterIndex = chapterIndex = globalIndex % 100;
        initialPage = currentPage;
        pageTarget = currentPage;

        ROChapterActivity.this.adapter = new ChapterListAdapter(ROChapterActivity.this);
        chapterListView.setAdapter(ROChapterActivity.this.adapter);
        ChapterCatalog.restoreCacheBackup(bookName);
    }

    /**
     * Builds the local save path "/download/" + optional "vip/" + decoded book name + "/" +
     * chapter name + extension, with no extension added for names ending in ".gif". When isFree()
     * is true the chapter goes through a local lookup and the payment flow; otherwise it is looked
     * up on storage or downloaded from the provider's source URL.
     */
    private void startChapterDownload(final int position, final ChapterItem chapter) {
        final String chapterKey = chapter.getIgnored();
        String safeName = AppUtils.decodeRegex(bookName == null || bookName.length() == 0 ? bookId : bookName);
        UserSession2 session = UserSession.getUser();
        boolean isVip = session != null && session.isVip;
        String saveDir = "/download/" + (isVip ? "vip/" : "") + safeName;

        String fileName = chapter.getName();
        String ext = fileName.endsWith(".gif") ? "" : chapter.getExtension();
        final String savePath = saveDir + "/" + fileName + ext;

        if (chapter.isFree()) {
            String existing = NovelChapterManager.findLocalFile(savePath);
            if (existing != null) {
                String absolute = StorageUtils.getAbsolutePath(existing);
                if (!TextUtils.isEmpty(absolute)) {
                    chapterFilePath = absolute;
                    // A null argument means no return message is passed to the reader.
                    openReaderDelayed(null);
                }
            } else if (DownloadHelper.isNetworkConnected()) {
                showWaiting(0);
                PaymentEntity entity = ROChapterActivity.this.dataProvider.toPaymentEntity(
                        chapter, savePath, ResourceType.parseResType(getIntent().getStringExtra("key_primeval_url")),
                        isChapterPaid(chapter));
                String primeval = getIntent().getStringExtra("key_primeval_url");
                // The user-data flag is set, then cleared when the annotation database reports
                // hint state 1 for this URL and its book id.
                AppUtils.setUserDataFlag(true);
                if (primeval != null) {
                    primeval = AppUtils.formatJsCall(primeval);
                    String bid = extractBookId(primeval);
                    int flag = DatabaseManager.getAnnotationDatabase().getHintState(primeval, bid);
                    if (flag == 1) AppUtils.setUserDataFlag(false);
                }

                // Callbacks arrive from the payment flow: a result with code -11 is routed to
                // loadHandler as a load failure, and onEntityReady records the purchase and opens
                // the file.
                paymentTask = new PaymentHandler(ROChapterActivity.this, entity) {
                    @Override
                    public void onPayResult(ResultMessage result, PaymentEntity entity) {
                        loading = false;
                        hideWaiting();
                        if (result != null && result.getCode() == -11) {
                            if (loadHandler != null) loadHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onEntityReady(PaymentEntity entity) {
                        // entity.getPrice() is treated as a file path here; preview paths are not
                        // recorded as bought.
                        if (!ChapterFiles.isPreviewPath(entity.getPrice())) {
                            PurchaseHelper.addBoughtIdArray(bookId, ResourceType.parseResType(getIntent().getStringExtra("key_primeval_url")),
                                    entity.getDescription(), chapterKey);
                        }
                        chapterFilePath = StorageUtils.getWritablePath(NovelChapterManager.findLocalFile(entity.getPrice()));
                        openReaderDelayed(entity.getCallbackUrl());
                    }

                    @Override
                    public void onCancel() {
                        loading = false;
                        hideWaiting();
                        ROChapterActivity.this.scheduleRefresh();
                    }

                    @Override
                    public boolean isPreviewRequired(PaymentEntity entity1) {
                        String preview = StorageUtils.getWritablePath(entity1.getPrice());
                        if (new File(preview).exists()) {
                            openReaderDelayed(null);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPayError(ResultMessage result, PaymentEntity entity) {
                        // Code 10000 marks the chapter as newly purchased if it was not in the
                        // paid set, and a non-VIP user gets the key added locally.
                        if (result != null && 10000 == result.getCode()) {
                            if (!ROChapterActivity.this.isChapterPaid(chapter)) purchased = true;
                            UserSession2 session = UserSession.getUser();
                            if (session != null && !session.isVip) {
                                ROChapterActivity.this.addPaidId(chapterKey);
                            }
                            ROChapterActivity.this.scheduleRefresh();
                        }
                    }
                };
                paymentTask.setDownloadPath(saveDir);
                paymentTask.setPayDialogHelper(controller);
                // The callback position carries the current page, the clicked row and
                // forceDownload true.
                paymentTask.setChapterCallback(new ChapterPosition(currentPage, position, true));
                paymentTask.startCheck();
            } else {
                showWaiting(0);
                if (loadHandler != null) loadHandler.sendEmptyMessage(1);
            }
        } else {
            // The download URL is the provider's source followed by the URL-encoded getAuthor()
            // value.
            String encoded = UrlUtils.encodeUrl(chapter.getAuthor());
            final String chapterUrl = ROChapterActivity.this.dataProvider.getSource() + encoded;

            // For a ".zip" target, already extracted ".gif" and ".txt" siblings are tried first; a
            // zero-length ".txt" is deleted and the method returns without opening or downloading.
            if (savePath.endsWith(".zip")) {
                String gifPath = savePath.replace(".zip", ".gif");
                if (StorageUtils.isInStorage(gifPath)) {
                    chapterFilePath = StorageUtils.getAbsolutePath(gifPath);
                    openReaderDelayed(null);
                    return;
                }
                String txtPath = gifPath.replace(".gif", ".txt");
                if (StorageUtils.isInStorage(txtPath)) {
                    chapterFilePath = StorageUtils.getAbsolutePath(txtPath);
                    openReaderDelayed(null);
                    return;
                }
                txtPath = savePath.replace(".zip", ".txt");
                if (StorageUtils.isInStorage(txtPath)) {
                    chapterFilePath = StorageUtils.getAbsolutePath(txtPath);
                    File file = new File(chapterFilePath);
                    if (file.length() < 1) {
                        file.delete();
                    } else {
                        openReaderDelayed(null);
                    }
                    return;
                }
            } else if (StorageUtils.isInStorage(savePath)) {
                chapterFilePath = StorageUtils.getAbsolutePath(savePath);
                openReaderDelayed(null);
                return;
            }

            // Nothing usable is stored: download synchronously on the shared pool, then extract
            // the chapter text on the main thread.
            showWaiting(0);
            Logger.info(chapterUrl);
            new AsyncTask<Void, Void, ResultMessage>() {
                @Override
                protected ResultMessage doInBackground(Void[] params) {
                    return DownloadHelper.getGetDownloader().fetchSync(chapterUrl, StorageUtils.getFilePath(savePath, 20971520L), -1);
                }

                @Override
                protected void onPostExecute(ResultMessage result) {
                    hideWaiting();
                    // Code 0 means the download succeeded; extraction errors are reported and the
                    // reader opens only if chapterFilePath is non-empty, otherwise loadHandler
                    // gets a failure.
                    if (result != null && result.getCode() == 0) {
                        try {
                            chapterFilePath = NovelChapterManager.extractTextFromZip(chapterUrl, savePath, chapter.getName());
                        } catch (Exception e) {
                            AnalyticsReporter.reportChapterParseError(chapterUrl, savePath, e,
                                    chapter.getId(), chapter.getIgnored(), String.valueOf(chapter.getIndex()),
                                    chapter.getName());
                        }
                        if (!StringUtil.isEmpty(chapterFilePath)) {
                            openReaderDelayed(null);
                            return;
                        }
                    } else {
                        AnalyticsReporter.reportChapterDownloadError(chapterUrl, savePath,
                                result != null ? result.exception : null, chapter.getId(), chapter.getIgnored(),
                                String.valueOf(chapter.getIndex()), chapter.getName(), ActivityStack.serialize());
                    }
                    if (loadHandler != null) loadHandler.sendEmptyMessage(1);
                }
            }.executeOnExecutor(ThreadPools.DEFAULT);
        }
    }

    private boolean isFromUserReadDo() {
        return getIntent() != null ? "readuserdo".equals(getIntent().getStringExtra("from")) : false;
    }

    /**
     * User-driven page loads never use the cache.
     */
    private void loadChapterPage(final String bookId, final String siteId,
                                 final int page, final int maxChapters,
                                 final PageSelection pageSelection) {
        loadChapterPageAsync(bookId, siteId, page, maxChapters, false, pageSelection);
    }

    /**
     * Cancels any earlier page load first, so with cancel(true) only the latest request reaches
     * onPostExecute. The worker updates the page fields and returns list items with their states
     * already resolved.
     */
    private void loadChapterPageAsync(final String bookId, final String siteId,
                                      final int page, final int maxChapters,
                                      final boolean useCache, final PageSelection pageSelection) {
        cancelLoadTask();
        showWaiting(0);
        loading = true;

        loadTask = new AsyncTask<Void, Void, List<ChapterListItem>>() {
            @Override
            protected List<ChapterListItem> doInBackground(Void[] params) {
                try {
                    ChapterItem[] loaded = dataProvider.loadChaptersWithCache(bookId, bookName, siteId,
                            page, maxChapters, useCache,
                            buildDstatSuffix(""), ActivityStack.serialize());

                    final String formattedUrl = dataProvider.buildRequestUrl(bookId, bookName, siteId,
                            page, maxChapters, dataProvider.getCoverUrl(),
                            buildDstatSuffix(""));

                    // A null result leaves chapters as the previous page, so the list below is
                    // rebuilt from that array.
                    if (loaded != null) {
                        ChapterBatchMenu controller1 = controller;
                        chapters = loaded;

                        int count = ROChapterActivity.this.chapters.length;
                        // Only the first successful load sets initialChapters and sourceId; later
                        // pages leave them alone.
                        if (initialChapters == null) {
                            initialChapters = chapters;
                            sourceId = dataProvider.getSource();
                        }
                        if (chapters != null) chapterCount = count;

                        if (book != null) book.setStatus(dataProvider.getStatus());

                        totalPages = dataProvider.getCurrentPage();
                        maxItems = dataProvider.getStatus();
                        currentPage = page;

                        // pendingMaxPage tracks the largest page count seen. Example: 5 pages
                        // seen, a later response reports 3, so the request URL and book name are
                        // kept for applyPendingBook.
                        if (pendingMaxPage == -1 || pendingMaxPage < totalPages) {
                            pendingMaxPage = totalPages;
                        } else if (pendingMaxPage != -1 && totalPages < pendingMaxPage) {
                            pendingUrl = formattedUrl;
                            pendingBookName = bookName;
                            Logger.info("loadData ****** " + pendingUrl + " ****** " + pendingBookName);
                        }
                    }
                } catch (Throwable e) {
                    // A thrown error becomes loadHandler code 3, which shows the message and ends
                    // the session.
                    if (loadHandler != null) {
                        loadHandler.sendMessage(loadHandler.obtainMessage(3, e.getMessage()));
                    }
                }

                final int size = chapters == null ? 0 : chapters.length;
                List<ChapterListItem> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    ChapterListItem item = new ChapterListItem();
                    item.chapter = chapters[i];
                    list.add(item);
                }
                resolveAllStates(list);
                return list;
            }

            @Override
            protected void onPostExecute(List<ChapterListItem> list) {
                super.onPostExecute(list);
                if (chapterListView == null) return;
                hideWaiting();
                loading = false;
                adapter.setDataArray(list);
                onChaptersLoaded(list);
                // The deferred open runs only if this load is still for the current page.
                if (pageSelection != null && pageSelection.jump && currentPage == page) {
                    openChapter(pageSelection.index);
                }
            }
        }.executeOnExecutor(ThreadPools.DEFAULT);
    }

    private boolean hasSession() {
        return UserSession.getUser() != null;
    }

    /**
     * Unwraps an ndaction URL, splits on "&" and returns the value of the first parameter whose
     * name matches "bookid=" ignoring case. Example: "p?x=1&BookId=42&y=2" gives "42"; no match or
     * empty input gives "".
     */
    protected String extractBookId(String url) {
        if (url == null || url.equals("")) return "";
        NdAction.ActionData data = NdAction.ActionData.parse(url);
        url = data != null ? data.getUrl() : url;
        String[] params = url.split("&");
        for (int i = 0; i < params.length; ++i) {
            if (params[i].toLowerCase().startsWith("bookid=")) {
                return params[i].substring("bookid=".length());
            }
        }
        return "";
    }

    private void onResumeRefresh() {
        scheduleRefresh();
    }

    /**
     * Handles the end of a page load on the main thread: an empty list counts as a failure, a
     * filled one updates the views and runs any deferred open.
     */
    private void onChaptersLoaded(List<ChapterListItem> items) {
        if (items == null || items.size() == 0) {
            // currentPage was already moved forward, so it is restored from the page label: "3/10"
            // gives 3.
            String page = jumpTextView.getText().toString();
            if (!TextUtils.isEmpty(page)) {
                int pos = page.lastIndexOf("/");
                if (pos != -1 && !TextUtils.isEmpty(page = page.substring(0, pos))) {
                    try {
                        currentPage = Integer.parseInt(page);
                    } catch (NumberFormatException e) {
                        Logger.info(e);
                    }
                }
            }

            loadFailed = true;
            selectContentTab(0);
            updateEmptyState(1);
            ToastHelper.queueShortRes(DownloadHelper.isNetworkConnected() ? R.string.network_error : R.string.common_message_netConnectFail);
            closeDownloadSession(false, true);
        } else {
            if (chapters == null) {
                try {
                    selectContentTab(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateEmptyState(1);
                ToastHelper.queueShortRes(DownloadHelper.isNetworkConnected() ? R.string.network_error : R.string.common_message_netConnectFail);
                closeDownloadSession(false, true);
            } else {
                if (caption != null) {
                    String hint = dataProvider.getCaption();
                    if (!TextUtils.isEmpty(hint)) {
                        caption.setText(dataProvider.getCaption());
                        caption.setVisibility(View.VISIBLE);
                    } else {
                        caption.setText("");
                        caption.setVisibility(View.GONE);
                    }
                }
                updatePageButtons();
                if (jumpTextView != null) {
                    // The label shows the larger page count: pendingMaxPage if a later load
                    // reported fewer pages.
                    jumpTextView.setText(pendingMaxPage > totalPages
                            ? (currentPage + "/" + pendingMaxPage)
                            : (currentPage + "/" + totalPages));
                }
                // The launch row is selected and scrolled to only when the start page is shown
                // again.
                if (initialPage == currentPage) {
                    chapterListView.setSelection(initialChapterIndex);
                    adapter.setSelectPosition(initialChapterIndex);
                }
                // Deferred opens run in this order: the ndaction index, then a neighbour-page jump
                // from the reader result.
                if (requestedIndex != Integer.MIN_VALUE) {
                    requestedIndex = Integer.MIN_VALUE;
                    openChapterAt(initialChapterIndex);
                }
                if (jumpToFirst) {
                    jumpToFirst = false;
                    openChapterAt(99);
                } else if (jumpToLast) {
                    jumpToLast = false;
                    openChapterAt(0);
                }
                selectContentTab(0);
                updateEmptyState(0);
                // showContentMenu is a one-shot request to load the batch menu once chapters
                // exist.
                if (showContentMenu) {
                    showContentMenu = false;
                    if (controller != null) {
                        controller.loadMenu(false);
                    }
                }
            }
        }
    }

    /**
     * Ignores indexes out of range or clicks while loading. A chapter with isFree() true whose
     * provider priority is 3 first shows the full-book purchase dialog; buying marks every row of
     * this page as status 0 and free 1 before opening.
     */
    private void openChapter(final int index) {
        if (isFromUserReadDo()) {
            recordOpenAction();
        }
        if (index >= 0 && !loading && chapters != null && index < chapters.length) {
            if (ROChapterActivity.this.chapters[index].isFree()) {
                if (ROChapterActivity.this.dataProvider.getPriority() == 3) {
                    final BuyFullBookDialog buyFullBookDialog = new BuyFullBookDialog(ROChapterActivity.this, bookId, bookName, ROChapterActivity.this.dataProvider.getChapterCount(), new BuyFullBookDialog.BuyFullBookListener() {
                        @Override
                        public void onBought(ProtocolData.BuyFullBookResponse response) {
                            for (ChapterItem item : ROChapterActivity.this.chapters) {
                                item.setStatus(0);
                                item.setFree(1);
                            }
                            openChapterAt(index);
                            ReadActionReporter.reportDefault(bookId,
                                    ReadActionReporter.DO_TYPE_5, ReadActionReporter.DO_TYPE_0,
                                    getIntent().getExtras().getString("from_id"), "", "");
                        }

                        @Override
                        public void dismiss() {
                            hideWaiting();
                        }
                    });
                    buyFullBookDialog.show();
                } else {
                    openChapterAt(index);
                }
            } else {
                openChapterAt(index);
            }
        }
    }


    /**
     * Opens the chapter the screen was launched for, loading its page first when another page is
     * shown; the PageSelection makes the load open the row afterwards.
     */
    private void openPendingChapter() {
        if (currentPage == pageTarget) {
            openChapter(chapterIndex);
        } else {
            jumpToPage(pageTarget, new PageSelection(true, chapterIndex));
        }
    }

    private void refreshList() {
        scheduleRefresh();
    }

    /**
     * If the latest load reported fewer pages than seen before, backs up the cache file for the
     * saved URL and name, then clears the pending fields.
     */
    private void applyPendingBook() {
        if (totalPages < pendingMaxPage) {
            Logger.info("onKeyDown ****** " + pendingUrl + " ****** " + pendingBookName);
            ChapterCatalog.backupCacheFile(pendingUrl, pendingBookName);
            pendingMaxPage = -1;
            pendingUrl = null;
            pendingBookName = null;
        }
    }

    /**
     * On page 1 the previous button reads as the last-page action and onPrevPage wraps to the last
     * page; on the last page the next button reads as refresh.
     */
    private void updatePageButtons() {
        if (totalPages > 1) {
            if (floorLayout != null) {
                floorLayout.setVisibility(View.VISIBLE);
            }
            if (prePageButton != null) {
                prePageButton.setText(currentPage <= 1 ? R.string.contents_last_page : R.string.prev_page);
            }
            if (nextPageButton != null) {
                nextPageButton.setText(currentPage >= totalPages ? R.string.refresh : R.string.next_page);
            }
        } else if (floorLayout != null) {
            floorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tips are shown only when asked and the provider has non-empty tip text.
     */
    private void updateTipVisibility(boolean visible) {
        boolean visibility = visible && !StringUtil.isEmpty(dataProvider.getTips());
        downloadTipView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (visibility) {
            downloadTipView.setText(dataProvider.getTips());
        }
    }

    private void openReader(String extra) {
        // When a reader is already registered and the user picked the same chapter the list was
        // opened for, without buying it, only this screen closes; no new reader is started.
        if (BookReadReceiver.hasReceivers() && !purchased
                && currentPage == pageTarget
                && chapterIndex == selectedPosition) {
            finish();
            return;
        }

        if (book == null) {
            book = new Book();
        }
        book.setName(bookName);
        book.setId(bookId);
        book.setSiteId(siteId);
        book.setChapterIndex((currentPage - 1) * 100 + selectedPosition);
        Book.save(TextUtils.isEmpty(bookName) ? bookId : bookName, book);

        String path = chapterFilePath;
        Logger.d("==================path = " + path);
        // Only ".txt" paths open the reader; any other path ends here without leaving the screen.
        if (path != null && path.endsWith(".txt")) {
            Intent intent = new TextViewerIntents.Builder(ROChapterActivity.this).build();
            intent.putExtra("absolutePath", path);
            intent.putExtra("ro", true);
            if (getIntent().getStringExtra("from") != null
                    && getIntent().getStringExtra("from").equals("TextViewer")) {
                intent.putExtra("from", "online");
            } else {
                intent.putExtra("from", "chapteractivity");
            }
            intent.putExtra("chapterIndex", (currentPage - 1) * 100 + selectedPosition);
            intent.putExtra("siteID", siteId);
            intent.putExtra("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            // A purchase message is passed only after a new purchase; a batch task message
            // replaces it when a batch reported ready, and the stored message is then cleared.
            if (purchased && !StringUtil.isEmpty(extra)) {
                intent.putExtra("returnMsg", extra);
            }
            String taskMsg = BatchPurchase.getTaskInfo();
            if (hasReturnMessage && !TextUtils.isEmpty(taskMsg)) {
                BatchPurchase.showTaskMessage("");
                intent.putExtra("returnMsg", taskMsg);
            }
            intent.putExtra("chapterURL", chaptersUrl);
            intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

            int actualOffset = getIntent().getIntExtra("actualOffset", 0);
            // Returning to the same chapter the text viewer came from keeps its location;
            // otherwise the reading history for the file supplies location, section offset and, if
            // none was given, the actual offset from columns 2, 3 and 15.
            if ("TextViewer".equals(getIntent().getStringExtra("from"))
                    && getIntent().getIntExtra("chapterIndex", 0) == (currentPage - 1) * 100 + selectedPosition) {
                intent.putExtra("location", getIntent().getLongExtra("location", 0));
                intent.putExtra("sectOffset", getIntent().getIntExtra("sectOffset", 0));
            } else {
                Cursor cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(path);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    intent.putExtra("location", cursor.getLong(2));
                    intent.putExtra("sectOffset", cursor.getInt(3));
                    intent.putExtra("from_history", true);
                    if (actualOffset == 0) {
                        actualOffset = cursor.getInt(15);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            intent.putExtra("actualOffset", actualOffset);
            intent.putExtra("key_auto_scroll", getIntent().getBooleanExtra("key_auto_scroll", false));
            intent.putExtra("key_auto_playbook_from_bookshop", getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0));
            hideWaiting();
            // The batch task is started before leaving so it keeps running while the reader is
            // open.
            closeDownloadSession(true, false);
            // From the text viewer the intent is returned as the result instead of launching a new
            // reader; in both cases this screen finishes.
            if (getIntent().getStringExtra("from") != null
                    && getIntent().getStringExtra("from").equals("TextViewer")) {
                setResult(RESULT_OK, intent);
            } else {
                startActivityForResult(intent, 3);
            }
            ROChapterActivity.this.finish();
        }
    }

    /**
     * Refreshes the rows at once, clears loading and opens the reader 200 ms later through the
     * list view; nothing opens when the list view is gone.
     */
    private void openReaderDelayed(final String returnMsg) {
        scheduleRefreshDelayed(0);
        loading = false;
        if (chapterListView == null) {
            return;
        }
        chapterListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                openReader(returnMsg);
            }
        }, 200);
    }

    @Override
    protected boolean handleBackKey() {
        if (isWaiting() && controller != null) {
            controller.sendDownloadFinished(false);
        }
        exitWithPrompt();
        return true;
    }

    /**
     * From the text viewer the first loaded page and launch page are restored and the result is
     * cancelled; a live batch task asks for confirmation; otherwise the screen marks itself
     * exiting and closes.
     */
    private void exitWithPrompt() {
        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            if (initialChapters != null) {
                chapters = initialChapters;
                currentPage = pageTarget;
            }
            applyPendingBook();
            setResult(RESULT_CANCELED);
            ROChapterActivity.this.finish();
        } else if (BatchPurchase.isTaskAlive()) {
            showDialog(DIALOG_EXIT_TEXTVIEWER);
        } else {
            exiting = true;
            applyPendingBook();
            ROChapterActivity.this.finish();
        }
    }

    /**
     * Creates the catalog provider, sets its full-price flag from the "isButtonGouMai" extra and
     * loads the start page without the cache.
     */
    @Override
    protected void onContentReady() {
        super.onContentReady();
        dataProvider = new ChapterCatalog();
        dataProvider.setFullPriceFlag(getIntent().getIntExtra("isButtonGouMai", 0));

        String primevalUrl = getIntent().getStringExtra("key_primeval_url");
        // The batch menu and task listeners are set up only for "ndaction:readonline" or
        // "ndaction:listenonline" URLs.
        boolean freeOnline = !TextUtils.isEmpty(primevalUrl) && (primevalUrl.contains("ndaction:readonline")
                || primevalUrl.contains("ndaction:listenonline"));
        if (freeOnline) {
            ndUrl = BatchPurchase.extractFreeType(primevalUrl);
            NdAction.ActionData data = NdAction.ActionData.parse(primevalUrl);
            // Book type 5 is used when the URL cannot be parsed as an ndaction.
            int bookType = data != null ? UrlActions.parseBookUrl(data.getUrl()).getBookType() : 5;
            controller = new ChapterBatchMenu(ROChapterActivity.this, bookId, bookType, bookName, dataProvider, new NetDataManager());
            controller.setDownloadListener(chapterListener);
            controller.setRequestListener(errorListener);
            controller.setActionListener(deleteListener);
            controller.init();
            String source = AppUtils.getUrlParam(primevalUrl, "dstat");
            if (!TextUtils.isEmpty(source)) {
                controller.setSourceFrom(source);
            }
            // A running chapter-download task reports to downloadListener, a running free download
            // reports to readListener.
            if (BatchPurchase.isSupported() || BatchPurchase.isChapterDownloadTaskAlive()) {
                BatchPurchase.setTaskListener(downloadListener);
            } else if (BatchPurchase.isFreeDownloadRunning()) {
                BatchPurchase.setTaskListener(readListener);
            }
        }

        forceRefresh = false;
        loadChapterPage(bookId, siteId, currentPage, 100, null);
    }

    @Override
    protected void onContentLayoutShown() {
        super.onContentLayoutShown();
        if (!loading) {
            scheduleRefresh();
        }
    }

    /**
     * Refreshes are debounced: each call removes the pending refreshTask before posting, so calls
     * within 300 ms collapse into one run.
     */
    public void scheduleRefresh() {
        scheduleRefreshDelayed(300);
    }

    public void scheduleRefreshDelayed(int time) {
        if (chapterListView == null) {
            return;
        }
        chapterListView.removeCallbacks(refreshTask);
        chapterListView.postDelayed(refreshTask, time);
    }

    /**
     * Recomputes every row's state on the shared pool and redraws the list on the main thread.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (chapterListView == null) return;
            hideWaiting();

            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    if (adapter != null) {
                        resolveAllStates(adapter.getData());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object obj) {
                    super.onPostExecute(obj);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }.executeOnExecutor(ThreadPools.DEFAULT);
        }
    };

    @Override
    protected void onBeforeTabSelect(int index) {
        super.onBeforeTabSelect(index);
        if (controller != null) {
            if (index == 0) {
                controller.refreshProgress();
                updateTipVisibility(true);
            } else {
                controller.setProgressHidden(false);
                updateTipVisibility(false);
            }
        }
    }

    @Override
    protected void initContentLayout() {
        super.initContentLayout();
    }

    protected void initExtraViews() {
    }

    @Override
    protected void onChapterItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onChapterItemClick(parent, view, position, id);
        AnalyticsHelper.reportUmengEventWithLabel(ROChapterActivity.this, "YD-CD-ML-001",
                "阅读-菜单-目录-点击章节");
        adapter.setSelectItem((ChapterListItem) parent.getSelectedItem());

        hasReturnMessage = false;
        openChapter(position);
    }

    @Override
    protected void onJumpToChapter(String select) {
        super.onJumpToChapter(select);
        if (select.equals("")) return;
        int target;
        try {
            target = Integer.parseInt(select);
        } catch (NumberFormatException e) {
            target = totalPages;
            Logger.info(e);
        }
        if (target <= 0) {
            target = 1;
        } else if (target > totalPages) {
            target = totalPages;
        }
        jumpToPage(target, null);
    }

    @Override
    protected void onNextPage(View view) {
        super.onNextPage(view);
        if (!loading) {
            if (currentPage >= totalPages) {
                Analytics.logEventWithValue(ROChapterActivity.this, "40004", "目录_刷新");
                if (chapterListener != null) {
                    chapterListener.onRefresh();
                }
            } else {
                loadChapterPage(bookId, siteId, ++currentPage, 100, null);
            }
        }
    }

    @Override
    protected void onPrevPage(View view) {
        super.onPrevPage(view);
        if (!loading) {
            int target;
            if (currentPage <= 1) {
                target = totalPages >= pendingMaxPage ? totalPages : pendingMaxPage;
            } else {
                target = --currentPage;
            }
            currentPage = target;
            loadChapterPage(bookId, siteId, currentPage, 100, null);
        }
    }

    /**
     * Starts a batch download on a new thread: index 0 a free downloader, index 2 a chapter task
     * from the launch row, any other index an alternative task from the given position or the
     * launch row.
     */
    private ChapterBatchMenu.OnDownloadListener chapterListener = new ChapterBatchMenu.OnDownloadListener() {
        @Override
        public void onDownload(final int index, final String scope, final ChapterPosition position) {
            loadMode = index;
            showWaiting(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (index == 0) {
                            final FreeChapterDownloader task = new FreeChapterDownloader(bookId, bookName);
                            task.setActivity(ROChapterActivity.this);
                            task.setExtras(chaptersUrl, siteId, ndUrl);
                            task.setListener(readListener);
                            task.onBatchReady(initialChapters, sourceId);
                            task.start();
                        } else if (index == 2) {
                            final ChapterDownloadTask task = new ChapterDownloadTask(bookId, bookName);
                            task.setActivity(ROChapterActivity.this);
                            task.setExtras(chaptersUrl, siteId, ndUrl);
                            task.setRange(chapterIndex, pageTarget, totalPages,
                                    dataProvider != null ? dataProvider.getStatus() : 0);
                            task.index = index;
                            task.setListener(downloadListener);
                            task.onBatchReady(initialChapters, sourceId);
                            startTask(task, index);
                        } else {
                            ChapterPosition pos = position;
                            // In TROChapterActivity a launch at page 1 row 0 with no position
                            // forces download from that first row.
                            if (ROChapterActivity.this instanceof TROChapterActivity && pos == null
                                    && ROChapterActivity.this.chapterIndex == 0
                                    && ROChapterActivity.this.pageTarget == 1) {
                                pos = new ChapterPosition(1, 0, true);
                            }
                            final AltChapterDownloadTask task = new AltChapterDownloadTask(bookId, bookName);
                            task.setActivity(ROChapterActivity.this);
                            task.setForceDownload(pos == null ? false : pos.forceDownload);
                            task.setBaseUrl(scope);
                            task.setExtras(chaptersUrl, siteId, ndUrl);
                            task.setRange(pos != null ? pos.chapterIndex : chapterIndex,
                                    pos != null ? pos.page : pageTarget, totalPages,
                                    dataProvider != null ? dataProvider.getStatus() : 0);
                            task.index = index;
                            task.setListener(downloadListener);
                            // With a position the current page and the provider's source are used,
                            // otherwise the first loaded page and its source.
                            task.onBatchReady(pos != null ? chapters : initialChapters,
                                    pos == null || dataProvider == null ? sourceId : dataProvider.getSource());
                            startTask(task, index);
                        }
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }
            }).start();
        }

        @Override
        public void onRefresh() {
            forceRefresh = true;
            ROChapterActivity.this.scheduleRefresh();
        }

        @Override
        public void onPrepare() {
        }
    };

    /**
     * Listener for the free download task; any state change counts as a finished download.
     */
    private ChapterAdvancer.Listener readListener = new ChapterAdvancer.Listener() {
        @Override
        public void onChapterChanged(String msg) {
            loading = false;
            refreshList();
            // An empty message here is reported to the batch menu as an unfinished download.
            if (TextUtils.isEmpty(msg) && controller != null) {
                controller.sendDownloadFinished(false);
            }
        }

        @Override
        public void onStateChanged(int code) {
            loading = false;
            refreshList();
            if (controller != null) {
                controller.sendDownloadFinished(true);
            }
        }

        @Override
        public void onStatusText(int status, String msg) {
            updateRowForPath(msg);
        }

        @Override
        public void onReady(ChapterAdvancer task, boolean success, String name) {
            hasReturnMessage = true;
            openPendingChapter();
        }

        @Override
        public void onResult(ResultMessage result) {
            super.onResult(result);
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            if (controller != null) {
                controller.sendProgress(progress);
            }
        }

        @Override
        public void onStarted() {
            refreshList();
        }
    };

    /**
     * Listener for the paid batch tasks; onReady and onResult are brought to the main thread
     * before touching the screen.
     */
    private ChapterAdvancer.Listener downloadListener = new ChapterAdvancer.Listener() {
        @Override
        public void onChapterChanged(String msg) {
            refreshList();
            if (TextUtils.isEmpty(msg) && controller != null) {
                controller.sendDownloadFinished(false);
            }
        }

        @Override
        public void onStateChanged(int state) {
            loading = false;
            refreshList();
            // Only state 1 is reported to the batch menu as finished.
            if (controller != null && state == 1) {
                controller.sendDownloadFinished(true);
            }
        }

        @Override
        public void onStatusText(int status, String msg) {
            updateRowForPath(msg);
        }

        @Override
        public void onReady(final ChapterAdvancer task, final boolean disable, final String payload) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasReturnMessage = true;
                    // A disabled AltChapterDownloadTask opens the chapter the task reports;
                    // otherwise the launch chapter opens.
                    if (disable && task != null && task instanceof AltChapterDownloadTask) {
                        openChapter(((AltChapterDownloadTask) task).getChapterIndex());
                    } else {
                        openPendingChapter();
                    }
                }
            });
        }

        @Override
        public void onResult(ResultMessage result) {
            super.onResult(result);
            if (resultHandler != null) {
                // The result is handled on the main thread by handleResultMessage.
                resultHandler.sendMessage(resultHandler.obtainMessage(MSG_DOWNLOAD_RESULT, result));
            }
        }

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            if (controller != null) {
                controller.sendProgress(progress);
            }
        }

        @Override
        public void onStarted() {
            refreshList();
        }
    };

    /**
     * Type 1 passes the position on to the batch task; any other type clears the task flags and
     * reports the download as unfinished.
     */
    private ChapterBatchMenu.OnRequestListener errorListener = new ChapterBatchMenu.OnRequestListener() {
        @Override
        public void onRequest(int type, String pos) {
            if (type == 1) {
                BatchPurchase.notifyTask(pos);
            } else {
                BatchPurchase.updateTaskFlags(true, false);
                if (controller != null) {
                    controller.sendDownloadFinished(false);
                }
            }
        }
    };

    /**
     * Deletes downloaded files under "/download/<decoded book name>" while a wait view is shown,
     * keeping "NDE" entries, entries starting with the launch chapter's ".NDE" name, and files
     * named "info" or starting with that chapter's name.
     */
    private ChapterBatchMenu.OnActionListener deleteListener = new ChapterBatchMenu.OnActionListener() {
        @Override
        public void onAction() {
            BatchPurchase.updateTaskFlags(false, true);
            String chapterName = null;
            // The kept chapter is taken from the first loaded page at the launch row.
            if (initialChapters != null && chapterIndex >= 0 && chapterIndex < initialChapters.length) {
                ChapterItem chapter = initialChapters[chapterIndex];
                if (chapter != null) {
                    chapterName = chapter.getName();
                }
            }
            final String nde = TextUtils.isEmpty(chapterName) ? "" : chapterName.replace(".txt", ".NDE");
            final String chapterKey = chapterName;

            String bookPath = StorageUtils.getWritablePath("/download/" + AppUtils.decodeRegex(TextUtils.isEmpty(bookName) ? bookId : bookName));
            final File dir = new File(bookPath);
            if (dir.exists()) {
                showWaiting(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFiltered(dir, new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                // Returning true marks an entry for deletion by
                                // FileUtils.deleteFiltered.
                                String name = pathname.getName();
                                return !name.equals("NDE") && !name.startsWith(nde) && !TextUtils.isEmpty(name)
                                        && !(!pathname.isDirectory() && (name.equals("info")
                                        || (!TextUtils.isEmpty(chapterKey) && name.startsWith(chapterKey))));
                            }
                        });
                        ToastHelper.queueShortRes(R.string.delete_success);
                        refreshList();
                        if (controller != null) {
                            controller.sendDownloadFinished(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * Clamps to 1..totalPages and does nothing when that page is already shown or a load is
     * running, so a pending PageSelection is dropped in those cases.
     */
    public void jumpToPage(int index, final PageSelection pageSelection) {
        if (index <= 0) {
            index = 1;
        } else if (index > totalPages) {
            index = totalPages;
        }
        if (index == currentPage || loading) return;
        loadChapterPage(bookId, siteId, index, 100, pageSelection);
    }

    /**
     * Appends "&dstat=<from_id>" when the launch extras carry a from_id: suffix "&x=1" with
     * from_id "abc" gives "&x=1&dstat=abc". Without a from_id the result is "" even if a suffix
     * was given.
     */
    public String buildDstatSuffix(String suffix) {
        Bundle extras = ROChapterActivity.this.getIntent().getExtras();
        if (TextUtils.isEmpty(extras.getString("from_id"))) {
            return "";
        }
        if (TextUtils.isEmpty(suffix)) {
            return "&dstat=" + extras.getString("from_id");
        }
        return suffix + "&dstat=" + extras.getString("from_id");
    }

    /**
     * Called from worker threads, from onDownload's thread and the REQUEST_READER thread; any
     * exception from the task is logged.
     */
    public void startTask(ChapterAdvancer task, int index) {
        try {
            // The task is started only when shouldRetry() returns true for the current batch purchase
            // setting.
            if (task != null && task.shouldRetry(BatchPurchase.isBatchPurchaseOn())) {
                task.start();
            }
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    @Override
    public void finish() {
        if (controller != null) {
            controller.dismissDialog();
        }
        BatchPurchase.setTaskListener(null);
        super.finish();
    }

    /**
     * Request 11 cancelled reopens the selected chapter, 4 OK reopens the last chapter file, 3
     * steps to a neighbour chapter, and 7040 or 0 refresh the rows.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                onResumeRefresh();
                break;
            case 11:
                if (resultCode == RESULT_CANCELED) {
                    onResumeRefresh();
                    if (selectedPosition > -1) {
                        openChapterAt(selectedPosition);
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    openReaderDelayed(null);
                }
                break;
            case 3:
                if (resultCode == 1) { // 上一章
                    // Moving back from row 0 loads the previous page and opens its row 99: row 0
                    // on page 3 leads to page 2, row 99.
                    if (selectedPosition > 0) {
                        openChapterAt(--selectedPosition);
                    } else if (currentPage > 1) {
                        --currentPage;
                        jumpToFirst = true;
                        loadChapterPage(bookId, siteId, currentPage, 100, null);
                    } else {
                        ToastHelper.queueShortRes(R.string.first_chapter);
                    }
                } else if (resultCode == 2) { // 下一章
                    // Moving forward past the last row loads the next page and opens its row 0.
                    if (selectedPosition < chapterCount - 1) {
                        openChapterAt(++selectedPosition);
                    } else if (currentPage < totalPages) {
                        ++currentPage;
                        jumpToLast = true;
                        loadChapterPage(bookId, siteId, currentPage, 100, null);
                    } else {
                        ToastHelper.queueShortRes(R.string.last_chapter);
                    }
                }
                break;
            case 7040:
                onResumeRefresh();
                hideWaiting();
                break;
            case REQUEST_READER: {
                final ChapterAdvancer task = BatchPurchase.getTask();
                // A logged-in user gets the batch task restarted on a new thread with the last
                // download mode.
                if (UserSession.isLoggedIn()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startTask(task, loadMode);
                        }
                    }).start();
                } else {
                    if (task != null) {
                        task.stop(false);
                        if (ROChapterActivity.this instanceof TROChapterActivity) {
                            ROChapterActivity.this.finish();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If inflating the layout fails or memory runs out, the screen closes before any data
        // setup runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (InflateException e) {
            e.printStackTrace();
            System.gc();
            ROChapterActivity.this.finish();
            return;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            ROChapterActivity.this.finish();
            return;
        }
        // initData must run first: onContentReady loads using the book id and start page it sets.
        initData();
        onContentReady();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            // Cancel only closes the dialog; confirm marks the screen exiting, backs up pending
            // cache, clears the task flags and closes.
            case DIALOG_EXIT_TEXTVIEWER: {
                dialog = new CustomDialog(ROChapterActivity.this, R.string.hite_humoral, R.string.hint_exit_textviewer, R.string.cancel,
                        R.string.common_btn_confirm);
                CustomDialog exitDialog = (CustomDialog) dialog;
                exitDialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        exitDialog.cancel();
                    }

                    @Override
                    public void doButton2() {
                        exiting = true;
                        applyPendingBook();
                        BatchPurchase.updateTaskFlags(true, false);
                        ROChapterActivity.this.finish();
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (chapterListView != null) chapterListView.removeCallbacks(refreshTask);
        if (loadHandler != null) loadHandler.removeCallbacksAndMessages(null);
        if (controller != null) controller.release();
        if (paymentTask != null) paymentTask.removeCallbacksAndMessages(null);
        cancelLoadTask();
        super.onDestroy();
        BatchPurchase.setTaskListener(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onBackPressedAction() {
        super.onBackPressedAction();
        if (totalPages < pendingMaxPage) {
            ChapterCatalog.backupCacheFile(pendingUrl, pendingBookName);
            pendingMaxPage = -1;
            pendingUrl = null;
            pendingBookName = null;
        }

        if ("TextViewer".equals(getIntent().getStringExtra("from"))) {
            setResult(RESULT_CANCELED);
            ROChapterActivity.this.finish();
        } else if (BatchPurchase.isTaskAlive()) {
            showDialog(DIALOG_EXIT_TEXTVIEWER);
        } else {
            ROChapterActivity.this.finish();
        }
    }

    @Override
    protected Bundle getLaunchExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("bookName", getIntent().getStringExtra("filepath"));
        bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
        bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
        bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return bundle;
    }

    @Override
    protected Bundle getLaunchArguments() {
        Bundle bundle = new Bundle();
        String filePath = getIntent().getStringExtra("filepath");
        String bookID = getIntent().getStringExtra("markBookId");
        String primevalUrl = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(primevalUrl)) {
            bundle.putInt("type", 0);
            bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
        } else {
            bundle.putInt("type", 1);
            bundle.putString("bookName", filePath);
            bundle.putString("bookID", bookID);
            bundle.putString("url", primevalUrl);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterName", chapterName);
        }
        return bundle;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen alive; messages
     * arriving after it is collected are dropped.
     */
    private static class LoadHandler extends Handler {
        private final WeakReference<ROChapterActivity> activityRef;

        public LoadHandler(ROChapterActivity activity) {
            activityRef = new WeakReference<ROChapterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleLoadMessage(msg);
            }
        }
    }

    /**
     * Code 1 is a load failure with a network message, code 3 a failure with the message in obj.
     * Any other code, including 2 after its refresh, opens the reader, with obj as return message
     * when it is a String.
     */
    private void handleLoadMessage(Message msg) {
        if (exiting) {
            hideWaiting();
            loading = false;
            return;
        }
        if (msg.what == 2) {
            scheduleRefresh();
        }
        if (msg.what == 1) {
            loading = false;
            hideWaiting();
            loadFailed = true;
            ToastHelper.queueShortRes(DownloadHelper.isNetworkConnected() ? R.string.network_error : R.string.common_message_netConnectFail);
            closeDownloadSession(false, true);
        } else if (msg.what == 3) {
            loading = false;
            hideWaiting();
            loadFailed = true;
            ToastHelper.queueShortText((String) msg.obj);
            closeDownloadSession(false, true);
        } else {
            openReader((String) (msg.obj instanceof String ? msg.obj : null));
        }
    }

    /**
     * Same weak-reference pattern as LoadHandler, for batch download results.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<ROChapterActivity> activityRef;

        public ResultHandler(ROChapterActivity activity) {
            activityRef = new WeakReference<ROChapterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleResultMessage(msg);
            }
        }
    }

    /**
     * A download result of 0 refreshes and starts the task, 10000 asks for batch confirmation, -9
     * only refreshes, and any other code reports an unfinished download and lets BatchPurchase
     * show the message.
     */
    private void handleResultMessage(Message msg) {
        if (msg.what == MSG_BATCH_DOWNLOAD && msg.obj != null && msg.obj instanceof ResultMessage) {
            final ResultMessage result = (ResultMessage) msg.obj;
            // Flag "1" starts the batch task without asking; otherwise a dialog shows the
            // description with the batch-payment option preselected.
            if ("1".equals(result.getFlag())) {
                BatchPurchase.startTask();
            } else {
                View dialogView = View.inflate(this, R.layout.dialog_hit_download, null);
                if (dialogView != null) {
                    TextView tips = (TextView) dialogView.findViewById(R.id.txt_batch_download);
                    tips.setText(result.getDescription());

                    final View paymentCheck = dialogView.findViewById(R.id.chk_batch_payment);
                    paymentCheck.setSelected(true);
                    paymentCheck.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View view) {
                            view.setSelected(!view.isSelected());
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });

                    final ViewDialog dialog = new ViewDialog(this, R.string.hite_humoral, dialogView, R.string.cancel, R.string.common_btn_confirm);
                    dialog.show();
                    dialog.setListener(new ViewDialog.ResultListener() {
                        @Override
                        public void onButton1(int button) {
                            dialog.cancel();
                            hideWaiting();
                            BatchPurchase.updateTaskFlags(false, false);
                        }

                        @Override
                        public void onButton2(int button) {
                            // Confirm stores whether the batch-payment option is still selected
                            // before starting the task.
                            BatchPurchase.setBatchPurchaseEnabled(paymentCheck != null && paymentCheck.isSelected());
                            BatchPurchase.startTask();
                        }
                    });
                }
            }
        } else if (msg.what == MSG_DOWNLOAD_RESULT && msg.obj != null && msg.obj instanceof ResultMessage) {
            ResultMessage result = (ResultMessage) msg.obj;
            if (result.getCode() == 0) {
                scheduleRefresh();
                BatchPurchase.startTask();
            } else if (result.getCode() == 10000) {
                hideWaiting();
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(MSG_BATCH_DOWNLOAD, result));
                }
            } else if (result.getCode() == -9) {
                hideWaiting();
                scheduleRefresh();
            } else {
                if (controller != null)
                    controller.sendDownloadFinished(false);
                hideWaiting();
                BatchPurchase.dispatchMessage(ROChapterActivity.this, result, new BatchPurchase.Callback() {
                    @Override
                    public void onDone() {
                        hideWaiting();
                        scheduleRefresh();
                    }
                });
            }
        }
    }

    /**
     * Both handlers are created with the activity itself when it is constructed, and loadTask
     * holds the latest page load so cancelLoadTask can stop it.
     */
    private LoadHandler loadHandler = new LoadHandler(this);
    private ResultHandler resultHandler = new ResultHandler(this);
    private AsyncTask loadTask = null;

    public static class PendingSelection {
        public PageSelection selection;
        public boolean flag;

        public PendingSelection(PageSelection selection, boolean flag) {
            this.selection = selection;
            this.flag = flag;
        }
    }

    /**
     * jump true asks the page load to open row index once that page is shown.
     */
    public static class PageSelection {
        public boolean jump;
        public int index;

        public PageSelection(boolean jump, int index) {
            this.jump = jump;
            this.index = index;
        }
    }

    /**
     * Page is 1-based and chapterIndex is the row in that page; forceDownload is passed to
     * AltChapterDownloadTask.
     */
    public static class ChapterPosition {
        public int page;
        public int chapterIndex;
        public boolean forceDownload;

        public ChapterPosition(int page, int chapterIndex, boolean forceDownload) {
            this.page = page;
            this.chapterIndex = chapterIndex;
            this.forceDownload = forceDownload;
        }
    }
}
