/*
 * Stand-in for Google Play Billing's BillingClient (shrunk name d_2). There is no Play Store here,
 * so nothing can be paid: the client connects, describes any product it is asked about, and every
 * billing flow ends with the user not paying (code 1, no purchases). The account owns nothing, so
 * purchase queries come back empty and consuming or acknowledging answers "not owned" (code 8).
 * Answers arrive on the main thread, as the real service delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final p purchasesListener;
    private boolean connected;

    private d_2(p purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a h(Context context) {
        return new a();
    }

    public void l(final f_2 listener) {
        connected = true;
        main.post(() -> listener.a(new h(OK, "")));
    }

    public void c() {
        connected = false;
    }

    public void k(r params, final s listener) {
        final List<q> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new q(sku, params.type));
        }
        final h result = connected ? new h(OK, "") : new h(SERVICE_DISCONNECTED, "not connected");
        main.post(() -> listener.c(result, connected ? details : null));
    }

    public h f(Activity activity, g params) {
        if (!connected) {
            return new h(SERVICE_DISCONNECTED, "not connected");
        }
        main.post(() -> {
            if (purchasesListener != null) {
                purchasesListener.d(new h(USER_CANCELED, "no payment was made"), null);
            }
        });
        return new h(OK, "");
    }

    public m.b_2 j(String skuType) {
        if (!connected) {
            return new m.b_2(new h(SERVICE_DISCONNECTED, "not connected"), null);
        }
        return new m.b_2(new h(OK, ""), new ArrayList<>());
    }

    public void b(i params, final j listener) {
        final String token = params.purchaseToken;
        main.post(() -> listener.h(new h(ITEM_NOT_OWNED, "item not owned"), token));
    }

    public void a(b_2 params, final c_2 listener) {
        main.post(() -> listener.e(new h(ITEM_NOT_OWNED, "item not owned")));
    }

    public static class a {
        private p listener;

        public a c(p listener) {
            this.listener = listener;
            return this;
        }

        public a b() {
            return this;
        }

        public d_2 a() {
            return new d_2(listener);
        }
    }
}
