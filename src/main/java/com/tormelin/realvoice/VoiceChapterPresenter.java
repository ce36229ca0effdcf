/*
 * Drives the chapter list screen of a voice book. It fetches one page of chapters with protocol
 * 1009, wraps each chapter in a ChapterItem and hands the list to the activity. ChapterStateLoader
 * then works out each item's numbered download state from the download database and the resolved
 * cache file. Taps either return a chapter to the calling screen or move an item between states by
 * calling the bound download service off the main thread, and downloadStateCallback moves items
 * again as the service reports events. resume binds the service and pause unbinds it. release
 * drops the callback and the activity, after which callbacks and page results return early.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadClient;
import com.tormelin.download.IDownloadService;
import com.tormelin.download.url.UrlProxyManager;
import com.tormelin.mainutil.NetworkUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.service.VoiceManagerService;
import com.tormelin.zone.ResourceType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class VoiceChapterPresenter extends VoiceBookController<ChapterItem> {
    /**
     * Last 1009 response received by jumpToPage, overwritten by each pull.
     */
    ProtocolData.Response_1009 chapterResponse;

    private VoiceBookCategoryActivity activity;
    private boolean showLoading = false;
    private IDownloadService downloadService = null;
    /**
     * Preferred index into a chapter's voices list, replaced by the voice quality setting in the
     * constructor. Every lookup falls back to voices.get(0) when this index throws.
     */
    private int voiceIndex = 1;
    /**
     * chapterIndex is the chapter to mark as selected. pageSize is set to 100 by handleIntent.
     */
    private int chapterIndex,pageSize;
    /**
     * Items of the current page. The list is replaced as a whole on every successful pull, and the
     * download callbacks read it.
     */
    private List<ChapterItem> chapterList;
    private VoicePlayer player;

    VideoCachePathResolver cacheFileResolver;

    /**
     * Records whether the last bindService call succeeded, so pause only unbinds when bound.
     * downloadConnection is created once and reused across resumes.
     */
    private boolean downloadBound;
    private DownloadServiceConnection downloadConnection;

    public VoiceChapterPresenter(VoiceBookCategoryActivity activity) {
        this.activity = activity;
        // Read from the launching intent. It controls the waiting indicator and picks 3 or 1 in
        // the player action built by load.
        showLoading = this.activity.getIntent().getBooleanExtra(RealVoiceActivity.ximalayaExtra, false);
        voiceIndex = RealVoiceSettings.getVoiceQuality();
        cacheFileResolver = new VideoCachePathResolver(activity);
        player = RealVoiceManager.getOrCreate(activity);
    }

    /**
     * 将选中的章节传回到原界面
     * @param chapter
     */
    private void returnSelectedChapter(ProtocolData.Response_1009_PandaChapterInfoForBinary chapter) {
        // Finishes the activity with the chapter under "selectChapter". onItemClick passes null
        // here to close the screen without choosing a chapter.
        Intent data = new Intent();
        data.putExtra("selectChapter", chapter);
        activity.finishWithResult(data);
    }

    private void loadChapterStates(List<ChapterItem> chapters) {
        ChapterStateLoader loader = new ChapterStateLoader(activity, chapters);
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the thread pool and writes state, itemId, selected and playing into the item objects
     * it was given, which are the same objects held in chapterList. The activity only shows the
     * result after setChapters in onPostExecute. The activity is held weakly; once it has been
     * collected, both the background pass and the UI update are skipped.
     */
    private class ChapterStateLoader extends AsyncTask<Void, Void, List<ChapterItem>> {
        WeakReference<VoiceBookCategoryActivity> activityRef;
        private List<ChapterItem> chapters;

        public ChapterStateLoader(VoiceBookCategoryActivity activity, List<ChapterItem> chapterList) {
            this.chapters = chapterList;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<ChapterItem> doInBackground(Void... voids) {
            if(activityRef.get() == null){
                return null;
            }
            // Download records are loaded once per pass. Each chapter is matched by category,
            // which onItemSelected sets to the voice URL.
            List<DownloadData> allDowningData = DatabaseManager.getReadRecordDatabase().loadAll();

            // The playing flag is read once, so every selected item in this pass gets the same
            // value.
            boolean isPlaying = player.isPlaying();
            for (ItemWrapper w : chapters) {
                w.state = 1;
                String voiceUrl;
                try{
                    // If the preferred quality index throws, the first voice is used instead; for
                    // example, this happens when voices has one entry and voiceIndex is 1.
                    voiceUrl = ((ProtocolData.Response_1009_PandaChapterInfoForBinary) w.chapter).voices.get(voiceIndex).voice_url;
                }catch (Exception e){
                    voiceUrl = ((ProtocolData.Response_1009_PandaChapterInfoForBinary) w.chapter).voices.get(0).voice_url;
                }
                // itemId is the decimal hash of the voice URL, or "" for an empty URL. It is the
                // id sent to the download service and matched in every callback, so chapters
                // sharing a URL share an id.
                w.itemId = StringUtil.isEmpty(voiceUrl)?"":String.valueOf(voiceUrl.hashCode());

                // A chapter is selected when its index text equals chapterIndex ignoring case; for
                // example, chapterIndex 7 matches "7".
                w.selected = ((ProtocolData.Response_1009_PandaChapterInfoForBinary) w.chapter).index.equalsIgnoreCase(String.valueOf(chapterIndex));
                w.playing = w.selected && isPlaying;

                boolean findItem = false;
                for (DownloadData downloadData : allDowningData) {
                    if (downloadData.getCategory().equals(voiceUrl)) {
                        findItem = true;
                        // Progress code 0 maps to state 2, 1 to 4, 2 to 5, and 3 or 4 to 3. Any
                        // other code leaves the item at 1, and only the first record with a
                        // matching URL counts.
                        switch (downloadData.getProgress()) {
                            case 0:
                                w.state = 2;
                                break;
                            case 1:
                                w.state = 4;
                                break;
                            case 2:
                                w.state = 5;
                                break;
                            case 3:
                            case 4:
                                w.state =3;
                                break;
                        }
                        break;
                    }
                }

                // With no download record, an existing file at the resolved cache path still marks
                // the item 5.
                if (!findItem) {
                    String resolvedPath = cacheFileResolver.resolve(voiceUrl);
                    if(new File(resolvedPath).exists()) {
                        w.state = 5;
                    }
                }
            }

            return chapters;
        }

        @Override
        protected void onPostExecute(List<ChapterItem> chapters) {
            if(activityRef.get() == null){
                return;
            }
            super.onPostExecute(chapters);
            activityRef.get().setChapters(chapters);
        }
    }

    private void refreshChapterList() {
        activity.setChapters(chapterList);
    }

    private void notifyChapterChanged(ChapterItem w) {
        activity.refreshItem(w);
    }

    /**
     * Shows the network dialog only when all three hold: isMobileNetwork is true for the title
     * plus realVoiceSuffix, the chapter's file is not cached, and the URL proxy is inactive.
     * Otherwise the chapter goes straight back to the caller.
     */
    private void startPlayback(ChapterItem item) {
        String voiceUrl;
        try{
            voiceUrl = item.chapter.voices.get(voiceIndex).voice_url;
        }catch (Exception e){
            voiceUrl = item.chapter.voices.get(0).voice_url;
        }
        String resolvedPath = cacheFileResolver.resolve(voiceUrl);

        if (RealVoiceSettings.isMobileNetwork(bookTitle + RealVoiceActivity.realVoiceSuffix) && !new File(resolvedPath).exists() && !UrlProxyManager.getInstance().isActive()) {
            activity.showWifiDialog(item, true);
        } else {
            returnSelectedChapter(item.chapter);
        }
    }

    @Override
    public void onItemClick(ChapterItem item) {
        // Tapping the selected chapter while the player is playing closes the screen with a null
        // chapter. A selected but stopped chapter, or any other chapter, goes through
        // startPlayback.
        if (item.selected) {
            if (player.isPlaying()) {
                returnSelectedChapter(null);
            } else {
                startPlayback(item);
            }
        } else {
            startPlayback(item);
        }
    }

    @Override
    public void downloadItem(ChapterItem item, boolean all) {
        // With all set, the chapter is returned to the caller instead of being downloaded.
        // Otherwise only an item in state 1 starts a download, and the list is redrawn in both of
        // these cases.
        if (all) {
            returnSelectedChapter(item.chapter);
            return;
        }
        if (item.state == 1)
            onItemSelected(item);
        refreshChapterList();
    }

    @Override
    public void onItemSelected(ChapterItem item) {
        super.onItemSelected(item);

        final DownloadData downloadData = new DownloadData();
        // Type 19 is the same download type used for pause and addTask. Category, path and id tie
        // the service's records and callbacks back to this item through the voice URL and itemId.
        downloadData.setType(19);
        String voiceUrl;
        try{
            voiceUrl = item.chapter.voices.get(voiceIndex).voice_url;
        }catch (Exception e){
            voiceUrl = item.chapter.voices.get(0).voice_url;
        }
        downloadData.setCategory(voiceUrl);
        downloadData.setName(item.chapter.name);
        downloadData.setPath(cacheFileResolver.resolve(voiceUrl));
        downloadData.setId(item.itemId);

        String resolvedPath = new VideoCachePathResolver(activity).resolve(voiceUrl);
        // Nothing is registered when the file is already cached or the service has not connected
        // yet, and the state is then left as it was.
        if (!new File(resolvedPath).exists() && downloadService != null) {
            // The binder call runs on the thread pool to keep it off the main thread. State 3 is
            // set at once, without waiting for the call to return.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        downloadService.registerStatusListener(downloadData);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            item.state = 3;
        }

    }

    @Override
    public void onTagClick(final ChapterItem item) {
        long t = Calendar.getInstance().getTimeInMillis();
        // Each tag tap moves one step. 1 starts a download or shows the network dialog with false;
        // 2 pauses and becomes 4; 4 re-adds the task and becomes 3; 5 deletes the cached file and
        // returns to 1. State 3 changes nothing but still redraws, and the service calls in 2 and
        // 4 are skipped with no state change until the service connects.
        switch (item.state) {
            case 1:
                if (RealVoiceSettings.isMobileNetwork(bookTitle + RealVoiceActivity.realVoiceSuffix) && !UrlProxyManager.getInstance().isActive()) {
                    activity.showWifiDialog(item, false);
                } else
                    onItemSelected(item);
                break;
            case 2:
                if (downloadService == null)
                    break;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            downloadService.pause(19, item.itemId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                item.state = 4;
                break;
            case 4:
                if (downloadService == null)
                    break;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            downloadService.addTask(19, item.itemId, "", "");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                item.state = 3;
                break;
            case 5:
                String voiceUrl;
                try{
                    voiceUrl = item.chapter.voices.get(voiceIndex).voice_url;
                }catch (Throwable e){
                    voiceUrl = item.chapter.voices.get(0).voice_url;
                }
                String path = cacheFileResolver.resolve(voiceUrl);

                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }

                item.state = 1;
                break;
        }
        // The whole list is redrawn, not just the tapped item.
        refreshChapterList();

        if (AppConfig.debugLog) {
            Logger.d("time use in state change:" + (Calendar.getInstance().getTimeInMillis() - t));
        }
    }

    /**
     * bookname is stored in the inherited bookTitle, which serves as the id in the 1009 request,
     * the page cache path and the buy info path.
     */
    public void setBookParams(String bookname, int chapter, int pageSize) {
        bookTitle = bookname;
        this.chapterIndex = chapter;
        this.pageSize = pageSize;
    }

    @Override
    public void load() {
        // Adds the book to the shelf under /voice, titled bookTitle plus realVoiceSuffix. bookId
        // is passed as both id and introduction and chapterTag as the cover URL. The extra is the
        // player action formatted with bookTitle and 3 when showLoading is set, else 1.
        VoiceCacheUtils.loadCoverAndCreateBookItem(activity, File.separator + "voice", ResourceType.TYPE_VOICE, bookTitle + RealVoiceActivity.realVoiceSuffix,bookId, bookId, chapterTag,
                String.format(VoiceManagerService.VOICE_PLAYER_ACTION_FORMAT, bookTitle , showLoading ? 3 : 1), sourceUrl);
    }

    @Override
    public void release() {
        // Clears the service callback, and any exception is caught and printed, including the
        // NullPointerException when no service ever connected. Nulling activity afterwards makes
        // the callbacks and page results return early.
        try {
            downloadService.registerCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity = null;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Page size is fixed at 100, and the page holding the chapter comes from integer division.
        // Chapter 250 gives 249/100+1 = 3, and chapter 100 gives 1. The default 0 gives -1/100+1 =
        // 1 because Java division truncates toward zero. bookTitle comes from bookIdExtra, and
        // bookId from bookNameExtra.
        pageSize = 100;
        setBookParams(intent.getStringExtra(RealVoiceActivity.bookIdExtra), intent.getIntExtra(RealVoiceActivity.chapterIndexExtra, 0), pageSize);
        int pageIndex = (chapterIndex - 1) / pageSize + 1;
        bookId = intent.getStringExtra(RealVoiceActivity.bookNameExtra);
        chapterTag = intent.getStringExtra(RealVoiceActivity.bookCoverExtra);
        sourceUrl= intent.getStringExtra(RealVoiceActivity.authorExtra);

        jumpToPage(pageIndex, pageSize);
    }

    @Override
    public void pause() {
        // The last argument is true only when the read record database reports no unfinished
        // download.
        if (downloadBound) {
            ServiceHelper.getInstance().unbindService(activity.getApplicationContext(), DownloadManagerService.class, downloadConnection,
                    !DatabaseManager.getReadRecordDatabase().hasUnfinishedDownload());
        }
    }

    @Override
    public void jumpToPage(int pageIndex, int pageSize) {
        // The waiting indicator appears only in showLoading mode. onPulled and onError hide it
        // under the same condition.
        if (showLoading)
            activity.showWaiting(1);

        // The request carries bookTitle as both BookId and albumid, plus page index pi and size
        // ps. The response is also stored at the per-page cache file.
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookTitle);
        writer.append("albumid", bookTitle);
        writer.append("pi", pageIndex);
        writer.append("ps", pageSize);
        String param = writer.url(1009);
        NetDataManager netDataManager = new NetDataManager();
        String filePath = VoiceCacheUtils.getChapterListCachePath(activity, bookTitle, pageSize, pageIndex);
        netDataManager.submitPullWithFile(DataSourceType.ACT, 1009, param, ProtocolData.Response_1009.class, null, filePath, new DataListener<ProtocolData.Response_1009>() {
            @Override
            public void onPulled(int actionType, final ProtocolData.Response_1009 response, DataResult result) {
                chapterResponse = response;

                // Only result 10000 with a live activity rebuilds the list. Any other case leaves
                // the current list untouched.
                if (chapterResponse.resultState == 10000 && activity != null) {
                    // Cover and name from the response fill chapterTag and bookId only when the
                    // intent left them empty.
                    if (TextUtils.isEmpty(chapterTag)) {
                        chapterTag = response.cover;
                    }
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = response.bookName;
                    }

                    List<ChapterItem> newChapterList = new ArrayList<>();
                    ChapterItem itemWrapper;
                    for (ProtocolData.Response_1009_PandaChapterInfoForBinary chapter : chapterResponse.pandanotes) {
                        // For pay type 1, a chapter license of "1" is cleared to empty.
                        if (response.payType == 1 && chapter.license.equals("1")) {
                            chapter.license = "";
                        }
                        // Offline, each chapter's license and voices are replaced from its saved
                        // buy info file when that file loads with result 10000. Online, the page
                        // data is used as it came.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            File buyInfo = VoiceCacheUtils.getBuyInfoFile(activity, bookTitle, chapter.index);

                            ProtocolData.Response_20019 response20019 = netDataManager.loadFromFile(DataSourceType.ACT,
                                    ProtocolData.Response_20019.class, buyInfo.getAbsolutePath());
                            if (response20019 != null && response20019.resultState == 10000) {
                                chapter.license = response20019.license;
                                chapter.voices = response20019.voices;
                            }
                        }

                        itemWrapper = new ChapterItem();
                        itemWrapper.chapter = chapter;
                        // Every item starts in state 1 until ChapterStateLoader fills in the real
                        // states.
                        itemWrapper.state = 1;
                        newChapterList.add(itemWrapper);
                    }

                    // chapterList is swapped before the loader starts, so the loader and the
                    // download callbacks update the same item objects.
                    chapterList = newChapterList;
                    loadChapterStates(newChapterList);

                    // Batch buying is offered only for pay type 0.
                    activity.setBatchBuyVisible(response.payType == 0);
                    activity.setPagination(response.pageinfo);
                }
                if (showLoading && activity != null)
                    activity.hideWaiting();
            }

            @Override
            public void onError(int actionType, int statusCode, DataResult result) {
                ToastHelper.queueShortRes( R.string.common_message_netConnectFail);
                if (showLoading && activity != null)
                    activity.hideWaiting();
            }

            @Override
            public void onException(int actionType, int errorStatusCode, DataResult result, Throwable ex) {
                DataListenerHelper.notifyException(this, actionType, errorStatusCode, result, ex);
            }
        }, true, true);
    }

    @Override
    public void resume() {
        // The connection is built once. On connect it stores the service and registers
        // downloadStateCallback; until then downloadService stays null, which the download and tag
        // paths check.
        if (downloadConnection == null) {
            downloadConnection = new DownloadServiceConnection() {
                @Override
                public void onConnected() {
                    super.onConnected();
                    try {
                        downloadService = getService();
                        downloadService.registerCallback(downloadStateCallback);
                    } catch (RemoteException e) {
                        Logger.d(e);
                    }
                }
            };
        }

        // Binds on every resume with BIND_AUTO_CREATE, and the result decides whether pause
        // unbinds.
        downloadBound = ServiceHelper.getInstance().bindService(this.activity.getApplicationContext(), DownloadManagerService.class,
                null, downloadConnection, Context.BIND_AUTO_CREATE, true);
    }

    /**
     * Service events are matched to items by itemId. Each handler updates only the first match and
     * redraws that one item, and each returns early after release or before the first page has
     * loaded.
     */
    IDownloadClient downloadStateCallback = new IDownloadClient() {
        @Override
        public void onStart(int type, String id, int downloadLength) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }
            // the first matching chapter that is not paused gets the progress
            for (ChapterItem item : chapterList) {
                if (!id.equals(item.itemId) || item.state == 4)
                    continue;

                // Progress is downloadLength divided by 10 with integer division; for example, 555
                // becomes 55.
                item.progress = downloadLength / 10;
                item.state = 2;
                notifyChapterChanged(item);
                break;
            }
        }

        // Progress, size and pause events leave the list unchanged.
        @Override
        public void onProgress(int type, String id, long downloadLength, long speed) throws RemoteException {
        }

        @Override
        public void onSize(int type, String id, long fileSize) throws RemoteException {
        }

        @Override
        public void onPause(int type, String id) throws RemoteException {
        }

        // onResume and onFinish both put the matched item into state 4.
        @Override
        public void onResume(int type, String id) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }

            Iterator<ChapterItem> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                ChapterItem item = iterator.next();
                if (!id.equals(item.itemId))
                    continue;

                item.state = 4;
                notifyChapterChanged(item);
                break;
            }
        }

        @Override
        public void onFinish(int type, String id) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }
            Iterator<ChapterItem> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                ChapterItem item = iterator.next();
                if (!id.equals(item.itemId))
                    continue;

                item.state = 4;
                notifyChapterChanged(item);
                break;
            }
        }

        // A cancel puts the matched item into state 2. A fail puts it into 5, and an error into 3.
        @Override
        public void onCancel(int type, String id) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }
            Iterator<ChapterItem> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                ChapterItem item = iterator.next();
                if (!id.equals(item.itemId))
                    continue;

                item.state = 2;
                notifyChapterChanged(item);
                break;
            }
        }

        @Override
        public void onFail(int type, String id) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }
            Iterator<ChapterItem> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                ChapterItem item = iterator.next();
                if (!id.equals(item.itemId))
                    continue;

                item.state = 5;
                notifyChapterChanged(item);
                break;
            }
        }

        @Override
        public void onAllFinished() throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }

            ChapterStateLoader loader = new ChapterStateLoader(activity, chapterList);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onError(int downloadType, String id) throws RemoteException {
            if (activity == null || chapterList == null) {
                return;
            }
            Iterator<ChapterItem> iterator = chapterList.iterator();
            while (iterator.hasNext()) {
                ChapterItem item = iterator.next();
                if (!id.equals(item.itemId))
                    continue;


                item.state = 3;
                notifyChapterChanged(item);
                break;
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };



}
