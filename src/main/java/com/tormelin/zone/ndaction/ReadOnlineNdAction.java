/*
 * Handles the "readonline" action by turning a book URL into an open chapter in the text viewer.
 * onExecute parses the book and picks a path by ActionData type: type 1 opens a local favorite
 * file, type 2 loads the favorite callback's chapter, and any other type loads a numeric chapter
 * index or resumes from reading history. Chapter loading runs on a worker thread. It fetches one
 * 100-chapter catalog page, then reuses a cached file, starts the payment check, or downloads and
 * extracts the chapter text. Results reach the UI as Intents sent to actionHandler. loadChapter
 * writes fields such as localPath, book and downloadInfo before it messages loadHandler, and
 * loadHandler reads them.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.file.item.FileItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.NdlDatabase;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadHelper;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.chapterbuy.UrlUtils;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import java.io.File;

/**
 * 处理 readonline 动作：打开在线书籍章节，本地没有缓存时先下载。
 */
public class ReadOnlineNdAction extends ReadMetaNdAction {

    /**
     * These are the what codes for actionHandler only; loadHandler has its own plain numeric
     * codes, so a 0 on one handler has nothing to do with a 0 on the other.
     */
    private static final int MSG_HIDE_WAITING = 0;
    private static final int MSG_TOAST_FAIL = 1;
    private static final int MSG_START_ACTIVITY3 = 2;
    private static final int MSG_FINISH_WITH_RESULT = 3;

    /**
     * Absolute writable path of the chapter text, set from loadChapter or the payment callback
     * just before loadHandler is messaged; loadHandler does nothing when it is null.
     */
    private String localPath = null;
    private ChapterItem chapter;
    private ChapterCatalog chapterSource;
    private String filePath;
    /**
     * The ActionData of the chapter load in progress, kept so loadHandler can read its type,
     * position and parameters after the worker thread has moved on.
     */
    private ActionData downloadInfo;
    private Book book;
    /**
     * Filled from PurchaseHelper.isChapterPurchased just before the payment check and passed into
     * the PaymentEntity; onPayError only marks a completed payment when it is false.
     */
    private boolean requiresPayment;
    /**
     * Set only by onPayError on code 10000, and only when requiresPayment is false; when true,
     * loadHandler adds the payment callback URL to the viewer Intent as "returnMsg".
     */
    private boolean paymentCompleted = false;
    /**
     * Relative directory the chapter is stored under, for example "/download/vip/<folder>" for VIP
     * users; the payment handler is given it as its download path.
     */
    private String downloadDir;
    private Boolean defaultFlag = false;
    /**
     * Zero-based chapter index within the whole book, forwarded to the viewer Intent.
     */
    private int chapterIndex;
    /**
     * Favorite or history record the load started from, or null. Its concrete class must match
     * downloadInfo's type (1 FavoriteItem, 2 LocalBookFavorite, otherwise LocalFileFavorite)
     * because loadHandler casts on that basis.
     */
    private FileItem favorite;

    /**
     * Runs on the looper of the thread that creates this action, and carries results from the
     * worker thread to UI calls. Every Intent-carrying case first checks shouldProceed(), and it
     * ignores a null or non-Intent msg.obj.
     */
    Handler actionHandler = new Handler() {
        public void handleMessage(Message msg) {
            Activity currentActivity = getActivity();
            switch (msg.what) {
                // Used when a TextViewerActivity already sits below the current activity.
                // Returning the Intent as RESULT_OK and finishing hands the new chapter to that
                // viewer instead of stacking a second one.
                case MSG_FINISH_WITH_RESULT -> {
                    if (shouldProceed()) {
                        if (msg.obj == null)
                            return;
                        if (msg.obj instanceof Intent) {
                            getActivity().setResult(Activity.RESULT_OK, (Intent) msg.obj);
                            getActivity().finish();
                        }
                    }
                }
                // Shows the "download index failed" toast. Every failure branch in loadChapter and
                // loadHandler's payment callback ends up here.
                case MSG_TOAST_FAIL -> {
                    ToastHelper.queueShortRes(R.string.toast_msg_download_index_fail);
                }
                // Starts the viewer for the Intent. If the current screen is itself a viewer or
                // the chapter list, it is finished so the back stack keeps one reader.
                case MSG_START_ACTIVITY3 -> {
                    if (shouldProceed()) {
                        if (msg.obj == null) {
                            return;
                        }
                        if (msg.obj instanceof Intent) {
                            getActivity().startActivity((Intent) msg.obj);
                            if (getActivity() instanceof TextViewerActivity || getActivity() instanceof ROChapterActivity) {
                                getActivity().finish();
                            }
                        }
                    }
                }
                // Hides the waiting dialog that startLoadChapter showed for position 0. It does
                // nothing if the current activity is not a BaseActivity.
                case MSG_HIDE_WAITING -> {
                    if (currentActivity != null && currentActivity instanceof BaseActivity) {
                        Logger.d("log ReadOnlineNdAction hideWaiting");
                        ((BaseActivity) currentActivity).hideWaiting();
                    }
                }
                // Unknown codes go to Handler's default handleMessage, which does nothing.
                default -> {
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Consumes the outcome of loadChapter and of the payment handler. Code 2 opens a chapter found
     * in the local cache. Code 0 opens a chapter after the payment handler reports the entity
     * ready, hiding the waiting dialog first. Code 3 only hides the dialog after a payment
     * failure. Code 4 starts the payment check.
     */
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 hides the dialog here because loadChapter skipped its own hide when the
                // payment flow took over. Code 2 leaves hiding to loadChapter's finally block.
                case 0, 2 -> {
                    if (msg.what == 0) {
                        Activity currentActivity = getActivity();
                        if (currentActivity != null && currentActivity instanceof BaseActivity) {
                            ((BaseActivity) currentActivity).hideWaiting();
                        }
                    }

                    String path = localPath;
                    Logger.print("..............path = " + path);
                    if (path != null) {
                        String bookId = book.getId();
                        String bookSource = book.getSiteId();
                        String url = book.getUrl();

                        // Only plain-text chapters open, and only for position 0. Any other
                        // extension or position falls through silently, leaving localPath set but
                        // unused.
                        if (path.endsWith(".txt") && downloadInfo.getPosition() == 0) {
                            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(getActivity());
                            builder.setAbsolutePath(path);
                            builder.setReadOnly(true);
                            builder.setFrom("chapteractivity");
                            builder.setChapterIndex(chapterIndex);
                            builder.setSiteId(bookSource);
                            builder.setBookId(bookId);
                            builder.setSiteFlag(1);
                            builder.setSource(null == book ? 0 : book.getSourceType());
                            builder.setBookName(null == book ? "" : book.getName());
                            builder.setChapterUrl(url);
                            // Without a favorite, the viewer is keyed by the action's string form
                            // and opens at offset 0. With one, location and offsets are restored
                            // from the record. Each favorite class stores these values under
                            // differently named getters, so the cast must match downloadInfo's
                            // type.
                            if (null == favorite) {
                                builder.setKeyPrimevalUrl(downloadInfo.toString());
                                builder.setActualOffset(0);
                            } else {
                                if (downloadInfo.getType() == 1) {
                                    FavoriteItem item = (FavoriteItem) favorite;
                                    builder.setKeyPrimevalUrl(item.getSourceUrl());
                                    builder.setLocation(item.getCreateTime());
                                    builder.setSectOffset(item.getSortOrder());
                                    builder.setActualOffset(item.getReadPosition());
                                } else if (downloadInfo.getType() == 2) {
                                    LocalBookFavorite item = (LocalBookFavorite) favorite;
                                    builder.setKeyPrimevalUrl(item.getCategory());
                                    builder.setLocation(item.getModifiedTime());
                                    builder.setSectOffset(item.getOrderIndex());
                                    // LocalBookFavorite's file size is narrowed to int and used as
                                    // the reading offset.
                                    builder.setActualOffset((int) item.getFileSize());
                                } else {
                                    LocalFileFavorite item = (LocalFileFavorite) favorite;
                                    builder.setKeyPrimevalUrl(item.getTag());
                                    builder.setLocation(item.getModifiedTime());
                                    builder.setSectOffset(item.getSortIndex());
                                    builder.setActualOffset(((LocalFileFavorite) favorite).getWordCount());
                                    builder.setFromHistory(true);
                                }
                            }

                            // The caller asks the viewer to jump on to the next chapter by setting
                            // parameter need_to_jump_next to the string "1". Any other value, or a
                            // missing one, leaves the flag unset.
                            if (downloadInfo != null && "1".equals(downloadInfo.getParam("need_to_jump_next"))) {
                                builder.setNeedToJumpNext(true);
                            }

                            Intent intent = builder.build();
                            // msg.obj is only non-null on code 0, where onEntityReady put the
                            // entity's callback URL. So "returnMsg" is attached only when the
                            // payment path opened the chapter and a payment was marked complete.
                            if (paymentCompleted) {
                                if (msg.obj != null) {
                                    intent.putExtra("returnMsg", msg.obj.toString());
                                }
                            }
                            // obtainRouteMessage decides whether this Intent finishes back into an
                            // existing viewer or starts a new one.
                            actionHandler.sendMessage(obtainRouteMessage(downloadInfo, intent));
                        }
                    }
                }
                case 3 -> {
                    Activity currentActivity = getActivity();
                    if (currentActivity != null && currentActivity instanceof BaseActivity) {
                        ((BaseActivity) currentActivity).hideWaiting();
                    }
                }
                case 4 -> {
                    // The payment entity is built from the chapter chosen in loadChapter, its
                    // relative file path and the resource type parsed from the action string. The
                    // chapter, chapterSource and filePath fields must therefore be set before code
                    // 4 is sent.
                    PaymentEntity entity = chapterSource.toPaymentEntity(chapter, filePath, ResourceType.parseResType(downloadInfo.toString()), requiresPayment);
                    PaymentHandler handler = new PaymentHandler(getActivity(), entity) {
                        @Override
                        public boolean isPreviewRequired(PaymentEntity entity) {
                            // Reports whether a file already exists at the writable form of the
                            // path given by entity.getPrice().
                            String path = StorageUtils.getWritablePath(entity.getPrice());
                            File localFile = new File(path);
                            return localFile.exists();
                        }

                        @Override
                        public void onEntityReady(PaymentEntity entity) {
                            // Resolves the entity's file through NovelChapterManager and then
                            // re-enters loadHandler with code 0. The callback URL goes in msg.obj
                            // so it can reach the Intent as "returnMsg".
                            localPath = StorageUtils.getWritablePath(NovelChapterManager.findLocalFile(entity.getPrice()));
                            Message message = loadHandler.obtainMessage();
                            message.what = 0;
                            message.obj = entity.getCallbackUrl();
                            loadHandler.sendMessage(message);
                        }

                        @Override
                        public void onPayResult(ResultMessage resultMessage, PaymentEntity entity) {
                            // Code -11 shows the failure toast and hides the dialog. Code -90 only
                            // hides the dialog. Any other result leaves the waiting dialog up.
                            if (resultMessage != null && resultMessage.getCode() == -11) {
                                actionHandler.sendEmptyMessage(MSG_TOAST_FAIL);
                                loadHandler.sendEmptyMessage(3);
                            }
                            if (resultMessage != null && resultMessage.getCode() == -90) {
                                loadHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onPayError(ResultMessage resultMessage, PaymentEntity entity) {
                            // Result code 10000 with requiresPayment false marks the payment
                            // completed. This only changes whether a later code 0 attaches
                            // "returnMsg".
                            if (resultMessage != null && 10000 == resultMessage.getCode()) {
                                if (!requiresPayment) {
                                    paymentCompleted = true;
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    };

                    // downloadDir was set by loadChapter before it sent code 4, so the handler
                    // downloads into the same folder filePath points at.
                    handler.setDownloadPath(downloadDir);
                    handler.startCheck();
                }
            }
        }
    };

    /**
     * Looks at the activity at position 1 of the app's activity stack. If it is a
     * TextViewerActivity, the Intent is returned as a result to it; otherwise a new activity is
     * started.
     */
    private Message obtainShowMessage(Intent intent) {
        Message message = null;
        BaseActivity activity = ActivityStack.getInstance().getActivityAt(1);
        if (null != activity && activity instanceof TextViewerActivity) {
            message = actionHandler.obtainMessage(MSG_FINISH_WITH_RESULT, intent);
        } else {
            message = actionHandler.obtainMessage(MSG_START_ACTIVITY3, intent);
        }
        return message;
    }

    /**
     * Loads of type 1 or 2 use obtainShowMessage and may return into a viewer below. Every other
     * type always starts a fresh activity.
     */
    private Message obtainRouteMessage(ActionData actionData, Intent intent) {
        Message message = null;
        if (actionData.getType() == 1) {
            message = obtainShowMessage(intent);
        } else if (actionData.getType() == 2) {
            message = obtainShowMessage(intent);
        } else {
            message = actionHandler.obtainMessage(MSG_START_ACTIVITY3, intent);
        }
        return message;
    }

    /**
     * Runs on the worker thread started by startLoadChapter. It fetches the catalog page holding
     * chapterIndex and builds the relative file path. Free chapters use the cached file or hand
     * off to the payment flow through loadHandler code 4. Other chapters use the cache or download
     * and extract synchronously, then route a viewer Intent straight to actionHandler. Failures
     * only reach the user when data's position is 0.
     */
    private void loadChapter(ActionHandler actionHandler, ActionData data, final Book book, final int chapterIndex, FileItem favorite) {
        Logger.d("log ReadOnlineNdAction begin");
        // 付费流程接管时为0，此时不在结束时隐藏等待框
        int hideWaiting = 1;
        try {
            System.currentTimeMillis();
            chapterSource = new ChapterCatalog();
            String bookId = book.getId();
            String bookName = book.getName();
            String bookSource = book.getSiteId();
            String bookUrl = book.getUrl();

            Book bookToLoadChapter = new Book();
            bookToLoadChapter.setId(bookId);
            bookToLoadChapter.setName(bookName);
            bookToLoadChapter.setSiteId(bookSource);
            bookToLoadChapter.setUrl(bookUrl);
            bookToLoadChapter.setBookType(0);
            // 每页100章：pageindex为目录页码，chapterStartPos为章节在该页中的位置
            final int pageindex = chapterIndex / 100 + 1;
            final int chapterStartPos = chapterIndex % 100;
            ChapterItem[] items = chapterSource.loadChaptersWithCache(bookId, bookName, bookSource, pageindex, 100, false, AppUtils.parseReadOnline(data.getUrl()), data.getParam("TrackPosition"));
            // An empty result, or a page shorter than the wanted position, counts as a failure and
            // shows the toast only for position 0.
            if (items != null && items.length > chapterStartPos) {
                String sourceBookName = chapterSource.getBookName();
                // The catalog may report a different book name. It replaces the name on both Book
                // objects and the local variable, so the folder name and viewer title follow the
                // catalog.
                if (!StringUtil.isEmpty(sourceBookName) && !sourceBookName.equals(bookName)) {
                    bookToLoadChapter.setName(sourceBookName);
                    book.setName(sourceBookName);
                    bookName = sourceBookName;
                }

                ChapterItem item = items[chapterStartPos];
                chapter = item;
                // The folder falls back to the book id when the name is empty, and
                // AppUtils.decodeRegex is applied before the name becomes a path segment.
                String folderDir = TextUtils.isEmpty(bookName) ? bookId : bookName;
                folderDir = AppUtils.decodeRegex(folderDir);
                downloadDir = "/download/" + ((UserSession.getUser() != null && UserSession.getUser().isVip)
                        ? "vip/" : "") + folderDir;
                // Chapter names ending in ".gif" are used as they are. Any other name gets its
                // extension appended, so "Chapter1" becomes "<downloadDir>/Chapter1" followed by
                // item.getExtension().
                filePath = downloadDir + "/" + (item.getName().endsWith(".gif") ? item.getName()
                        : (item.getName() + item.getExtension()));

                /*
                 * 如果章节缓存文件已存在，则直接打开； 否则从网络重新获取；有错误，则提示并退出
                 */
                boolean isSuccess = true;
                // Both branches store the load context in fields before messaging loadHandler,
                // because the handler reads localPath, book, downloadInfo, chapterIndex and
                // favorite rather than message arguments.
                if (item.isFree()) {
                    // 如果是免费章节则可以直接读
                    downloadInfo = data;
                    this.book = book;
                    this.chapterIndex = chapterIndex;
                    this.favorite = favorite;
                    localPath = NovelChapterManager.findLocalFile(filePath);
                    if (null != localPath) {
                        localPath = StorageUtils.getWritablePath(localPath);
                        loadHandler.sendEmptyMessage(2);
                    } else {
                        if (DownloadHelper.isNetworkConnected()) {
                            // Free chapters that are not cached are fetched only for position 0.
                            // Other positions neither fetch nor report anything, and with no
                            // network only position 0 gets the failure toast.
                            if (data.getPosition() == 0) {
                                // Clearing this flag keeps the finally block from hiding the
                                // dialog. loadHandler hides it later on code 0, or on code 3 after
                                // a failed payment.
                                hideWaiting = 0;
                                requiresPayment = PurchaseHelper.isChapterPurchased(bookId, ResourceType.parseResType(bookUrl), item);
                                loadHandler.sendEmptyMessage(4);
                            }
                        } else if (data.getPosition() == 0) {
                            this.actionHandler.sendEmptyMessage(MSG_TOAST_FAIL);
                        }
                    }
                } else {
                    String path = NovelChapterManager.findLocalFile(filePath);
                    if (!TextUtils.isEmpty(path)) {
                        downloadInfo = data;
                        this.book = book;
                        this.chapterIndex = chapterIndex;
                        this.favorite = favorite;
                        localPath = StorageUtils.getWritablePath(path);
                        loadHandler.sendEmptyMessage(2);
                        // Returning here still runs the finally block, so the dialog is hidden. It
                        // skips the bookshelf refresh at the end of the method.
                        return;
                    } else {
                        // The download URL is the catalog's source prefix joined with the
                        // URL-encoded value of item.getAuthor().
                        String name = UrlUtils.encodeUrl(item.getAuthor());
                        String chapterUrl = chapterSource.getSource() + name;
                        // 20 MiB (20 * 1024 * 1024 = 20971520) goes to StorageUtils.getFilePath
                        // along with the relative path. fetchSync then downloads to the returned
                        // path, and result code 0 counts as success.
                        String downloadPath = StorageUtils.getFilePath(filePath, 20 * 1024 * 1024);
                        ResultMessage2 downloadResult = DownloadHelper.getGetDownloader().fetchSync(chapterUrl, downloadPath,
                                -1);

                        if (downloadResult != null && downloadResult.getCode() == 0) {
                            String textPath = null;
                            try {
                                // If extraction throws, the error is reported to analytics and
                                // textPath stays null. That case and an empty result both count as
                                // failure below.
                                textPath = NovelChapterManager.extractTextFromZip(chapterUrl, filePath, item.getName());
                            } catch (Exception e) {
                                AnalyticsReporter.reportChapterParseError(chapterUrl, downloadPath, e, item.getId(), item.getIgnored(), String.valueOf(item.getIndex()), item.getName());
                            }
                            if (!TextUtils.isEmpty(textPath)) {
                                // The downloaded text is opened directly through actionHandler,
                                // without loadHandler, so the fields used by loadHandler are not
                                // set on this path.
                                if (data.getPosition() == 0) {
                                    TextViewerIntents.Builder builder = new TextViewerIntents.Builder(getActivity());
                                    builder.setAbsolutePath(textPath);
                                    builder.setReadOnly(true);
                                    builder.setFrom("chapteractivity");
                                    builder.setChapterIndex(chapterIndex);
                                    builder.setSiteId(bookSource);
                                    builder.setBookId(bookId);
                                    builder.setSiteFlag(1);
                                    builder.setChapterUrl(bookUrl);
                                    builder.setSource(null == book ? 0 : book.getSourceType());
                                    builder.setBookName(null == book ? "" : book.getName());
                                    if (null == favorite) {
                                        builder.setKeyPrimevalUrl(data.toString());
                                        builder.setActualOffset(0);
                                    } else {
                                        builder.setFromHistory(true);
                                        if (data.getType() == 1) {
                                            FavoriteItem favoriteItem = (FavoriteItem) favorite;
                                            builder.setKeyPrimevalUrl(favoriteItem.getSourceUrl());
                                            builder.setLocation(favoriteItem.getCreateTime());
                                            builder.setSectOffset(favoriteItem.getSortOrder());
                                            builder.setActualOffset(favoriteItem.getReadPosition());
                                        } else if (data.getType() == 2) {
                                            LocalBookFavorite localBook = (LocalBookFavorite) favorite;
                                            builder.setKeyPrimevalUrl(localBook.getCategory());
                                            builder.setLocation(localBook.getModifiedTime());
                                            builder.setSectOffset(localBook.getOrderIndex());
                                            builder.setActualOffset((int) localBook.getFileSize());
                                        } else {
                                            LocalFileFavorite localFile = (LocalFileFavorite) favorite;
                                            builder.setKeyPrimevalUrl(localFile.getTag());
                                            builder.setLocation(localFile.getModifiedTime());
                                            builder.setSectOffset(localFile.getSortIndex());
                                            builder.setActualOffset(localFile.getWordCount());
                                            builder.setFromHistory(true);
                                        }
                                    }

                                    if (data != null && "1".equals(data.getParam("need_to_jump_next"))) {
                                        builder.setNeedToJumpNext(true);
                                    }

                                    Intent intent = builder.build();
                                    this.actionHandler.sendMessage(obtainRouteMessage(data, intent));
                                }
                                isSuccess = true;
                            } else {
                                isSuccess = false;
                            }
                        } else {
                            // A null result or a non-zero code is reported with the track position
                            // and treated as failure. The exception is passed only when a result
                            // object exists.
                            AnalyticsReporter.reportChapterDownloadError(chapterUrl, downloadPath, downloadResult != null ? downloadResult.exception : null, bookId, item.getIgnored(), String.valueOf(item.getIndex()), item.getName(), data.getParam("TrackPosition"));
                            isSuccess = false;
                        }

                        if (!isSuccess && data.getPosition() == 0) {
                            this.actionHandler.sendEmptyMessage(MSG_TOAST_FAIL);
                        }
                    }
                }
            } else if (data.getPosition() == 0) {
                this.actionHandler.sendEmptyMessage(MSG_TOAST_FAIL);
            }
        } catch (Exception e) {
            Logger.print(e);
            if (data.getPosition() == 0) {
                this.actionHandler.sendEmptyMessage(MSG_TOAST_FAIL);
            }
        } finally {
            if (hideWaiting != 0 && data.getPosition() == 0) {
                this.actionHandler.sendEmptyMessage(MSG_HIDE_WAITING);
            }
        }

        // Posted to the UI thread so the bookshelf, if it is open, reloads after a load that did
        // not return early.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BookShelfActivity activity = BookShelfActivity.shelfInstance;
                if (null != activity) {
                    activity.refreshShelf(false);
                }
            }
        });
    }

    /**
     * Opens the file named by the favorite source in data. Text files go to the viewer through
     * obtainShowMessage with extras copied from the favorite record. A missing file falls back to
     * loading the favorite's last chapter online, but only for position 0.
     */
    private void openLocalChapter(ActionHandler actionHandler, Book book, ActionData data) {
        String path = StorageUtils.getWritablePath(data.getFavoriteSource().getPath());
        File localFile = new File(path);
        if (localFile != null && localFile.exists()) {
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith(".txt")) {
                if (data.getPosition() == 0) {
                    fixBookName(book, path);

                    TextViewerIntents.Builder builder = new TextViewerIntents.Builder(getActivity());
                    builder.setSource(null == book ? 0 : book.getSourceType());
                    builder.setBookName(null == book ? "" : book.getName());
                    Intent intent = builder.build();

                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", data.getFavoriteSource().getPath());
                    bundle.putLong("location", data.getFavoriteSource().getCreateTime());
                    bundle.putInt("sectOffset", data.getFavoriteSource().getSortOrder());
                    bundle.putString("key_primeval_url", data.getFavoriteSource().getSourceUrl());
                    bundle.putInt("actualOffset", data.getFavoriteSource().getReadPosition());
                    intent.putExtra("bookID", data.getFavoriteSource().getBookId());
                    intent.putExtra("chapterIndex", data.getFavoriteSource().getLastChapterIndex());
                    // An "info" file next to the chapter file marks it as downloaded from online,
                    // and the viewer is told so through "from".
                    String from = path.substring(0, path.lastIndexOf("/") + 1) + "info";
                    File file = new File(from);
                    if (file.exists()) {
                        bundle.putString("from", "online");
                    }

                    if (data != null && "1".equals(data.getParam("need_to_jump_next"))) {
                        bundle.putBoolean("need_to_jump_next", true);
                    }

                    intent.putExtras(bundle);
                    this.actionHandler.sendMessage(obtainShowMessage(intent));
                }
            } else if (lowerPath.endsWith(".gif")) {
                data.getPosition();
            }
        } else if (data.getPosition() == 0) {
            startLoadChapter(actionHandler, data, book, data.getFavoriteSource().getLastChapterIndex(), data.getFavoriteSource());
        }
    }

    /**
     * Resumes from the first history row for this book and site. The row is copied into a
     * LocalFileFavorite by fixed column index and attached to data with type 0, so later code
     * treats the favorite as a LocalFileFavorite. If the file exists it opens directly; otherwise
     * the recorded chapter is loaded again. The cursor is closed in every case.
     */
    private void openCachedChapter(ActionHandler actionHandler, Book book, ActionData data) {
        Cursor cursor = null;
        try {
            ReadingDatabase db = DatabaseManager.getShelfDatabase();
            cursor = db.queryHistoryByTypeAndBook(book.getId(), book.getSiteId(), 0);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                LocalFileFavorite favorite = new LocalFileFavorite();
                String path = StorageUtils.getWritablePath(cursor.getString(0));
                favorite.setFilePath(path);
                // Cursor column positions follow the shelf database's history query: for example,
                // column 0 is the file path, 3 the section offset, 9 the chapter index and 15 the
                // actual offset.
                favorite.setChapterId(cursor.getInt(7));
                favorite.setCreateTime(cursor.getLong(5));
                favorite.setModifiedTime(cursor.getLong(2));
                favorite.setName(cursor.getString(1));
                favorite.setSortIndex(cursor.getInt(3));
                favorite.setWordCount(cursor.getInt(15));
                favorite.setZipName(cursor.getString(8));
                favorite.setPageCount(cursor.getInt(9));
                favorite.setDisplayName(cursor.getString(13));
                favorite.setTag(data.toString());
                favorite.setStatus(cursor.getInt(4));

                data.setFavoriteInfo(favorite);
                // Type 0 makes loadHandler and loadChapter take their LocalFileFavorite branch,
                // matching the object just attached.
                data.setType(0);

                File localFile = new File(path);
                // A zero-length cache file is deleted so the exists() check below fails and the
                // chapter is fetched again instead of opening empty.
                if (null != localFile && localFile.length() < 1) {
                    localFile.delete();
                }
                if (null != localFile && localFile.exists()) {
                    String lowerPath = path.toLowerCase();
                    if (lowerPath.endsWith(".txt")) {
                        if (data.getPosition() == 0) {
                            fixBookName(book, path);

                            String from = path.substring(0, lowerPath.lastIndexOf("/") + 1) + "info";
                            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(getActivity());
                            builder.setAbsolutePath(path)
                                    .setLocation(cursor.getLong(2))
                                    .setSectOffset(cursor.getInt(3))
                                    .setKeyPrimevalUrl(data.toString())
                                    .setActualOffset(cursor.getInt(15))
                                    .setBookId(book.getId())
                                    .setFromHistory(true)
                                    .setChapterIndex(favorite.getPageCount());
                            File file = new File(from);
                            if (null != file && file.exists()) {
                                builder.setFrom("online");
                            }

                            builder.setSource(null == book ? 0 : book.getSourceType());
                            builder.setBookName(null == book ? "" : book.getName());

                            if ("1".equals(data.getParam("need_to_jump_next"))) {
                                builder.setNeedToJumpNext(true);
                            }

                            // The viewer starts only while shouldProceed() holds. A current
                            // TextViewerActivity is finished whether or not a new one was started.
                            if (shouldProceed()) {
                                getActivity().startActivity(builder.build());
                            }
                            if (getActivity() instanceof TextViewerActivity) {
                                getActivity().finish();
                            }
                        }
                    } else if (lowerPath.endsWith(".gif")) {
                        data.getPosition();
                    }
                } else {
                    if (AppConfig.isAndReader) {
                        favorite.getPageCount();
                        TextUtils.isEmpty(path);
                    }
                    // The file is missing, so the recorded chapter is reloaded with the history
                    // favorite for restoring the reading position.
                    startLoadChapter(actionHandler, data, book, favorite.getPageCount(), favorite);
                }
            } else {
                // With no history for this book, loading starts at chapter 0 with no favorite.
                startLoadChapter(actionHandler, data, book, 0, null);
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A name that is empty or equal to the book id is replaced with the file path's last segment
     * from AppUtils.getLastPathSegment. This happens only when that segment is non-empty and
     * different from the current name.
     */
    private static final void fixBookName(Book book, String fullpath) {
        if (StringUtil.isEmpty(book.getName()) || book.getId().equals(book.getName())) {
            String lastSegment = AppUtils.getLastPathSegment(fullpath);
            if (!StringUtil.isEmpty(lastSegment) && !lastSegment.equals(book.getName()))
                book.setName(lastSegment);
        }
    }

    /**
     * Runs on the calling thread. It sends code 3102 to the caller's ActionHandler when one is
     * given and shows a waiting dialog for position 0. It then moves the blocking catalog and
     * download work of loadChapter onto a new thread, which does nothing if shouldProceed() is
     * already false.
     */
    private void startLoadChapter(final ActionHandler actionHandler, final ActionData data, final Book book, final int chapterIndex, final FileItem favorite) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            if (actionHandler != null) {
                actionHandler.sendEmptyMessage(3102);
            }

            if (data.getPosition() == 0) {
                Logger.d("log ReadOnlineNdAction show wait");
                ((BaseActivity) activity).showWaiting(false, 1, true);
            }
        }

        new Thread() {
            public void run() {
                if (shouldProceed()) {
                    loadChapter(actionHandler, data, book, chapterIndex, favorite);
                }
            }
        }.start();
    }

    /**
     * Entry point for the action. It returns early if the storage check fails, otherwise records
     * book info and update state before dispatching on data's type.
     */
    @Override
    protected void onExecute(ActionData data, ActionHandler actionHandler,
                             boolean ignoreCache) {
        super.onExecute(data, actionHandler, ignoreCache);
        System.currentTimeMillis();

        if (!AppUtils.checkStorageAvailable(1024 * 1, R.string.availale_not_enough_shelf))
            return;

        Book book = UrlActions.parseBookUrl(data.getUrl());

        String siteId = data.getIndex();

        // Book info is saved asynchronously only when the cache is ignored, no cacheFile exists
        // and the parsed book has a non-empty id.
        if (ignoreCache && cacheFile == null && book.getId() != null && !book.getId().equals("")) {
            String bookName = book.getName();
            int bookType = book.getBookType();
            String bookId = book.getId();
            NdlBookHelper.saveBookInfoAsync(false, bookName, bookId, bookType,
                    data.toString());
        }

        // The book's "new update" mark is cleared unless the file browser's current file is on the
        // bookshelf. Database errors here are logged and do not stop the action.
        boolean go = FileBrowserHelper.currentFile != null && BookshelfManager
                .isShelved(new BookshelfManager.BookshelfItem(FileBrowserHelper.currentFile.getAbsolutePath()),
                        true);
        if (!go) {
            NdlDatabase dbase = DatabaseManager.getNdlDatabase();
            try {
                dbase.clearNewUpdate(book.getId());
            } catch (Exception e) {
                Logger.print(e);
            }
        }

        AppUtils.setUserDataFlag(true);

        if (data.getType() == 1) {
            openLocalChapter(actionHandler, book, data);
        } else if (data.getType() == 2) {
            startLoadChapter(actionHandler, data, book, data.getFavoriteCallback().getChapterId(), data.getFavoriteCallback());
        } else {
            Activity activity = getActivity();
            // Launching from the bookshelf clears siteId, so the history lookup in
            // openCachedChapter is always used there.
            if (activity != null && activity instanceof BookShelfActivity) {
                siteId = "";
            }

            // A non-empty index with no attached favorite is read as a chapter number. For example
            // "12" loads chapter 12, while a value that is not all digits loads chapter 0.
            if (!TextUtils.isEmpty(siteId) && null == data.getFavoriteInfo()) {
                boolean isNumber = NumberParser.isDigits(siteId);
                int chapterIndex = isNumber ? Integer.parseInt(siteId) : 0;
                startLoadChapter(actionHandler, data, book, chapterIndex, null);
            } else {
                openCachedChapter(actionHandler, book, data);
            }
        }

    }

    @Override
    public String getActionName() {
        return "readonline";
    }

}
