package com.tormelin.tts;

import java.util.Locale;

/**
 * Returns fixed defaults regardless of the engine: an empty name, type 0, unavailable, and
 * setEngineLocale does nothing.
 */
public final class TtsUtils {
    public static String getEngineName(TtsEngine engine) {
        return "";
    }

    public static int getEngineType(TtsEngine engine) {
        return 0;
    }

    public static boolean isEngineAvailable(TtsEngine engine) {
        return false;
    }

    public static void setEngineLocale(TtsEngine tts, Locale locale) {
    }
}
