/*
 * Passes onConsumed to the wrapped ConsumeListener, while errors go through LoggingErrorListener,
 * which reports them before forwarding; with a null delegate, the callbacks are dropped.
 */
package app.billing;

public class ForwardingConsumeListener extends LoggingErrorListener implements ConsumeListener {
    private ConsumeListener delegate3;
    public ForwardingConsumeListener(ConsumeListener delegate) {
        super(delegate);
        delegate3 = delegate;
    }
    @Override
    public void onConsumed(com.android.billingclient.api.m purchaseData) {
        if (delegate3 != null) {
            delegate3.onConsumed(purchaseData);
        }
    }
}
