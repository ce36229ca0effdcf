package com.tormelin.mvp.personal;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static com.tormelin.zone.style.StyleActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Test
    public void showsAnotherUsersPageAndFollowsThem() throws Exception {
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        intent.putExtra(PersonActivity.USER_ID_KEY, "20002");
        Activity activity = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        assertTrue(shows(activity, "Mara Quill"));

        activity.findViewById(R.id.flow_interest).performClick();
        assertTrue(shows(activity, activity.getString(R.string.cancel_interest)));
    }

    /** A user's link, as the server's comment and fan lists carry it, opens that user's profile. */
    @Test
    public void aUserLinkOpensTheProfile() throws Exception {
        TestReader.signIn(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.create(host).dispatchUrl("ndaction:readusermessage(" + ApiServer.BASE + "?ActionID=1015&UserId=20002)", false);
        ShadowActivity.IntentForResult profile = null;
        for (int i = 0; i < 50 && profile == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            profile = shadowOf(host).getNextStartedActivityForResult();
        }
        assertNotNull(profile);
        assertEquals(UserMessageActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals("20002", profile.intent.getStringExtra("user_id"));
        assertEquals("Mara Quill", profile.intent.getStringExtra("nickname"));
    }

    /** O8: a user's profile offers to send a message; the chat shows it once sent. */
    @Test
    public void profileOpensAChatThatShowsTheSentMessage() throws Exception {
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra("user_id", "20002").putExtra("nickname", "Mara Quill");
        Activity profile = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        assertTrue(shows(profile, "Mara Quill"));

        profile.findViewById(R.id.send_sms).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SamsDetailActivity.class.getName(), chat.getComponent().getClassName());
        Activity chatScreen = Robolectric.buildActivity(SamsDetailActivity.class, chat).setup().get();
        String text = "Loved your list " + System.nanoTime();
        ((EditText) chatScreen.findViewById(R.id.sms_edit)).setText(text);
        chatScreen.findViewById(R.id.btn_send_1).performClick();
        assertTrue(shows(chatScreen, text));

        // The message centre lists the conversation.
        MetaDetailHelper.Entry messages = new MetaDetailHelper.Entry();
        messages.templet = MetaDetailHelper.Entry.Templet.auto;
        messages.code = "Message";
        Intent centre = new Intent(RuntimeEnvironment.getApplication(), MetaDetailActivity.class).putExtra("meta_data", messages);
        Activity inbox = Robolectric.buildActivity(MetaDetailActivity.class, centre).setup().get();
        assertTrue(shows(inbox, "Mara Quill"));
    }

    /** 64.6: what a reader has hidden in Privacy (recent reading, comments) another reader doesn't see on their page or card. */
    @Test
    public void anotherReaderDoesNotSeeWhatTheOwnerHid() throws Exception {
        String owner = TestReader.signIn(false);
        String text = "Private thoughts " + System.nanoTime();
        TestReader.request("ActionID=1007&BookId=1004&Sid=" + NetWriter.getSessionID());
        TestReader.request("ActionID=30001&bookid=1004&content=" + text.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        TestReader.request("ActionID=122&SetRecentBook=1&SetMyComment=1&Sid=" + NetWriter.getSessionID());
        String uid = String.valueOf(UserSession.getUser().getUid());

        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra(PersonActivity.USER_ID_KEY, uid);
        Activity page = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        assertTrue(shows(page, owner));
        assertNull(find(page.getWindow().getDecorView(), TextView.class, "A Quiet Murder in Fenwick"));
        assertNull(find(page.getWindow().getDecorView(), TextView.class, text));
        // nor on their card, opened from their comment on the book
        Activity card = StyleActivityTest.userCard("1004", text);
        assertNull(find(card.getWindow().getDecorView(), TextView.class, "A Quiet Murder in Fenwick"));
    }
}
