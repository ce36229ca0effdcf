/*
 * Requests and abandons music-stream audio focus through the application context.
 */
package com.tormelin.realvoice.receiver;

import android.content.Context;
import android.media.AudioManager;

import com.tormelin.ApplicationInit;

public class AudioFocusHelper {

    /**
     * Shared so that abandonFocus passes the same listener that requestFocus registered. The
     * listener ignores every focus change, so losing focus does not pause playback.
     */
    public static AudioFocusListener focusListener = new AudioFocusListener();

    public static void abandonFocus() {
        AudioManager manager = (AudioManager) ApplicationInit.appContext.getSystemService(Context.AUDIO_SERVICE);
        manager.abandonAudioFocus(focusListener);
    }

    // 获取焦点
    public static void requestFocus() {
        AudioManager manager = (AudioManager) ApplicationInit.appContext.getSystemService(Context.AUDIO_SERVICE);
        manager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    }
}
