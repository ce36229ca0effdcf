package com.ralmetix.widget;

import app.pay.order.PayConstants.PayInfo;
import app.pay.order.PayConstants.PayItem;

import java.util.ArrayList;

/**
 * Top infos and bottom items are reported through separate callbacks.
 */
public interface ItemsChangeListener {
	public void onTopItemsChanged(ArrayList<PayInfo> infos);
	public void onBottomItemsChanged(ArrayList<PayItem> items);
}
