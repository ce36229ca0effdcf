/*
 * Callback for changes to two lists, ChargeInfo entries for the top area and PayItem entries for
 * the bottom area.
 */
package com.ralmetix.widget;

import app.core.charge.model.ChargeData.ChargeInfo;
import app.core.charge.model.ChargeData.PayItem;

import java.util.ArrayList;

public interface ItemsChangeListener {
	public void onTopItemsChanged(ArrayList<ChargeInfo> infos);
	public void onBottomItemsChanged(ArrayList<PayItem> items);
}
