package com.tormelin.tts;

/**
 * An engine failure handed to TtsCallback.onData: the code (2 is a network failure) and its message.
 */
public class DownloadCallback {
    public int code;
    public String message;

    public DownloadCallback(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
