package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.chapter.data.ChapterResult;
import com.tormelin.database.DatabaseManager;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.style.ZoneConfig;

import java.io.File;

/**
 * Background loader for one chapter. It posts its outcome to the viewer's chapterHandler as
 * message codes and also writes some viewer fields directly.
 */
class ChapterLoader extends Thread
{
    final int chapterIndex;
    final boolean skipCheck;
    final boolean downloaded;
    final boolean fromCache;
    final TextViewerActivity viewer;

    ChapterLoader(TextViewerActivity viewer, int chapterIndex, boolean downloaded, final boolean fromCache, boolean skipCheck) {
        this.viewer = viewer;
        this.chapterIndex = chapterIndex;
        this.downloaded = downloaded;
        this.fromCache = fromCache;
        this.skipCheck = skipCheck;
    }

    /**
     * When downloadOnly is true, the handler and a failed-by-default request state go to
     * loadChapterAt; otherwise both are null.
     */
    private void loadPage(int chapterIndex, boolean downloadOnly) {
        ChapterResult chapterInfo;

        if (downloadOnly) {
            ChapterState requestState = new ChapterState();
            requestState.markFailed();
            requestState.setDownloaded(downloaded);
            requestState.setChapterIndex(chapterIndex);
            chapterInfo = viewer.loadChapterAt(chapterIndex, 0, true, fromCache, false, viewer.isDrawReady(), this.skipCheck, viewer.chapterHandler, requestState);
        } else {
            chapterInfo = viewer.loadChapterAt(chapterIndex, 0, true, fromCache, false, viewer.isDrawReady(), this.skipCheck, null, null);
        }

        if (chapterInfo != null) {
            // Every branch calls updateChapterKey before or alongside its message, so the key is
            // refreshed whatever the state.
            switch (chapterInfo.getState()) {
                case 2:
                case 3:
                case 4:
                case 15:
                    viewer.updateChapterKey();
                    viewer.chapterHandler.sendMessage(viewer.chapterHandler.obtainMessage(2, chapterInfo));
                    break;
                case 14:
                    viewer.updateChapterKey();
                    viewer.chapterHandler.sendEmptyMessage(6);
                    break;
                case 13:
                    viewer.updateChapterKey();
                    ChapterState refreshInfo = new ChapterState();
                    refreshInfo.markFailed();
                    refreshInfo.setResultCode("-1");
                    refreshInfo.setChapterInfo(chapterInfo);
                    viewer.chapterHandler.sendMessage(viewer.chapterHandler.obtainMessage(4, refreshInfo));
                    break;
                case 6:
                    // A remaining count of zero or below posts message 1 with the file path as
                    // title; a positive count posts message 8.
                    if (chapterInfo.getRemaining() <= 0) {
                        ChapterState timeoutInfo = new ChapterState();
                        timeoutInfo.markFailed();
                        timeoutInfo.setTitle(chapterInfo.getFilePath());
                        timeoutInfo.setDownloaded(downloaded);
                        timeoutInfo.setChapterInfo(chapterInfo);
                        viewer.chapterHandler.sendMessage(viewer.chapterHandler.obtainMessage(1, timeoutInfo));
                    } else {
                        ChapterState notVipInfo = new ChapterState();
                        notVipInfo.markFailed();
                        notVipInfo.setChapterInfo(chapterInfo);
                        notVipInfo.setDownloaded(downloaded);
                        viewer.chapterHandler.sendMessage(viewer.chapterHandler.obtainMessage(8, notVipInfo));
                    }
                    break;
                case 1:
                    // The zone config request finishes later. onChapterInfoFetch runs only if it
                    // returns result code 0, while updateChapterKey runs at once without waiting.
                    ZoneConfig.requestZoneConfig(viewer.dataLoader, false, new SimplePullCallback() {

                        @Override
                        public void onPostExecute(int resultCode, String text, String currentDownloadUrl) {
                            if (resultCode == 0)
                                onChapterInfoFetch(chapterInfo);
                        }
                    });
                    viewer.updateChapterKey();
                    break;
                default:
                    viewer.updateChapterKey();
                    viewer.chapterHandler.sendEmptyMessage(3);
                    break;
            }
        } else {
            // A null result is treated like an unknown state and posts message 3.
            viewer.updateChapterKey();
            viewer.chapterHandler.sendEmptyMessage(3);
        }
    }

    @Override
    public void run() {
        // A stored, non-empty chapter file is posted as message 1 without calling loadPage at all.
        Cursor cursor = DatabaseManager.getShelfDatabase().queryChapter(viewer.bookId, chapterIndex);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Columns are read by position, so these indexes depend on the column order of
            // queryChapter.
            String relativePath = cursor.getString(0);
            if (StorageUtils.isInStorage(relativePath)) {
                relativePath = StorageUtils.getAbsolutePath2(relativePath);
                File file = new File(relativePath);
                // length() is 0 for both a missing and an empty file, so either one falls through
                // to a fresh load.
                if (file.length() >= 1) {
                    viewer.bookName = cursor.getString(10);
                    viewer.bookType = cursor.getInt(12);
                    viewer.primevalUrl =  cursor.getString(14);

                    Message message = new Message();
                    ChapterState chapterInfo = new ChapterState();
                    chapterInfo.markFailed();
                    chapterInfo.setDownloaded(downloaded);
                    chapterInfo.setTitle(relativePath);
                    chapterInfo.setChapterIndex(chapterIndex);
                    if (viewer.pendingScrollState != null)
                        chapterInfo.setPaid(viewer.pendingScrollState.getPaid());

                    // Cleared after use so the paid flag carries over to one load only.
                    viewer.pendingScrollState = null;
                    message.obj = chapterInfo;
                    message.what = 1;
                    viewer.chapterHandler.sendMessage(message);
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

        // If the page is not yet settled, message 4 is queued 500 ms ahead, because loadPage
        // blocks this thread.
        if (viewer.textDraw != null && viewer.textDraw.getPageState() != TextDraw.STATE_SETTLED)
            viewer.messageHandler.sendMessageDelayed(Message.obtain(viewer.messageHandler, 4, Integer.valueOf(1)), 500);
        loadPage(chapterIndex, false);
    }

}
