/*
 * In-process broadcast bridge between reading code and an open TextViewerActivity. Static send
 * methods build an Intent with one of the package-prefixed actions plus its extras and post it
 * through LocalBroadcastManager. register creates one receiver per activity, listens for all eight
 * actions, and files the receiver in a static map keyed by the activity's hash code; unregister
 * takes it out of both the manager and the map. On receipt, onReceive maps each action to one
 * activity method and reads the matching extras. The activity is held only weakly, and broadcasts
 * are dropped once it is gone.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.WeakReference;

public class BookReadReceiver extends BroadcastReceiver {
    public static final String EXTRA_ACTION = "ND_ACTION";
    public static final String EXTRA_CHAPTER_INFO = "BOOK_CHAPTER_INFO";
    public static final String EXTRA_REFRESH_TYPE = "REFRESH_TYPE";
    public static final String EXTRA_NEED_HINT = "NEED_HINT";


    private static final String EXTRA_COMMENT_REACT = "commentReact";
    private static final String EXTRA_PARA_CONTENT_IN_CHAPTER = "para_content_in_chapter";
    private static final String EXTRA_PARA_ID_OF_CHAPTER = "para_id_of_chapter";
    private static final String EXTRA_PARA_INDEX_OF_CHAPTER = "para_index_of_chapter";
    private static final String EXTRA_PARA_DATA_IN_CHAPTER = "para_data_in_chapter";
    private static final String EXTRA_PARA_BOOK_ID = "para_book_id";

    /**
     * Read when the class is first loaded, so ApplicationInit.appContext must already be set by
     * then; every action string below is this package name plus a suffix.
     */
    private static final String packageName = ApplicationInit.appContext.getPackageName();

    public static final String ACTION_JUMP = packageName + ".text.read.jump";

    public static final String ACTION_INVALIDATE = packageName + ".text.read.invalidate";

    public static final String ACTION_INVALIDATE_ONLY = packageName + ".text.read.invalidate.only";

    public static final String ACTION_REQUEST_LAYOUT = packageName + ".text.read.requestLayout";

    public static final String ACTION_LOCK_CHAPTER = packageName + ".text.read.lock.chapter";

    public static final String ACTION_LOCK_CHAPTER_RELOAD = packageName + ".text.read.lock.chapter_reload";

    public static final String ACTION_CHAPTER_REWARD = packageName + ".text.read.chapter.reward";

    public static final String ACTION_PARAGRAPH_COMMENT = packageName + ".text.read.paragraph.comment";

    /**
     * Maps an activity's hash code to its receiver, so unregister can find the instance that
     * register created; being static, it outlives any one activity.
     */
    static SparseArray<BookReadReceiver> receivers = new SparseArray<>();
    /**
     * Weak, so the receiver does not keep a finished activity from being collected; onReceive
     * checks it before handling anything.
     */
    private WeakReference<TextViewerActivity> activityRef;

    /**
     * True while at least one activity has a receiver in the map.
     */
    public static boolean hasReceivers() {
        return receivers != null && receivers.size() > 0;
    }

    public BookReadReceiver(TextViewerActivity activity) {
        super();
        activityRef = new WeakReference<TextViewerActivity>(activity);
    }

    /**
     * The activity serves as the context for registration, and the filter lists every action that
     * onReceive handles.
     */
    public static void register(TextViewerActivity activity) {
        if (AppConfig.debugLog) {
            Logger.d("activity:" + activity);
        }
        BookReadReceiver receiver = new BookReadReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_JUMP);
        filter.addAction(ACTION_INVALIDATE);
        filter.addAction(ACTION_INVALIDATE_ONLY);
        filter.addAction(ACTION_REQUEST_LAYOUT);
        filter.addAction(ACTION_LOCK_CHAPTER);
        filter.addAction(ACTION_LOCK_CHAPTER_RELOAD);
        filter.addAction(ACTION_CHAPTER_REWARD);
        filter.addAction(ACTION_PARAGRAPH_COMMENT);

        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        receivers.put(activity.hashCode(), receiver);
    }

    /**
     * Same as reloadChapterWithType with refresh type 0.
     */
    public static void reloadChapter(boolean needHint) {
        reloadChapterWithType(needHint, 0);
    }
    /**
     * Sends the hint flag and refresh type that onReceive hands to sendDelayedMessage.
     */
    public static void reloadChapterWithType(boolean needHint, int refreshType) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER_RELOAD);
        intent.putExtra(EXTRA_NEED_HINT, needHint);
        intent.putExtra(EXTRA_REFRESH_TYPE, refreshType);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    /**
     * ChapterInfo travels as a Serializable extra, and onReceive ignores the broadcast if it reads
     * back null.
     */
    public static void sendChapterLock(ChapterInfo data) {
        Intent intent = new Intent(ACTION_LOCK_CHAPTER);
        intent.putExtra(EXTRA_CHAPTER_INFO, data);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    public static void sendChapterPraise() {
        if (AppConfig.debugLog) {
            Logger.d("requestChapterPraise...");
        }
        Intent intent = new Intent(ACTION_CHAPTER_REWARD);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    public static void sendInvalidateOnly() {
        Intent intent = new Intent(ACTION_INVALIDATE_ONLY);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    /**
     * Packs the rectangle and the paragraph fields into separate extras, which the
     * paragraph-comment branch of onReceive reads back.
     */
    public static void sendParagraphComment(Rect react, String paraId, String paraContent, String bookId, int chapterIndex) {
        Intent intent = new Intent(ACTION_PARAGRAPH_COMMENT);

        Rect re = react;
        String pid = paraId;
        String paraData = paraContent;
        int index = chapterIndex;
        String bid = bookId;
        intent.putExtra(EXTRA_COMMENT_REACT, re);
        intent.putExtra(EXTRA_PARA_ID_OF_CHAPTER, pid);
        intent.putExtra(EXTRA_PARA_CONTENT_IN_CHAPTER, paraData);
        intent.putExtra(EXTRA_PARA_INDEX_OF_CHAPTER, index);
        intent.putExtra(EXTRA_PARA_BOOK_ID, bid);

        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    public static void sendInvalidate() {
        Intent intent = new Intent(ACTION_INVALIDATE);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    /**
     * The action URL goes under EXTRA_ACTION, and onReceive drops the broadcast if it is empty.
     */
    public static void sendJump(String action) {
        Intent intent = new Intent(ACTION_JUMP);
        intent.putExtra(EXTRA_ACTION, action);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    public static void sendRequestLayout() {
        Intent intent = new Intent(ACTION_REQUEST_LAYOUT);
        LocalBroadcastManager.getInstance(ApplicationInit.appContext).sendBroadcast(intent);
    }

    /**
     * Does nothing if this activity has no receiver in the map; otherwise unregisters that
     * receiver from the manager and deletes its entry.
     */
    public static void unregister(TextViewerActivity activity) {
        if (AppConfig.debugLog) {
            Logger.d("activity:" + activity);
        }

        int hashCode = activity.hashCode();
        BookReadReceiver receiver = receivers.get(hashCode);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receivers.delete(hashCode);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reports the broadcast to the analytics tracker before any handling, even when the
        // activity is already gone.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // Once the weakly held activity has been collected, the broadcast is dropped.
        if (activityRef.get() == null) {
            return;
        }
        String action = intent.getAction();
        // Only actions listed in the register filter reach this receiver, so action is one of the
        // eight constants above.
        if (action.equals(ACTION_JUMP)) {

            String url = intent.getStringExtra(EXTRA_ACTION);
            if (!StringUtil.isEmpty(url)) {
                NdActionDispatcher.create(activityRef.get()).dispatchUrl(url, true);
            }
        } else if (action.equals(ACTION_INVALIDATE)) {

            // Invalidate asks the activity for a scheduled refresh, invalidate-only calls
            // refreshIfNeeded instead, and request-layout reloads the current chapter.
            activityRef.get().scheduleRefresh();
        } else if (action.equals(ACTION_INVALIDATE_ONLY)) {

            activityRef.get().refreshIfNeeded();
        } else if (action.equals(ACTION_REQUEST_LAYOUT)) {

            activityRef.get().reloadCurrentChapter();
        } else if (action.equals(ACTION_LOCK_CHAPTER)) {

            ChapterInfo chapterInfo = (ChapterInfo) intent.getSerializableExtra(EXTRA_CHAPTER_INFO);
            if (chapterInfo != null) {
                activityRef.get().loadChapterAsync(chapterInfo);
            }
        } else if (action.equals(ACTION_LOCK_CHAPTER_RELOAD)) {
            // Missing extras fall back to showing the hint and to refresh type 0.
            boolean needHint = intent.getBooleanExtra(EXTRA_NEED_HINT, true);
            int refreshType = intent.getIntExtra(EXTRA_REFRESH_TYPE, 0);
            activityRef.get().sendDelayedMessage(needHint, refreshType);
        } else if (action.equals(ACTION_CHAPTER_REWARD)) {
            activityRef.get().postUpdateMessage();
        } else if (action.equals(ACTION_PARAGRAPH_COMMENT)) {
            Rect react = intent.getParcelableExtra(EXTRA_COMMENT_REACT);
            String pid = intent.getStringExtra(EXTRA_PARA_ID_OF_CHAPTER);
            String paraContent = intent.getStringExtra(EXTRA_PARA_CONTENT_IN_CHAPTER);
            String bookId = intent.getStringExtra(EXTRA_PARA_BOOK_ID);
            // A missing chapter index reads as 0.
            int chapterIndex = intent.getIntExtra(EXTRA_PARA_INDEX_OF_CHAPTER, 0);

            // The arguments go in the order id, chapter index, rectangle, content, which differs
            // from the order the extras were read in.
            activityRef.get().loadParagraphComments(pid, chapterIndex, react, paraContent);
        }
    }

}
