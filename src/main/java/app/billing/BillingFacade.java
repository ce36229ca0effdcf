/*
 * Passes each BillingService call straight to a BillingManager built in the constructor. Listeners
 * are wrapped before they go in: the VerifyListener once at construction, and each ConsumeListener
 * or AckListener on every call. The Forwarding wrappers send errors through LoggingErrorListener,
 * which reports them before handing them on. Calls without a listener go through unchanged.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.q;

import java.util.List;

public class BillingFacade implements BillingService {
    private BillingService delegate;
    
    public BillingFacade(Context context, VerifyListener listener) {
        // The manager calls this wrapped listener for purchase updates, cancels and errors, so
        // each such error is reported before it reaches the caller's listener.
        delegate = new BillingManager(context,new ForwardingVerifyListener(listener));
    }

    @Override
    public void fulfillPurchase(com.android.billingclient.api.m purchase) {
        delegate.fulfillPurchase(purchase);
    }

    @Override
    public void startPurchase(Activity activity, String inapp_item_id, String developerPayload) {
        delegate.startPurchase(activity,inapp_item_id,developerPayload);
    }

    @Override
    public List<com.android.billingclient.api.m> queryPurchases(String skuType) {
        return delegate.queryPurchases(skuType);
    }

    @Override
    public void consumePurchase(com.android.billingclient.api.m purchase, ConsumeListener listener) {
        // A new wrapper is made on each call, so each consume reports its errors and then reaches
        // only the listener given here.
        delegate.consumePurchase(purchase,new ForwardingConsumeListener(listener));
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public void connect(AckListener listener) {
        delegate.connect(new ForwardingAckListener(listener));
    }

    @Override
    public void launchSubscriptionFlow(Activity activity, String productId, String obfuscatedAccountId, String oldSkuId, String oldPurchaseToken, int prorationMode) {
        delegate.launchSubscriptionFlow(activity, productId, obfuscatedAccountId, oldSkuId, oldPurchaseToken, prorationMode);
    }

    @Override
    public void acknowledgePurchase(com.android.billingclient.api.m purchase, ConsumeListener listener) {
        delegate.acknowledgePurchase(purchase, new ForwardingConsumeListener(listener));
    }

    @Override
    public void launchPurchaseFlow(Activity activity, q skuDetails, String obfuscatedAccountId) {
        delegate.launchPurchaseFlow(activity,skuDetails,obfuscatedAccountId);
    }


}
