/*
 * Converts each incoming Firebase message into a PushMessage and forwards it to the listener
 * stored in MessageGlobals. The data map becomes a JSON string, and title and body come from the
 * notification part when one is present. Messages that arrive while no listener is set are
 * dropped.
 */
package com.tormelin.message.firebase;

import com.tormelin.message.MessageGlobals;
import com.tormelin.message.PushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * firebase 消息中转
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void j(String value) {
        super.j(value);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String fromText = "From: " + remoteMessage.y0();

        Map msgMap = remoteMessage.getData();
        int size = msgMap.size();
        // The data map is serialised as a JSON object, e.g. {id=7} becomes {"id":"7"}, and an
        // empty map gives {}.
        JSONObject json = new JSONObject(msgMap);
        String messagePayload = json.toString();
        // Check if message contains a data payload.
        if (size > 0) {
            String payloadText = "Message data payload: " + msgMap;
        }

        // Check if message contains a notification payload.
        String body = "";
        String title = "";
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
            title = remoteNotification.v();
            body = remoteNotification.a();

            String bodyText = "Message Notification Body: " + remoteNotification.a();
        }

        // Dispatched even with no data and no notification, in which case data is "{}" and title
        // and body are empty strings.
        dispatchMessage(messagePayload, title, body);
    }

    /**
     * 中转消息
     * @param messagePayload
     */
    private void dispatchMessage(String messagePayload, String title, String body) {
        // Null until MessageAgentImpl.init has run in this process, so any earlier message is
        // lost.
        if (MessageGlobals.listener != null) {
            PushMessage msg = new PushMessage();
            msg.title = title;
            msg.data = messagePayload;
            msg.body = body;
            MessageGlobals.listener.onMessage(msg);
        }
    }
}
