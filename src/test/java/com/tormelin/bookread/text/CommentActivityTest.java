/*
 * Robolectric tests drive the book comment, paragraph comment, reward and month-ticket screens
 * against the test API server at ApiServer.BASE, with a reader signed in or out through
 * TestReader. Several tests build a bare host Activity, call a screen's static start method and
 * build the real screen from the intent captured on the host's shadow, so the extras are the ones
 * start sets. Network replies arrive off the main thread, so idleUntil and the loop in the first
 * test alternate real sleeps with main-looper idling until a view, toast, result code or server
 * reply can be checked. The ReadSettings singleton is set and restored inside one test.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.paragraphmark.ParagraphMarkActivity;
import com.tormelin.pay.TestReader;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ActionRepeatController;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.ApiServer;

/** A reader rates and comments on a book; the book's comments then hold it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void ratedBookCommentIsPostedAndListedWithTheBook() throws Exception {
        TestReader.signIn(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.start(host, "1003");
        // start launches for a result, so the intent is read from the host's started-for-result
        // record rather than getNextStartedActivity.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started).setup().get();

        // The nanoTime suffix makes the text unique, so the contains check on the server page
        // cannot match a comment left by an earlier run.
        String text = "Letters worth waiting for " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.editText_content)).setText(text);
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        // The rating label must already read the rating's text before submitting.
        assertEquals("Very good", ((TextView) comment.findViewById(R.id.tv_rating_str)).getText().toString());
        comment.findViewById(R.id.submit).performClick();
        // Polls at most 250 times, 20 ms each, about 5 s of real time; sleeping lets the network
        // reply arrive, and idling runs the callbacks it posts to the main thread.
        for (int i = 0; i < 250 && !comment.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(comment.isFinishing());
        // Finishing alone is not enough; the screen must also report RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // The book's comment page (30005) shows it.
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=30005&BookId=1003").openStream()) {
            // The whole reply is read as UTF-8 and searched for the posted text, so only the
            // server's stored copy can pass.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
    }

    /** Sending a comment with no network says so in the middle of the screen. */
    @Test
    public void aCommentSentOfflineIsRefusedInTheMiddle() throws Exception {
        TestReader.signIn(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.start(host, "1003");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // With no active network info the screen sees no connection when submit is pressed.
        shadowOf(comment.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        comment.findViewById(R.id.submit).performClick();
        // Idling runs the posted work so the toast exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comment.getString(R.string.common_message_netConnectFail), ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    /** 70.6: a book's comment page (30005) names who liked a comment under its text, as the comment list does. */
    @Test
    public void aCommentPageNamesWhoLikedAComment() throws Exception {
        TestReader.signIn(false);
        String text = "Named " + System.nanoTime();
        // Posts the comment straight to the server; spaces become + so the text survives as a
        // query value.
        TestReader.request("ActionID=30001&bookid=1005&content=" + text.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        TestReader.signIn(false);
        // StyleActivity loads the page named by the readbyte action, here comment page 30005 for
        // book 1005.
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?actionid=30005&bookid=1005)");
        StyleActivity page = Robolectric.buildActivity(StyleActivity.class, comments).setup().get();
        assertTrue(BookStoreActivityTest.shows(page, text));
        View like = page.findViewById(R.id.upvote);
        like.performClick();
        // The like is sent asynchronously; the button's selected state marks it done.
        idleUntil(like::isSelected);
        // A fresh page from the same intent reloads the list, so the liker's name must come from
        // the server rather than the local click.
        StyleActivity again = Robolectric.buildActivity(StyleActivity.class, comments).setup().get();
        assertTrue(BookStoreActivityTest.shows(again, text));
        // The whole supportList text must equal the signed-in reader's nickname.
        assertEquals(UserSession.getUser().getNickName(), ((TextView) again.findViewById(R.id.supportList)).getText().toString());
    }

    /** Where the reader's page draws its first oval (a paragraph's comment bubble). */
    static RectF bubble(TextDraw view) {
        // A one-element array lets the anonymous Canvas store its result, since a captured local
        // must be effectively final.
        RectF[] at = {null};
        Paint paint = new Paint();
        // The paint gets the reader's text size before being passed to drawAll.
        paint.setTextSize(ReadPage.getReadTextSize());
        // Draws the current page onto a throwaway bitmap the size of the view; only drawOval is
        // overridden, so everything else draws normally.
        view.getCurrentPage().getRenderer().drawAll(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawOval(float left, float top, float right, float bottom, Paint paint) {
                // Only the first oval is kept; later ones are ignored.
                if (at[0] == null) {
                    at[0] = new RectF(left, top, right, bottom);
                    // The current canvas matrix maps the oval into view coordinates, so a renderer
                    // that translated the canvas still gives a point tap can hit.
                    getMatrix().mapRect(at[0]);
                }
            }
        }, paint, null);
        // null when the page drew no oval, which the wait loop in the paragraph test relies on.
        return at[0];
    }

    /**
     * A paragraph's comment bubble in the reader opens that paragraph's comments (31002) at
     * the bubble; from there a comment is written on it (31001) and joins them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paragraphCommentsOpenAtTheirBubbleAndTakeANewOne() throws Exception {
        TestReader.signIn(false);
        // Seeds one comment, Lovely, on paragraph 2 of chapter 1003001 so that paragraph draws a
        // bubble and the popup list starts with it.
        TestReader.request("ActionID=31001&BookId=1003&ChapterId=1003001&PIndex=2&Content=Lovely&Sid=" + NetWriter.getSessionID());
        // Bubbles show with the reading setting that ReadSettings.isGestureEnabled reads.
        ReadSettings.getInstance().setRightGestureEnabled(true);
        // The setting lives in a singleton, so finally turns it off even if an assertion fails,
        // keeping it from leaking into other tests.
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1003, "The Orchard Letters");
            // Page layout is asynchronous; waits until a bubble is drawn before measuring it.
            idleUntil(() -> bubble(reader.textDraw) != null);
            RectF bubble = bubble(reader.textDraw);
            // Tapping the bubble's centre must land inside the same oval that was found.
            TextViewerActivityTest.tap(reader.textDraw, bubble.centerX(), bubble.centerY());
            idleUntil(() -> reader.paraMarkPopup != null);
            assertTrue(reader.paraMarkPopup.isShowing());
            ListView list = reader.paraMarkPopup.getContentView().findViewById(R.id.list_mark);
            // getView with a null convertView builds a fresh row for position 0, the seeded
            // comment.
            assertEquals("Lovely", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

            reader.paraMarkPopup.getContentView().findViewById(R.id.text_hint).performClick();
            // The hint starts the paragraph comment screen for a result, and that intent is reused
            // to build it.
            Intent write = shadowOf(reader).getNextStartedActivityForResult().intent;
            ParagraphMarkActivity mark = Robolectric.buildActivity(ParagraphMarkActivity.class, write).setup().get();
            ((EditText) mark.findViewById(R.id.editText_content)).setText("Me too");
            mark.findViewById(R.id.para_send).performClick();
            idleUntil(mark::isFinishing);
            // The mark screen's result is handed back by hand so the reader's result handling runs
            // and updates the open list.
            shadowOf(reader).receiveResult(write, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
            // Two rows: the seeded Lovely plus Me too, added to the same adapter without reopening
            // the popup.
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            ReadSettings.getInstance().setRightGestureEnabled(false);
        }
    }

    /** Waits up to about 25 s of real time (a loaded machine) for done, moving the main looper on. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 1250 rounds of 20 ms, about 25 s; on timeout it returns quietly and the caller's
        // assertion fails instead.
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A signed-in reader opens the reward screen for book 1003 as the comment page does. */
    private static DeatilRewardActivity openRewardScreen() throws Exception {
        TestReader.signIn(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeatilRewardActivity.start(host, "1003", 555);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DeatilRewardActivity.class, started).setup().get();
    }

    /** The reward screen offers the server's amounts in its tiles; the chosen one is given. */
    @Test
    public void rewardTilesOfferTheAmountsAndOneIsGiven() throws Exception {
        DeatilRewardActivity reward = openRewardScreen();
        LinearLayout firstRow = reward.findViewById(R.id.id_row1);
        TextView first = firstRow.getChildAt(0).findViewById(R.id.id_text);
        // The tiles stay blank until the server's amounts arrive.
        idleUntil(() -> first.getText().length() > 0);
        // Each tile shows the amount and its unit on two lines.
        assertEquals("100 \n coins", first.getText().toString());

        // Choosing the first tile, 100, selects the amount given by the reward button below.
        firstRow.getChildAt(0).performClick();
        reward.findViewById(R.id.id_reward).performClick();
        idleUntil(() -> shadowOf(reward).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
    }

    /** After a typed reward is given, the field cleared and a tile without an amount chosen, no reward is given again. */
    @Test
    public void anEmptyTileAfterATypedRewardGivesNothingMore() throws Exception {
        DeatilRewardActivity reward = openRewardScreen();
        TextView first = ((LinearLayout) reward.findViewById(R.id.id_row1)).getChildAt(0).findViewById(R.id.id_text);
        idleUntil(() -> first.getText().length() > 0);
        EditText amount = reward.findViewById(R.id.id_et_reward);
        // A typed amount is given here instead of a tile.
        amount.setText("50");
        // Reset before each give click so state left by an earlier click does not affect this one.
        ActionRepeatController.reset();
        reward.findViewById(R.id.id_reward).performClick();
        idleUntil(() -> shadowOf(reward).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());

        // The server has four amounts for the six tiles, so the last tile holds none.
        amount.setText("");
        LinearLayout secondRow = reward.findViewById(R.id.id_row2);
        // The second row's last child is the sixth tile, the one with no amount.
        secondRow.getChildAt(secondRow.getChildCount() - 1).performClick();
        ActionRepeatController.reset();
        reward.findViewById(R.id.id_reward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the field empty and an empty tile chosen, a minimum-amount toast appears rather
        // than another reward.
        assertEquals(reward.getString(R.string.reward_min_hint), ShadowToast.getTextOfLatestToast());
    }

    /** A reader not signed in is sent to log in from the month-ticket screen, which waits and then shows the book. */
    @Test
    public void monthTicketScreenWaitsForTheLoginItOpens() throws Exception {
        TestServer.start();
        // Signed out, so the screen has no session when it opens.
        TestReader.signOut();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)
                .putExtra(TicketActivity.ND_ACTION_URL, ApiServer.BASE + "?actionid=40012&bookid=1003")
                .putExtra(TicketActivity.BOOK_ID, "1003");
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class, open).setup();
        TicketActivity ticket = controller.get();
        // The screen sends the reader to log in and, as the next line checks, stays open behind
        // it.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(ticket).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ticket.isFinishing());

        TestReader.signIn(false);
        // Stopping and restarting the screen mimics coming back from login; only now, with a
        // session, does it load the book.
        controller.pause().stop().restart().start().resume();
        View main = ticket.findViewById(R.id.ticket_main);
        // The main panel stays hidden until the book's data has loaded.
        idleUntil(() -> main.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    /** The month-ticket screen shows the book; a reader without tickets is offered a reward instead. */
    @Test
    public void monthTicketScreenShowsTheBookAndOffersARewardWithoutTickets() throws Exception {
        TestReader.signIn(false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)
                .putExtra(TicketActivity.ND_ACTION_URL, ApiServer.BASE + "?actionid=40012&bookid=1003")
                .putExtra(TicketActivity.BOOK_ID, "1003");
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, open).setup().get();
        View main = ticket.findViewById(R.id.ticket_main);
        idleUntil(() -> main.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.getVisibility());
        // The title is checked with contains because it holds more than the book name.
        assertTrue(((TextView) ticket.findViewById(R.id.ticket_title)).getText().toString().contains("The Orchard Letters"));

        // The reader has no tickets, so the reward button opens the reward screen instead.
        ticket.findViewById(R.id.reward_now).performClick();
        assertEquals(DeatilRewardActivity.class.getName(), shadowOf(ticket).getNextStartedActivity().getComponent().getClassName());
    }
}
