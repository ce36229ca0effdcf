/*
 * Callback handed to TtsEngine.init that receives one integer status.
 */
package com.tormelin.tts;

public interface TtsInitListener {


    public void onInit(final int iStatus);
}
