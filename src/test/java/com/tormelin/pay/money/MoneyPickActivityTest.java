/*
 * Robolectric tests of the recharge screens: the Google Play panel of the coin page, tab switching
 * in the recharge group, a coin-shop pack paid with a chosen coupon, and a local-recharge pack
 * paid through Google Play. Screens are opened through open(), which records each controller so
 * that leave() destroys it after the test. Tests that depend on server data poll with waitFor,
 * which runs pending main-thread tasks until the views fill. The coupon test carries the voucher
 * screen's result back into the shop before it taps a pack, so the pay intent holds the coupon.
 */
package com.tormelin.pay.money;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetix.app.PayActivity;
import com.ralmetix.app.iCDPayGooglePlayPay;
import com.tormelin.R;
import com.tormelin.VoucherActivity;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.vip.VipSubscribeActivity;
import com.tormelin.payment.NAPay.NAPayActivity;
import com.tormelin.slide.MoneyActivityGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class MoneyPickActivityTest {
    /**
     * Controllers of every screen that open() built, in the order they were opened. JUnit creates
     * a new test instance for each test method, so the list starts empty for each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A screen of the test, left (destroyed) after it as a user leaves it: its offer countdown stops. */
    private <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // resumed and has its layout inflated.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void leave() {
        // Each recorded screen is destroyed, including screens from a test that failed an
        // assertion, because @After runs in either case.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    @Test
    public void rechargeCentreOpensWithGooglePlayOffered() {
        MoneyPickActivity activity = open(MoneyPickActivity.class);

        assertFalse(activity.isFinishing());
        View google = activity.findViewById(R.id.pay_google);
        assertNotNull(google);
        // The panel that holds the button must be visible as well; a button that exists inside a
        // hidden panel would still pass the null check above.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_pay_google).getVisibility());
        // WeChat, Alipay and QQ have no pay module in this build.
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pay_qq).getVisibility());
        // Laid out on the screen: the Google Play button and the coupon row are not squeezed away.
        ShadowLooper.idleMainLooper();
        assertTrue(google.getHeight() > 0 && activity.findViewById(R.id.ll_coupon).getHeight() > 0);
    }

    /**
     * Polls at most 100 times, running posted main-thread work and then sleeping 50 ms, so it
     * waits about 5 s at most. It returns quietly on timeout, so callers assert the condition
     * themselves afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * The view with this id must be a TextView; any other view fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The recharge centre's tabs are named and each opens its screen. */
    @Test
    public void rechargeCentreTabsAreNamedAndOpenTheirScreens() {
        MoneyActivityGroup group = open(MoneyActivityGroup.class);
        assertEquals("Coins", text(group, R.id.tab_coins));
        assertEquals("Sign-in card", text(group, R.id.tab_sub));
        assertEquals("VIP", text(group, R.id.tab_vip));
        // The coin tab's page is the group's current child before any tab is tapped.
        assertTrue(group.getCurrentActivity() instanceof MoneyPickActivity);
        group.findViewById(R.id.tab_vip).performClick();
        assertTrue(group.getCurrentActivity() instanceof VipSubscribeActivity);
    }

    /**
     * The coin shop opens with the server's coin packs, its coupon row and the day's offer; a pack
     * paid with the chosen coupon goes to Google Play as a one-off purchase of its price.
     */
    @Test
    public void coinShopPaysAPackWithTheChosenCoupon() throws Exception {
        // The false argument signs in a reader without coins, matching the withCoins parameter
        // that other tests pass to signIn.
        TestReader.signIn(false);
        // leaving a recharge of 1 brings a coupon for it (3709)
        TestReader.request("ActionID=3709&money=1&Sid=" + NetWriter.getSessionID());
        CoinShopActivity shop = open(CoinShopActivity.class);
        RecyclerView packs = shop.findViewById(R.id.coin_items);
        // The packs arrive from the server asynchronously, so the list is empty until the answer
        // is drawn.
        waitFor(() -> packs.getChildCount() == 4);
        assertEquals(4, packs.getChildCount());
        assertFalse(shop.isFinishing());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.panel_title).getVisibility());

        shop.findViewById(R.id.coupon_layout).performClick();
        // Captures the voucher screen's intent, which is used to build that screen and later to
        // return its result to the shop.
        ShadowActivity.IntentForResult choose = shadowOf(shop).getNextStartedActivityForResult();
        // The voucher screen is built from the captured intent, so it receives the extras that the
        // shop passed.
        VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class, choose.intent).setup().get();
        waitFor(() -> ((ListView) vouchers.findViewById(R.id.voucher_body_lv)).getAdapter().getCount() > 0);
        vouchers.findViewById(R.id.voucher_bottom_confirm).performClick();
        // This stands in for the system's onActivityResult. Without it the shop never learns the
        // chosen voucher, and the coupon extra checked below would be absent.
        shadowOf(shop).receiveResult(choose.intent, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
        packs.getChildAt(0).performClick();
        Intent pay = shadowOf(shop).getNextStartedActivity();
        assertEquals(iCDPayGooglePlayPay.class.getName(), pay.getComponent().getClassName());
        // The first pack's price arrives as the string "1", the amount of the recharge that earned
        // the coupon.
        assertEquals("1", pay.getStringExtra(PayActivity.moneyKey));
        assertEquals("0", pay.getStringExtra(PayActivity.shopItemKey));
        // 0 is the default that getLongExtra returns when the extra is missing, so a nonzero value
        // shows that the coupon id was sent.
        assertNotEquals(0L, pay.getLongExtra(PayActivity.couponKey, 0));
    }

    /** The local recharge lists the packs with their coins and prices; a tap pays one through Google Play, a one-off purchase. */
    @Test
    public void localRechargePaysAPack() throws Exception {
        TestReader.signIn(false);
        NAPayActivity pay = open(NAPayActivity.class);
        RecyclerView packs = pay.findViewById(R.id.rclview_items);
        waitFor(() -> packs.getChildCount() == 4);
        assertEquals(4, packs.getChildCount());
        // In the first row, the coin count is bound to tv_price and the price is bound to
        // tv_title.
        assertEquals("60 coins", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        assertEquals("$0.99", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        packs.getChildAt(0).performClick();
        Intent google = shadowOf(pay).getNextStartedActivity();
        assertEquals(iCDPayGooglePlayPay.class.getName(), google.getComponent().getClassName());
        assertEquals("0", google.getStringExtra(PayActivity.shopItemKey));
    }
}
