/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (shrunk name c_2).
 */
package com.android.billingclient.api;

public interface c_2 {
    void e(h billingResult);
}
