/*
 * Tests of PushMessageReceiver.onMessage. A pull message makes the app fetch the messages waiting
 * on the server into its local message database. A notice whose voice action has type 2 posts no
 * notification. request() calls the API server directly for the signed-in reader, so the test can
 * set up server state before the push arrives.
 */
package com.tormelin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.PushMessageReceiver;
import com.tormelin.message.PushMessage;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.database.DatabaseManager;
import com.tormelin.zone.personal.MessageMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.NotificationManager;
import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    static void request(String query) throws Exception {
        // The URL is the server base, then the query, then the current session id. The whole body
        // is read and discarded, so the request has finished before the method returns, and
        // try-with-resources closes the stream.
        try (InputStream in = new URL(ApiServer.BASE + "?" + query + "&Sid=" + NetWriter.getSessionID()).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void aPullPushFetchesTheWaitingMessagesIntoTheInbox() throws Exception {
        TestReader.signIn(false);
        // Support answers a question: the answer waits on the server.
        String question = "Where is chapter " + System.nanoTime();
        // The question is addressed to user 37535164, whose latest message is read back below.
        request("ActionID=41000&touserid=37535164&message=" + URLEncoder.encode(question, "UTF-8"));
        request("ActionID=41008");

        // The push service hands the app a "pull" message (type 9).
        PushMessage push = new PushMessage();
        push.title = "";
        push.data = "{\"type\":\"9\",\"msgid\":\"1\"}";
        new PushMessageReceiver().onMessage(push);
        MessageMetaData.Entry latest = null;
        // Polls at most 50 times, advancing the main looper by 100 ms and sleeping 100 ms each
        // round, and stops once a latest message exists for that user.
        for (int i = 0; i < 50 && latest == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            latest = DatabaseManager.getMessageDbHelper().getLatestMessage("37535164");
        }
        assertNotNull(latest);
        assertEquals("About \"" + question + "\": we are looking into it.", latest.msg);
    }

    @Test
    public void aVoicePushThatOpensNoPlayerShowsNoNotification() {
        // A notice whose voice link is of type 2 opens no player: no notification, no crash.
        PushMessage push = new PushMessage();
        push.title = "New episode";
        push.data = "{\"type\":\"0\",\"msgid\":\"2\",\"msg\":\"Listen\","
                + "\"act\":\"ndaction:tovoiceplayer(id=5&type=2)\"}";
        new PushMessageReceiver().onMessage(push);
        // Any work the receiver posted runs before the notifications are checked.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }
}
