package com.tormelin.tts.pico;

import android.content.Context;

import com.tormelin.R;

/**
 * The local engine TtsFactory loads first: Android's TextToSpeech bound to the Pico engine (Android
 * falls back to the default engine where Pico is not installed).
 */
public class TtsImpl extends com.tormelin.tts.TtsImpl {
    public TtsImpl(Context context) {
        super(context, "com.svox.pico", R.string.tts_engine_pico);
    }
}
