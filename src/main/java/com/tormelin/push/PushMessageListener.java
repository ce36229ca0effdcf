/*
 * Callback through which PushManager hands each dispatched message and whether it arrived by push.
 */
package com.tormelin.push;

import com.tormelin.netprotocol.ProtocolData.MsgInfo;

public interface PushMessageListener {
	void onNewMessageReceive(MsgInfo data, boolean byPush);
}
