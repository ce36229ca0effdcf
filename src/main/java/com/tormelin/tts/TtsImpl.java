/*
 * Drives one TextToSpeech instance and maps its progress back onto the whole text being read. init
 * creates the engine and, once onInit reports success, applies the stored locale and speaker;
 * speak then saves the text and callback and speaks from offset 0. Utterance progress updates
 * spokenUpTo, so after resume stops the engine, reset can speak again from the last reported range
 * start. Rate, pitch and the local-or-network choice are stored fields applied on each speak, so a
 * change takes effect at the next speak or reset.
 */
package com.tormelin.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.tormelin.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The engine TtsFactory loads by name: Android's TextToSpeech, the default engine here and the
 * Pico engine in pico.TtsImpl. IflytekTts calls it in its own terms: setVoice carries the speed and
 * setLanguage the pitch (0 to 100, 50 normal), muted means local synthesis, resume pauses and reset
 * resumes, isSpeaking tells that an engine is bound, and onRange reports percentages of the text.
 */
public class TtsImpl implements TtsEngine {
    private final Context context;
    private final String enginePackage;
    private final int labelRes;
    private TextToSpeech tts;
    private boolean ready;
    private boolean muted;
    private Locale locale;
    private String speaker;
    private float rate = 1f;
    private float pitch = 1f;
    private String text;
    private int spokenUpTo;
    private TtsCallback callback;

    public TtsImpl(Context context) {
        this(context, null, R.string.tts_engine_system);
    }

    protected TtsImpl(Context context, String enginePackage, int labelRes) {
        this.context = context;
        this.enginePackage = enginePackage;
        this.labelRes = labelRes;
    }

    /**
     * Utterance ids are the offset in the text where the spoken part starts, so ranges map back to
     * the whole text.
     */
    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            // Read once into a local, because speak may replace the field while the engine's
            // thread runs this.
            TtsCallback cb = callback;
            if (cb != null) {
                cb.onBegin();
            }
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            TtsCallback cb = callback;
            String spoken = text;
            // With no text, such as after stop, nothing is reported, and the division below never
            // sees a zero length.
            if (cb == null || spoken == null || spoken.length() == 0) {
                return;
            }
            // Example: with 200 characters of text, utterance "50" and range 10 to 15, spokenUpTo
            // becomes 60 and onRange gets 30, 32 and 200, since 65*100/200 is 32 in integer
            // division.
            int base = Integer.parseInt(utteranceId);
            spokenUpTo = base + start;
            cb.onRange(spokenUpTo * 100 / spoken.length(), (base + end) * 100 / spoken.length(), spoken.length());
        }

        @Override
        public void onDone(String utteranceId) {
            TtsCallback cb = callback;
            if (cb != null) {
                cb.onResume();
            }
        }

        @Override
        public void onError(String utteranceId) {
            TtsCallback cb = callback;
            if (cb != null) {
                // The code is TextToSpeech.ERROR, and the message is the utterance id, which is
                // the start offset.
                cb.onData(new DownloadCallback(TextToSpeech.ERROR, utteranceId));
            }
        }
    };

    @Override
    public void init(Context context, final TtsInitListener listener) {
        // Any earlier engine is shut down first, so init can be called again to restart.
        destroy();
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // tts is null here if destroy ran before the engine finished starting; ready then
                // stays false.
                ready = status == TextToSpeech.SUCCESS && tts != null;
                if (ready && locale != null) {
                    tts.setLanguage(locale);
                }
                // A locale and speaker set before the engine was ready are applied now.
                if (ready && speaker != null) {
                    setSpeaker(speaker);
                }
                // Success is reported as TtsState.STATE_OK, and a failure as the raw TextToSpeech
                // status.
                listener.onInit(ready ? TtsState.STATE_OK : status);
            }
        }, enginePackage);
        tts.setOnUtteranceProgressListener(progressListener);
    }

    @Override
    public void setVoice(String speed) {
        // Here 50 maps to rate 1.0 and 100 to 2.0; values below 1 are raised to 1, giving 0.02,
        // and a non-numeric string throws NumberFormatException.
        rate = Math.max(Integer.parseInt(speed), 1) / 50f;
    }

    @Override
    public int speak(String text, TtsCallback callback) {
        // Before onInit succeeds nothing is stored and ERROR is returned, so any earlier text and
        // callback stay as they were.
        if (tts == null || !ready) {
            return TextToSpeech.ERROR;
        }
        this.text = text;
        this.callback = callback;
        spokenUpTo = 0;
        return speakFrom(0);
    }

    private int speakFrom(int start) {
        Bundle params = new Bundle();
        // Muted asks for embedded synthesis and not network synthesis; unmuted asks for the
        // reverse.
        params.putString(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, String.valueOf(!muted));
        params.putString(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS, String.valueOf(muted));
        tts.setSpeechRate(rate);
        tts.setPitch(pitch);
        // QUEUE_FLUSH drops whatever the engine still had queued; the utterance id is the start
        // offset, which onRangeStart adds back to each range.
        return tts.speak(text.substring(start), TextToSpeech.QUEUE_FLUSH, params, String.valueOf(start));
    }

    @Override
    public void destroy() {
        if (tts != null) {
            // The listener is detached before shutdown; ready is cleared even when there was no
            // engine, so speak fails until the next init succeeds.
            tts.setOnUtteranceProgressListener(null);
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }

    @Override
    public void stop() {
        // Clearing text makes reset do nothing and makes onRangeStart ignore late ranges until the
        // next speak.
        text = null;
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public boolean isSpeaking() {
        // True as long as an engine exists, whether or not anything is being spoken.
        return tts != null;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return context.getString(labelRes);
    }

    @Override
    public int getType() {
        return muted ? TtsMode.MODE_OFFLINE : TtsMode.MODE_ONLINE;
    }

    @Override
    public void setMuted(boolean bMuted) {
        muted = bMuted;
    }

    @Override
    public void setLanguage(String pitchValue) {
        // Same scale as setVoice: 50 gives pitch 1.0 and 100 gives 2.0.
        pitch = Math.max(Integer.parseInt(pitchValue), 1) / 50f;
    }

    @Override
    public void setSpeaker(String id) {
        // Stored first, so onInit can apply it when the engine isn't ready yet.
        speaker = id;
        if (tts == null || !ready || tts.getVoices() == null) {
            return;
        }
        // Every voice is checked, so if names repeat, the last match is the one set.
        for (Voice voice : tts.getVoices()) {
            if (voice.getName().equals(id)) {
                tts.setVoice(voice);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return ready;
    }

    /**
     * The voices of this engine by name: with local true (IflytekTts's local mode) those that
     * synthesise on the device, else those that need the network.
     */
    @Override
    public Map<String, String> getConfig(boolean local) {
        if (tts == null || !ready || tts.getVoices() == null) {
            // Gives null, not an empty map, when the engine isn't ready or lists no voices.
            return null;
        }
        Map<String, String> voices = new LinkedHashMap<>();
        for (Voice voice : tts.getVoices()) {
            // With local true, only voices that need no network are kept; LinkedHashMap keeps the
            // engine's order, and each name maps to itself.
            if (voice.isNetworkConnectionRequired() != local) {
                voices.put(voice.getName(), voice.getName());
            }
        }
        return voices;
    }

    /**
     * Opens the engine's voice download.
     */
    @Override
    public void bindContext(Context context) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // Without a package, the system may pick any engine that handles the install action.
        if (enginePackage != null) {
            intent.setPackage(enginePackage);
        }
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tells whether voices can be downloaded for this engine, which IflytekTts offers as an extra
     * role.
     */
    @Override
    public boolean setEnabled(boolean enable) {
        // False when enable is false; otherwise true only if some activity handles the install
        // action for this engine's package, or for any engine when the package is null.
        return enable && new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                .setPackage(enginePackage)
                .resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
        if (tts != null && ready) {
            tts.setLanguage(locale);
        }
    }

    @Override
    public Info getInfo() {
        Info info = new Info();
        // The code is the engine package, which is null for an instance built with
        // TtsImpl(Context).
        info.code = enginePackage;
        info.label = getName();
        return info;
    }

    @Override
    public void resume() {
        if (tts != null) {
            // Stops the speech but keeps text and spokenUpTo, so reset can continue from there.
            tts.stop();
        }
    }

    @Override
    public void reset() {
        if (tts != null && ready && text != null) {
            // Example: paused with spokenUpTo at 60, this speaks the text from offset 60 under
            // utterance id "60", so ranges still map to the whole text; the word whose range
            // started last is heard again.
            speakFrom(spokenUpTo);
        }
    }
}
