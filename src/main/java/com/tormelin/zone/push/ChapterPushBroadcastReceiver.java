/*
 * Handles the chapter-push broadcast. On each broadcast it syncs the bookshelf, reads the push
 * records with new chapters, resolves a reader link for each book, and decides which chapter the
 * notification should open. It then prefetches catalog pages and posts one notification per book.
 * Work moves from the sync callback to one pool-run AsyncTask per book, and then back to a Handler
 * that builds the notification. Chapter indexes are zero-based and are split into 100-item catalog
 * pages numbered from 1. The static helpers read shelf history and purchase state.
 */
package com.tormelin.zone.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.OpenFileActivity;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.UrlActions;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.NotificationHelper;
import com.tormelin.payment.PurchaseCache;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.BookshelfSync;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterItem;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChapterPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Offset added to the numeric book id to form a per-book notification id. Re-notifying the
     * same book therefore cancels and replaces its earlier notification.
     */
    public static final int notificationIdBase = 5369;
    /**
     * Message code the background tasks post to the per-broadcast Handler to ask for a
     * notification.
     */
    private static final int msgChapterNotify = 5429;

    /**
     * Package-qualified action string. ChapterPushManager uses it both to schedule and to cancel
     * the alarm broadcast, so both sides always build the same intent.
     */
    public static String getChapterPushAction(Context ctx) {
        return ctx.getPackageName() + ".zone.chapter.push.ChapterPush";
    }

    /**
     * Reads the last pushed chapter index from column 9 of the first shelf-history row of type 0
     * for this book and license. Returns 0 for a null book, no row, or any query error. The cursor
     * is closed in every case.
     */
    public static int getLastPushIndex(Book book) {
        int lastPushedIndex = 0;
        if (book != null) {
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getShelfDatabase().queryHistoryByTypeAndBook(book.getId(), book.getLicense(), 0);
                if(cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    lastPushedIndex = cursor.getInt(9);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return lastPushedIndex;
    }

    /**
     * Returns whether the chapter at a zero-based index is purchased, loading its catalog page
     * through the cache with the PUSH tag. Returns false for a null book, a page shorter than the
     * slot, a null item, or any exception.
     */
    public static boolean pushChapter(Book book, int chapterIndex) {
        if (book == null) {
            return false;
        }
        ChapterCatalog chapterCatalog = new ChapterCatalog();
        String bookId = book.getId();
        String bookName = book.getName();
        String license = book.getLicense();
        String path = book.getPath();
        book = new Book();
        book.setId(bookId);
        book.setName(bookName);
        book.setLicense(license);
        book.setPath(path);
        book.setType(0);
        // Pages hold 100 chapters and are numbered from 1. For example, index 257 gives page
        // 257/100+1 = 3 and slot 257%100 = 57.
        int pageNo = chapterIndex / 100 + 1;
        int index = chapterIndex % 100;
        try {
            ChapterItem[] chapters = chapterCatalog.loadChaptersWithCache(bookId, bookName, license,  pageNo, 100, false, null, "PUSH");
            if (chapters != null && chapters.length > index) {
                ChapterItem chapterItem = chapters[index];
                return chapterItem != null && PurchaseHelper.isChapterPurchased(bookId, 5, chapterItem);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Same page/slot split as pushChapter, but uses the cached-catalog loader and checks the item
     * against the purchase cache instead of the purchase helper. Returns true only when that cache
     * is valid, non-empty, and contains either the item's getIgnored or getKey value.
     */
    public static boolean isChapterSelected(Book book, int chapterIndex) {
        if (book == null) {
            return false;
        }
        ChapterCatalog chapterCatalog = new ChapterCatalog();
        String bookId = book.getId();
        String bookName = book.getName();
        String license = book.getLicense();
        String path = book.getPath();
        book = new Book();
        book.setId(bookId);
        book.setName(bookName);
        book.setLicense(license);
        book.setPath(path);
        book.setType(0);
        int pageNo = chapterIndex / 100 + 1;
        int index = chapterIndex % 100;
        try {
            ChapterItem[] chapters = chapterCatalog.loadCachedChapters(bookId, bookName, license,pageNo, 100);
            if (chapters != null && chapters.length > index) {
                ChapterItem chapterItem = chapters[index];
                boolean result = false;
                if(chapterItem != null){
                    Set<String> cachedSet = null;
                    // An invalid purchase cache leaves cachedSet null, so the result stays false.
                    if(PurchaseCache.hasValidCache(bookId)){
                        cachedSet = PurchaseCache.getCachedIds(bookId);
                    }
                    if(chapterItem != null && cachedSet != null && cachedSet.size() > 0){
                        if(cachedSet.contains(chapterItem.getIgnored()) || cachedSet.contains(chapterItem.getKey())){
                            result = true;
                        }
                    }
                }
                return result;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Builds the tap intent for OpenFileActivity with the read URL and jump-next flag. A
     * chapterIdx of 0 or more is added as a string; -1 leaves the extra out. The notification id
     * is the request code, so each book gets its own PendingIntent, and FLAG_UPDATE_CURRENT
     * refreshes its extras on re-notification.
     */
    private PendingIntent createContentIntent(Context ctx, String primevalUrl, int requestCode, int chapterIdx, boolean skipPushState) {
        Intent h = new Intent(ctx, OpenFileActivity.class);
        h.setAction("com.tormelin.zone.chapter.push.ChapterNotification");
        h.putExtra("key_primeval_url", primevalUrl);
        h.putExtra("need_to_jump_next", skipPushState);

        if (chapterIdx >= 0) {
            h.putExtra("chapterIndex", String.valueOf(chapterIdx));
        }
        // The tracking hooks wrap the getActivity call with the same arguments, one before it and
        // one after.
        PushAutoTrackHelper.hookIntentGetActivity(ctx, requestCode, h, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi = PendingIntent.getActivity(ctx, requestCode, h, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pi, ctx, requestCode, h, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Posts the new-chapter notification for one record. Nothing is shown when the context, record
     * or book name is missing.
     */
    private void showChapterNotification(Context context, BookRecord bookRecord) {
        if (context == null || bookRecord == null || TextUtils.isEmpty(bookRecord.bookName)) {
            return;
        }

        NotificationManager m = (NotificationManager) ApplicationInit.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 0;
        // A non-numeric book id is logged and counts as 0, so every such book shares the id
        // notificationIdBase. A numeric id such as "12" gives 5369 + 12 = 5381.
        try {
            notificationId = Integer.valueOf(bookRecord.bookId);
        }
        catch (Exception e) {
            Logger.error("bookId to int error! bookid = " + bookRecord.bookId);
        }
        notificationId = notificationIdBase + notificationId;

        // Cancelling first clears any earlier notification for this book before the new one is
        // posted under the same id.
        m.cancel(notificationId);

        // The ticker combines the book name and latest chapter, while the body text shows only the
        // latest chapter.
        String title = ApplicationInit.appContext.getString(R.string.lanel_notify_content, bookRecord.bookName, bookRecord.latestChapter);
        NotificationCompat.Builder nBuilder = NotificationHelper.createNotificationBuilder(context);

        String text = ApplicationInit.appContext.getString(R.string.lanel_notify_content_2, bookRecord.latestChapter);

        nBuilder.setSmallIcon(R.drawable.icon);
        nBuilder.setTicker(title);
        nBuilder.setContentTitle(bookRecord.bookName);
        nBuilder.setContentText(text);

        nBuilder.setContentIntent(createContentIntent(context, bookRecord.readUrl, notificationId, bookRecord.chapterIndex, bookRecord.needToJumpNext));
        Notification notification = nBuilder.build();
        // Assigning flags replaces those the builder set. The notification clears when tapped,
        // alerts only once while it stays posted, and asks for the light.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS;
        m.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(m, notificationId, notification);
    }

    /**
     * Creates a Handler for this broadcast, then starts a bookshelf sync. All per-book work
     * happens in the sync callback, after the sync reports back.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // The no-argument Handler binds to the looper of the thread running onReceive, so
        // notifications are built there after background tasks post to it.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgChapterNotify:
                        if (msg.obj != null && msg.obj instanceof BookRecord) {
                            showChapterNotification(context, (BookRecord) msg.obj);
                        }
                        break;
                }
            }
        };

        BookshelfSync bookshelfSync = new BookshelfSync();
        bookshelfSync.startSync(false, new BookshelfSync.SyncCallback() {

            @Override
            public void onCallback() {
                // Passes true as the onlyNewChapter flag to the push-list query. A null or empty
                // result falls through to the cancel check below.
                ArrayList<BookRecord> records = ChapterPushManager.getChapterPushList(true);
                if (records != null && !records.isEmpty()) {
                    // One catalog instance is shared by every task started in this loop.
                    ChapterCatalog chapterCatalog = new ChapterCatalog();
                    for (BookRecord record : records) {
                        if (record == null || handler == null) {
                            continue;
                        }

                        // The record's readUrl is tried first. If it does not parse, the extra
                        // field of the first active shelf item for the book id is parsed instead.
                        NdAction.ActionData actionData = NdAction.ActionData.parse(record.readUrl);
                        BookshelfManager.BookshelfItem item = null;

                        if (actionData == null) {
                            if (!StringUtil.isEmpty(record.bookId)) {
                                List list = DatabaseManager.getChapterDatabase().findActiveByBookId(record.bookId);
                                if (list != null && list.size() > 0) {
                                    item = (BookshelfManager.BookshelfItem) list.get(0);
                                }
                            }
                            if (item != null) {
                                actionData = NdAction.ActionData.parse(item.extra);
                            }
                        }
                        // A book with no parsable link gets no task, so no notification is posted
                        // and its last pushed index is not updated.
                        if (actionData != null) {
                            // Each book runs in its own AsyncTask on the shared pool and receives
                            // the link as params[0] and the record as params[1].
                            new AsyncTask<Object, Void, Void>() {

                                @Override
                                protected Void doInBackground(Object... params) {
                                    String link = "";
                                    if (params[0] instanceof String) {
                                        link = (String) params[0];
                                    }
                                    BookRecord record = null;
                                    if (params[1] instanceof BookRecord) {
                                        record = (BookRecord) params[1];
                                    }

                                    // An empty link or a missing record ends the task without a
                                    // database write or a notification.
                                    if (!TextUtils.isEmpty(link) && record != null) {
                                        Book book = UrlActions.parseBookUrl(link);

                                        if (book != null) {
                                            int maxPushIndex = getLastPushIndex(book);
                                            // The target chapter is chapterCount-1-readIndex; for
                                            // example, 300 chapters with readIndex 40 give 259. If
                                            // the stored last pushed index is below the target, no
                                            // chapter is set. If the target is purchased, it
                                            // becomes chapterIndex. Otherwise no chapter is set
                                            // and needToJumpNext is raised.
                                            if (maxPushIndex < (record.chapterCount - 1 - record.readIndex)) {
                                                record.chapterIndex = -1;
                                            } else if (pushChapter(book, record.chapterCount - 1 - record.readIndex)) {
                                                record.chapterIndex = (record.chapterCount - 1 - record.readIndex);
                                            } else {
                                                record.chapterIndex = -1;
                                                record.needToJumpNext = true;
                                            }
                                            // Prefetches the catalog page holding the target
                                            // chapter, and the page after it when one exists. With
                                            // 300 chapters there are 3 pages, and a target of 259
                                            // is on page 3, so no further page is fetched.
                                            int totalPages = (record.chapterCount - 1) / 100 + 1;
                                            int pageNo = (record.chapterCount - 1 - record.readIndex) / 100 + 1;
                                            chapterCatalog.getCachedChapterFile(record.bookId, record.bookName, book.getLicense(), pageNo, 100, true, null, "PUSH");
                                            if (totalPages > pageNo) {
                                                // also fetch the following page of the catalog
                                                chapterCatalog.getCachedChapterFile(record.bookId, record.bookName, book.getLicense(), pageNo + 1, 100, true, null, "PUSH");

                                            }
                                        }
                                        // Runs whenever the link and record are present, even if
                                        // the link did not parse as a book. It stores
                                        // chapterCount-1 as the last pushed index.
                                        ChapterPushManager.setLastPushedIndex(record.bookId, record.chapterCount - 1);
                                        // Hands the record, with its chosen chapterIndex and jump
                                        // flag, back to the Handler for display.
                                        Message.obtain(handler, msgChapterNotify, record).sendToTarget();
                                    }
                                    return null;
                                }
                            }.executeOnExecutor(ThreadPools.executor, actionData.getUrl(), record);
                        }
                    }
                } else {
                    // When no records have new chapters and no book has push enabled, the alarm
                    // and the connectivity receiver are torn down.
                    if (!ChapterPushManager.hasChapterPushes()) {
                        ChapterPushManager.cancelPushScheduling();
                    }
                }
            }
        });
    }
}
