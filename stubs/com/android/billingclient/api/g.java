/*
 * Stand-in for Google Play Billing's BillingFlowParams (shrunk name g) and its builder.
 */
package com.android.billingclient.api;

/**
 * Carries a billing flow's product details and account id, filled through the builder.
 */
public class g {
    final q skuDetails;
    final String obfuscatedAccountId;

    private g(q skuDetails, String obfuscatedAccountId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static a h() {
        return new a();
    }

    public static class a {
        private q skuDetails;
        private String obfuscatedAccountId;

        public a f(q skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public a b(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public g a() {
            return new g(skuDetails, obfuscatedAccountId);
        }
    }
}
