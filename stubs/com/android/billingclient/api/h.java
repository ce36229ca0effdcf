/*
 * Stand-in for Google Play Billing's BillingResult (shrunk name h): a response code and a debug
 * message.
 */
package com.android.billingclient.api;

public class h {
    private final int code;
    private final String message;

    public h(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
