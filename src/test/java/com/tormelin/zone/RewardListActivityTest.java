package com.tormelin.zone;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static com.tormelin.zone.style.StyleActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RewardListActivityTest {

    /** Taps the book page's button of the caption and opens the list it starts. */
    private static <T extends Activity> ActivityController<T> tap(Activity book, String caption, Class<T> type) throws Exception {
        assertTrue(shows(book, caption));
        View button = find(book.getWindow().getDecorView(), TextView.class, caption);
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
        Intent list = shadowOf(book).getNextStartedActivity();
        assertEquals(type.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(type, list).setup();
    }

    /** Taps the list's Ranking tab (a second after the tab its bar selected itself: a quicker tap is taken for a double one) until a ranked row shows. */
    private static void tapRanking(Activity list, int rowView) throws Exception {
        Thread.sleep(1100);
        TextView[] tabs = ((NavigationBar) list.findViewById(R.id.navigationBar)).getTabViews();
        tabs[1].performClick();
        for (int i = 0; i < 50 && list.findViewById(rowView) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(list.findViewById(rowView).isShown());
        // the chosen tab stands apart
        assertNotEquals(tabs[0].getCurrentTextColor(), tabs[1].getCurrentTextColor());
    }

    @Test
    public void aBookPageOpensTheRewardsAndGiftsSentToTheBook() throws Exception {
        String reader = TestReader.signIn(true);
        TestReader.request("ActionID=40006&bookid=1003&rewardnum=100&Sid=" + NetWriter.getSessionID());
        TestReader.request("ActionID=40019&bookid=1003&giftid=1&num=2&Sid=" + NetWriter.getSessionID());
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1003)");
        ActivityController<StyleActivity> bookPage = Robolectric.buildActivity(StyleActivity.class, page).setup();
        StyleActivity book = bookPage.get();
        assertTrue(shows(book, "Read"));
        // the row of the rankings ends the page: scrolled to, as the reader would
        ListView rows = (ListView) find(book.getWindow().getDecorView(), ListView.class, null);
        rows.setSelection(rows.getCount() - 1);

        ActivityController<RewardListActivity> rewards = tap(book, "Reward ranking", RewardListActivity.class);
        assertTrue(shows(rewards.get(), reader));
        assertTrue(shows(rewards.get(), "Rewarded 100 coins"));
        tapRanking(rewards.get(), R.id.rank);
        assertTrue(shows(rewards.get(), reader));
        rewards.pause().stop().destroy();

        ActivityController<GiftListActivity> gifts = tap(book, "Gift ranking", GiftListActivity.class);
        assertTrue(shows(gifts.get(), reader));
        assertTrue(shows(gifts.get(), "Rose × 2"));
        tapRanking(gifts.get(), R.id.num1);
        assertTrue(shows(gifts.get(), reader));
        gifts.pause().stop().destroy();
        bookPage.pause().stop().destroy();
    }

    /** The rewards list opened without a book closes again without a crash. */
    @Test
    public void theRewardsListOpenedWithoutABookClosesCleanly() {
        Robolectric.buildActivity(RewardListActivity.class).setup().pause().stop().destroy();
    }

    /** 63.8: the gift panel, opened again and again from the gift list, shows its chosen gift (the Lantern) and its price each time. */
    @Test
    public void theGiftPanelShowsItsChosenGiftsPriceEachTimeItOpens() throws Exception {
        TestReader.signIn(true);
        TestReader.request("ActionID=40019&bookid=1004&giftid=1&num=1&Sid=" + NetWriter.getSessionID());
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1004)");
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        assertTrue(shows(book, "Read"));
        ListView rows = (ListView) find(book.getWindow().getDecorView(), ListView.class, null);
        rows.setSelection(rows.getCount() - 1);
        GiftListActivity gifts = tap(book, "Gift ranking", GiftListActivity.class).get();
        assertTrue(shows(gifts, "Rose × ")); // the gifts sent, and the list's Send a gift with them, have come
        // the gifts' tab chosen, a second after the last tab tap (the bar drops a quicker one, its own choice too)
        Thread.sleep(1100);
        ((NavigationBar) gifts.findViewById(R.id.navigationBar)).getTabViews()[0].performClick();
        for (int n = 0; n < 3; n++) {
            gifts.findViewById(R.id.sendgift).performClick();
            Dialog panel = ShadowDialog.getLatestDialog();
            TextView price = panel.findViewById(R.id.id_need);
            for (int i = 0; i < 50 && !price.isShown(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Needs 50 coins", price.getText().toString());
            panel.findViewById(R.id.root).performClick();
        }
    }
}
