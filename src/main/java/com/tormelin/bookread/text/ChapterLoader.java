/*
 * Resolves one chapter of the open book on a worker thread and reports the result to the
 * activity's chapter handler. run first reads the shelf database record for the chapter. If that
 * record points at a stored, non-preview file of at least one byte, run copies book fields into
 * the activity and posts the file at once. Otherwise it may queue a delayed message on the message
 * handler and then calls loadPage. loadPage asks the activity to load the chapter and maps the
 * returned state to one handler message.
 */
package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.style.ZoneConfig;

import java.io.File;

/**
 * Background loader for one chapter. It posts its outcome to the activity's chapterHandler as
 * message codes and also writes some activity fields directly.
 */
class ChapterLoader extends Thread
{
    /**
     * Index used both for the shelf database lookup and for the loadChapterAt call.
     */
    final int chapterIndex;
    final boolean skipCheck;
    /**
     * Copied into each ChapterState this class builds for messages 1 and 8 and for the request
     * state.
     */
    final boolean downloaded;
    final boolean fromCache;
    final TextViewerActivity activity;

    ChapterLoader(TextViewerActivity activity, int chapterIndex, boolean downloaded, final boolean fromCache, boolean skipCheck) {
        this.activity = activity;
        this.chapterIndex = chapterIndex;
        this.downloaded = downloaded;
        this.fromCache = fromCache;
        this.skipCheck = skipCheck;
    }

    /**
     * When downloadOnly is set, loadChapterAt also receives the chapter handler and a prepared
     * failed ChapterState for this index; otherwise both arguments are null.
     */
    private void loadPage(int chapterIndex, boolean downloadOnly) {
        com.tormelin.chapterbuy.ChapterState chapterInfo;

        if (downloadOnly) {
            ChapterState requestState = new ChapterState();
            requestState.markFailed();
            requestState.setDownloaded(downloaded);
            requestState.setChapterIndex(chapterIndex);
            chapterInfo = activity.loadChapterAt(chapterIndex, 0, true, fromCache, false, activity.isDrawReady(), this.skipCheck, activity.chapterHandler, requestState);
        } else {
            chapterInfo = activity.loadChapterAt(chapterIndex, 0, true, fromCache, false, activity.isDrawReady(), this.skipCheck, null, null);
        }

        // A null result takes the same path as the default case: updateChapterKey, then message 3.
        if (chapterInfo != null) {
            switch (chapterInfo.getState()) {
                // For these four states the returned object itself becomes the obj of message 2;
                // no wrapper is built.
                case 2:
                case 3:
                case 4:
                case 15:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(2, chapterInfo));
                    break;
                case 14:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendEmptyMessage(6);
                    break;
                // The result is wrapped in a new ChapterState whose chapter title is set to "-1"
                // and sent as message 4.
                case 13:
                    activity.updateChapterKey();
                    ChapterState refreshInfo = new ChapterState();
                    refreshInfo.markFailed();
                    refreshInfo.setChapterTitle("-1");
                    refreshInfo.setChapterInfo(chapterInfo);
                    activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(4, refreshInfo));
                    break;
                // Splits on price: a price of zero or below sends message 1 with the file path as
                // title, and any positive price sends message 8. Unlike the other branches, this
                // one does not call updateChapterKey.
                case 6:
                    if (chapterInfo.getPrice() <= 0) {
                        ChapterState timeoutInfo = new ChapterState();
                        timeoutInfo.markFailed();
                        timeoutInfo.setTitle(chapterInfo.getFilePath());
                        timeoutInfo.setDownloaded(downloaded);
                        timeoutInfo.setChapterInfo(chapterInfo);
                        activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(1, timeoutInfo));
                    } else {
                        ChapterState notVipInfo = new ChapterState();
                        notVipInfo.markFailed();
                        notVipInfo.setChapterInfo(chapterInfo);
                        notVipInfo.setDownloaded(downloaded);
                        activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(8, notVipInfo));
                    }
                    break;
                case 1:
                    // The zone config request finishes later and then shows the pay dialog, while
                    // updateChapterKey runs at once without waiting.
                    ZoneConfig.requestZoneConfig(activity.dataLoader, false, new SimplePullCallback(this, chapterInfo));
                    activity.updateChapterKey();
                    break;
                default:
                    activity.updateChapterKey();
                    activity.chapterHandler.sendEmptyMessage(3);
                    break;
            }
        } else {
            activity.updateChapterKey();
            activity.chapterHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void run() {
        // A stored, non-empty chapter file is posted as message 1 without calling loadPage at all;
        // a stored preview (of a chapter not bought then) is not: the chapter is resolved again.
        Cursor cursor = DatabaseManager.getShelfDatabase().queryChapterRecord(activity.bookId, chapterIndex);
        // Only the first row of the cursor is read.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String relativePath = cursor.getString(0);
            // The stored path must lie in storage, and its absolute form must not be a preview
            // path, before the file is used directly.
            if (StorageUtils.isInStorage(relativePath) && !ChapterFiles.isPreviewPath(StorageUtils.getAbsolutePath(relativePath))) {
                relativePath = StorageUtils.getAbsolutePath(relativePath);
                File file = new File(relativePath);
                // File.length returns 0 for a missing file as well as an empty one, so both are
                // removed by deleteByRename and fall through to the full load below.
                if (file.length() >= 1) {
                    // Columns 10, 12 and 14 of the chapter record fill the activity's book name,
                    // type and URL.
                    activity.bookName = cursor.getString(10);
                    activity.bookType = cursor.getInt(12);
                    activity.primevalUrl =  cursor.getString(14);

                    Message message = new Message();
                    ChapterState chapterInfo = new ChapterState();
                    chapterInfo.markFailed();
                    chapterInfo.setDownloaded(downloaded);
                    chapterInfo.setTitle(relativePath);
                    chapterInfo.setChapterIndex(chapterIndex);
                    // The paid flag comes from pendingScrollState, which is cleared whether or not
                    // it was set, so it applies to only one load.
                    if (activity.pendingScrollState != null)
                        chapterInfo.setPaid(activity.pendingScrollState.isPaid());

                    activity.pendingScrollState = null;
                    message.obj = chapterInfo;
                    message.what = 1;
                    activity.chapterHandler.sendMessage(message);
                    // The cursor is closed here because this return skips the close further down.
                    if (cursor != null)
                        cursor.close();
                    return;
                } else {
                    // 删除空文件
                	FileUtils.deleteByRename(file);
                }
            }
        }

        if (cursor != null)
            cursor.close();

        // When a text panel exists and is not settled, message 4 with obj 1 is queued on the
        // message handler 500 ms later, before loading starts.
        if (activity.textDraw != null && activity.textDraw.getPageState() != TextDraw.STATE_SETTLED)
            activity.messageHandler.sendMessageDelayed(Message.obtain(activity.messageHandler, 4, Integer.valueOf(1)), 500);
        // run always passes false, so loadChapterAt gets no handler and no request state from this
        // call.
        loadPage(chapterIndex, false);
    }

}
