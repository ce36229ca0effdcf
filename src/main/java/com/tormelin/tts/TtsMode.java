/*
 * Integer codes for the online (1), offline (2) and hybrid (3) modes.
 */
package com.tormelin.tts;

public class TtsMode {
    public static final int MODE_ONLINE = 1;
    public static final int MODE_OFFLINE = MODE_ONLINE * 2;
    public static final int MODE_HYBRID = MODE_ONLINE * 3;
}
