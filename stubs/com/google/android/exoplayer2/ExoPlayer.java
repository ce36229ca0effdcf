// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);
    }

    void addListener(EventListener listener);

    void prepare(ExtractorMediaSource source);

    void setPlayWhenReady(boolean playWhenReady);

    /** getPlayWhenReady under its shrunk name. */
    boolean p();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    /** getBufferedPosition under its shrunk name. */
    long v();

    int getPlaybackState();

    void stop();

    void release();
}
