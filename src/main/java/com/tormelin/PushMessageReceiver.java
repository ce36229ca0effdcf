/*
 * Receives push messages and, on the main thread through ApplicationInit's handler, parses the
 * message data into a MsgInfo and hands it with the title to PushManager; data that parses to null
 * is dropped.
 */
package com.tormelin;

import android.content.Context;

import com.tormelin.message.MessageListener;
import com.tormelin.message.PushMessage;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.push.PushManager;

public class PushMessageReceiver implements MessageListener {
    @Override
    public void onMessage(PushMessage message) {
        ApplicationInit.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Context context = ApplicationInit.appContext;
                PushManager.getInstance(context);
                ProtocolData.MsgInfo msgInfo = PushManager.parseMsgInfo(message.data);
                if (null != msgInfo) {
                    PushManager.getInstance(context).handlePush(msgInfo, message.title);
                }
            }
        });
    }
}
