/*
 * Stand-in for Google Play Billing's SkuDetailsParams (shrunk name r) and its builder.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class r {
    final List<String> skus;
    final String type;

    private r(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a c(String type) {
            this.type = type;
            return this;
        }

        public r a() {
            return new r(skus, type);
        }
    }
}
