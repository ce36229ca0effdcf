/*
 * Stand-in for Google Play Billing's SkuDetails (shrunk name q): the product a billing flow is
 * launched for.
 */
package com.android.billingclient.api;

public class q {
    final String sku;
    final String type;

    q(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
