/*
 * Callback reporting which shop item was picked, with its position.
 */
package com.tormelin.integral.exchange;

import com.tormelin.netprotocol.ProtocolData;

public interface ExchangeItemCallback {
    void onItemChosen(int index, ProtocolData.JiFenShopItem item);
}
