/*
 * Runs chapter-by-chapter audio playback for one voice book at a time, as an Android service that
 * is both started and bound. A start intent goes through handleIntent, which picks the book and
 * chapter and requests a page of the chapter list; bookLoadCallback then fills bookInfo,
 * chapterList and playInfo and starts playback through the binder. PlayerBinder is the control
 * surface a screen binds to; the screen registers one PlayerListener as view and gets all UI
 * callbacks through it. Audio info for a chapter comes from requestVoiceData and
 * voiceInfoCallback. Player events go to view, the notification and MediaPlayReceiver broadcasts,
 * and progress is stored in historyStore under getStorageKey().
 */
package com.tormelin.realvoice.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NetworkUtils;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.RealVoiceDialogs;
import com.tormelin.realvoice.RealVoiceManager;
import com.tormelin.realvoice.RealVoiceSettings;
import com.tormelin.realvoice.VideoCachePathResolver;
import com.tormelin.realvoice.VoiceCacheUtils;
import com.tormelin.realvoice.VoicePlayer;
import com.tormelin.realvoice.notify.ListenNotificationController;
import com.tormelin.realvoice.receiver.EarphoneChangeBroadcastReceiver;
import com.tormelin.realvoice.receiver.MediaPlayReceiver;
import com.tormelin.realvoice.receiver.RequestPlayStateReceiver;
import com.tormelin.realvoice.receiver.VoiceBuyRefreshReceiver;
import com.tormelin.realvoice.track.PlayTracker;
import com.tormelin.zone.ResourceType;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate builds the player, binder, notifier and data loader, so every other entry point relies
 * on onCreate having run first. onDestroy releases the shared player and clears bookInfo and
 * playInfo.
 */
public class VoiceManagerService extends Service {

    /**
     * Action string stored on the shelf item and sent with progress broadcasts. The book id and 3
     * (paid) or 1 (free) are filled in, so for book id "123" in paid mode it ends in
     * "id=123&type=3)".
     */
    public static String VOICE_PLAYER_ACTION_FORMAT = "ndaction:tovoiceplayer(dstat=" + ReadActionReporter.DEFAULT_DSTAT + "&id=%s&type=%d)";

    /**
     * Page size of every 1009 chapter-list request. setChapterInfo also uses it as the limit
     * before it clears chapterList.
     */
    public static final int SAMPLE_CHAPTER_COUNT = 5;

    public static final int PAID_VOICE_TYPE = 3;

    public static final int FREE_VOICE_TYPE = 1;

    /**
     * Shared player instance obtained from RealVoiceManager.getOrCreate in onCreate and released
     * in onDestroy. Most methods dereference it without a null check.
     */
    private VoicePlayer player;
    ListenNotificationController notifier;
    /**
     * Chapter currently selected, with its voices. It is filled in place through applyChapterInfo
     * rather than replaced, and set to null in onDestroy.
     */
    private ChapterVoice playInfo;
    BookInfo bookInfo;
    /**
     * The single UI listener set by addListener. While it is null, completion and progress go to
     * the notification and to broadcasts instead of a screen.
     */
    PlayerControl.PlayerListener view;
    private PlayerBinder binder;
    /**
     * Stays null until a book has loaded in bookLoadCallback, so scheduleRefresh does nothing
     * before that.
     */
    CoverUpdateTask refreshTask;
    Handler handler;
    CountDownTimer sleepTimer;
    NetDataManager dataLoader;
    private String sourceTag;
    /**
     * When true, playback stops at the end of the current chapter instead of moving on; see
     * onCompletion.
     */
    boolean sleepAtEnd;
    /**
     * Gates updateNotification(boolean). binder.updateNotification sets it and binder.refresh
     * clears it.
     */
    boolean notifyShown;
    RequestPlayStateReceiver playStateReceiver;

    EarphoneChangeBroadcastReceiver earphoneReceiver;
    EarphoneChangeBroadcastReceiver.EarphoneListener earphoneListener;
    VoiceBuyRefreshReceiver buyRefreshReceiver;

    /**
     * True once a url has been handed to the player for the current chapter. resetPlayer uses it
     * to choose between resuming and loading the url again. A player error or a switch to another
     * book clears it.
     */
    private boolean voicePrepared;
    RealVoiceActivity.PlayState viewState;
    private String voiceUrl;

    private final int requestGuardKey = 1194684;
    /**
     * Request code for paid mode (isPaidMode); requestCodeVoice below is used otherwise.
     * buildVoiceUrl adds purchase parameters for any code other than 20019.
     */
    public final int requestCodeVoiceVip = 20020;
    public final int requestCodeVoice = 20019;
    /**
     * Holds only the last page of chapters received, or entries added by setChapterInfo. It is not
     * the whole book, so lookups can miss chapters that exist.
     */
    private List<ProtocolData.Response_1009_PandaChapterInfoForBinary> chapterList;
    /**
     * Book id with realVoiceSuffix removed; it is empty until the first start intent names a book.
     */
    private String bookId = "";
    private final int pageSize = 1000;
    /**
     * One-based chapter number, matched as text against each chapter's index field. isFirstChapter
     * tests it against 1.
     */
    private int chapterIndex = 1;
    /**
     * Target chapter of a skip whose chapter was not in chapterList; prevNextCallback reads it
     * when the new page arrives.
     */
    private int pendingIndex = 1;

    /**
     * Progress store. getVoiceProgress returns an array whose element 0 is read as a chapter index
     * and element 1 as a play position.
     */
    ReadingDatabase historyStore = DatabaseManager.getShelfDatabase();
    /**
     * Total record count from the last chapter-list page. While it is -1, isLastChapter is false
     * for every chapter.
     */
    int lastChapterIndex = -1;
    /**
     * Taken from the start intent on every handleIntent. It picks the 20020 request code, the paid
     * shelf type, the action type 3 and the PlayTracker reports.
     */
    boolean isPaidMode = false;
    /**
     * Set when the start intent names a chapter, so that chapter plays from 0 instead of its saved
     * position. resetPlayer clears it once it has been used.
     */
    private boolean skipPositionRestore = false;
    /**
     * Reset after each start command. stop and onStart use it to report elapsed listening seconds
     * in paid mode.
     */
    private long playStartTime = 0;


    public VoiceManagerService() {
    }

    /**
     * Adds the book to the shelf, but only while refreshTask is set and BookshelfManager has no
     * item for this storage key. The bitmap is held weakly and the task is created with null, so
     * saveCover may get a null bitmap.
     */
    public class CoverUpdateTask implements Runnable {
        String coverUrl;
        WeakReference<Bitmap> cover;

        public CoverUpdateTask(String str, Bitmap bitmap) {
            this.coverUrl = str;
            this.cover = new WeakReference<Bitmap>(bitmap);
        }

        @Override
        public void run() {
            if (refreshTask != null && BookshelfManager.findItem(getStorageKey(), isPaidMode) == null) {
                saveCover(bookInfo.bookName, coverUrl, this.cover.get(), String.format(VOICE_PLAYER_ACTION_FORMAT, bookId, isPaidMode ? PAID_VOICE_TYPE : FREE_VOICE_TYPE), getStorageKey(), isPaidMode);
            }
        }
    }

    /**
     * Removes before posting so that repeated calls leave only one pending run. Example: calls at
     * delays 0 and 500 leave just the 500 one. Nothing happens while refreshTask is null.
     */
    public void scheduleRefresh(long delayTime) {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delayTime);
        }
    }

    // 加载章节列表
    private void loadChapterList(DataListener<ProtocolData.Response_1009> callBack, int index) {
        // Always passes true, so view.getStatus runs before the request; refreshChapterList and
        // setChapterInfo call requestChapterPage directly with false.
        requestChapterPage(callBack, index, true);
    }

    /**
     * Sends request 20026 for the whole book. If resultState is 10000, payType becomes 2 and the
     * chapter audio is requested again. If it is 10011, response.need goes to view.onUrlChanged.
     * The view is refreshed after any response.
     */
    public void buyBook() {
        if (view != null) {
            view.getStatus();
        }

        NetWriter nw = new NetWriter();
        nw.append("BookId", bookInfo.bookId);
        String url = nw.url(20026);
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 20026, url, ProtocolData.Response_20026.class, null, null, new DataListener<ProtocolData.Response_20026>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.Response_20026 response, DataResult dataResult) {
                Logger.d("Response_20026:" + response.resultState);

                try {
                    if (response.resultState == 10000) {
                        bookInfo.payType = 2;
                        requestVoiceData();
                    } else if (response.resultState == 10011) {
                        if (view != null) {
                            view.onUrlChanged(String.valueOf(response.need));
                        }
                    }

                    // Shown for every resultState, including 10000.
                    ToastHelper.queueShortText(response.errMsg);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (view != null) {
                    view.refresh();
                }
            }

            @Override
            public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
                // Exceptions go to DataListenerHelper, which may in turn call onError below.
                DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
            }

            @Override
            public void onError(int requestCode, int retryCount, DataResult object) {
                if (view != null) {
                    view.refresh();
                    view.onTimerChanged(RealVoiceActivity.PlayState.start);// 报错，恢复播放按钮状态
                }
                ToastHelper.queueShortText(object.toString());
            }
        }, true);
    }

    /**
     * 请求当前章节的音频信息
     */
    public void requestVoiceData() {
        // If AppUtils.isFrameEnabled returns false for this key, the request is dropped without
        // any view update or toast.
        if (!AppUtils.isFrameEnabled(1194684, 1000)) {
            return;
        }
        if (view != null) {
            view.getStatus();
        }

        // The response is also written to a per-chapter buy-info file, which mergeLicenseFromCache
        // reads back when there is no network.
        int requestCode = isPaidMode ? requestCodeVoiceVip : requestCodeVoice;
        String url = buildVoiceUrl(requestCode);
        File cafe = VoiceCacheUtils.getBuyInfoFile(getBaseContext(), bookId, "" + chapterIndex);
        dataLoader.submitPullIfExpired(DataSourceType.ACT, requestCode, url, ProtocolData.Response_20019.class, null, cafe.getAbsolutePath(), voiceInfoCallback, true);
    }

    /**
     * For 20019 the url carries BookId, Index and Quality. For any other code, when bookInfo is
     * set, it also carries price_type 1 with the current chapter's id, or price_type 2 with the
     * book id when playInfo.license is "3" or "4".
     */
    private String buildVoiceUrl(int requestCode) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        if (requestCode == 20019) {
            netWriter.append("Index", chapterIndex);
        } else {
            if (bookInfo != null) {
                if (!playInfo.license.equals("3") && !playInfo.license.equals("4")) {
                    if (playInfo != null) {
                        netWriter.append("price_type", 1);
                        netWriter.append("pay_content", findChapterByIndex(chapterList, chapterIndex).id);
                    }
                } else {
                    netWriter.append("price_type", 2);
                    netWriter.append("pay_content", bookInfo.bookId);
                }
            }
            netWriter.append("Index", chapterIndex);
        }
        netWriter.append("Quality", RealVoiceSettings.getVoiceQuality());
        return netWriter.url(requestCode);
    }

    /**
     * 听书接口回调
     */
    DataListener<ProtocolData.Response_20019> voiceInfoCallback = new DataListener<ProtocolData.Response_20019>() {
        @Override
        public void onPulled(int requestCode, ProtocolData.Response_20019 response, DataResult dataResult) {
            try {
                if (response.resultState == 10000) {
                    // 更新chapterIndex
                    try {
                        // The server's index replaces the local one. If it does not parse,
                        // chapterIndex keeps its old value.
                        chapterIndex = Integer.parseInt(response.index);
                    } catch (Throwable e) {
                        Logger.d(e);
                    }
                    if (!TextUtils.isEmpty(response.errMsg)) {
                        ToastHelper.queueShortText(response.errMsg);
                    }

                    UserInfoManager.scheduleRefresh();

                    // 更新bookInfo
                    ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter = findChapterByIndex(chapterList, chapterIndex);
                    if (oneChapter == null) {
                        // 根据id找
                        oneChapter = findChapterById(chapterList, response.id);
                        if (oneChapter != null) {
                            try {
                                chapterIndex = Integer.parseInt(oneChapter.index);
                            } catch (Throwable e) {
                            }
                        }
                    }
                    Logger.d("oneChapter:" + oneChapter + chapterIndex);
                    // Playback starts only when the returned licence is not "1" and the chapter is
                    // in chapterList. The voices are copied into the list entry, so a later skip
                    // back to it can play without another request.
                    if (!response.license.trim().equals("1") && oneChapter != null) {
                        oneChapter.license = response.license;
                        oneChapter.voices = response.voices;

                        // 更新音频，UI
                        requestAudioFocus();
                        playInfo.applyChapterInfo(oneChapter);
                        playInfo.voices = response.voices;
                        playVoice(getCurrentVoice(), chapterIndex);
                    }

                    // 点击打点
                    {
                        // Reports action type 5 when payType is 1 or 2, otherwise type 3, with the
                        // index the server returned.
                        String storageKey = isPaidMode ? ReadActionReporter.BOOK_TYPE_2 : ReadActionReporter.BOOK_TYPE_1;
                        String doType;
                        if (bookInfo != null && (bookInfo.payType == 2 || bookInfo.payType == 1)) {
                            doType = ReadActionReporter.DO_TYPE_5;
                        } else {
                            doType = ReadActionReporter.DO_TYPE_3;
                        }
                        ReadActionReporter.reportDefault(bookInfo == null ? "" : bookInfo.bookId, doType, storageKey, sourceTag, "", response.index);
                    }
                } else if (response.resultState == 10011) {
                    // The coin is sent to the view only when the current chapter is in
                    // chapterList.
                    ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter = findChapterByIndex(chapterList, chapterIndex);
                    if (view != null) {
                        if (oneChapter != null) {
                            view.onUrlChanged(oneChapter.coin);
                        }
                    }
                }
                ToastHelper.queueShortText(response.errMsg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (view != null) {
                view.refresh();
            }
        }

        @Override
        public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
            DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
        }

        @Override
        public void onError(int requestCode, int retryCount, DataResult object) {
            if (view != null) {
                view.refresh();
                view.onTimerChanged(RealVoiceActivity.PlayState.start);// 报错，恢复播放按钮状态
            }
            ToastHelper.queueShortText(object.toString());
        }
    };

    /**
     * 打包播放参数
     */
    private ProtocolData.Response_1009_VoiceInfo getCurrentVoice() {
        return getVoiceOf(playInfo);
    }

    private ProtocolData.Response_1009_VoiceInfo getVoiceOf(ChapterVoice chapter) {
        return getVoiceAt(chapter, RealVoiceSettings.getVoiceQuality());
    }

    /**
     * Picks the voice at index qua and falls back to the first one when the list is too short.
     * Example: qua 2 with two voices returns voices.get(0). Returns null when chapter or voices is
     * null or empty.
     */
    private ProtocolData.Response_1009_VoiceInfo getVoiceAt(ChapterVoice chapter, int qua) {
        if (chapter != null && chapter.voices != null && chapter.voices.size() != 0) {
            if (chapter.voices.size() > qua) {
                return chapter.voices.get(qua);
            } else {
                return chapter.voices.get(0);
            }
        }
        return null;
    }

    /**
     * 听书专辑基本信息
     */
    DataListener<ProtocolData.Response_1009> bookLoadCallback = new DataListener<ProtocolData.Response_1009>() {
        @Override
        public void onPulled(int requestCode, ProtocolData.Response_1009 receivePandaTypeListResult, DataResult dataResult) {
            try {
                if (receivePandaTypeListResult.resultState == 10000) {
                    if (receivePandaTypeListResult != null) {
                        // 更新书籍信息
                        bookInfo.bookId = String.valueOf(receivePandaTypeListResult.bookId);
                        bookInfo.sounder = receivePandaTypeListResult.sounder;
                        bookInfo.author = receivePandaTypeListResult.author;
                        bookInfo.coin = receivePandaTypeListResult.coin;
                        bookInfo.status = receivePandaTypeListResult.status;
                        bookInfo.bookName = receivePandaTypeListResult.bookName;
                        bookInfo.cover = receivePandaTypeListResult.cover;
                        bookInfo.desc = receivePandaTypeListResult.desc;
                        bookInfo.toReadUrl = receivePandaTypeListResult.toReadUrl;
                        bookInfo.coverImgUrl = receivePandaTypeListResult.coverImgUrl;
                        bookInfo.payType = receivePandaTypeListResult.payType;
                        bookInfo.fullPrice = receivePandaTypeListResult.fullPrice;
                        bookInfo.fullPriceOriginal = receivePandaTypeListResult.fullPrice_original;
                        bookInfo.source = receivePandaTypeListResult.source;

                        // 缓存章节列表
                        chapterList = receivePandaTypeListResult.pandanotes;
                        lastChapterIndex = receivePandaTypeListResult.pageinfo.recordNum;
                        mergeLicenseFromCache(receivePandaTypeListResult);

                        // 章节信息
                        ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter = findChapterByIndex(receivePandaTypeListResult.pandanotes, chapterIndex);
                        if (oneChapter != null) {
                            playInfo.applyChapterInfo(oneChapter);

                            if (view != null) {
                                view.onPlayStateChanged(isFirstChapter(), isLastChapter());
                                // Duration is the voice length times 1000 for the chosen quality.
                                // If that quality index is out of range, the exception sends it to
                                // voice 0. Example: quality 1 with one voice of length 120 gives
                                // 120000.
                                int duration = 0;
                                if (oneChapter.voices.size() > 0) {
                                    try {
                                        duration = oneChapter.voices.get(RealVoiceSettings.getVoiceQuality()).voice_length * 1000;
                                    } catch (Exception e) {
                                        duration = oneChapter.voices.get(0).voice_length * 1000;
                                    }
                                }
                                // The saved position is used only when the first voice has a url.
                                // A failed history read leaves seekTo at 0.
                                int seekTo = 0;
                                try {
                                    if (!TextUtils.isEmpty(oneChapter.voices.get(0).voice_url)) {
                                        int[] historyPoint = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIndex);
                                        seekTo = historyPoint[1];
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Forces 0 here but does not clear the flag; resetPlayer clears it
                                // when it actually starts playback.
                                if (skipPositionRestore) {
                                    seekTo = 0;
                                }
                                view.onProgressInit(duration, seekTo);
                            }

                            // On a mobile network the view gets a dialog callback, and only its
                            // second button starts playback. Without a view, nothing plays on this
                            // path.
                            if (RealVoiceSettings.isMobileNetwork(bookId + RealVoiceActivity.realVoiceSuffix)) {
                                if (view != null) {
                                    view.onCollectChanged(new RealVoiceDialogs.DialogCallback() {

                                        @Override
                                        public void onFirstButton(Dialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirmedWithCheck(Dialog dialog) {
                                            scheduleRefresh(0);
                                        }

                                        @Override
                                        public void onSecondButton(Dialog dialog) {
                                            requestAudioFocus();
                                            binder.resetPlayer();
                                            if (null != dialog) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Off a mobile network, playback starts at once through the
                                // binder's play/pause toggle.
                                requestAudioFocus();
                                binder.resetPlayer();
                            }
                        }
                        if (view != null) {
                            view.onStateChanged(bookInfo, playInfo);
                        }
                        // Enables scheduleRefresh and CoverUpdateTask from here on.
                        refreshTask = new CoverUpdateTask(bookInfo.cover, null);
                        // A running countdown is cancelled when a book loads.
                        if (sleepTimer != null) {
                            sleepTimer.cancel();
                        }
                    } else {
                        if (view != null) {
                            view.refresh();
                        }
                    }
                } else {
                    ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
                    if (view != null) {
                        view.refresh();
                    }
                }
                // 记听书上报
                String bookLabel = stripSuffix(bookInfo.bookId);
                String doType = ReadActionReporter.DO_TYPE_2;
                String bookType = isPaidMode ? ReadActionReporter.BOOK_TYPE_2 : ReadActionReporter.BOOK_TYPE_1;
                ReadActionReporter.reportDefault(bookLabel, doType, bookType, sourceTag, "", "" + chapterIndex);
            } catch (Exception e) {
                // Any exception in the handler is treated like a failed network call.
                ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
                if (view != null) {
                    view.refresh();
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
            // Exceptions go to DataListenerHelper, which may in turn call onError below.
            DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
        }

        @Override
        public void onError(int errType, int errCode, DataResult desc) {
            if (view != null) {
                view.refresh();
                view.onTimerChanged(RealVoiceActivity.PlayState.start);// 报错，恢复播放按钮状态
            }
            ToastHelper.queueShortText(desc.toString());
        }
    };

    /**
     * 变换到另一首歌曲
     *
     * @param voiceData
     * @param chapterIndex
     */
    private void playVoiceFromStart(ProtocolData.Response_1009_VoiceInfo voiceData, int chapterIndex) {
        // Same as playVoiceAt with position 0.
        playVoiceAt(voiceData, chapterIndex, 0);
    }

    /**
     * Pausing first saves the old chapter's progress through pausePlayback. Only then is the
     * player stopped and prepared with the new url, and chapterIndex updated. voicePrepared is set
     * before the seek so later toggles resume instead of reloading.
     */
    private void playVoiceAt(ProtocolData.Response_1009_VoiceInfo voiceData, int chapterIndex, int position) {
        pausePlayback();
        player.stop();
        this.chapterIndex = chapterIndex;

        setVoiceUrl(voiceData.voice_url, chapterIndex);
        voicePrepared = true;
        player.seekAndPlay(position);
    }

    /**
     * 离线时从缓存读取章节购买信息
     *
     * @param receivePandaTypeListResult
     */
    private void mergeLicenseFromCache(ProtocolData.Response_1009 receivePandaTypeListResult) {
        if (!NetworkUtils.isNetworkAvailable() && receivePandaTypeListResult != null) {
            if (receivePandaTypeListResult.pandanotes.size() > 0) {
                for (ProtocolData.Response_1009_PandaChapterInfoForBinary chapter : receivePandaTypeListResult.pandanotes) {
                    // 判断cache里面是否有数据
                    File cafe = VoiceCacheUtils.getBuyInfoFile(getBaseContext(), bookId, chapter.index);
                    ProtocolData.Response_20019 buyData = dataLoader.loadFromFile(DataSourceType.ACT, ProtocolData.Response_20019.class, cafe.getAbsolutePath());
                    if (buyData != null && buyData.resultState == 10000) {
                        chapter.license = buyData.license;
                        chapter.voices = buyData.voices;
                    }
                }
            }
        }
    }

    /**
     * The url is kept so that getAudioUrl can return it; the player is prepared with the chapter
     * index as well.
     */
    private void setVoiceUrl(String url, int index) {
        this.voiceUrl = url;
        player.prepare(url, index);
    }

    /**
     * 1009 章节列表
     *
     * @param callback
     * @param position
     */
    private void requestChapterPage(DataListener<ProtocolData.Response_1009> callback, int position, boolean showLoading) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        if (view != null && showLoading) {
            view.getStatus();
        }
        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("albumid", bookId);
        if (position == 0) {
            position = chapterIndex;
        }
        // Rounds up to a one-based page of SAMPLE_CHAPTER_COUNT chapters. Example: position 7
        // gives (7 + 4) / 5 = 2, the page with chapters 6 to 10; position 5 gives 1.
        int page = (position + SAMPLE_CHAPTER_COUNT - 1) / SAMPLE_CHAPTER_COUNT;
        netWriter.append("pi", page);
        netWriter.append("ps", SAMPLE_CHAPTER_COUNT);
        String url = netWriter.url(1009);
        // Each page has its own cache path, passed to submitPullWithFile together with the
        // request.
        String chapterListCachePath = VoiceCacheUtils.getChapterListCachePath(getBaseContext(), bookId, SAMPLE_CHAPTER_COUNT, page);
        dataLoader.submitPullWithFile(DataSourceType.ACT, 1009, url, ProtocolData.Response_1009.class, null, chapterListCachePath, callback, true, true);
    }

    /**
     * Does nothing until binder.updateNotification has set notifyShown, so player events alone do
     * not bring up the notification.
     */
    private void updateNotification(boolean playing) {
        if (bookInfo != null && playInfo != null && notifyShown) {
            if (notifier != null)
                notifier.showNotification(bookId, bookInfo.bookName, playInfo.chapterName, playing, isPaidMode);
        }
    }

    /**
     * Control surface returned from onBind. A screen registers its listener and sends play, pause,
     * seek, chapter, sleep-timer and purchase actions through it, all of which act on the
     * service's fields.
     */
    public class PlayerBinder extends Binder implements PlayerControl {

        /**
         * Returns early once bookInfo is null, which happens after onDestroy. Otherwise it
         * replaces the single listener. If book and chapter names are loaded, it pushes the
         * chapter position, saved progress, book state and sleep-at-end title to the new listener.
         */
        @Override
        public void addListener(PlayerListener listener) {
            if (bookInfo == null) {
                return;
            }
            view = listener;
            // sleepAtEnd is cleared when the loaded book's id is set and differs from the current
            // stripped bookId.
            if (!TextUtils.isEmpty(bookInfo.bookId) && !bookInfo.bookId.equals(bookId)) {
                sleepAtEnd = false;
            }
            if (!(TextUtils.isEmpty(bookInfo.bookName) || TextUtils.isEmpty(playInfo.chapterName))) {// 加载到了数据
                if (view != null) {
                    view.onPlayStateChanged(isFirstChapter(), isLastChapter());
                    int[] history = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIndex);
                    int historyPoint = history[1];
                    // Duration is the current voice length times 1000. The saved position comes
                    // from element 1 of the history for this chapter.
                    view.onProgressInit(getCurrentVoice().voice_length * 1000, historyPoint);
                }
                if (view != null) {// 书籍信息加载完毕
                    view.onStateChanged(bookInfo, playInfo);
                    if (sleepAtEnd) {
                        view.onTitleChanged(getString(R.string.clock_end));
                    }
                }
            }
            // The foreground notification is removed while a screen is attached.
            if (view != null && notifier != null) {
                notifier.stopForegroundNotification();
            }
        }

        @Override
        public void clearListeners() {
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
        }

        @Override
        public int getDuration() {
            return chapterIndex;
        }

        @Override
        public void getPosition() {
            player.getPosition();
        }

        @Override
        public void updateNotification() {
            if (notifier != null && isPlaying()) {
                try {
                    notifier.showNotification(bookId, bookInfo.bookName, playInfo.chapterName, true, isPaidMode);
                } catch (Throwable e) {
                    Logger.d(e);
                }
            }
            if (player.getStartPosition() != 0) {
                saveProgress();
            }
            notifyShown = true;
        }

        @Override
        public void handleIntent(Intent intent) {
            VoiceManagerService.this.handleIntent(intent);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public ChapterVoice getPlayInfo() {
            return playInfo;
        }

        @Override
        public BookInfo getBookInfo() {
            return bookInfo;
        }

        @Override
        public void setSleepTimer(int time) {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            if (time == 0) {
                setSleepAtEnd(false);
                sleepTimer = null;
                if (view != null) {
                    view.onTitleChanged("");
                }
            } else if (time < 0) {
                // 播完当前章节后停止
                sleepTimer = null;
                if (!player.isPlaying()) {
                    resetPlayer();
                }
                setSleepAtEnd(true);
            } else {
                setSleepAtEnd(false);
                if (!player.isPlaying()) {
                    resetPlayer();
                }
                sleepTimer = new CountDownTimer(time * 60, 1000L) {
                    @Override
                    public void onFinish() {
                        if (view != null) {
                            view.onTitleChanged("");
                            pausePlayback();
                        } else {
                            PlayerBinder.this.stop();
                        }
                        MediaPlayReceiver.notifyPaused(VoiceManagerService.this, true);
                        VoiceManagerService.this.stopSelf();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (view != null) {
                            view.onTitleChanged(String.valueOf(millisUntilFinished / 1000L));
                        }
                    }
                }.start();
            }
        }

        @Override
        public void stop() {
            if (isPaidMode) {
                PlayTracker.reportListen(playInfo.thirdId, (SystemClock.elapsedRealtime() - playStartTime) / 1000, player.getPosition() / 1000, System.currentTimeMillis());
            }

            pausePlayback();
            notifier.stopForegroundNotification();
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(audioFocusListener);
            if (AppConfig.debugLog) {
                Logger.d("========================解除了AudioFocus==========");
            }
            stopSelf();
        }

        @Override
        public void pause() {
            pausePlayback();
            AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(audioFocusListener);
            if (AppConfig.debugLog) {
                Logger.d("========================解除了AudioFocus==========");
            }
        }

        @Override
        public void start() {
            requestAudioFocus();
            player.start();
        }

        @Override
        public void seekTo(int millisecond) {
            requestAudioFocus();

            if (voicePrepared) {
                player.seekTo(millisecond);
            } else {
                try {
                    voicePrepared = true;
                    setVoiceUrl(getCurrentVoice().voice_url, chapterIndex);
                    player.seekTo(millisecond);
                } catch (Throwable e) {
                    ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
                }
            }
        }

        @Override
        public void refresh() {
            if (notifier != null) {
                notifier.stopForegroundNotification();
            }
            notifyShown = false;
        }

        @Override
        public void next() {
            skipChapter(true);
        }

        @Override
        public void resetPlayer() {
            clearTimerHint();
            if (isNearEnd()) {
                return;
            }

            // Pausing also gives up audio focus and broadcasts the paused state.
            if (player.isPlaying()) {
                pausePlayback();
                AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                mAudioManager.abandonAudioFocus(audioFocusListener);
                if (AppConfig.debugLog) {
                    Logger.d("========================解除了AudioFocus==========");
                }
                MediaPlayReceiver.notifyPaused(VoiceManagerService.this, true);
            } else if (voicePrepared) {
                requestAudioFocus();
                player.resume();
                MediaPlayReceiver.notifyPlaying(VoiceManagerService.this, getStorageKey(), true);
            } else {

                // Without any voice list there is nothing to play or buy, so a toast is shown.
                if (playInfo.voices == null) {
                    ToastHelper.queueShortText(getString(R.string.has_not_chapter_info));
                    return;
                }

                // An empty url means the chapter's audio is not yet available. Free or licence
                // "2"/"4" chapters go through restart. With payType 1 the buy view is shown;
                // otherwise showBuyOrLoad decides.
                if (TextUtils.isEmpty(getCurrentVoice().voice_url)) {// 未购买

                    if (canBuyWhole()) {
                        restart();
                    } else {
                        if (bookInfo.payType == 1) {
                            showBuyView();
                        } else {
                            showBuyOrLoad();
                        }
                    }
                } else {
                    requestAudioFocus();

                    setVoiceUrl(getCurrentVoice().voice_url, chapterIndex);
                    // 获取历史记录
                    int position = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIndex)[1];
                    // A chapter named in the start intent plays from 0 once, after which saved
                    // positions apply again.
                    if (skipPositionRestore) {
                        skipPositionRestore = false;
                        position = 0;
                    }
                    player.seekAndPlay(position);
                    voicePrepared = true;
                    MediaPlayReceiver.notifyPlaying(VoiceManagerService.this, getStorageKey(), true);
                }
            }
            saveProgress();
        }

        @Override
        public void prepare() {
            if (view == null) {
                return;
            }

            if (bookInfo.payType == 1 || bookInfo.payType == 2) {
                view.onStop();
            } else {
                view.onEnd();
            }
        }

        @Override
        public String getAudioUrl() {
            return voiceUrl;
        }

        @Override
        public void restart() {
            if (bookInfo.payType == 1) {
                buyBook();
            } else {
                requestVoiceData();
            }
        }

        @Override
        public void confirmBuy() {
            // A buy the reader confirmed: 20019 buys and opens the chapter, past requestVoiceData's guard.
            File cafe = VoiceCacheUtils.getBuyInfoFile(getBaseContext(), bookId, "" + chapterIndex);
            dataLoader.submitPullIfExpired(DataSourceType.ACT, requestCodeVoice, buildVoiceUrl(requestCodeVoice), ProtocolData.Response_20019.class, null, cafe.getAbsolutePath(), voiceInfoCallback, true);
        }

        @Override
        public void previous() {
            skipChapter(false);
        }

        @Override
        public String getBookId() {
            return VoiceManagerService.this.bookId;
        }

        /**
         * Keeps the listening position across a quality change. Under 500 the player position is
         * treated as not started, and the saved position is used instead. Example: position 120000
         * replays the new quality from 120000; position 200 uses the history value.
         */
        @Override
        public void switchQuality(int quality) {
            int position = 0;
            if (player.getPosition() < 500) {
                position = historyStore != null ? historyStore.getVoiceProgress(getStorageKey(), "" + chapterIndex)[1] : 0;
            } else {
                position = player.getPosition();
            }
            try {
                seekAndPlay(getVoiceAt(playInfo, quality), chapterIndex, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void postRefresh(int delay) {
            scheduleRefresh(delay);
        }

        @Override
        public void setChapterInfo(ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter) {
            pausePlayback();
            if (null == chapterList) {
                chapterList = new ArrayList<ProtocolData.Response_1009_PandaChapterInfoForBinary>();
            }

            // The list is cleared only when it already holds more than five entries. Example: six
            // entries are cleared and leave just the new chapter, while five entries grow to six.
            if (chapterList.size() > SAMPLE_CHAPTER_COUNT) {
                chapterList.clear();
            }
            chapterList.add(oneChapter);

            playInfo.applyChapterInfo(oneChapter);
            // The chapter's index must be numeric, or this throws after playback has already been
            // paused.
            chapterIndex = Integer.parseInt(oneChapter.index);

            if (view != null) {
                view.onPlayStateChanged(isFirstChapter(), isLastChapter());
                view.onChapterPrepared(playInfo);
            }

            ProtocolData.Response_1009_VoiceInfo currentVoice = getCurrentVoice();
            // Plays directly when isChapterLocked is true and a url is present. Otherwise free
            // chapters go through restart, and the rest get their (possibly empty) url set before
            // the purchase flow.
            if (isChapterLocked(oneChapter) && !TextUtils.isEmpty(currentVoice.voice_url)) {
                playVoice(currentVoice, chapterIndex);
            } else {
                if (isChapterFree(oneChapter)) {
                    restart();
                } else {
                    setVoiceUrl(currentVoice.voice_url, chapterIndex);
                    showBuyOrLoad();
                }
            }
            // silentCallback ignores the result, so this fetch does not change chapterList.
            requestChapterPage(silentCallback, chapterIndex, false);
        }

    }

    private boolean canBuyWhole() {
        // True when the current chapter costs "0" or its licence is "2" or "4"; isChapterFree
        // applies the same test to a given chapter.
        return playInfo.coin.equals("0") || playInfo.license.equals("2") || playInfo.license.equals("4");
    }

    private boolean isChapterFree(ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter) {
        return oneChapter.coin.equals("0") || oneChapter.license.equals("2") || oneChapter.license.equals("4");
    }

    private boolean isChapterLocked(ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter) {
        // True for any trimmed licence other than "1", "3" or "4". skipChapter and setChapterInfo
        // treat true as able to play at once.
        return !oneChapter.license.trim().equals("1") && !oneChapter.license.trim().equals("3") && !oneChapter.license.trim().equals("4");
    }

    /**
     * Shows the purchase view for the current chapter; nothing happens without a view.
     */
    private void showBuyView() {
        if (view != null) {
            view.onChapterChanged(bookInfo, playInfo);
        }
    }

    private void showBuyOrLoad() {
        // With the buy alert enabled and payType other than 2, the view shows the purchase dialog.
        // Otherwise the audio is requested at once, which can buy the chapter without asking.
        if (RealVoiceSettings.isBuyAlertEnabled() && bookInfo.payType != 2) {
            if (view != null) { // 显示购买结算窗
                view.onChapterChanged(bookInfo, playInfo);
            }
        } else { // 加载音频业务
            requestVoiceData();
        }
    }

    private void showBuyForChapter(ProtocolData.Response_1009_PandaChapterInfoForBinary oneChapter) {
        if (RealVoiceSettings.isBuyAlertEnabled() && bookInfo.payType != 2) {
            if (view != null) { // 显示购买结算窗
                ChapterVoice noVocePlayInfo = new ChapterVoice();
                noVocePlayInfo.applyChapterInfo(oneChapter);
                view.onChapterChanged(bookInfo, noVocePlayInfo);
            }
        } else { // 加载音频业务
            requestVoiceData();
        }
    }

    public void saveCover(String bookName, String coverUrl, Bitmap bitmap, String action, String storageKey, boolean paidMode) {
        // The shelf item goes under the "/voice" folder with the paid or free voice type. It is
        // handed to the view only, so without a screen nothing is added.
        BookshelfManager.BookshelfItem item = VoiceCacheUtils.createBookItem(File.separator + "voice", paidMode ? ResourceType.TYPE_VOICE_PAID : ResourceType.TYPE_VOICE, storageKey, bookName, bookName, coverUrl, bitmap, action, bookInfo.author);
        if (view != null && item != null) {
            view.onShelfItemCreated(item);
        }
    }

    public void playVoice(ProtocolData.Response_1009_VoiceInfo voiceData, int chapterIdx) {
        // Plays a chapter's voice from its saved position. It checks for a local cached copy
        // first. On a mobile network with no cached copy, it asks through the view's dialog and
        // plays only after the second button. Without a view in that case, nothing plays.
        clearTimerHint();

        boolean exists = false;
        // A null voice or url lands in the catch and counts as not cached.
        try {
            String voiceUrl = voiceData.voice_url;
            String memPath = new VideoCachePathResolver(this).resolve(voiceUrl);
            boolean memCached = new File(memPath).exists();
            exists = memCached;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (RealVoiceSettings.isMobileNetwork(bookId + RealVoiceActivity.realVoiceSuffix) && !exists) {
            RealVoiceDialogs.DialogCallback callback = new RealVoiceDialogs.DialogCallback() {

                @Override
                public void onFirstButton(Dialog dialog) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onConfirmedWithCheck(Dialog dialog) {
                    scheduleRefresh(0);
                }

                @Override
                public void onSecondButton(Dialog dialog) {
                    // Element 1 of the history is the saved position of the chapter being played.
                    int[] history = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIdx);
                    playVoiceOrFocus(voiceData, chapterIdx, history[1]);
                    if (view != null) {
                        view.onPlayStateChanged(isFirstChapter(), isLastChapter());
                        view.onChapterPrepared(playInfo);
                    }
                }
            };
            if (view != null) {
                view.onCollectChanged(callback);
            }
        } else {
            int[] history = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIdx);
            playVoiceOrFocus(voiceData, chapterIdx, history[1]);
            if (view != null) {
                view.onPlayStateChanged(isFirstChapter(), isLastChapter());
                view.onChapterPrepared(playInfo);
            }
        }
    }

    /**
     * True only on the last chapter when the duration is over 1000 and less than 1000 is left.
     * Example: duration 300000 and position 299500 leave 500, so true. resetPlayer uses this to
     * avoid replaying a finished book.
     */
    public boolean isNearEnd() {
        boolean result = false;
        boolean isLastChapter = isLastChapter();
        if (isLastChapter) {
            try {
                if (player.getDuration() > 1000) {
                    if (player.getDuration() - player.getPosition() < 1000) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Compares each entry's trimmed index text with the number as text, so an entry with index "
     * 7" matches 7. A null list or no match gives null.
     */
    public ProtocolData.Response_1009_PandaChapterInfoForBinary findChapterByIndex(List<ProtocolData.Response_1009_PandaChapterInfoForBinary> chapterList, int chapterIndex) {
        if (null == chapterList) {
            return null;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).index.trim().equals("" + chapterIndex)) {
                return chapterList.get(i);
            }
        }
        return null;
    }

    /**
     * Only the stored id is trimmed; chapterId is compared as given.
     */
    public ProtocolData.Response_1009_PandaChapterInfoForBinary findChapterById(List<ProtocolData.Response_1009_PandaChapterInfoForBinary> chapterList, String chapterId) {
        if (null == chapterList) {
            return null;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            ProtocolData.Response_1009_PandaChapterInfoForBinary chapter = chapterList.get(i);
            if (chapter.id.trim().equals(chapterId)) {
                return chapterList.get(i);
            }
        }
        return null;
    }

    /**
     * replaceAll treats realVoiceSuffix as a regular expression and removes every match. A null id
     * gives an empty string.
     */
    public String stripSuffix(String bookId) {
        if (bookId == null) {
            return "";
        }
        return bookId.replaceAll(RealVoiceActivity.realVoiceSuffix, "");
    }

    /**
     * Reads the source tag, paid mode and book id from a start intent. For a different book, it
     * pauses, restores the saved chapter or the one in the intent, and loads the chapter list. For
     * the same book, it resumes a prepared, paused voice.
     */
    void handleIntent(Intent intent) {
        // 从哪儿进入
        sourceTag = intent.getStringExtra(RealVoiceActivity.fromIdExtra);
        String targetBookId = intent.getStringExtra(RealVoiceActivity.bookIdExtra);
        // Only a toast. With both ids empty, stripSuffix gives "" and equals the empty bookId, so
        // no book is loaded.
        if (TextUtils.isEmpty(targetBookId) && TextUtils.isEmpty(bookId)) {
            ToastHelper.queueShortText(getString(R.string.date_exception));
        }

        boolean ximalaya = intent.getBooleanExtra(RealVoiceActivity.ximalayaExtra, false);
        isPaidMode = ximalaya;
        String bookId = stripSuffix(targetBookId);
        // Compared without case after stripping the suffix; an intent with no id matches only
        // while bookId is empty.
        boolean newBook = !this.bookId.equalsIgnoreCase(bookId);

        if (newBook) {// 切换新书
            // A start command for another book clears the prepared flag, so the next play reloads the url.
            voicePrepared = false;
            if (!TextUtils.isEmpty(bookId)) {
                // The old book's progress is saved by pausePlayback before bookId changes.
                if (hasPlayer()) {
                    pausePlayback();
                    voicePrepared = false;
                }
                this.bookId = bookId;

                // The history key already uses the new bookId. Element 0 is the last chapter, and
                // 0 means none, so playback starts at chapter 1.
                int[] history = historyStore.getVoiceProgress(getStorageKey(), "" + chapterIndex);
                chapterIndex = history[0];
                if (chapterIndex == 0) {
                    chapterIndex = 1;
                }

                // A chapter in the intent overrides the history and makes that chapter start at 0.
                // Text that is not a number keeps the history chapter.
                String targetIndex = intent.getStringExtra(RealVoiceActivity.chaptExtra);
                if (!TextUtils.isEmpty(targetIndex)) {
                    try {
                        chapterIndex = Integer.valueOf(targetIndex);
                        skipPositionRestore = true;// 强制设置播放进度为0
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                loadChapterList(bookLoadCallback, chapterIndex);
            }
        } else {
            // For the same book, a voice that is prepared but paused is resumed.
            if (voicePrepared && binder != null && !binder.isPlaying()) {
                requestAudioFocus();
                binder.resetPlayer();
            }
        }
    }

    /**
     * Key for history, the shelf and broadcasts: the stripped book id with realVoiceSuffix added
     * back.
     */
    public String getStorageKey() {
        return bookId + RealVoiceActivity.realVoiceSuffix;
    }

    public void playVoiceOrFocus(ProtocolData.Response_1009_VoiceInfo voiceData, int chapterIdx, int historyPoint) {
        // The saved position is used only in paid mode before any voice has been prepared. Every
        // other call starts the chapter at 0.
        if (!voicePrepared && isPaidMode) {// 开屏的时候恢复进度
            playVoiceAt(voiceData, chapterIdx, historyPoint);
        } else {
            playVoiceFromStart(voiceData, chapterIdx);
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    /**
     * Any failure while saving progress is printed and ignored, so the pause itself always
     * happens.
     */
    public void pausePlayback() {
        player.pause();
        try {
            saveProgress();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stop-at-end mode and its title, so a chapter change by the user cancels it.
     */
    public void clearTimerHint() {
        if (sleepAtEnd) {
            if (view != null) {
                view.onTitleChanged("");
            }
            sleepAtEnd = false;
        }
    }

    /**
     * Also shows or clears the end-of-chapter title on the view.
     */
    public void setSleepAtEnd(boolean sleepAtEnd) {
        this.sleepAtEnd = sleepAtEnd;
        if (sleepAtEnd) {
            if (view != null) {
                view.onTitleChanged(getString(R.string.clock_end));
            }
        } else {
            if (view != null) {
                view.onTitleChanged("");
            }
        }
    }

    public boolean isFirstChapter() {
        return chapterIndex == 1;
    }

    /**
     * Needs a loaded page. While lastChapterIndex is -1 no chapter counts as last.
     */
    public boolean isLastChapter() {
        return lastChapterIndex == chapterIndex;
    }

    /**
     * Reloads the current chapter's page without a loading indicator. On resultState 10000 the
     * response replaces chapterList; errors are ignored. The buy-refresh broadcast uses it.
     */
    public void refreshChapterList() {
        requestChapterPage(new DataListener<ProtocolData.Response_1009>() {
            @Override
            public void onPulled(int requestCode, ProtocolData.Response_1009 response, DataResult dataResult) {
                if (response.resultState == 10000) {
                    chapterList = response.pandanotes;
                }
            }

            @Override
            public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
                DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
            }

            @Override
            public void onError(int errType, int errCode, DataResult desc) {
            }
        }, chapterIndex, false);
    }

    /**
     * Moves one chapter forward or back. At the last chapter, next only broadcasts paused, hides
     * the notification, cancels the timer and clears the title. At the first chapter, previous
     * does nothing. A neighbour already in chapterList plays or goes through setChapterInfo. A
     * missing one is fetched by page and handled by prevNextCallback.
     */
    public void skipChapter(boolean isNext) {
        try {
            if (isLastChapter() && isNext) {
                MediaPlayReceiver.notifyPaused(this, true);
                if (notifier != null) {
                    notifier.stopForegroundNotification();
                }
                if (sleepTimer != null) {
                    sleepTimer.cancel();
                }
                if (view != null) {
                    view.onTitleChanged("");
                }
                return;
            }

            if (isFirstChapter() && !isNext) {
                return;
            }

            // Example: from chapter 5, next gives 6. If chapterList holds page 1 (chapters 1 to
            // 5), page (6 + 4) / 5 = 2 is requested and pendingIndex keeps 6.
            int newIndex = 0;
            if (isNext) {
                newIndex = chapterIndex + 1;
            } else {
                newIndex = chapterIndex - 1;
            }

            ProtocolData.Response_1009_PandaChapterInfoForBinary chapter = findChapterByIndex(chapterList, newIndex);
            if (chapter != null) { // 有数据

                if (isChapterLocked(chapter)) {// 已购买
                    playInfo.applyChapterInfo(chapter);
                    playVoice(getCurrentVoice(), newIndex);
                } else {
                    if (binder != null) {
                        binder.setChapterInfo(chapter);
                    }
                }
            } else { // 下一章无数据 ，重新请求最近的章节列表
                pendingIndex = newIndex;
                loadChapterList(prevNextCallback, newIndex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards any result; used when only the request itself matters.
     */
    DataListener<ProtocolData.Response_1009> silentCallback = new DataListener<ProtocolData.Response_1009>() {

        @Override
        public void onPulled(int requestCode, ProtocolData.Response_1009 response, DataResult dataResult) {

        }

        @Override
        public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
            DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
        }

        @Override
        public void onError(int errType, int errCode, DataResult desc) {

        }
    };

    /**
     * Handles the page fetched for a skip. It replaces chapterList and the chapter count, then
     * moves to pendingIndex if that chapter is in the page. Licence "1" goes through
     * setChapterInfo, and any other licence plays at once. This test differs from isChapterLocked,
     * which skipChapter uses.
     */
    DataListener<ProtocolData.Response_1009> prevNextCallback = new DataListener<ProtocolData.Response_1009>() {

        @Override
        public void onPulled(int requestCode, ProtocolData.Response_1009 response, DataResult dataResult) {
            if (response.resultState == 10000) {
                if (response != null) {
                    if (view != null) {
                        view.refresh();
                    }
                    // 缓存章节列表
                    mergeLicenseFromCache(response);
                    lastChapterIndex = response.pageinfo.recordNum;
                    chapterList = response.pandanotes;

                    ProtocolData.Response_1009_PandaChapterInfoForBinary chapter = findChapterByIndex(response.pandanotes, pendingIndex);
                    if (chapter != null) {
                        chapterIndex = pendingIndex;
                        if (!chapter.license.trim().equals("1")) {
                            playInfo.applyChapterInfo(chapter);
                            playVoice(getCurrentVoice(), chapterIndex);
                        } else if (binder != null) {
                            binder.setChapterInfo(chapter);
                        }
                    }
                }
            }
            if (view != null) {
                view.refresh();
            }
        }

        @Override
        public void onException(int requestCode, int retryCount, DataResult object, Throwable tr) {
            DataListenerHelper.notifyException(this, requestCode, retryCount, object, tr);
        }

        @Override
        public void onError(int errType, int errCode, DataResult desc) {
            ToastHelper.queueShortText(desc.toString());
            if (view != null) {
                view.refresh();
                view.onTimerChanged(RealVoiceActivity.PlayState.start);
            }
        }
    };

    /**
     * Plays at historyPoint and records it in playInfo only above 1000. Example: 800 plays from
     * 800 but leaves playInfo.position as it was.
     */
    public void seekAndPlay(ProtocolData.Response_1009_VoiceInfo voiceData, int chapterIdx, int historyPoint) {
        if (playInfo == null) {
            return;
        }
        playVoiceAt(voiceData, chapterIdx, historyPoint);
        if (historyPoint > 1000) {
            playInfo.position = historyPoint;
        }
        if (view != null) {
            view.onPlayStateChanged(isFirstChapter(), isLastChapter());
            view.onChapterPrepared(playInfo);
        }
    }

    /**
     * Relays player states to the view, notification and broadcasts. errorFlag is set by onError
     * and cleared by onStart, onReady and onPause, and while it is set buffering events do not
     * change the button.
     */
    private VoicePlayer.StateListener playerListener = new VoicePlayer.StateListener() {
        boolean errorFlag;

        @Override
        public void onBuffering() {
            if (errorFlag) {
                return;
            }
            if (viewState != RealVoiceActivity.PlayState.pause) {
                if (view != null) {
                    view.onTimerChanged(RealVoiceActivity.PlayState.pause);
                }
            }
        }

        @Override
        public void onStart() {
            errorFlag = false;
            if (view != null) {
                view.onTimerChanged(RealVoiceActivity.PlayState.pause);
            }
            updateNotification(true);
            MediaPlayReceiver.notifyPlaying(getApplicationContext(), getStorageKey(), true);

            // In paid mode each start reports the seconds since the last start command and the
            // current position in seconds.
            if (isPaidMode) {
                PlayTracker.reportListen(playInfo.thirdId, (SystemClock.elapsedRealtime() - playStartTime) / 1000, player.getPosition() / 1000, System.currentTimeMillis());
            }
        }

        @Override
        public void onReady() {
            errorFlag = false;
            if (viewState != RealVoiceActivity.PlayState.loadding) {
                if (view != null) {
                    view.onTimerChanged(RealVoiceActivity.PlayState.loadding);
                }
            }
        }

        @Override
        public void onPrepare() {

        }

        @Override
        public void onPause() {
            errorFlag = false;
            if (view != null) {
                view.onTimerChanged(RealVoiceActivity.PlayState.start);
            }
            updateNotification(false);
            MediaPlayReceiver.notifyPaused(getApplicationContext(), true);
        }

        @Override
        public void onError(String errorMessage) {
            // Clearing voicePrepared makes the next resetPlayer load the url again instead of
            // resuming.
            errorFlag = true;
            if (view != null) {
                view.refresh();
                view.onTimerChanged(RealVoiceActivity.PlayState.start);// 报错，恢复播放按钮状态
            }
            MediaPlayReceiver.notifyPaused(getApplicationContext(), true);
            ToastHelper.queueShortText(errorMessage);
            voicePrepared = false;
            notifier.stopForegroundNotification();
        }
    };

    public void requestAudioFocus() {
        // Asks for lasting focus on the music stream; audioFocusListener handles later changes.
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioMgr.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AppConfig.debugLog) {
            Logger.d("========================绑定了AudioFocus==========");
        }
    }

    /**
     * Saves only when player.getStartPosition() is not 0. It stores that value as the chapter,
     * together with the chapter name, current position and paid mode.
     */
    public void saveProgress() {
        if (player.getStartPosition() != 0) {
            if (historyStore != null && playInfo != null) {
                historyStore.saveVoiceHistory(getStorageKey(), "" + player.getStartPosition(), playInfo.chapterName, player.getPosition(), isPaidMode);
            }
        }
    }

    /**
     * Listens for "com.tormelin.media.request.state". Operation 0 is a query: while playing, it
     * answers with the playing state and a progress broadcast in seconds. Operation 1 stops
     * playback when no id is given or the id matches getStorageKey().
     */
    public void registerPlayStateReceiver() {
        playStateReceiver = new RequestPlayStateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppConfig.debugLog) {
                    Logger.d("============================================" + intent.getAction());
                }

                // 1. 解析操作指令
                int opera = intent.getIntExtra("com.tormelin.media.request.opera", 0);
                String extraId = intent.getStringExtra("com.tormelin.media.request.id");

                // 2. 查询：正在播放时回报播放状态；停止：停止对应的播放
                if (opera == 0) {
                    if (player != null && player.isPlaying()) {
                        MediaPlayReceiver.notifyPlaying(context, getStorageKey(), true);
                        MediaPlayReceiver.notifyProgress(VoiceManagerService.this, getStorageKey(), bookInfo.bookName, bookInfo.cover, String.format(VOICE_PLAYER_ACTION_FORMAT, bookId, isPaidMode ? PAID_VOICE_TYPE : FREE_VOICE_TYPE), player.getPosition() / 1000, player.getDuration() / 1000);
                    }
                } else if (opera == 1) {
                    if (TextUtils.isEmpty(extraId) || getStorageKey().equalsIgnoreCase(extraId)) {
                        if (binder != null) {
                            binder.stop();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tormelin.media.request.state");
        registerReceiver(playStateReceiver, filter);
    }

    /**
     * The receiver object is reused if it exists, but it is registered on every call. It reloads
     * the chapter list when a buy refresh arrives for the current book. The broadcast id is
     * compared with the stripped bookId, not the storage key.
     */
    public void registerBuyRefreshReceiver() {
        {
            if (null == buyRefreshReceiver) {
                buyRefreshReceiver = new VoiceBuyRefreshReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(VoiceBuyRefreshReceiver.ACTION_BUY_REFRESH)) {
                            String bookId = intent.getStringExtra("KEY_BOOK_ID");

                            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(VoiceManagerService.this.bookId)) {
                                if (bookId.equals(VoiceManagerService.this.bookId)) {
                                    refreshChapterList();
                                }
                            }
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(VoiceBuyRefreshReceiver.ACTION_BUY_REFRESH);
            registerReceiver(buyRefreshReceiver, filter);
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    public void unregisterPlayStateReceiver() {
        if (playStateReceiver != null) {
            unregisterReceiver(playStateReceiver);
            playStateReceiver = null;
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    public void unregisterBuyRefreshReceiver() {
        if (null != buyRefreshReceiver) {
            unregisterReceiver(buyRefreshReceiver);
            buyRefreshReceiver = null;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returns the binder built in onCreate; it stays null only if binding happens before
        // onCreate.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        earphoneReceiver = new EarphoneChangeBroadcastReceiver();
        earphoneListener = new EarphoneChangeBroadcastReceiver.EarphoneListenerAdapter() {
            @Override
            public void onAudioBecomingNoisy() {
                super.onAudioBecomingNoisy();
                if (player != null && voicePrepared) {
                    player.pause();
                }
            }
        };
        earphoneReceiver.setListener(earphoneListener);
        EarphoneChangeBroadcastReceiver.register(this, earphoneReceiver, earphoneListener);
        handler = new Handler();
        bookInfo = new BookInfo();
        playInfo = new ChapterVoice();
        binder = new PlayerBinder();
        notifier = new ListenNotificationController(this, binder);
        notifier.register();
        player = RealVoiceManager.getOrCreate(this);
        player.setStateListener(playerListener);
        player.setProgressListener(playerProgressListener);
        dataLoader = new NetDataManager();
        registerPlayStateReceiver();
        registerBuyRefreshReceiver();
    }

    /**
     * 播放器进度监听
     */
    private VoicePlayer.ProgressListener playerProgressListener = new VoicePlayer.ProgressListener() {
        @Override
        public void onDuration(int duration) {
            if (view != null) {
                view.onBuffering(duration);
            }
        }

        @Override
        public void onPosition(int position) {
            if (view != null) {
                view.onProgress(position);
            } else {
                try {
                    MediaPlayReceiver.notifyProgress(VoiceManagerService.this, getStorageKey(), bookInfo.bookName, bookInfo.cover, String.format(VOICE_PLAYER_ACTION_FORMAT, bookId, isPaidMode ? PAID_VOICE_TYPE : FREE_VOICE_TYPE), position / 1000, player.getDuration() / 1000);
                } catch (Throwable e) {
                    Logger.d(e);
                }
            }
        }

        @Override
        public void onCompletion() {
            // In stop-at-end mode the title is cleared. With no screen the service is stopped, and
            // with a screen it only pauses.
            if (sleepAtEnd) {// 停止播放
                clearTimerHint();
                if (view == null) {
                    binder.stop();
                } else {
                    view.onTimerChanged(RealVoiceActivity.PlayState.start);
                    pausePlayback();
                }
            } else {
                // If AppUtils.isFrameEnabled returns false for this key, nothing further happens
                // after the chapter ends. Otherwise it updates the view or the notification and
                // moves to the next chapter.
                if (AppUtils.isFrameEnabled(1223629, 3000)) {
                    if (view != null) {
                        view.onTimerChanged(RealVoiceActivity.PlayState.start);
                    } else {
                        notifier.showNotification(bookId, bookInfo.bookName, playInfo.chapterName, false, isPaidMode);
                    }
                    if (binder != null) {
                        binder.next();
                    }
                }
            }
        }
    };

    /**
     * Both gain cases resume the player, broadcast playing and refresh the notification. The three
     * loss cases fall through to one shared block that pauses a playing player; nothing is resumed
     * when focus comes back after a pause made here, unless a gain event arrives.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        /**
         * 监听音频焦点
         */
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (AppConfig.debugLog) {
                Logger.d("==========STREAM_MUSIC==============焦点处理=======");
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (AppConfig.debugLog) {
                        Logger.d("==========AUDIOFOCUS_GAIN==============恢复后台音量的操作=======");
                    }
                    if (player != null) {
                        player.resume();
                    }
                    MediaPlayReceiver.notifyPlaying(getApplicationContext(), getStorageKey(), true);
                    updateNotification(true);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (AppConfig.debugLog) {
                        Logger.d("==========AUDIOFOCUS_GAIN==============恢复后台音量的操作=======");
                    }
                    if (player != null) {
                        player.resume();
                    }
                    MediaPlayReceiver.notifyPlaying(getApplicationContext(), getStorageKey(), true);
                    updateNotification(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (AppConfig.debugLog) {
                        Logger.d("==========AUDIOFOCUS_LOSS==============为避免与其他播放器混音，可将音乐暂停=======");
                    }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (AppConfig.debugLog) {
                        Logger.d("==========AUDIOFOCUS_LOSS_TRANSIENT==============可压低后台音量=======");
                    }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (AppConfig.debugLog) {
                        Logger.d("==========AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK==============或者关闭声音）凸显这个声音（比如短信提示音），=======");
                    }

                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        unregisterBuyRefreshReceiver();
        unregisterPlayStateReceiver();
        EarphoneChangeBroadcastReceiver.unregister(this, earphoneReceiver);
        if (earphoneReceiver != null) {
            earphoneReceiver = null;
        }
        if (notifier != null) {
            try {
                notifier.unregister();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (refreshTask != null) {// 完成刷新回调任务
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
            playInfo = null;
        }
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
        RealVoiceManager.releaseInstance();
        bookInfo = null;
        playInfo = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);

        if (intent == null) {
            return;
        }
        handleIntent(intent);

        playStartTime = SystemClock.elapsedRealtime();
    }

}
