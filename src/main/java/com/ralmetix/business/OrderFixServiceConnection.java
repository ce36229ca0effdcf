/*
 * Binds one order-fix service for an activity, hands it the caller's callback and asks it to fix,
 * tracking binding state so repeated calls reuse the existing binder. Bind failures and binders
 * not yet connected are reported straight to the callback as finished, so callers waiting on it
 * continue.
 */
package com.ralmetix.business;

import android.app.Activity;
import android.content.ComponentName;
import android.os.IBinder;

import com.tormelin.common.ServiceBinder;
import com.ralmetix.app.OrderFixService;

public class OrderFixServiceConnection {
    private OrderFixService.FixBinder binder;
    private ServiceBinder connection;
    private Class<OrderFixService> serviceClass;
    private boolean bound = false;

    public OrderFixServiceConnection(Activity activity, Class<OrderFixService> serviceClass) {
        this.serviceClass = serviceClass;
        connection = new ServiceBinder(activity, serviceClass);
    }

    /**
     * Stops callbacks from reaching the caller while leaving the service bound.
     */
    public void detach() {
        if (binder != null) {
            binder.registerCallback(null);
        }
    }

    public void unbind() {
        if (serviceClass != null && bound) {
            if (binder != null) {
                binder.registerCallback(null);
            }
            if (bound) {
                connection.unbind();
                bound = false;
                binder = null;
            }
        }
    }

    public void bind(final OrderFixService.FixCallback callback) {
        if (serviceClass == null) {
            return;
        }
        if (!bound) {
            connection.bindDefault(new ServiceBinder.BindListener() {
                @Override
                public void onBindResult(boolean isSuccess) {
                    // A failed bind counts as a finished fix so a waiting chain moves on.
                    bound = isSuccess;
                    if (!bound && callback != null) {
                        callback.onFixed();
                    }
                }

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The returned binder is cast to FixBinder and the callback is registered
                    // before fix is requested.
                    binder = (OrderFixService.FixBinder) iBinder;
                    binder.registerCallback(callback);
                    binder.fix();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            });
        } else {
            if (binder != null) {
                binder.registerCallback(callback);
                binder.fix();
            } else if (callback != null) {
                callback.onFixed();
            }
        }
    }


}
