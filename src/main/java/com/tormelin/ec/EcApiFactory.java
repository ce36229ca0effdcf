/*
 * Builds the EcApi by loading an implementation class by name at runtime, falling back to an
 * object whose methods do nothing.
 */
package com.tormelin.ec;

import android.app.Activity;

public class EcApiFactory {

    public static final String ALI_IMPL_CLASS_NAME = "com.tormelin.ec.ali.AliEcApiImpl";

    public static EcApi create() {
        try {
            // The class needs a public no-argument constructor; a ClassCastException is not among
            // the caught exceptions.
            return (EcApi) Class.forName(ALI_IMPL_CLASS_NAME).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when the class is absent or cannot be instantiated; callbacks passed to this
        // object are never invoked.
        return new EcApi() {
            @Override
            public void pay(Activity context, PayCallback payCallback) {

            }

            @Override
            public void onDestroy(Activity context) {

            }

            @Override
            public void queryOrders(Activity activity, String productId, QueryCallback callback) {

            }
        };
    }

}
