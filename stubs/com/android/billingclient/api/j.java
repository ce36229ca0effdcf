/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (shrunk name j).
 */
package com.android.billingclient.api;

public interface j {
    void h(h billingResult, String purchaseToken);
}
