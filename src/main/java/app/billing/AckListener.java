/*
 * Callback for a successful connect, alongside the inherited error callback.
 */
package app.billing;

public interface AckListener extends ErrorListener {
    void onAcknowledged();
}
