/*
 * Actions the order page asks its presenter for: load an order, change the quantity, submit.
 */
package com.tormelin.integral.order;

import com.tormelin.mvp.Presenter;

public interface ExchangeOrderPresenter extends Presenter {
    void loadOrder(int orderId);

    void decreaseNum();

    void submitExchange();

    void increaseNum();
}
