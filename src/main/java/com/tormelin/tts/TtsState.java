/*
 * Integer states: -1 when unset and 0 when OK.
 */
package com.tormelin.tts;

public class TtsState {
    public static final int STATE_UNSET = -1;
    public static final int STATE_OK = 0;
}
