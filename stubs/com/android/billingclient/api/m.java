/*
 * Stand-in for Google Play Billing's Purchase (shrunk name m): a purchase as the store reports it,
 * its JSON and the store's signature over that JSON. The app calls it both by the shrunk names and
 * by the full ones, so both are here.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class m {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public m(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
    }

    public a a() {
        return new a(data.optString("obfuscatedAccountId"));
    }

    public String c() {
        return data.optString("orderId");
    }

    public String d() {
        return json;
    }

    /** 1 = purchased. */
    public int f() {
        return data.optInt("purchaseState");
    }

    public String h() {
        return data.optString("purchaseToken");
    }

    public String i() {
        return signature;
    }

    public String j() {
        return data.optString("productId");
    }

    public boolean k() {
        return data.optBoolean("acknowledged", false);
    }

    public String getOrderId() {
        return c();
    }

    public String getOriginalJson() {
        return d();
    }

    public int getPurchaseState() {
        return f();
    }

    public String getPurchaseToken() {
        return h();
    }

    public String getSignature() {
        return i();
    }

    public String getSku() {
        return j();
    }

    public boolean isAcknowledged() {
        return k();
    }

    /** Stand-in for PurchasesResult (shrunk name b_2): the code and the purchases of a query. */
    public static class b_2 {
        private final h result;
        private final List<m> purchases;

        b_2(h result, List<m> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int c() {
            return result.b();
        }

        public List<m> b() {
            return purchases;
        }
    }
}
