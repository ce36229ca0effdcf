package com.tormelin.realvoice;

/**
 * Playback control for one URL at a time. In ExoVoicePlayer, positions and durations are player
 * milliseconds cast to int.
 */
public interface VoicePlayer {

    int getStartPosition();

    String getUrl();

    /**
     * seek position
     * start play immediately
     */
    void seekAndPlay(int position);

    /**
     * onPosition and onDuration are reported about once per second while playing. onCompletion
     * fires when playback ends.
     */
    interface ProgressListener {
        void onPosition(int p);
        void onDuration(int p);
        void onCompletion();
    }

    /**
     * onError receives the cause's message, which may be null.
     */
    interface StateListener {
        void onReady();
        void onBuffering();
        void onError(String reason);
        void onPause();
        void onPrepare();
        void onStart();
    }

    /**
     * set progress listener for player
     */
    void setProgressListener(ProgressListener listener);

    void setStateListener(StateListener listener);

    /**
     * prepare resource from online url
     */
    void prepare(String url, int startPosition);

    /**
     * get media duration
     */
    int getDuration();

    /**
     * get current position
     */
    int getPosition();

    boolean isPlaying();

    /**
     * pause player
     */
    void pause();

    void release();

    /**
     * resume from pause
     */
    void resume();

    void seekTo(int position);

    /**
     * start playing
     */
    void start();

    /**
     * stop player
     */
    void stop();
}
