/*
 * Plays chapter audio through MusicPlayer, backed by a local cache file. prepare stores the source
 * URL and start index, resolves a cache path and hands both to the player. start, resume, seekTo
 * and seekAndPlay then drive playback and restart a one-second ticker on the handler that pushes
 * position and duration to the progress listener. Pause is reported to the state listener, and
 * completion to the progress listener.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.tts.player.MusicPlayer;

public class RealVoicePlayerImpl implements VoicePlayer {
    private static final int PROGRESS_MSG = 111;
    private String sourcePath;
    private int sourceIndex;

    private String cachePath;
    private Context context;

    private MusicPlayer player;
    private VoicePlayer.ProgressListener progressListener;
    private VoicePlayer.StateListener playbackListener;
    VideoCachePathResolver pathResolver;
    private boolean hintShown = false;
    public RealVoicePlayerImpl(Context context) {
        player = new MusicPlayer(context);
        this.context = context;
        pathResolver = new VideoCachePathResolver(context);
        // When free space is short, only a toast is shown and onCompletion is not reported.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!StorageUtils.hasEnoughSpace(5 * 1024 * 1024)) {
                    //缓存需要5M
                    ToastHelper.queueShortRes(R.string.availale_not_enough_shelf);
                } else
                if (progressListener != null) {
                    progressListener.onCompletion();
                }
            }
        });
        // Warns at construction when storage is low; hintShown belongs to each instance, so every
        // new player checks once.
        if (!hintShown) {
            AppUtils.checkStorageAvailable(1024, R.string.availale_not_enough_shelf);
            hintShown = true;
        }
    }

    /**
     * Created on the constructing thread, so the player must be built on a thread with a Looper.
     */
    private static class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private ProgressHandler handler = new ProgressHandler();
    /**
     * Reports position only while playing and duration on every tick, and always reposts itself
     * one second later until removed.
     */
    ChangduRunnable progressTicker = new ChangduRunnable() {
        @Override
        public void run() {
            if (!ActivityStack.isAppValid()) {
                handler.removeCallbacks(this);
            }
            int position = 0;
            int total = 0;
            if (player != null) {
                if (progressListener != null) {
                    if (isPlaying()) {
                        position = player.getCurrentPosition();
                        progressListener.onPosition(position);
                    }
                    // While buffering, the buffered position stands in for the duration.
                    total = player.isBuffering() ? player.getBufferedPosition() : player.getDuration();
                    progressListener.onDuration(total);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Removing first keeps a single ticker chain; without it, each call would add another
     * repeating tick.
     */
    public void startProgressTimer() {
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 1000);
    }



    @Override
    public int getStartPosition() {
        return sourceIndex;
    }

    @Override
    public String getUrl() {
        return sourcePath;
    }

    @Override
    public void seekAndPlay(int position) {
        // Playback starts before the seek is applied.
        player.play();
        player.seekTo(position);
        startProgressTimer();
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.playbackListener = listener;
        player.setPlayListener(listener);
    }

    @Override
    public void prepare(String path, int index) {
        sourcePath = path;
        sourceIndex = index;
        // The cache path comes from the URL alone, so URLs that differ only in their query share
        // one cache file.
        cachePath = pathResolver.resolve(path);
        player.setSource(path, cachePath);
    }

    @Override
    public int getDuration() {
        return player.getPlayLength();
    }

    @Override
    public int getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.getState() == MusicPlayer.STATE_PLAYING;
    }

    @Override
    public void pause() {
        // The ticker is left running, so while paused it keeps reporting duration but not
        // position.
        player.suspend();
        if (playbackListener != null) {
            playbackListener.onPause();
        }
    }

    @Override
    public void release() {
        // The ticker is removed first so it cannot touch the player after release.
        handler.removeCallbacks(progressTicker);
        player.release(true);
    }

    @Override
    public void resume() {
        player.resume();
        startProgressTimer();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
        startProgressTimer();
    }

    @Override
    public void start() {
        player.play();
        startProgressTimer();
        if (playbackListener != null) {
            playbackListener.onStart();
        }
    }

    @Override
    public void stop() {
        // Stops the ticker without notifying the state listener.
        handler.removeCallbacks(progressTicker);
        player.clearState();
    }
}
