/*
 * Base player that holds the state shared by text playback classes and reaches its activity only
 * through a weak reference. Each helper that uses the activity checks the reference first and does
 * nothing once the activity is gone. These helpers run code on the UI thread, show or hide the
 * waiting view, start an intent, or bind and unbind a service. Most playback methods are empty or
 * return fixed defaults here, so calling them on a plain BasePlayer has no effect. The nested
 * PlayerCodes class splits an int into its two low bytes.
 */
package com.tormelin.speech;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;

import com.tormelin.BaseActivity;
import com.tormelin.tts.TtsCallback;

import java.lang.ref.WeakReference;

/**
 * base class for playing text
 */
public class BasePlayer {

    /**
     * player state
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Set through setStateListener. notifyListener skips the call while it is null.
     */
    protected ReaderScreen.Callback listener;
    /**
     * Holds one of the STATE_ codes. It starts as STATE_IDLE and is returned by both getState and
     * getCurrentState.
     */
    protected int state;

    protected boolean prepared;

    /**
     * Written by setAutoStart and starts as true.
     */
    protected boolean enabled;
    /**
     * Weak, so the player does not keep the activity alive. Every use must allow get() to return
     * null.
     */
    protected WeakReference<BaseActivity> activityRef;
    /**
     * Guarded by this object's monitor. It is written by setSeekPending and read by isStopped.
     */
    protected boolean stopped;

    /**
     * Set by setPendingPosition and returned by getRate. It starts at 0.
     */
    protected int rate;

    public BasePlayer(BaseActivity activity) {
        this.state = STATE_IDLE;
        this.prepared = false;
        this.enabled = true;
        this.stopped = false;
        this.rate = 0;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Drops the runnable without running it when the activity has been collected.
     */
    protected final void postToUi(Runnable runnable) {
        if (activityRef.get() != null) {
            activityRef.get().runOnUiThread(runnable);
        }
    }

    public void setAutoStart(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the stopped flag is synchronized, so setSeekPending and isStopped may be called from
     * different threads.
     */
    public synchronized void setSeekPending(boolean stopped) {
        this.stopped = stopped;
    }

    public void setStateListener(ReaderScreen.Callback callback) {
        this.listener = callback;
    }

    public void setState(int current_state) {
        this.state = current_state;
    }

    protected final void showWaiting(boolean withBackground, int textInfo) {
        if (activityRef.get() != null) {
            activityRef.get().showWaiting(withBackground, textInfo);
        }
    }

    public void setPendingPosition(int value) {
        this.rate = value;
    }

    protected final void launchIntent(Intent intent) {
        if (activityRef.get() != null) {
            activityRef.get().startActivity(intent);
        }
    }

    /**
     * Only returns the state to STATE_IDLE. All other fields keep their values.
     */
    public void reset() {
        this.state = STATE_IDLE;
    }

    protected final void unbindFromService(ServiceConnection serviceConnection) {
        if (activityRef.get() != null) {
            activityRef.get().unbindService(serviceConnection);
        }
    }

    /**
     * Returns false without binding when the activity is gone, and otherwise returns whatever
     * bindService returns.
     */
    protected final boolean bindToService(Intent intent, ServiceConnection serviceConnection, int value) {
        if (activityRef.get() != null) {
            return activityRef.get().bindService(intent, serviceConnection, value);
        }
        return false;
    }

    public BaseActivity getActivity() {
        return activityRef.get();
    }

    public int getState() {
        return state;
    }

    public int getCurrentState() {
        return state;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Hides the waiting view only when the activity reports that one is showing.
     */
    protected final void hideWaiting() {
        if (activityRef.get() != null && activityRef.get().isWaiting()) {
            activityRef.get().hideWaiting();
        }
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Passes the value to the listener's onProgress, but only if a listener has been set.
     */
    protected void notifyListener(int value) {
        if (listener != null) {
            listener.onProgress(value);
        }
    }

    // common operations
    public void setPaginator(TextPaginator paginator) {
    }

    public void play() {

    }

    public void pause() {
    }

    public void seekTo(int value) {
    }

    public void setTitle(String title) {
    }

    public void setPath(String filePath) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {

    }

    public void setProgress(int value) {

    }

    public void setTtsCallback(TtsCallback callback) {

    }

    public void setCallback(AudioPlayer.Listener listener) {

    }

    public void setSpeed(int value) {

    }

    public void setEngineMode(int value) {

    }

    public void init() {

    }

    public void install() {

    }

    public void start() {

    }

    public void stop() {

    }

    // playback specific callbacks
    public void onComplete() {
    }

    public void next() {
    }

    protected void onUpdate() {
    }

    /**
     * Buffered position, current position, duration, speed and position all return 0 here, and
     * getPlaylist returns null.
     */
    public int getBufferedPosition() {
        return 0;
    }

    public TextPaginator getPlaylist() {
        return null;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getSpeed() {
        return 0;
    }

    public int getPosition() {
        return 0;
    }

    /**
     * By default the player reports itself as ready and available, and as not streaming.
     */
    public boolean isReady() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public void destroy(boolean fullDestroy) {
    }

    public void onPause() {

    }

    /**
     * player state codes
     */
    public static class PlayerCodes {
        /**
         * Masks and shift for the two low bytes of an int. 65280 is 255 shifted left by 8.
         */
        public static final int BYTE_MASK_LOW = 255;
        public static final int BYTE_MASK_HIGH = 65280;
        public static final int BYTE_SHIFT = 8;
        public static final int SHORT_BASE = 256;
        public static final int CMD_NONE = 0;
        public static final int CMD_FIRST = 1;
        public static final int CMD_SECOND = 2;
        public static final int CMD_SECOND_ALIAS = 2;
        public static final int CMD_RESULT_OK = 258;
        public static final int CMD_CANCELED = 514;
        public static final int CMD_BUSY = 770;

        /**
         * use for extracting higher byte from combined short
         */
        public static int getHighByte(int x) {
            // Keeps bits 8 to 15 and moves them down. For 772, 772 & 65280 is 768, and 768 >> 8 is
            // 3.
            return (x & BYTE_MASK_HIGH) >> BYTE_SHIFT;
        }

        /**
         * extract lower byte
         */
        public static int getLowByte(int cmd) {
            // Keeps bits 0 to 7, so 772 gives 4.
            return cmd & BYTE_MASK_LOW;
        }
    }
}
