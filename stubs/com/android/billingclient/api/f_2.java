/*
 * Stand-in for Google Play Billing's BillingClientStateListener (shrunk name f_2).
 */
package com.android.billingclient.api;

public interface f_2 {
    void a(h billingResult);

    void b();
}
