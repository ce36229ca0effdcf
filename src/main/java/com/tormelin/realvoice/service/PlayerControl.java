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

    String getTitle();

    void start();

    void playAt(int position);

    void seekTo(int position);

    void stop();

    void pause();

    int getDuration();

    void getPosition();

    void resume();

    boolean isPlaying();

    void next();

    void previous();

    void setPlayerListener(PlayerListener listener);

    void handleIntent(Intent intent);

    void showNotification();

    void hideNotification();

    void removePlayerListener();

    void release();

    void setSpeed(int speed);

    void setStatus(int status);

    void setChapterInfo(ProtocolData.Response_1009_PandaChapterInfoForBinary response);

    ChapterVoice getChapterVoice();

    BookInfo getBookInfo();

    void reload();

    String getBookId();

    /**
     * Player-to-UI callbacks. They are installed with setPlayerListener and dropped with
     * removePlayerListener.
     */
    interface PlayerListener {

        void onCover(String cover);

        void onTitle(String title);

        void onPrepared();

        void onMaxProgress(int max);

        void onChapterPrepared(ChapterVoice voice);

        void onPlayingChanged(boolean playing, boolean buffering);

        void onError(int what, int extra);

        void onStarted();

        void onPlayStateChanged(RealVoiceActivity.PlayState state);

        void onBufferingUpdate(int percent);

        void onChapterUpdated(ChapterVoice voice);

        void onChapterLoaded(BookInfo bookInfo, ChapterVoice voice);

        void onBookInfoUpdated(BookInfo bookInfo, ChapterVoice voice);

        void onPaused();

        void onStopped();

        /**
         * 完成
         */
        void onCompletion();

        void showDialog(RealVoiceDialogs.DialogCallback dialogCallback);

        void onBookshelfItem(BookshelfManager.BookshelfItem bookshelfItem);
    }
}
