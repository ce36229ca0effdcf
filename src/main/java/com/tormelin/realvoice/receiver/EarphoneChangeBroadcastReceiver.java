/*
 * Listens for headset plug, audio-becoming-noisy and media button broadcasts, and turns them into
 * EarphoneListener callbacks. Callers register and unregister through the static helpers.
 */
package com.tormelin.realvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.tormelin.bookread.text.MediaButtonReceive;
import com.tormelin.changdulib.util.Logger;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class EarphoneChangeBroadcastReceiver extends BroadcastReceiver {

    private EarphoneListener listener;


    /**
     * A null receiver is replaced by a new one holding the listener. A receiver that is passed in
     * keeps its own listener, and the listener argument is not applied to it. Registration errors
     * are logged and swallowed.
     */
    public static void register(Context context, EarphoneChangeBroadcastReceiver receiver, EarphoneListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(MediaButtonReceive.ACTION_MEDIA_BUTTON);
        if (receiver == null) {
            receiver = new EarphoneChangeBroadcastReceiver();
            receiver.setListener(listener);
        }

        try {
            context.registerReceiver(receiver, filter);
        } catch (Throwable throwable) {
            Logger.d(throwable);
        }
    }

    /**
     * A null receiver is skipped. Unregistering a receiver that was never registered throws from
     * Android.
     */
    public static void unregister(Context context, EarphoneChangeBroadcastReceiver receiver) {
        if (null != receiver) {
            context.unregisterReceiver(receiver);
        }
    }

    public void setListener(EarphoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        String action = intent.getAction();
        // Each callback runs only when a listener is set.
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (null != listener) listener.onAudioBecomingNoisy();
        } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // Only plug-in (state 1) produces a callback. Unplugging is reported separately by the
            // becoming-noisy broadcast.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 1) { // 耳机插入
                    if (null != listener) listener.onHeadsetPlugged();
                }
            }
        } else if (action.equals(MediaButtonReceive.ACTION_MEDIA_BUTTON)) {
            if (null != listener) listener.onMediaButton();
        }
    }

    public static interface EarphoneListener {

        void onHeadsetPlugged();

        void onAudioBecomingNoisy();

        void onMediaButton();
    }

    /**
     * No-op implementations, so a subclass overrides only the events it needs.
     */
    public static class EarphoneListenerAdapter implements EarphoneListener {

        @Override
        public void onHeadsetPlugged() {

        }

        @Override
        public void onAudioBecomingNoisy() {

        }

        @Override
        public void onMediaButton() {

        }
    }
}
