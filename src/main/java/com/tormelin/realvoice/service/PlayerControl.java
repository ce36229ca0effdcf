package com.tormelin.realvoice.service;

import android.content.Intent;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.RealVoiceDialogs;

/**
 * Playback control for voice chapters. VoiceServiceConnection hands out the bound binder as this
 * type only when the binder implements it.
 */
public interface PlayerControl {

    String getAudioUrl();

    void start();

    void postRefresh(int delay);

    void seekTo(int position);

    void stop();

    void pause();

    /**
     * The current chapter index.
     */
    int getDuration();

    void getPosition();

    /**
     * Toggles play and pause, or loads the chapter when nothing is prepared.
     */
    void resetPlayer();

    boolean isPlaying();

    void next();

    void previous();

    void addListener(PlayerListener listener);

    void handleIntent(Intent intent);

    void updateNotification();

    void refresh();

    void clearListeners();

    void prepare();

    void switchQuality(int quality);

    /**
     * 0 cancels, a negative value stops at the end of the chapter, a positive one counts down
     * (value * 60 ms).
     */
    void setSleepTimer(int time);

    void setChapterInfo(ProtocolData.Response_1009_PandaChapterInfoForBinary response);

    ChapterVoice getPlayInfo();

    BookInfo getBookInfo();

    void restart();

    void confirmBuy();

    String getBookId();

    /**
     * Player-to-UI callbacks. They are installed with addListener and dropped by passing null.
     */
    interface PlayerListener {

        void onStateChanged(BookInfo info, ChapterVoice voice);

        void onChapterPrepared(ChapterVoice voice);

        void onPlayStateChanged(boolean previous, boolean next);

        void onTitleChanged(String text);

        void getStatus();

        void refresh();

        void onTimerChanged(RealVoiceActivity.PlayState state);

        void onBuffering(int bufferPosition);

        void onProgress(int position);

        void onStop();

        /**
         * 完成
         */
        void onEnd();

        void onProgressInit(int duration, int position);

        void onShelfItemCreated(BookshelfManager.BookshelfItem item);

        void onCollectChanged(RealVoiceDialogs.DialogCallback callback);

        void onChapterLoaded(ChapterVoice voice);

        void onUrlChanged(String url);

        void onChapterChanged(BookInfo book, ChapterVoice voice);

        void resetPlayer();
    }
}
