/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (shrunk name s).
 */
package com.android.billingclient.api;

public interface s {
    void c(h billingResult, java.util.List<q> skuDetailsList);
}
