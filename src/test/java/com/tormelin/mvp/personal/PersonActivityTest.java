package com.tormelin.mvp.personal;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static com.tormelin.zone.style.StyleActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    /**
     * Set only by the avatar test; it stays null in the others, which the teardown checks.
     */
    private ActivityController<Changdu> home;

    @After
    public void closeHome() {
        // Changdu keeps a static instance until it is destroyed; the next launcher start reads it.
        if (home != null) {
            home.destroy();
        }
        // Runs after every test, whether a home was built or not.
        DatabaseManager.closeAll();
    }

    /** 73.2: my page, opened from the drawer's avatar: a tap on the avatar's centre opens the profile editor (the top bar's Back lay over it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOnMyAvatarOpensTheProfileEditor() throws Exception {
        String account = TestReader.signIn(false);
        // The launcher is reached as on a phone: guide, then splash, then Changdu, each built from
        // the intent the one before it started.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7"))).setup().get();
        // A dialog may show when the guide opens; when it is present, its button2 is pressed
        // before the guide's next start is read.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.button2).performClick();
        }
        LightSplashActivity splash = Robolectric.buildActivity(LightSplashActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // Advancing the looper by the splash delay lets the splash start the home screen.
        ShadowLooper.idleMainLooper(LightSplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        home = Robolectric.buildActivity(Changdu.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Changdu changdu = home.get();
        // Discards an intent started during launch, so the read after the avatar tap gets that
        // tap's intent.
        shadowOf((Activity) changdu).getNextStartedActivity();
        // The shelf's complete button is on the page currently shown inside the home's activity
        // group.
        changdu.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
        changdu.findViewById(R.id.avatar).performClick();
        Intent mine = shadowOf((Activity) changdu).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), mine.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PersonActivity.class, mine).setup().visible().get();
        assertTrue(shows(page, account));
        View avatar = page.findViewById(R.id.avatar);
        int[] at = new int[2];
        avatar.getLocationInWindow(at);
        // The centre of the avatar in window coordinates: its top-left corner plus half its size.
        // For example, a corner at (40, 120) with an 80 by 80 avatar gives (80, 160).
        float x = at[0] + avatar.getWidth() / 2f, y = at[1] + avatar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A real down and up pair sent through the decor view, not performClick, so the touch goes
        // to whichever view is on top at that point.
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The page staying open and the editor starting show that the touch reached the avatar.
        assertFalse(page.isFinishing());
        assertEquals(PersonalEditActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(page.getString(R.string.back_label), ((TextView) page.findViewById(R.id.common_back)).getText().toString());
    }

    @Test
    public void showsAnotherUsersPageAndFollowsThem() throws Exception {
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        // USER_ID_KEY names another user, so the page loads that profile rather than the reader's
        // own.
        intent.putExtra(PersonActivity.USER_ID_KEY, "20002");
        Activity activity = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        assertTrue(shows(activity, "Mara Quill"));

        activity.findViewById(R.id.flow_interest).performClick();
        // After the tap, the button offers the cancel-follow text.
        assertTrue(shows(activity, activity.getString(R.string.cancel_interest)));
    }

    /** A user's link, as the server's comment and fan lists carry it, opens that user's profile. */
    @Test
    public void aUserLinkOpensTheProfile() throws Exception {
        TestReader.signIn(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL wraps a server request naming user 20002. The resulting profile start carries
        // that id and the nickname fetched from the server.
        NdActionDispatcher.create(host).dispatchUrl("ndaction:readusermessage(" + ApiServer.BASE + "?ActionID=1015&UserId=20002)", false);
        ShadowActivity.IntentForResult profile = null;
        // The start comes only after a server answer, so it is polled for up to 50 times, 100 ms
        // apart.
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

    /** A user's profile offers to send a message; the chat shows it once sent. */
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
        // The nanoTime suffix keeps the text distinct from messages left by other runs on the same
        // server.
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
        // The owner's uid is kept before the next sign-in replaces the session user.
        String uid = String.valueOf(UserSession.getUser().getUid());

        // A second sign-in makes another reader the viewer of the owner's page.
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra(PersonActivity.USER_ID_KEY, uid);
        Activity page = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        // The owner's account name still shows; only the hidden items are missing.
        assertTrue(shows(page, owner));
        assertNull(find(page.getWindow().getDecorView(), TextView.class, "A Quiet Murder in Fenwick"));
        assertNull(find(page.getWindow().getDecorView(), TextView.class, text));
        // nor on their card, opened from their comment on the book
        Activity card = StyleActivityTest.userCard("1004", text);
        assertNull(find(card.getWindow().getDecorView(), TextView.class, "A Quiet Murder in Fenwick"));
    }
}
