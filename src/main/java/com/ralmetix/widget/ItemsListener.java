/*
 * Callback that receives the PaySession list once it is loaded.
 */
package com.ralmetix.widget;

import app.pay.order.PaySession;

import java.util.ArrayList;

public interface ItemsListener {
	public void onItemsLoaded(ArrayList<PaySession> sessions);
}
