/*
 * Keeps one shared manager per book resource that loads the chapter list in groups of 100 from a
 * ChapterCatalog, numbers each item with its absolute chapter index, and hands the requested
 * chapter to ChapterBuyManager for preparation, optionally starting a PrefetchThread for the
 * chapters after it. Static helpers open downloaded .txt, .NDE or .zip chapter files in the text
 * viewer, either by starting an activity or by redirecting a TextViewerActivity that is already
 * open, and find downloaded chapter files under the writable storage path. Callers get the manager
 * from createOrReuse; getInstance returns null until then. The static lock guards a single
 * prefetchThread slot shared by all instances. PrefetchThread reads the chapters holder and
 * loadedIndex that loadChapters sets, so a page load comes before any prefetch.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.chapterbuy.ChapterBuyManager;
import com.tormelin.chapterbuy.ChapterState;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadTask;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.NovelZoneHolder;
import com.tormelin.zone.ResourceType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public class NovelChapterManager {
    /**
     * Package-visible so PrefetchThread can pass it to the catalog; createOrReuse compares it,
     * ignoring case, to decide whether the shared instance can be kept.
     */
    String resourceId;
    private String siteId;
    String bookId;
    String bookName;
    /**
     * Set only by createOrReuse and set back to null by clearInstance and releaseInstance.
     */
    private static NovelChapterManager instance;
    // 当前章节序号
    private int currentIndex;
    // 已加载的大组号
    int loadedIndex;
    // 章节总数
    private int totalCount;
    //获取的章节数量
    private int chapterCount;
    /**
     * Filled lazily by getPurchasedIds; it stays null while the lookup fails, so the next call
     * tries again.
     */
    private Set<String> purchasedIds;
    /**
     * Installed as the chapters holder's listener before each group load and dropped by release.
     */
    private FinishCallback finishCallback;
    //当前组是否拉取完毕
    private boolean finished;

    /**
     * Zero-length array used only as a monitor around the static prefetchThread slot.
     */
    private static byte[] lock = new byte[0];

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_BATCH = 2;
    /**
     * Set by startLoad and cleared at the end of loadChapters, which runs on the calling thread,
     * so it only blocks a load that starts while another is still inside loadChapters.
     */
    private boolean loading = false;
    /**
     * Holds the current group of at most 100 items; PrefetchThread reads it from its own thread.
     */
    NovelZoneHolder chapters = new NovelZoneHolder();
    private DownloadTask downloader = null;
    /**
     * Created in the constructor; after each load it also supplies totalCount and the finished
     * flag.
     */
    ChapterCatalog chapterLoader;

    /**
     * Acts only on a non-empty .txt or .NDE path and only when AppUtils.isTextViewer accepts the
     * context; the context is then cast and switched to the new file in place, otherwise nothing
     * happens.
     */
    public static void openLocalText(Activity context, String absolutePath, int chapterIndex, int autoPlaybook) {

        if (!TextUtils.isEmpty(absolutePath) &&
                (absolutePath.endsWith(".txt") || absolutePath.endsWith(".NDE"))) {
            if (AppUtils.isTextViewer(context, autoPlaybook))
            {
                TextViewerActivity textViewerActivity = ((TextViewerActivity) context);

                textViewerActivity.updateBookPath(absolutePath, chapterIndex);

            }
        }
    }

    /**
     * A .txt key opens in a new viewer at the last reading position found in shelf history; a .zip
     * key opens through ZipCompressFile with request code 0; any other extension is ignored. key
     * must not be null.
     */
    public static void openFile(Activity activity, String key) {
        Bundle bundle = new Bundle();
        if (key.endsWith(".txt")) {
            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(
                    activity);
            bundle.putString("absolutePath", key);
            // Only the first history row is used: column 2 is read as the location and column 3 as
            // the section offset, and the builder is marked as coming from history.
            Cursor cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(key);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
                builder.setFromHistory(true);
            }
            // The cursor is closed whether or not it had rows.
            if (null != cursor)
                cursor.close();
            bundle.putString("from", "online");
            Intent intent = builder.build();
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (key.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(activity, key,
                        bundle, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When building the zip intent throws, the exception is only printed and nothing is
            // opened.
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Same flow as openFile, but the bundle also carries the chapter index, site id, book id and
     * the caller's from value, and the intent gets siteFlag 1 and ro true.
     */
    public static void openTextChapter(Activity activity, String key, int index, String siteId, String bookId, String from) {
        Bundle bundle = new Bundle();
        if (key.endsWith(".txt")) {
            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(
                    activity);
            bundle.putString("absolutePath", key);

            Cursor cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(key);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
                builder.setFromHistory(true);
            }
            if (null != cursor)
                cursor.close();
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            Intent intent = builder.build();
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (key.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(activity, key,
                        bundle, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
    }


    /**
     * Skips the history lookup. If the activity is already a TextViewerActivity, directry true
     * jumps to the chapter inside the open book and false re-initialises it from the new intent;
     * any other non-null activity starts the viewer. A null or empty key does nothing.
     */
    public static void openTextWithOptions(Activity activity, String key, int index, String siteId, String bookId, String from,
                                           String url, String returnMsg, boolean autoScroll, int autoPlayBook, int jumpState,
                                           boolean directry) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(key) && key.endsWith(".txt")) {

            Intent intent = new TextViewerIntents.Builder(activity).build();
            bundle.putString("absolutePath", key);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlayBook);
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", url);
            bundle.putInt("key_jump_state", jumpState);

            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtra("returnMsg", returnMsg);
            intent.putExtras(bundle);
            if (activity != null && activity instanceof TextViewerActivity) {
                TextViewerActivity textViewerActivity = (TextViewerActivity) activity;
                if (directry) {
                    textViewerActivity.openChapter(index);
                } else {
                    textViewerActivity.initFromIntent(null, intent);
                }
            } else if (activity != null) {
                activity.startActivity(intent);
            }

        } else if (!TextUtils.isEmpty(key) && key.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(activity, key, bundle,
                        0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Like openTextWithOptions but also accepts .NDE, shows a toast for an empty path, and decides
     * reuse with AppUtils.isTextViewer; the cast below relies on that check.
     */
    public static void openDownloadedFile(Activity activity, String localPath, int chapterIndex, String siteId, String bookId, String from, String url, boolean autoScroll, int jumpStatus, int autoPlaybook, boolean isChapter) {

        if (TextUtils.isEmpty(localPath)) {
            ToastHelper.showShortText("down path null error");
            return;
        }
        Bundle bundle = new Bundle();
        if (localPath.endsWith(".txt") || localPath.endsWith(".NDE")) {

            Intent intent = new TextViewerIntents.Builder(activity).build();
            bundle.putString("absolutePath", localPath);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlaybook);
            bundle.putInt("key_jump_state", jumpStatus);
            bundle.putString("from", from);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            bundle.putString("key_primeval_url", url);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtras(bundle);
            if (AppUtils.isTextViewer(activity, autoPlaybook)) {
                TextViewerActivity textViewerActivity = (TextViewerActivity) activity;
                if (isChapter) {
                    textViewerActivity.openChapter(chapterIndex);
                } else {
                    textViewerActivity.initFromIntent(null, intent);
                }
            } else {
                activity.startActivity(intent);
            }
        } else if (localPath.endsWith(".zip")) {
            Intent intent = null;
            try {
                intent = ZipCompressFile.buildOpenIntent(activity, localPath, bundle,
                        0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed zip intent build leaves nothing opened.
            if (intent != null) {
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * 清除实例
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * 清除实例
     */
    public static void releaseInstance() {
        // Has the same effect as clearInstance.
        instance = null;
    }

    /**
     * 解压zip章节文件, 非zip文件直接返回
     *
     * @return 解压后的文件路径
     * @throws Exception
     */
    public static String extractTextFromZip(String resId, String file, String newfileName)
            throws Exception {
        if (!file.endsWith(".zip"))
            return file;
        // The path is run through decodeRegex before being resolved against storage slot 0.
        file = AppUtils.decodeRegex(file);
        String localPath = StorageUtils.resolveFile(file, 0).getPath();
        ZipCompressFile zipFile = null;
        try {
            zipFile = new ZipCompressFile(localPath);
            List<?> fileList = zipFile.getReadableFiles();
            String readFileName = (String) fileList.get(0);
            newfileName += readFileName
                    .substring(readFileName.lastIndexOf("."));
            String destFile = localPath.substring(0,
                    localPath.lastIndexOf("/"))
                    + "/" + newfileName;
            if (destFile.endsWith(".gif")) {
                destFile = localPath.replace(".zip", ".gif");
            }
            String resultPath = zipFile.extractFirstEntryDecoded(destFile,
                    true);

            zipFile.close();
            return resultPath;
        } catch (Exception e) {
            Logger.d("deCompressZip error @@@@@@@@@");
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
            throw e;
        }
    }

    /**
     * One slot shared by all instances. startPrefetch overwrites it without cancelling, so
     * loadPageChapters cancels the old thread first.
     */
    private static CancelableThread prefetchThread;

    /**
     * Creates and starts the thread under the lock so that release and loadPageChapters see either
     * the old thread or the new one in the slot.
     */
    private void startPrefetch(Activity context, ChapterBuyManager orderManager, boolean isLogin, int currentIndex,
                               IDrawablePullover drawablePullover) {
        synchronized (lock) {
            prefetchThread = new PrefetchThread(this, currentIndex, orderManager, context, isLogin, drawablePullover);
            prefetchThread.start();
        }
    }

    /**
     * 获取章节本地文件，检查文件的存在性, 只验证文件存在性，不验证文件内容
     *
     * @param fileName 相对地址, 包含文件相对路径以及文件名
     * @return 存在的文件路径, 不存在则返回null
     */
    public static synchronized String findLocalFile(String fileName) {
        String path = null;
        if (fileName.endsWith(".zip")) {
            String newPath = fileName.replace(".zip", ".txt");
            File file = new File(StorageUtils.getWritablePath(newPath));
            if (file.exists()) {
                path = newPath;
            } else {
                newPath = fileName.replace(".zip", ".gif");
                file = new File(StorageUtils.getWritablePath(newPath));
                if (file.exists()) {
                    path = newPath;
                }
            }
        } else {
            File file = new File(StorageUtils.getWritablePath(fileName));
            if (file.exists()) {
                path = fileName;
            }
        }
        return path;
    }

    /**
     * listPosition is a 1-based group number; the catalog is asked for 100 items starting at that
     * group.
     */
    private void loadChapters(final int listPosition, final int delay) {
        try {
            if (finishCallback != null) {
                // The callback is attached before the new items are stored, so the holder already
                // has the current listener when setItems runs.
                chapters.setListener(finishCallback);
            }
            ChapterItem[] chapterItems = null;
            chapterItems = chapterLoader
                    .fetchChapters(resourceId, bookName, bookId, listPosition, 100);
            chapters.setItems(chapterItems);
        } catch (Exception e) {
            Logger.d(e);
            // On failure the group is cleared, and loadedIndex does not move, so a later
            // loadPageChapters for the same group tries the load again.
            chapters.setItems(null);
        }
        if (null != chapters.getItems()) {
            this.loadedIndex = listPosition;
        }
        // Read even after a failed fetch, so these reflect whatever the catalog last reported.
        totalCount = chapterLoader.getStatus();
        finished = chapterLoader.isFinished();
        loading = false;
    }

    /**
     * Returns column 4 of the first annotation row for the book, or -1 when the cursor is null or
     * empty; the cursor is closed on every path.
     */
    public static int getSavedChapterIndex(Context context, String bookId) {
        Cursor cursor = DatabaseManager.getAnnotationDatabase().queryBookInfo(bookId, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int index = cursor.getInt(4);
            cursor.close();
            return index;
        } else {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * @param chapterItem 章节
     * @return 若已下载则返回路径，否则返回null
     */
    public static synchronized String findLocalFileFor(ChapterItem chapterItem) {
        if (chapterItem == null) {
            return null;
        }
        String id = chapterItem.getId();
        String title = FileUtils.sanitizeFileName(chapterItem.getTitle());
        if (TextUtils.isEmpty(title)) {
            title = id;
        }
        title = AppUtils.decodeRegex(title);
        String fileName = chapterItem.getName();
        StringBuilder sb = new StringBuilder("/download/").append(title)
                .append(File.separator);
        if (!fileName.endsWith(".gif")) {
            String suffix = chapterItem.getExtension();
            fileName += suffix;
        }
        return findLocalFile(sb.append(fileName).toString());
    }

    public static NovelChapterManager getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * The context is not used; this is the same as getInstance.
     */
    public static NovelChapterManager obtainInstance(Context context) {
        return getInstance();
    }

    /**
     * On a match the kept instance gets the new callback, site id and book id but keeps its book
     * name, loaded group and cached purchases. On no match a new manager replaces the shared one,
     * and the old one is not released.
     */
    public static NovelChapterManager createOrReuse(String resourceId, String siteId, String bookId, String bookName, FinishCallback callback) {
        NovelChapterManager manager;
        if (instance != null && instance.getResourceId() != null && instance.getResourceId().equalsIgnoreCase(resourceId)) {
            manager = instance;
            manager.finishCallback = callback;
            manager.siteId = siteId;
            manager.bookId = bookId;
        } else {
            manager = new NovelChapterManager(resourceId, siteId, bookId, bookName, callback);
            instance = manager;
        }
        return manager;
    }

    private NovelChapterManager(String resourceId, String siteId, String bookId, String bookName, FinishCallback callback) {
        this.resourceId = resourceId;
        this.siteId = siteId;
        this.bookId = bookId;
        this.bookName = bookName;
        this.finishCallback = callback;
        chapterLoader = new ChapterCatalog();
    }

    /**
     * On an exception the id set stays null, and callers treat that as nothing bought.
     */
    private Set<String> getPurchasedIds() {
        if (null == purchasedIds) {
            try {
                purchasedIds = PurchaseHelper.fetchBoughtChapterIds(null, resourceId,
                        ResourceType.parseResType(siteId), false);
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        return purchasedIds;
    }

    public String getBookId() {
        return bookId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Free chapters with getStatus() <= 0 count as purchased without a lookup. Otherwise either
     * the chapter id or the alternate id must be in the bought set.
     */
    public boolean isChapterPurchased(ChapterItem chapter) {
        if (chapter.isFree() && chapter.getStatus() <= 0)
            return true;
        // When the bought-set lookup has failed, purchases is null and every chapter that is not
        // both free and unpriced reports false.
        Set<String> purchases = getPurchasedIds();
        return null != chapter && null != purchases
                && (purchases.contains(chapter.getIgnored()) || purchases
                .contains(chapter.getKey()));
    }

    /**
     * 准备、加载当前章节
     */
    public synchronized ChapterState loadPageChapters(Activity context, int chapterIndex, boolean fillForward, int autoPlaybook,
                                                      boolean isLogin, final String url,
                                                      final boolean offlineState,
                                                      final boolean isBackforward, final boolean preFetchNext,
                                                      final boolean preFetchPrev,
                                                      IDrawablePullover drawablePullover, Handler mH,
                                                      com.tormelin.bookread.text.ChapterState cs, int delay) {

        // Any earlier prefetch is stopped first. Cancellation is only a flag, so the old thread
        // stops at its next loop check.
        synchronized (lock) {
            if (prefetchThread != null) {
                prefetchThread.setCancelled(true);
                prefetchThread = null;
            }
        }

        // With fillForward the remembered position stays where it was.
        if (!fillForward) {
            currentIndex = chapterIndex;
        }
        // 是否需要获取新一组的数据
        int listPosition = chapterIndex / 100 + 1;
        int state = chapterIndex % 100;
        // startLoad runs on this thread, so by the next line the holder holds group listPosition,
        // or null if that fetch failed.
        if (listPosition != loadedIndex) {
            startLoad(listPosition, 1);
        }
        // Without login the items are only renumbered and a prefetch may start; null is returned
        // and no chapter is prepared.
        if (isLogin == false) {
            if (null == chapters.getItems())
                return null;
            for (int i = 0; i <= chapters.getItems().length - 1; i++) {
                chapters.getItems()[i].setId(resourceId);
                chapters.getItems()[i].setTitle(bookName);
                chapters.getItems()[i].setSize(listPosition);
                // Both branches give item i the index chapterIndex - state + i; with chapterIndex
                // 250 and state 50, item 0 becomes 200 and item 60 becomes 260.
                if (i <= state) {
                    chapters.getItems()[i]
                            .setIndex(chapterIndex - (state - i));
                } else {
                    chapters.getItems()[i].setIndex(i - state + chapterIndex);
                }
            }
            if ((preFetchNext || preFetchPrev) && state < (chapters.getItems().length)) {
                // offlineState is passed as the thread's isLogin argument, and the thread starts
                // after currentIndex when isBackforward is true, or after currentIndex - 1
                // otherwise.
                startPrefetch(context, new ChapterBuyManager(ResourceType.parseResType(siteId)), offlineState,
                        isBackforward ? currentIndex : currentIndex - 1, drawablePullover);
            }
            return null;
        }
        if (!chapters.isEmpty()) {
            for (int i = 0; i <= chapters.getItems().length - 1; i++) {
                chapters.getItems()[i].setId(resourceId);
                chapters.getItems()[i].setTitle(bookName);
                chapters.getItems()[i].setSize(listPosition);
                if (i <= state) {
                    chapters.getItems()[i]
                            .setIndex(chapterIndex - (state - i));
                } else {
                    chapters.getItems()[i].setIndex(i - state + chapterIndex);
                }
            }

            // A short last group may not reach the offset, and then nothing is prepared.
            if (state > (chapters.getItems().length - 1))
                return null;

            ChapterBuyManager orderManager = new ChapterBuyManager(
                    ResourceType.parseResType(siteId));
            ChapterState cState = orderManager.prepareChapterById(context,
                    chapterLoader, chapters.getItems(), chapterIndex,
                    offlineState, delay, drawablePullover);
            cState.setPreview(preFetchPrev);
            // Prefetch starts only when the prepared state equals 6 and a direction was asked for,
            // and it reuses the same buy manager.
            if (cState.getState() == 6 && (preFetchNext || preFetchPrev)) {
                startPrefetch(context, orderManager, offlineState, currentIndex, drawablePullover);
            }
            return cState;
        }
        return null;
    }

    public void startLoad(final int listPosition, final int delay) {
        if (loading) {
            return;
        }
        loading = true;
        loadChapters(listPosition, delay);
    }

    /**
     * Stops the shared prefetch thread and detaches the callback; the instance and its loaded
     * chapters stay in place.
     */
    public void release() {
        synchronized (lock) {
            if (prefetchThread != null) {
                prefetchThread.setCancelled(true);
                prefetchThread = null;
            }
        }
        finishCallback = null;
        chapters.setListener(null);
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setLoadedIndex(int loadedIndex) {
        this.loadedIndex = loadedIndex;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void cancelDownload() {
        if (null != downloader) {
            downloader.cancel();
            downloader.deleteTempFiles();
        }
    }

    /**
     * Saves a snapshot under the book name, using totalCount from the last catalog load as the
     * chapter count.
     */
    public void saveBookInfo(int flag) {
        Book nde = new Book();
        nde.setName(bookName);
        try {
            nde.setResourceId(String.valueOf(resourceId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        nde.setChapterCount(totalCount);
        nde.setId(bookId);
        nde.setFlag(flag);
        nde.setSiteId(siteId);
        Book.save(bookName, nde);
    }

    public ChapterItem[] getChapters() {
        return chapters.getItems();
    }

    /**
     * Linear search over the absolute indexes set in loadPageChapters; chapters outside the loaded
     * group give null.
     */
    public ChapterItem getChapterByIndex(int index) {
        if (!chapters.isEmpty())
            if (chapters.getItems().length > 0) {
                ChapterItem[] items = chapters.getItems();
                for (ChapterItem item : items) {
                    if (item.getIndex() == index)
                        return item;
                }
            }
        return null;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Prefers the name reported by the catalog over the one given at creation.
     */
    public String getDisplayName() {
        if (chapterLoader == null) {
            return bookName;
        }
        return chapterLoader.getBookName();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getSiteId() {
        return siteId;
    }

    public int getLoadedIndex() {
        return loadedIndex;
    }

    public ChapterCatalog getChapterLoader() {
        return chapterLoader;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * Cancellation is a polled flag, not an interrupt, so run must check isCancelled itself. As an
     * inner class, a subclass must be built with an enclosing manager.
     */
    class CancelableThread extends Thread {

        public boolean cancelled = false;

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

    }

    /**
     * Given to the chapters holder as its listener on each load.
     */
    public interface FinishCallback {
        void onFinish();
    }

}
