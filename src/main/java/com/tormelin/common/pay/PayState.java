/*
 * Single enum instance holding the shared request manager and the listeners waiting for pay
 * answers. Its public fields are set and cleared directly by the action handler, with no locking.
 */
package com.tormelin.common.pay;

import com.tormelin.common.data.NetDataManager;
import com.ralmetix.widget.ItemsChangeListener;
import com.ralmetix.widget.ItemsListener;
import com.ralmetix.widget.StateChangeListener;

public enum PayState {

    INSTANCE;

    /**
     * Created lazily by request actions and destroyed by action 10002.
     */
    public NetDataManager dataRequester;

    public StateChangeListener payCallback;

    public ItemsListener ticketCallback;

    public ItemsChangeListener chargeItemCallback;

    public ItemsChangeListener chargeListCallback;
}
