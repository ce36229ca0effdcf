/*
 * Contract for a speech engine: setup through init with a TtsInitListener and bindContext, voice,
 * language, speaker and locale choices, speaking with a TtsCallback, stop, resume, reset and
 * destroy, plus status queries. Info pairs a code with a label. TtsFactory.TtsDelegate implements
 * it by forwarding to one of two engines.
 */
package com.tormelin.tts;

import android.content.Context;

import com.tormelin.Marker;

import java.util.Locale;
import java.util.Map;

public interface TtsEngine extends Marker {

    public void init(Context context, TtsInitListener listener);

    public void setVoice(String id);

    public int speak(String text, TtsCallback callback);

    public void destroy();

    public void stop();

    public boolean isSpeaking();

    public boolean isReady();

    public String getName();

    public int getType();

    public void setMuted(boolean bMuted);

    public void setLanguage(String name);

    public void setSpeaker(String id);

    public boolean isAvailable();

    public Map<String, String> getConfig(boolean isOnline);

    public void bindContext(Context context);

    public boolean setEnabled(boolean enable);

    public void setLocale(final Locale locale);

    public Info getInfo();

    public void resume();

    public void reset();

    public class Info {
        public String code;
        public String label;
    }
}
