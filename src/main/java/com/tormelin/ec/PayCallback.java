/*
 * Reports a payment result: the order, or an error code and text.
 */
package com.tormelin.ec;

public interface PayCallback {

    void onSuccess(OrderInfo orderInfo);

    void onError(int code, String extra);
}
