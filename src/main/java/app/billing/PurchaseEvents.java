/*
 * Callbacks for readiness, a completed purchase, and that purchase's verification outcome.
 */
package app.billing;

public interface PurchaseEvents {
    void onReady();

    void onPurchased(com.android.billingclient.api.m purchase);

    void onVerified(com.android.billingclient.api.m purchase, boolean success, String message);
}
