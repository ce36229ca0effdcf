/*
 * Passes onAcknowledged to the wrapped AckListener; errors are reported by LoggingErrorListener
 * first, and a null delegate receives neither call.
 */
package app.billing;

public class ForwardingAckListener extends LoggingErrorListener implements AckListener {
    private AckListener delegate4;
    public ForwardingAckListener(AckListener delegate) {
        super(delegate);
        delegate4 = delegate;
    }

    @Override
    public void onAcknowledged() {
        if (delegate4 != null) {
            delegate4.onAcknowledged();
        }
    }
}
