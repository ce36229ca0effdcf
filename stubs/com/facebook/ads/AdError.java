/*
 * Stand-in for Facebook Audience Network's AdError.
 */
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The answer of a network that has no ad for the request. */
    static AdError noFill() {
        return new AdError(1001, "No Fill");
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
