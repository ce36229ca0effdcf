/*
 * Base class for players: it holds the state code, the context, the autoplay flag and a
 * ReaderScreen.Callback that notifyEvent forwards codes to. The playback methods here do nothing
 * and return 0, false, or true for seekability, so subclasses override only what they support.
 * Codes packs message codes from two bytes that getHighByte and getLowByte split apart.
 */
package com.tormelin.tts.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.tormelin.speech.ReaderScreen;

public class BasePlayer {

    // 消息码由高字节和低字节组成
    public static class Codes {

        public static final int HIGH_BYTE_MASK = 0xFF00;
        public static final int LOW_BYTE_MASK = 0xFF;
        public static final int BYTE_SHIFT = 8;

        /**
         * MSG_ERROR_STATE 0x302 gives high byte 3 and low byte 2; MSG_BIND_FILE, 0x100 + 0x02 =
         * 0x102, gives high 1 and low 2.
         */
        public static int getHighByte(int code) {
            return (code & HIGH_BYTE_MASK) >> BYTE_SHIFT;
        }

        public static int getLowByte(int code) {
            return code & LOW_BYTE_MASK;
        }

        public static final int MSG_BASE = 0x100;

        public static final int MSG_NONE = 0x000;
        public static final int MSG_PLAY = 0x001;
        public static final int MSG_PAUSE = 0x002;
        public static final int MSG_STOP = 0x002;
        public static final int MSG_BIND_FILE = MSG_BASE + 0x02;
        public static final int MSG_SEEK = 0x202;
        public static final int MSG_ERROR_STATE = 0x302;
    }

    /**
     * MusicPlayer reuses 0 and defines its own 1, 2 and 3, where 3 means preparing instead of
     * idle.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_DOWNLOADING = 4;

    /**
     * Starts at STATE_IDLE; subclasses write it directly as well as through setState.
     */
    protected int state = STATE_IDLE;
    protected boolean released = false;
    protected boolean autoPlay = true;
    protected ReaderScreen.Callback callback; // 回调接口
    protected Context context;

    public BasePlayer(Context context) {
        this.context = context;
    }

    protected void notifyEvent(int code) {
        // The callback is read into a local once, so a setCallback(null) between the check and the
        // call cannot lead to a null dereference.
        ReaderScreen.Callback cb = callback;
        if (cb != null) {
            cb.onProgress(code);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Context is null afterwards, so no subclass may use it again.
     */
    protected void releaseContext() {
        this.context = null;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(ReaderScreen.Callback callback) {
        this.callback = callback;
    }

    public void play() {

    }

    public void pause() {

    }

    public void seekBackward() {

    }

    public void seekForward() {

    }

    public int getBufferedPosition() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public int getBufferPercent() {
        return 0;
    }

    // 是否支持拖动
    public boolean isSeekable() {
        return true;
    }

    public boolean isBuffering() {
        return false;
    }

    public void release(boolean force) {

    }

    public void suspend() {

    }

    public void resume() {

    }

    public void seekTo(int position) {

    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {

    }

    public void setVolume(int value) {

    }

    public void setMode(int mode) {

    }

    public void setWakeMode(int mode) {

    }
}
