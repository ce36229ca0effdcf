/*
 * Callback that a screen implements to hear that a purchase succeeded.
 */
package app.core.billing;

public interface BillingListener {
	void onBuySuccess();
}
