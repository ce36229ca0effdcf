/*
 * Stand-in for Google Play Billing's AccountIdentifiers (shrunk name a): the obfuscated account id
 * a purchase was launched with.
 */
package com.android.billingclient.api;

public class a {
    private final String obfuscatedAccountId;

    a(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String a() {
        return obfuscatedAccountId;
    }
}
