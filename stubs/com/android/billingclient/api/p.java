/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (shrunk name p).
 */
package com.android.billingclient.api;

public interface p {
    void d(h billingResult, java.util.List<m> purchases);
}
