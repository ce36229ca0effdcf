/*
 * Drives the coupon flow and the recharge success page end to end under Robolectric, against the
 * test server and a test reader signed in first. Screens are opened through open(), which keeps
 * every controller so that leave() can first wait for the server's pending answers and then
 * destroy each screen. Nothing here runs in the background by itself: waitFor() polls a condition
 * while idling the main looper, so any answer delivered to the main thread arrives only during
 * such a wait. In the coupon test the steps must run in order: request the key, wait for the
 * product, open the bundles, and cancel the payment before the voucher screen is opened.
 */
package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import com.ralmetix.app.iCDPayGooglePlayPay;
import com.tormelin.host.TestServer;
import com.tormelin.pay.TestReader;
import com.tormelin.pay.bundle.CoinBundleActivity;
import com.tormelin.recharge.RechargeSuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Coupons: leaving a bundle's payment brings a coupon offer; the voucher screen lists the coupon
 * and lets it be used only on a recharge that reaches its threshold. After a recharge, the success
 * page links the next book.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {
    /**
     * Controllers of every screen opened by open(), in opening order, destroyed by leave() after
     * each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A screen of the test, left (destroyed) after it as a user leaves it: its countdowns stop. */
    private <T extends Activity> T open(Class<T> screen, android.content.Intent intent) {
        // setup() carries the activity through create, start and resume before the test touches
        // its views; the controller is kept because get() alone could not destroy the screen
        // later.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The answers still on their way land in this test; then its screens are left. */
    @After
    public void leave() throws InterruptedException {
        TestServer.awaitAnswers();
        // Destroyed in the order opened, so the bundle screen goes before the voucher screens
        // launched from it.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
    }

    /**
     * Polls up to 300 rounds of one looper idle plus a 20 ms sleep, about 6 s in all; on timeout
     * it returns without failing, so the assertion that follows each call is what reports a
     * condition never met.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Idling runs the tasks queued on the main thread, which is where answers from other
            // threads are handed back; the sleep gives those threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Launches the voucher screen from the given screen with the given recharge amount and its
     * other arguments held fixed, opens the intent that launch started for result, waits for the
     * coupon list to fill and checks that it holds exactly one row.
     */
    private VoucherActivity vouchers(Activity from, int recharge) throws InterruptedException {
        VoucherActivity.launchVoucherWithRecharge(from, 5, recharge, 0, 0);
        // Taking the next started intent consumes it, so each call opens the launch it has just
        // made and not an earlier one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        VoucherActivity vouchers = open(VoucherActivity.class, started.intent);
        ListView rows = vouchers.findViewById(R.id.voucher_body_lv);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        return vouchers;
    }

    @Test
    public void cancelledPaymentOffersACouponThatOnlyAHighEnoughRechargeUses() throws Exception {
        TestReader.signIn(false);
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        // The bundle screen is opened only once PayManager returns this product item, which the
        // key request above has to have made available.
        waitFor(() -> PayManager.getInstance().getProductItem(12, -1) != null);
        CoinBundleActivity bundles = open(CoinBundleActivity.class, null);
        RecyclerView list = bundles.findViewById(R.id.bundles);
        waitFor(() -> list.getChildCount() > 0);

        // The buy button of the first bundle starts the payment screen for result; its intent is
        // read back from the bundle screen's shadow.
        list.getChildAt(0).findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(bundles).getNextStartedActivityForResult();
        iCDPayGooglePlayPay google = open(iCDPayGooglePlayPay.class, pay.intent);
        // The payment screen finishes by itself here; Robolectric does not pass results between
        // activities, so the test reads its result code and intent and hands them to the bundle
        // screen by hand.
        waitFor(google::isFinishing);
        assertEquals(772, shadowOf(google).getResultCode());
        shadowOf(bundles).receiveResult(pay.intent, 772, shadowOf(google).getResultIntent());
        // The offer is found under the fragment tag "remain"; its dialog is awaited separately
        // because the fragment can be present before its dialog is created and showing.
        waitFor(() -> bundles.getSupportFragmentManager().findFragmentByTag("remain") != null);
        DialogFragment offer = (DialogFragment) bundles.getSupportFragmentManager().findFragmentByTag("remain");
        assertNotNull(offer);
        waitFor(() -> offer.getDialog() != null && offer.getDialog().isShowing());
        assertEquals("Wait, a coupon for you", ((TextView) offer.getDialog().findViewById(R.id.title)).getText().toString());

        // The bundle cost 4: the coupon needs a recharge of 4. A recharge of 5 takes it at once.
        VoucherActivity enough = vouchers(bundles, 5);
        // Confirming puts the chosen coupon into the result intent twice, as a serializable object
        // and as its id in a long extra; the two checks below confirm that they agree.
        enough.findViewById(R.id.voucher_bottom_confirm).performClick();
        CouponItem chosen = (CouponItem) shadowOf(enough).getResultIntent().getSerializableExtra(VoucherActivity.EXTRA_RESULT_DATA);
        assertEquals(4, chosen.needCharge);
        assertEquals(chosen.id, shadowOf(enough).getResultIntent().getLongExtra(VoucherActivity.EXTRA_RESULT_CODE, 0));

        // A recharge of 3 cannot use it: the row can't be chosen and there is nothing to confirm.
        VoucherActivity tooLow = vouchers(bundles, 3);
        // With a recharge of 3, below the coupon's threshold of 4, the bottom bar is hidden and
        // row 0 reports itself disabled.
        assertEquals(View.GONE, tooLow.findViewById(R.id.voucher_bottom).getVisibility());
        assertTrue(!((ListView) tooLow.findViewById(R.id.voucher_body_lv)).getAdapter().isEnabled(0));
    }

    @Test
    public void successPageLinksTheNextBook() throws Exception {
        TestReader.signIn(false);
        RechargeSuccessActivity success = open(RechargeSuccessActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), RechargeSuccessActivity.class).putExtra("num", "5"));
        View cover = success.findViewById(R.id.img);
        waitFor(() -> cover.getTag() != null);
        // The tag itself is the assertion's message, so a failure shows the link that was set.
        assertTrue(String.valueOf(cover.getTag()), String.valueOf(cover.getTag()).startsWith("ndaction:readonline("));
        success.findViewById(R.id.tv_continue).performClick();
        assertTrue(success.isFinishing());
    }
}
