/*
 * Payment and order-query operations on an Activity, with results delivered through PayCallback
 * and QueryCallback.
 */
package com.tormelin.ec;

import android.app.Activity;

import com.tormelin.changdulib.CommonUtils;

public interface EcApi extends CommonUtils {

    void pay(Activity context, PayCallback payCallback);

    void onDestroy(Activity context);

    void queryOrders(Activity activity, String productId, QueryCallback callback);

}
