/*
 * Exposes a payment's success and cancellation flags, so a child activity can ask its parent
 * before leaving.
 */
package com.tormelin.pay;

public interface PayResultState {
    boolean isPaySuccess();

    boolean isPayCancelled();
}
