/*
 * Robolectric tests that walk the personal centre's screens, from the Me page and the account page
 * into the pages they open. Each test signs in through TestReader (one logs in through
 * PersonalEditActivityTest instead), builds an activity, clicks a view, then builds the next
 * activity from the intent its shadow recorded. Robolectric does not launch the started activity
 * itself, so each step pairs getNextStartedActivity with a new buildActivity. Server answers come
 * back asynchronously: tests either call TestServer.awaitAnswers or poll the main looper with
 * short sleeps up to a fixed bound. assertOpensItsPage checks that a started page is
 * MetaDetailActivity with one panel child.
 */
package com.tormelin.mvp.personal2;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.CodeCheckActivity;
import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.bookshelf.usergrade.PersonalEditActivityTest;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.mvp.transactions.TransactionsActivity;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.wheel.widget.PickerView;
import com.tormelin.pay.bundle.CoinBundleActivity;
import com.tormelin.payment.NAPay.NAPayActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.style.StyleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Personal2ActivityTest {

    @Test
    public void showsTheSignedInAccount() throws Exception {
        // signIn returns the account text that the page is then expected to show somewhere in its
        // views.
        String account = TestReader.signIn(true);
        Activity activity = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        assertTrue(shows(activity, account));
        // The gift count is compared as exact text, so any change in how the number is formatted,
        // such as a unit or a decimal, fails this check.
        assertEquals("150", ((TextView) activity.findViewById(R.id.gift_tv)).getText().toString());
    }

    /** The gift coins page lists where the account's gift coins came from: the shared reader's start with a welcome gift. */
    @Test
    public void giftCoinsPageListsTheWelcomeGift() throws Exception {
        // The server is started before the login helper runs, so the login has something to answer
        // it.
        TestServer.start();
        PersonalEditActivityTest.logIn();
        Activity me = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        // The click only records a start intent; getNextStartedActivity removes that intent from
        // the shadow's queue, and the test builds GiftMoneyDetailsActivity from it itself.
        me.findViewById(R.id.to_gift_detail_group).performClick();
        Activity gifts = Robolectric.buildActivity(GiftMoneyDetailsActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        assertTrue(shows(gifts, "Welcome gift"));
        // isShown is true only when the view and every ancestor are visible, so a hidden parent
        // group also fails this check.
        assertTrue(gifts.findViewById(R.id.has_gift_money).isShown());
    }

    /** Messages from the personal centre, payments, tickets and rewards from the account page: each opens its page. */
    @Test
    public void everyPersonalEntryOpensItsPage() throws Exception {
        String name = TestReader.signIn(true);
        Activity personal = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        personal.findViewById(R.id.message_group).performClick();
        // The helper consumes the intent the message entry recorded, so the account page's clicks
        // below start from an empty queue.
        assertOpensItsPage(personal);
        // the account page as the drawer's avatar opens it
        Intent edit = new Intent(personal, UserEditActivity.class).putExtra("name", name);
        Activity account = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
        // the page's last row is laid out too, below the others
        assertTrue(account.findViewById(R.id.rl_my_exchange).getHeight() > 0);
        // Each click records one intent and assertOpensItsPage consumes it before the next click,
        // so every entry is checked against its own intent.
        for (int entry : new int[]{R.id.et_payment, R.id.et_monticket, R.id.et_reward}) {
            account.findViewById(entry).performClick();
            assertOpensItsPage(account);
        }
    }

    /** The payments page's Transactions (1028) lists the month's coin movements. */
    @Test
    public void paymentsPageOpensTheMonthsTransactions() throws Exception {
        String name = TestReader.signIn(true);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class).putExtra("name", name);
        Activity account = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
        account.findViewById(R.id.et_payment).performClick();
        // The payments page is built from the intent the payment entry recorded.
        Activity payments = Robolectric.buildActivity(MetaDetailActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        payments.findViewById(R.id.right_view).performClick();
        Intent next = shadowOf(payments).getNextStartedActivity();
        // The class name is checked before building, so a wrong target fails here with a clear
        // message rather than inside setup.
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());
        Activity transactions = Robolectric.buildActivity(TransactionsActivity.class, next).setup().get();
        // This month, picked as a reader would, holds the sign-up gift and the redeemed code.
        transactions.findViewById(R.id.select_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        ListView list = transactions.findViewById(R.id.lv_payment);
        // Polls at most 250 times with 20 ms sleeps, about five seconds, and stops early once two
        // rows are drawn; after a timeout the assertion below fails.
        for (int i = 0; i < 250 && list.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly two rows are expected, so a third movement in the current month would also fail
        // this.
        assertTrue(list.isShown() && list.getHeight() > 0 && list.getChildCount() == 2);
        // a credit ("+50 gift coins") is drawn dark enough to read on the light page
        assertTrue(Color.luminance(((TextView) list.getChildAt(0).findViewById(R.id.cost)).getCurrentTextColor()) < 0.5f);
    }

    /** A month picked (1028) while the month picked before is still loading lists that month, not the earlier one. */
    @Test
    public void monthPickedWhileAnotherLoadsListsThatMonth() throws Exception {
        TestReader.signIn(true);
        Activity transactions = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        // Waits for the page's initial load so its answer cannot land after the picks below.
        TestServer.awaitAnswers();
        // this month (the sign-up gift and the redeemed code), then at once the same month a year ago
        transactions.findViewById(R.id.select_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        transactions.findViewById(R.id.select_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        PickerView years = picker.findViewById(R.id.picker_year);
        // One index before the selected year is the year before it in the picker.
        years.setSelected(years.getSelectedIndex() - 1);
        picker.findViewById(R.id.btn_complete).performClick();
        TestServer.awaitAnswers();
        // An empty list means the later pick's answer won; a late answer for the current month
        // would leave rows in it.
        assertEquals(0, ((ListView) transactions.findViewById(R.id.lv_payment)).getAdapter().getCount());
    }

    /**
     * With chapters bought, the payments page keeps its tabs on the screen above the list;
     * the Automatic purchases tab, tapped, shows the book bought automatically and its Turn off
     * turns it off.
     */
    @Test
    public void paymentsPageTabsStayOnScreenAndTurnOffAutomaticBuying() throws Exception {
        String name = TestReader.signIn(true);
        // Four chapters, 3 to 6, are bought with raw ActionID 20002 requests that carry the
        // session from NetWriter, so the history below has four rows to wait for.
        for (int chapter = 3; chapter <= 6; chapter++) {
            TestReader.request("ActionID=20002&bookid=1005&chapterid=" + chapter + "&Sid=" + NetWriter.getSessionID());
        }
        // ActionID 20006 with state=1 for the same book; in ServerStateTest this request turns
        // automatic buying on and puts the book on the automatic list.
        TestReader.request("ActionID=20006&id=1005&state=1&Sid=" + NetWriter.getSessionID());
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class).putExtra("name", name);
        Activity account = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
        account.findViewById(R.id.et_payment).performClick();
        Activity payments = Robolectric.buildActivity(MetaDetailActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        ListView history = payments.findViewById(R.id.lv_more);
        // Waits up to 100 times 50 ms for the four bought chapters to reach the list.
        for (int i = 0; i < 100 && history.getCount() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The tab is found by its label text anywhere under the window's decor view.
        View tab = StyleActivityTest.find(payments.getWindow().getDecorView(), TextView.class, payments.getString(R.string.payment_auto));
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // getLocationInWindow writes x to at[0] and y to at[1]; the tab's bottom, y plus height,
        // must not pass the root's height, e.g. y 760 with height 48 gives 808 and fails on an
        // 800-pixel root.
        assertTrue(history.getChildCount() > 0 && tab.getHeight() > 0 && at[1] + tab.getHeight() <= history.getRootView().getHeight());
        // The label itself may not take clicks, so the walk climbs to the nearest clickable
        // ancestor and clicks that.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ListView auto = payments.findViewById(R.id.lv_more_auto);
        // Waits for the automatic list to draw its first row, the book switched on above.
        for (int i = 0; i < 100 && auto.getChildCount() < 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View off = auto.getChildAt(0).findViewById(R.id.book_auto_close);
        assertTrue(off.isShown() && off.getHeight() > 0);
        off.performClick();
        // Waits until the adapter is empty, which happens once the turn-off answer has been
        // applied.
        for (int i = 0; i < 100 && auto.getAdapter().getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(0, auto.getAdapter().getCount());
    }

    /** A link that turns automatic buying off, with an empty restype, still reports the server's answer. */
    @Test
    public void autoBuyLinkWithAnEmptyResTypeReportsItsAnswer() throws Exception {
        TestReader.signIn(false);
        Activity me = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        // A one-element array lets the anonymous listener store the answer from inside its
        // methods; if no callback runs, answer[0] stays null and the assertion throws.
        final ProtocolData.Response_7001[] answer = new ProtocolData.Response_7001[1];
        // The ndaction link carries an empty restype value followed by a second argument after the
        // comma.
        NdActionDispatcher.startReaduserdo(me, "ndaction:readuserdo(" + ApiServer.BASE + "?ActionID=20006&id=1005&state=0&restype=,24)",
                null, null, new ReaduserdoNdAction.ReadUserDoListener() {
                    // Both the success and the fail callback store the data, so the assertion
                    // checks the result state whichever path the code takes.
                    @Override
                    public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
                        answer[0] = data;
                    }

                    @Override
                    public void onReadUserDoFail(ProtocolData.Response_7001 data) {
                        answer[0] = data;
                    }
                });
        TestServer.awaitAnswers();
        assertEquals(10000, answer[0].resultState);
    }

    /**
     * The Me page's tabs (1204) open the coin packs, the local recharge and the redeem code; its
     * list opens purchases, favourites, month tickets, rewards and the devices.
     */
    @Test
    public void mePagesTabsAndListOpenTheirScreens() throws Exception {
        TestReader.signIn(false);
        Activity me = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        RecyclerView list = me.findViewById(R.id.menu_list);
        // Waits for at least four menu rows before clicking any of them.
        for (int i = 0; i < 50 && list.getChildCount() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // tabs and opened are parallel arrays: the tab at index i must start the class at index i.
        int[] tabs = {R.id.menu_tab1, R.id.menu_tab2, R.id.menu_tab3};
        Class<?>[] opened = {CoinBundleActivity.class, NAPayActivity.class, CodeCheckActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            me.findViewById(tabs[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        // The first four rows each open a MetaDetailActivity page.
        for (int i = 0; i < 4; i++) {
            list.getChildAt(i).performClick();
            assertOpensItsPage(me);
        }
        // The fifth row may not be laid out yet; scrolling to it and idling the looper binds its
        // view holder so it can be looked up and clicked.
        list.scrollToPosition(4);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(DeviceActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the next intent the activity recorded, checks that it targets MetaDetailActivity,
     * builds that page, and requires its meta detail panel to hold exactly one child.
     */
    private static void assertOpensItsPage(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MetaDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MetaDetailActivity.class, next).setup().get();
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.panel_meta_detail)).getChildCount());
    }
}
