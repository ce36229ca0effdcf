/*
 * Builds one connection per registered fix service class and runs them one after another: each
 * service's onFixed binds the next, and the caller's callback fires after the last. detachAll and
 * unbindAll apply to every connection; init must run before any other method, since they read the
 * list it creates.
 */
package com.ralmetix.business;

import android.app.Activity;

import com.ralmetix.app.OrderFixService;
import com.ralmetix.app.PayAgentRegistry;

import java.util.ArrayList;
import java.util.List;

public class OrderFixServiceList {
    List<OrderFixServiceConnection> services;

    /**
     * An empty list or an index past the end calls callback immediately, so callback must not be
     * null.
     */
    private void connectFrom(final List<OrderFixServiceConnection> services, final int index, final OrderFixService.FixCallback callback) {
        if (index >= services.size()) {
            callback.onFixed();
        } else {
            services.get(index).bind(new OrderFixService.FixCallback() {
                @Override
                public void onFixed() {
                    connectFrom(services, index + 1, callback);
                }
            });
        }
    }

    public void detachAll() {
        for (int i = 0, c = services.size(); i < c; i++) {
            services.get(i).detach();
        }
    }

    public void unbindAll() {
        for (int i = 0, c = services.size(); i < c; i++) {
            services.get(i).unbind();
        }
    }

    public void init(Activity activity) {
        List<Class<OrderFixService>> classes = PayAgentRegistry.getFixServiceClasses();
        services = new ArrayList<>();
        for (int i = 0, c = classes.size(); i < c; i++) {
            services.add(new OrderFixServiceConnection(activity, classes.get(i)));
        }
    }

    /**
     * 将各个支付平台的订单都处理一次
     * 连接每一个服务，都完成后再回调
     */
    public void connectAll(final OrderFixService.FixCallback callback) {
        connectFrom(services, 0, callback);
    }

    public boolean hasServices() {
        return services.size() > 0;
    }
}
