/*
 * Runs one chapter load off the main thread as an AsyncTask and hands the resulting ChapterState
 * back on the main thread. onPreExecute shows the activity's waiting indicator, doInBackground
 * finds the chapter item in the NovelChapterManager and loads it through loadPageChapters, and
 * onPostExecute or onCancelled hides the indicator again. When bit 0x20 of the flags is set, the
 * indicator is never shown or hidden. Bit 0x10 turns on a bounded retry loop. isCancelled is
 * checked between every slow step, so a cancelled task stops at the next check and returns null.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;

import com.tormelin.chapterbuy.ChapterState;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;

import java.io.File;

public class ChapterDownloadTask extends AsyncTask<Void, Void, ChapterState> {

    private String bookPath;
    private String chapterName;
    private String chapterId;
    private String chapterUrl;
    private int chapterIndex;
    private int pageSize;
    private String format;
    protected NovelChapterManager source;
    private final boolean useCache;
    /**
     * Bit flags that steer the task: 0x10 enables the preview retry loop in doInBackground, 0x20
     * suppresses the waiting indicator, and the whole value is also passed on to loadPageChapters.
     */
    private final int flags;
    private ViewerActivity activity;
    /**
     * Invoked from onPostExecute only for a non-null, non-cancelled result whose state is not
     * 10001; may be null.
     */
    ChapterDownloadTask.ResultCallback callback;

    public ChapterDownloadTask(String bookPath, String chapterName, String chapterId, String chapterUrl, int chapterIndex, int pageSize, String format,
                               NovelChapterManager source, boolean useCache, ViewerActivity activity, int flags, ChapterDownloadTask.ResultCallback callback) {
        this.bookPath = bookPath;
        this.chapterName = chapterName;
        this.chapterId = chapterId;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.pageSize = pageSize;
        this.format = format;
        this.source = source;
        this.useCache = useCache;
        this.activity = activity;
        this.flags = flags;
        this.callback = callback;

    }

    /**
     * Builds the chapter's folder path by appending the sanitized item title to "/download/".
     */
    public static String getDownloadPath(ChapterItem item) {
        String downloadUrl = "/download/" + FileUtils.sanitizeFileName(item
                .getTitle());
        return downloadUrl;
    }

    /**
     * Returns two paths, the packed file first and the text file second. For a name "ch1" with
     * extension ".zip" they are ".../ch1.zip" and ".../ch1.txt". A name ending in ".gif" gets no
     * extension appended, and both entries are the same path.
     */
    public static String[] getDownloadPaths(ChapterItem item) {
        String downloadUrl = getDownloadPath(item);
        String name = item.getName();
        String zipPath, srcPath;
        if (name.endsWith(".gif")) {
            zipPath = downloadUrl + '/' + name;
            srcPath = zipPath;
        } else {
            name = name + item.getExtension();
            zipPath = downloadUrl + '/' + name;
            // String.replace changes every ".zip" in the whole path, not only the last one.
            srcPath = zipPath.replace(".zip", ".txt");
        }
        return new String[]{zipPath, srcPath};
    }

    /**
     * Runs on the worker thread. It returns null on cancellation, on a missing source or on any
     * exception, and otherwise returns whatever loadPageChapters produced, possibly after retries.
     */
    @Override
    protected ChapterState doInBackground(Void[] params) {
        try {

            if (isCancelled()) return null;

            ChapterState chapterState = null;
            IDrawablePullover pullover = DrawablePulloverHolder.getPuller();

            // chapter lists are loaded in pages of 100 chapters
            int pageIndex = chapterIndex / 100 + 1;

            if (source == null) return null;

            if (isCancelled()) return null;

            // Looks in the chapters already held by the source first. On a miss it loads the page
            // that holds the index and looks again; for example, index 250 loads page 250 / 100 +
            // 1 = 3.
            ChapterItem item = source.getChapterByIndex(chapterIndex);

            if (item == null) {
                source.startLoad(pageIndex, pageSize);

                if (isCancelled()) return null;

                item = source.getChapterByIndex(chapterIndex);
            }

            final String filePath;
            if (item == null) {
                filePath = "";
            } else {
                filePath = getDownloadPaths(item)[1];
            }

            // Deletes any existing text file at the chapter's writable path before the load runs.
            File file = new File(StorageUtils.getWritablePath(filePath));
            if (file.exists()) file.delete();

            if (isCancelled()) return null;

            // Only the chapter index, page size, format, cache switch, flags and pullover come
            // from this task; the remaining arguments are fixed.
            chapterState = source.loadPageChapters(activity, this.chapterIndex, false, pageSize, true, format, useCache, true, false, false, pullover, null, null, this.flags);

            if (isCancelled()) return null;

            // retry while the loaded chapter is still only a preview
            if ((this.flags & 0x10) == 0x10) {
                // The loop is tried after the first load and runs at most 4 more times, for count
                // values 1 to 4. Each pass reloads the chapter and then sleeps one second, and it
                // stops early once the file path is no longer a preview.
                int count = 1;
                while (ChapterFiles.isInPreviewUser(chapterState.getFilePath()) && count < 5) {
                    chapterState = source.loadPageChapters(activity, this.chapterIndex, false, pageSize, true, format, useCache, true, false, false, pullover, null, null, this.flags);
                    if (isCancelled()) return null;
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable t) {
                    }
                    count++;
                }
            }

            if (isCancelled()) return null;

            if (chapterState != null && chapterState.getState() != 10001) {
                boolean isTextViewActivity = activity instanceof TextViewerActivity;

            }
            return chapterState;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the main thread. The indicator is hidden first, so it disappears even when the
     * result is then ignored.
     */
    @Override
    protected void onPostExecute(ChapterState result) {
        super.onPostExecute(result);

        // Bit 0x20 set means silent: no waiting indicator is shown here, in onPreExecute or in
        // onCancelled.
        int checkLock = (this.flags & 0x20);
        boolean isSilent = checkLock == 0x20;

        if (!isSilent && activity != null) activity.hideWaiting();

        if (isCancelled()) return;

        // A null result covers cancellation inside doInBackground, a missing source and a caught
        // exception.
        if (result == null) return;

        // 10001: loading failed, show the error message
        if (result.getState() == 10001) {
            ToastHelper.queueShortText(result.getErrorMessage());
            return;
        }

        // The callback only sees results that did not fail with state 10001.
        if (callback != null) {
            callback.onResult(result);
        }

    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so the callback never
     * fires here; only the indicator is hidden.
     */
    @Override
    protected void onCancelled(ChapterState result) {
        super.onCancelled(result);

        int checkLock = (this.flags & 0x20);
        boolean isSilent = checkLock == 0x20;

        if (!isSilent && activity != null) activity.hideWaiting();
    }

    /**
     * Runs on the main thread before doInBackground; it is paired with the hide in onPostExecute
     * or onCancelled.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        int checkLock = (this.flags & 0x20);
        boolean isSilent = checkLock == 0x20;

        if (!isSilent && activity != null) activity.showWaiting(0);
    }

    /**
     * Receives a successful chapter result on the main thread.
     */
    public interface ResultCallback {
        void onResult(ChapterState result);
    }


}
