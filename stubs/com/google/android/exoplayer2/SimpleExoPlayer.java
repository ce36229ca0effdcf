// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player behind ExoPlayerFactory: a MediaPlayer fed by the media source's data sources. */
public class SimpleExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int bufferedPercent;
    private long pendingSeek;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(ExtractorMediaSource source) {
        mediaPlayer.reset();
        bufferedPercent = 0;
        setState(STATE_BUFFERING);
        // Unlike ExoPlayer, onTimelineChanged, onTracksChanged and onPositionDiscontinuity never
        // fire here.
        for (EventListener l : listeners) {
            l.onLoadingChanged(true);
        }
        try {
            mediaPlayer.setDataSource(source.createMediaDataSource());
            mediaPlayer.prepareAsync();
        } catch (RuntimeException e) {
            onError(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (pendingSeek > 0) {
            mediaPlayer.seekTo((int) pendingSeek);
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(STATE_READY);
        for (EventListener l : listeners) {
            l.onLoadingChanged(false);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        setState(state);
    }

    @Override
    public boolean p() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        pendingSeek = positionMs;
        if (state == STATE_READY || state == STATE_ENDED) {
            mediaPlayer.seekTo((int) positionMs);
            // The state stays READY through a seek, where ExoPlayer would report BUFFERING, and
            // later stalls are not reported either.
            setState(STATE_READY);
        }
    }

    @Override
    public long getDuration() {
        // Gives 0 before prepare finishes, where ExoPlayer gives its unset time constant.
        return state == STATE_READY || state == STATE_ENDED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return state == STATE_READY || state == STATE_ENDED ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    @Override
    public long v() {
        // An estimate from MediaPlayer's buffered percent, not a loaded position; 40 percent of
        // 200000 ms gives 80000.
        return getDuration() * bufferedPercent / 100;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void stop() {
        mediaPlayer.reset();
        pendingSeek = 0;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onError(new IOException("MediaPlayer error " + what + "/" + extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    private void onError(Exception e) {
        state = STATE_IDLE;
        for (EventListener l : listeners) {
            l.onPlayerError(new ExoPlaybackException(e));
        }
    }

    /**
     * Notifies listeners on every call, even when nothing changed, where ExoPlayer reports only
     * changes.
     */
    private void setState(int newState) {
        state = newState;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
