/*
 * Passes onCancel and onPurchases straight to the wrapped VerifyListener, while
 * LoggingErrorListener reports onError4 first; with a null delegate, only the error report
 * happens.
 */
package app.billing;

import java.util.List;

public class ForwardingVerifyListener extends LoggingErrorListener implements VerifyListener {

    private VerifyListener delegate2;
    public ForwardingVerifyListener(VerifyListener delegate) {
        super(delegate);
        delegate2 = delegate;
    }
    @Override
    public void onCancel() {
        if (delegate2 != null) {
            delegate2.onCancel();
        }
    }
    @Override
    public void onPurchases(List<com.android.billingclient.api.m> purchaseList) {
        if (delegate2 != null) {
            delegate2.onPurchases(purchaseList);
        }
    }
}
