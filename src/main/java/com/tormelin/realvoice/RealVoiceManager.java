/*
 * Holds the single app-wide VoicePlayer, created lazily by getOrCreate and dropped by
 * releaseInstance; getInstance returns null before creation or after release.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.os.Build;

public class RealVoiceManager {
    private static VoicePlayer instance;

    public static VoicePlayer getInstance() {
        return instance;
    }

    public static VoicePlayer getOrCreate(Context context) {
        if (instance == null) {
            // API 19 and above get ExoVoicePlayer; older devices get RealVoicePlayerImpl.
            boolean isNewVersion = Build.VERSION.SDK_INT >= 19;
            if (isNewVersion) {
                synchronized (ExoVoicePlayer.class) {
                    instance = new ExoVoicePlayer(context);
                }
            } else {
                synchronized (RealVoicePlayerImpl.class) {
                    instance = new RealVoicePlayerImpl(context);
                }
            }
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            // Releases the player before clearing it, so the next getOrCreate builds a new one.
            instance.release();
            instance = null;
        }
    }
}
