/*
 * Stand-in for the Google Mobile Ads SDK's AdError: a code and a message.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
