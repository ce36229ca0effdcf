/*
 * Keeps the local order table in step with the payment flow through the OrderDbHelper singleton's
 * DAO. saveOrder upserts by orderId, reusing the stored row's id so update hits it. The state
 * setters write 2 by orderId or 1 by purchaseInfo, and the two remaining methods delete rows by
 * orderId or by purchaseInfo.
 */
package com.ralmetix.business;

import app.order.OrderDao;
import app.order.OrderDbHelper;
import app.order.OrderInfo;

public enum GoogleOrderFixManager {
    INSTANCE;
    private static final String TAG = "GOOGLE_ORDER_FIX";

    public static void saveOrder(OrderInfo order) {
        OrderDao orderDao = OrderDbHelper.getInstance().getOrderDao();
        OrderInfo o = orderDao.findByOrderId(order.orderId);
        if (o != null) {
            order.id = o.id;
            orderDao.update(order);
        } else {
            orderDao.insert(order);
        }
    }

    public static void markInProgress(String orderId) {
        OrderDbHelper.getInstance().getOrderDao().updateStateByOrderId(orderId, 2);
    }

    public static void markNotInProgress(String purchaseInfo) {
        OrderDbHelper.getInstance().getOrderDao().updateStateByPurchaseInfo(purchaseInfo, 1);
    }

    public static void markDone(String orderId) {
        OrderDbHelper.getInstance().getOrderDao().deleteByOrderId(orderId);
    }

    public static void markError(String purchaseInfo) {
        OrderDbHelper.getInstance().getOrderDao().deleteByPurchaseInfo(purchaseInfo);
    }
}
