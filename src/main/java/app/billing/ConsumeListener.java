/*
 * Callback receiving the purchase that a consume or acknowledge finished.
 */
package app.billing;

public interface ConsumeListener extends ErrorListener {
    void onConsumed(com.android.billingclient.api.m purchaseData);
}
