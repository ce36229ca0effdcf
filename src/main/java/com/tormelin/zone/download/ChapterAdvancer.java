/*
 * Runs a worker thread that walks a book's chapters and fetches each one, leaving the choice of
 * chapter to subclasses through isReady, hasMoreChapters and downloadNext. run checks the network
 * and isReady, then calls downloadNext until the chapters run out, stop clears running, the
 * stopped flag is set, or the connection drops. downloadChapter builds a path and URL and hands
 * them to downloadZip. checkPayment buys a chapter through PurchaseHelper and passes the returned
 * URL to downloadChapterFile, which unzips it into the book's download folder. Progress goes both
 * to the shared BatchPurchase counts and to an optional Listener. The constructor registers the
 * task with BatchPurchase, and stop or the end of run clears that registration.
 */
package com.tormelin.zone.download;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.analytics.ActivityStack;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.chapterbuy.UrlUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterDataSource;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.novelzone.TROChapterActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

public abstract class ChapterAdvancer extends Thread
{
    private static final String THREAD_NAME = "chapter_advancer";
    public static final int MAX_PROGRESS = 100;

    public static final int NO_LIMIT = Integer.MAX_VALUE;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_FAILED = 3;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    protected Activity activity;
    private String channelName;
    private String bookKey;
    private String bookTag;
    private String baseUrl;
    private String resultPath;
    private String defaultDir;
    /**
     * Supplies the purchase URL and the source base for downloads; the constructor always starts
     * it as a ChapterCatalog.
     */
    protected ChapterDataSource chapterLoader;
    public int index;
    private boolean autoAdvance;
    private boolean allowDownload;
    private boolean forceDownload;
    private String sourceUrl;
    protected Listener listener;
    /**
     * Volatile because stop may clear it from another thread while run polls it between chapters.
     * run and finishAdvance check it before reporting or cleaning up.
     */
    protected volatile boolean running;
    protected boolean failed;
    protected List<ChapterItem> chapters;

    /**
     * Keys of chapters to skip: markFailed adds to the set, and shouldDownload rejects any item
     * whose key is present. Only the constructor assigns it; elsewhere it is only cleared.
     */
    private HashSet<String> chapterIds;
    /**
     * Checked at the top of each loop pass in run. Setting it ends the walk before the next
     * downloadNext but does none of the clearing that stop does.
     */
    private boolean stopped;
    /**
     * 任务是否已经取消。
     */
    private boolean cancelled;
    /**
     * 任务是否已经报告结果。
     */
    private boolean notified;
    private String extraParam1;
    private String extraParam2;

    /**
     * Registers this task with BatchPurchase at construction, before start is called.
     */
    public ChapterAdvancer(String bookKey, String bookTag)
    {
        super(THREAD_NAME);
        BatchPurchase.setTask(this);
        this.bookKey = bookKey;
        this.bookTag = bookTag;
        this.chapterLoader = new ChapterCatalog();
        this.chapterIds = new HashSet<String>();
        this.baseUrl = null;
        this.autoAdvance = true;
        this.channelName = null;
        this.allowDownload = true;
        this.forceDownload = false;
        this.stopped = false;
        this.cancelled = false;
        this.notified = false;
    }

    /**
     * Pauses 100 ms after a finished chapter. On interrupt it logs and sets the thread's interrupt
     * flag again, so the interrupt is not lost.
     */
    private void sleepBriefly()
    {
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            Logger.logError(e);
            Thread.currentThread().interrupt();
        }
    }

    public abstract boolean hasMoreChapters();

    public abstract boolean isReady();

    public abstract void downloadNext() throws Exception;

    /**
     * onResult and onProgress default to doing nothing; the other methods must be implemented. run
     * calls its callbacks from the worker thread, while onStarted is called from start on the
     * caller's thread.
     */
    public abstract static class Listener
    {
        public static final int STATE_BUSY = 1;
        public static final int STATE_IDLE = 0;

        public abstract void onReady(ChapterAdvancer chapterDownloader, boolean forceDownload, String catalogPath);

        public abstract void onStarted();

        public abstract void onStateChanged(int state);

        public abstract void onChapterChanged(String chapterId);

        public abstract void onStatusText(int type, String text);

        public void onResult(ResultMessage result)
        {
            // do nothing
        }

        public void onProgress(int progress)
        {
            // do nothing
        }
    }

    /**
     * True for a non-null item whose key is not in chapterIds; a null set lets every item through.
     */
    private boolean shouldDownload(ChapterItem item)
    {
        return item != null && (chapterIds == null || (chapterIds != null && !chapterIds.contains(item.getKey())));
    }

    private String getDownloadDir()
    {
        // Uses the tag, falling back to the key when the tag is empty. The result is "download/"
        // plus decodeRegex of that value.
        String key = TextUtils.isEmpty(bookTag) ? bookKey : bookTag;
        return "download/" + AppUtils.decodeRegex(key);
    }

    private int randomBetween(int lower, int upper)
    {
        // Math.random is in [0, 1), and rounding makes both bounds reachable: for 0 and 37 the
        // result is an int from 0 to 37 inclusive.
        return lower + (int) Math.round(Math.random() * (upper - lower));
    }

    public final boolean isEligible(ChapterItem item)
    {
        if (item == null)
            return false;
        // Items for a ChapterDownloadTask also need calcChapterIndex of their index and size, with
        // MAX_PROGRESS as the third argument, to be at least the task's total chapter count.
        if (this instanceof ChapterDownloadTask)
        {
            int total = ((ChapterDownloadTask) this).getTotalChapterCount();
            if (BatchPurchase.calcChapterIndex(item.getIndex(), item.getSize(), MAX_PROGRESS) >= total && shouldDownload(item))
                return true;
        }
        else
        {
            if (shouldDownload(item))
                return true;
        }
        return false;
    }

    @Override
    public synchronized void start()
    {
        // Runs before super.start, so the listener hears onStarted before any callback from run.
        if (listener != null)
            listener.onStarted();
        super.start();
    }

    public boolean isNotified()
    {
        return notified;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isAllowDownload()
    {
        return allowDownload;
    }

    public boolean isAutoAdvance()
    {
        return autoAdvance;
    }

    /**
     * Always true here; the method is not final, so subclasses can override it.
     */
    public boolean shouldRetry(boolean vipInfoChanged)
    {
        return true;
    }

    /**
     * 是否已经停止任务。
     */
    public boolean isStopped()
    {
        return stopped;
    }

    /**
     * Stores the number under the key in BatchPurchase's counts, but passes only the key text to
     * onStatusText.
     */
    protected void reportProgress(int type, String key, int currentProgress)
    {
        BatchPurchase.putCount(key, currentProgress);
        if (listener != null)
        {
            listener.onStatusText(type, key);
        }
    }

    protected void reportProgressRange(int type, String key, int minProgress, int maxProgress)
    {
        int currentProgress = randomBetween(minProgress, maxProgress);
        reportProgress(type, key, currentProgress);
    }

    /**
     * Reports idle and queues the end-of-download toast only while running is still true, so after
     * stop nothing is shown.
     */
    public void finishAdvance()
    {
        if (running)
        {
            if (listener != null)
                listener.onStateChanged(Listener.STATE_IDLE);

            ToastHelper.queueLongRes(R.string.end_chapter_download);
        }
    }

    protected void notifyProgress(int progress)
    {
        BatchPurchase.setTotal(progress);
    }

    public boolean removeChapterId(String chapterId)
    {
        // False for an empty id or one not in the set.
        return !TextUtils.isEmpty(chapterId) && chapterIds.remove(chapterId);
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public void setResultPath(String resultPath)
    {
        this.resultPath = resultPath;
    }

    public void setBookKey(String bookKey)
    {
        this.bookKey = bookKey;
    }

    public void setBookTag(String bookTag)
    {
        this.bookTag = bookTag;
    }


    public void setExtras(String sourceUrl, String extraParam1, String extraParam2)
    {
        this.sourceUrl = sourceUrl;
        this.extraParam1 = extraParam1;
        this.extraParam2 = extraParam2;
    }

    /**
     * 设置是否强制下载。
     */
    public void setForceDownload(boolean forceDownload)
    {
        this.forceDownload = forceDownload;
    }

    public void setNotified(boolean notified)
    {
        this.notified = notified;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    public void setDefaultDir(String defaultDir)
    {
        this.defaultDir = defaultDir;
    }

    public boolean addChapterId(String chapterId)
    {
        // False when the set is null, the id is empty, or the id was already present, since
        // HashSet.add returns false for duplicates.
        return chapterIds != null && !TextUtils.isEmpty(chapterId) && chapterIds.add(chapterId);
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Adds the key to chapterIds so that isEligible rejects this chapter from then on; the
     * listener receives the id.
     */
    public void markFailed(String chapterId)
    {
        this.failed = true;
        addChapterId(chapterId);
        if (listener != null)
            listener.onChapterChanged(chapterId);
    }

    public void setAllowDownload(boolean allowDownload)
    {
        this.allowDownload = allowDownload;
    }

    public void stop(boolean bMsg)
    {
        // Clearing running makes run leave its loop after the current downloadNext returns. It
        // also skips run's final cleanup, because this method does that cleanup itself and then
        // sends the listener a null chapter id.
        running = false;
        if (chapters != null)
        {
            chapters.clear();
        }
        clearChapterIds();
        BatchPurchase.setTask(null);
        if (listener != null)
            listener.onChapterChanged(null);

        if (bMsg)
            ToastHelper.queueShortRes(R.string.hint_stop_download);
    }

    public void setAutoAdvance(boolean autoAdvance)
    {
        this.autoAdvance = autoAdvance;
    }

    public void clearChapterIds()
    {
        if (chapterIds != null)
            chapterIds.clear();
    }

    public void setStopped(boolean stopped)
    {
        this.stopped = stopped;
    }

    protected final void notifyFinished()
    {
        // Fires onReady at most once, since the flag is set before the call. Without a listener it
        // returns without setting the flag, so a later call made with a listener still fires.
        if (isNotified() || listener == null)
            return;
        setNotified(true);
        listener.onReady(this, isForceDownload(), getResultPath());
    }

    protected void downloadChapterFile(ChapterItem item, String vipUrl)
    {
        String id = item.getKey();
        String name = item.getName();
        int progress = item.getSize();
        // An empty id, name or URL, or a cancelled task, returns before any progress is reported.
        if (TextUtils.isEmpty(id))
            return;
        if (TextUtils.isEmpty(name))
            return;
        if (TextUtils.isEmpty(vipUrl))
            return;
        if (cancelled)
            return;

        String prompt = BatchPurchase.joinKey(id, name);
        // MAX_PROGRESS * 37 / 100 is 37, so the first report is a random value from 0 to 37. The
        // later step uses 50 to 87.
        reportProgressRange(progress, prompt, 0, MAX_PROGRESS * 37 / 100);

        // The temp name comes from the current time in milliseconds, so each call writes a new zip
        // under the temp folder.
        String tempPath = StorageUtils.getWritablePath("temp/") + System.currentTimeMillis() + ".zip";
        ResultMessage2 result = DownloadHelper.getGetDownloader().fetchSync(vipUrl, tempPath, -1);
        // A null result or a non-zero code is sent to analytics and ends the call with progress at
        // its first value.
        if (result == null || result.getCode() != 0)
        {
            AnalyticsReporter.reportChapterDownloadError(vipUrl, tempPath, result == null ? null : result.exception,
                    item.getId(), item.getIgnored(), String.valueOf(item.getIndex()),
                    name, ActivityStack.serialize());
            return;
        }

        // 如果已经取消，则走下一章逻辑
        if (cancelled)
        {
            // The cancel flag is checked again after the fetch, since setCancelled may be called
            // while fetchSync blocks. The downloaded zip is then deleted.
            File file = new File(tempPath);
            file.delete();

            Logger.logError("$$  == Download chapter fail: " + name + " ==");
            return;
        }

        reportProgressRange(progress, prompt, 50, MAX_PROGRESS * 87 / 100);

        // The temp zip is deleted only when unzipFirst reports code 0.
        if (ZipCompressFile.unzipFirst(tempPath, getDownloadDir(), name, true).getCode() == 0)
        {
            File file = new File(tempPath);
            if (file.exists())
                file.delete();
        }

        reportProgressRange(progress, prompt, MAX_PROGRESS, progress);
        sleepBriefly();
    }

    protected void checkPayment(ChapterItem item, boolean showOffline)
    {
        if (item == null)
            return;
        // The contains checks are case-sensitive, so a URL that already names BookId or ChapterId
        // keeps its own value. UTF-8 is supported by every Java runtime, so the catch blocks are
        // not expected to run.
        String url = chapterLoader.getNextToken();

        if (!url.contains("BookId") && !TextUtils.isEmpty(item.getId()))
        {
            try
            {
                url = url + "&BookId=" + URLEncoder.encode(item.getId(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        if (!url.contains("ChapterId") && !TextUtils.isEmpty(item.getIgnored()))
        {
            try
            {
                url = url + "&ChapterId=" + URLEncoder.encode(item.getIgnored(), "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        ResultMessage2 payment = PurchaseHelper.buyChapter(url, true, item.getTitle(), item.getName());
        // Only code 10000 leads to a download; any other code, or a null result, ends the call
        // without a message.
        if (payment != null && payment.getCode() == 10000)
        {
            String vipUrl = payment.getDefaultUrl();
            downloadChapterFile(item, vipUrl);
        }
    }

    protected void downloadZip(ChapterItem item, String url, String path, boolean checksum) throws Exception
    {
        int progress = item.getSize();
        String id = item.getKey();
        String name = item.getName();

        Logger.logInfo(url);
        // 20 * 1024 * 1024 is 20971520, passed with the relative path to getFilePath; the returned
        // path is where fetchSync writes.
        String writablePath = StorageUtils.getFilePath(path, 20 * 1024 * 1024);
        ResultMessage result = DownloadHelper.getGetDownloader().fetchSync(url, writablePath, -1);
        // A null result, or a cancel set during the fetch, skips all reporting and only logs the
        // failure.
        boolean success = result != null && !cancelled;
        if (success)
        {
            if (result.getCode() == 0)
            {
                success = true;
                String prompt = BatchPurchase.joinKey(id, name);
                // With checksum true, text is extracted from the zip and there is an extra report
                // from 50 to 86 before the final 100.
                if (checksum)
                {
                    reportProgressRange(progress, prompt, 50, MAX_PROGRESS * 86 / 100);
                    NovelChapterManager.extractTextFromZip(url, path, name);
                }
                reportProgress(progress, prompt, MAX_PROGRESS);
                sleepBriefly();
            }
            else
            {
                success = false;
                AnalyticsReporter.reportChapterDownloadError(url, writablePath, result.exception,
                        item.getId(), item.getIgnored(), String.valueOf(item.getIndex()),
                        name, ActivityStack.serialize());
                // Code -90 is still reported to analytics, but it skips the file delete, the toast
                // and the error log.
                if (result.getCode() != -90)
                {
                    File file = new File(StorageUtils.getWritablePath(path));
                    file.delete();

                    ToastHelper.queueShortText(result.getMessage());

                    List<String> errors = result.getErrors();
                    if (errors != null)
                    {
                        for (String e : errors)
                        {
                            Logger.logError(e);
                        }
                    }
                }
            }
        }

        if (!success)
            Logger.logError("$$ == Download chapter fail:" + name + " ==");
    }

    protected void downloadChapter(ChapterItem item)
    {
        if (item != null)
        {
            String id = item.getKey();
            String name = item.getName();
            String prompt = BatchPurchase.joinKey(id, name);
            // buildFilePath returns null for an empty name, which skips the chapter without
            // logging.
            String path = buildFilePath(item.getName(), item.getExtension());
            if (!TextUtils.isEmpty(path))
            {
                String writablePath = StorageUtils.getWritablePath(path);
                String file = UrlUtils.encodeUrl(item.getAuthor());
                // The URL is the loader's source, or defaultDir when the source is empty, plus the
                // encoded author value. With neither set, the chapter only logs a failure.
                String baseUrl = TextUtils.isEmpty(chapterLoader.getSource()) ? getDefaultDir() :
                        chapterLoader.getSource();
                if (!TextUtils.isEmpty(baseUrl))
                {
                    String url = baseUrl + file;
                    if (path.endsWith(".zip"))
                    {
                        String gifPath = path.replace(".zip", ".gif");
                        String txtPath = path.replace(".zip", ".txt");
                        // A .zip chapter counts as stored when its .gif sibling exists, or when
                        // its .txt sibling exists and the zip's own file is non-empty. For
                        // example, ch1.zip checks ch1.gif and ch1.txt.
                        boolean isOffline = StorageUtils.isInStorage(gifPath)
                                || (StorageUtils.isInStorage(txtPath) && new File(writablePath).length() > 0);
                        if (!isOffline)
                        {
                            reportProgressRange(item.getSize(), prompt, 0, MAX_PROGRESS * 37 / 100);
                            try
                            {
                                downloadZip(item, url, path, true);
                            }
                            catch (Exception e)
                            {
                                AnalyticsReporter.reportChapterParseError(url, path, e,
                                        item.getId(), item.getIgnored(), String.valueOf(item.getIndex()),
                                        item.getName());
                            }
                        }
                    }
                    else
                    {
                        // Other extensions are skipped only when the exact path is stored. Their
                        // first report is 0 to 49, and no text is extracted.
                        boolean isOffline = StorageUtils.isInStorage(path);
                        if (!isOffline)
                        {
                            reportProgressRange(item.getSize(), prompt, 0, MAX_PROGRESS * 49 / 100);

                            try
                            {
                                downloadZip(item, url, path, false);
                            }
                            catch (Exception e)
                            {
                                AnalyticsReporter.reportChapterParseError(url, path, e,
                                        item.getId(), item.getIgnored(), String.valueOf(item.getIndex()),
                                        item.getName());
                            }
                        }
                    }
                }
                else
                {
                    Logger.logError("$$  == Download chapter fail: " + name + " ==");
                }
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void onBatchReady(final ChapterItem[] items, final String mode) throws Exception
    {
    }

    protected void finishActivity()
    {
        // Only a TROChapterActivity is finished; other activities stay open.
        if (activity != null && activity instanceof TROChapterActivity)
            activity.finish();
    }

    public Activity getActivity()
    {
        return activity;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public String getResultPath()
    {
        return resultPath;
    }

    protected String buildFilePath(String name, String defaultExtension)
    {
        if (!TextUtils.isEmpty(name))
        {
            // Example: name "ch1" with ".zip" gives "ch1.zip" under the download dir, while
            // "pic.gif" gets no extension added.
            String path = name + (name.endsWith(".gif") ? "" : defaultExtension);
            return getDownloadDir() + File.separator + path;
        }
        return null;
    }

    public String getBookKey()
    {
        return bookKey;
    }

    public String getBookTag()
    {
        return bookTag;
    }

    public List<ChapterItem> getChapters()
    {
        return chapters;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }

    public String getDefaultDir()
    {
        return defaultDir;
    }

    public String getExtraParam1()
    {
        return extraParam1;
    }

    public String getExtraParam2()
    {
        return extraParam2;
    }

    public boolean isForceDownload()
    {
        return forceDownload;
    }

    @Override
    public final void run()
    {
        running = true;
        // Without a network nothing is fetched and a toast is queued. The cleanup at the end still
        // runs, because running was just set.
        if (DownloadHelper.isNetworkConnected())
        {
            if (isReady())
            {
                if (listener != null)
                {
                    listener.onProgress(0);
                    notifyProgress(0);
                }
                boolean result = false;
                // The loop ends when stop clears running, setStopped(true) is called,
                // hasMoreChapters returns false, or the network drops between chapters.
                while (running && hasMoreChapters())
                {
                    if (isStopped())
                        break;

                    if (DownloadHelper.isNetworkConnected())
                    {
                        try
                        {
                            downloadNext();
                            // result stays true once any downloadNext returns without throwing.
                            // Later exceptions are only logged, and only a network drop sets it
                            // back to false.
                            result = true;
                        }
                        catch (Exception e)
                        {
                            Logger.logError(e);
                        }
                    }
                    else
                    {
                        if (listener != null)
                            listener.onStateChanged(Listener.STATE_BUSY);
                        result = false;
                        break;
                    }
                }
                // With no success and no chapters left, both the listener and BatchPurchase
                // receive MAX_PROGRESS.
                if (listener != null && !result)
                {
                    if (chapters == null || (chapters != null && chapters.isEmpty()))
                    {
                        listener.onProgress(MAX_PROGRESS);
                        notifyProgress(MAX_PROGRESS);
                    }
                }
                // Runs after any success, or when the list is null or empty. finishAdvance then
                // reports only if running is still true.
                if (result || (chapters == null || (chapters != null && chapters.isEmpty())))
                    finishAdvance();

            }
        }
        else
        {
            ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
        }
        // Runs only if stop has not already done this cleanup: the chapters and skipped ids are
        // cleared, and the task is removed from BatchPurchase.
        if (running)
        {
            if (chapters != null)
            {
                chapters.clear();
            }
            clearChapterIds();
            BatchPurchase.setTask(null);
            running = false;
        }
    }
}
