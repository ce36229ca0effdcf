/*
 * Purchase-flow callback for a cancel, a purchase list, or an error.
 */
package app.billing;

import java.util.List;

public interface VerifyListener extends ErrorListener {
    public void onCancel();
    public void onPurchases(List<com.android.billingclient.api.m> purchaseList);
}
