/*
 * Tests of the VIP and sign-card subscribe screens for a reader without coins. setUp signs in and
 * requests the pay module's dynamic key, then waits until PayManager knows product item 12, so the
 * screens can match offers to store products. The VIP test follows a card through the Google Play
 * activity and hands its result back to the screen, then opens a new screen to show that the
 * membership text is unchanged. The sign-card test only checks what the screen lists. waitFor
 * idles the main looper between short sleeps.
 */
package com.tormelin.pay.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import com.ralmetix.app.iCDPayGooglePlayPay;
import com.tormelin.R;
import com.tormelin.changxiang.ChangXiangActivity;
import com.tormelin.pay.TestReader;
import com.tormelin.pay.sign.SignSubscribeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * The VIP and sign-card subscribe screens show the server's offers; buying one goes to Google Play,
 * which takes no money here, so the reader stays without VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipSubscribeActivityTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times, idling the main looper and then sleeping 20 ms, for about 6 s.
        // It does not fail on timeout, so callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        TestReader.signIn(false);
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        // Both tests need this product lookup to succeed before any screen opens; the arguments 12
        // and -1 are passed to getProductItem as they stand.
        waitFor(() -> PayManager.getInstance().getProductItem(12, -1) != null);
    }

    @Test
    public void vipOfferBoughtThroughGooglePlayStaysUnpaid() throws Exception {
        VipSubscribeActivity vip = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        RecyclerView cards = vip.findViewById(R.id.sign_cards);
        waitFor(() -> cards.getChildCount() == 2);
        assertEquals(2, cards.getChildCount());
        assertEquals("Not a VIP member", text(vip, R.id.describe));
        assertEquals("$5", ((TextView) cards.getChildAt(0).findViewById(R.id.price)).getText().toString());
        // the VIP page button leads to the VIP page
        vip.findViewById(R.id.go_vip).performClick();
        // The VIP-page button starts its page for a result, so the intent is read from the list of
        // activities started for a result.
        assertEquals(ChangXiangActivity.class.getName(), shadowOf(vip).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The card is chosen before the pay button is tapped; the order matters because the pay
        // button pays for the chosen card.
        cards.getChildAt(0).performClick();
        vip.findViewById(R.id.pay_google).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(vip).getNextStartedActivityForResult();
        assertEquals(iCDPayGooglePlayPay.class.getName(), pay.intent.getComponent().getClassName());
        // The Google Play activity is built from the captured intent so that it sees the offer the
        // screen sent, and it finishes itself.
        iCDPayGooglePlayPay google = Robolectric.buildActivity(iCDPayGooglePlayPay.class, pay.intent).setup().get();
        waitFor(google::isFinishing);
        assertTrue(google.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        // The offer's own product reached the store, which ended the purchase unpaid (772).
        assertEquals(772, shadowOf(google).getResultCode());
        assertEquals("vip_month", shadowOf(google).getResultIntent().getStringExtra("KEY_ITEM_ID"));

        // The result goes back to the first screen just as the system would return it.
        shadowOf(vip).receiveResult(pay.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        // A fresh screen reads the membership state again, so its text reflects the outcome of the
        // purchase rather than the first screen's stale view.
        VipSubscribeActivity again = Robolectric.buildActivity(VipSubscribeActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.sign_cards)).getChildCount() == 2);
        assertEquals("Not a VIP member", text(again, R.id.describe));
    }

    @Test
    public void signCardOfferIsShown() throws Exception {
        SignSubscribeActivity sign = Robolectric.buildActivity(SignSubscribeActivity.class).setup().get();
        // The month card is listed with the month cards.
        RecyclerView cards = sign.findViewById(R.id.sign_cards_plus);
        waitFor(() -> cards.getChildCount() > 0);
        // The plus list holds exactly one card; the assertion is made after waiting for at least
        // one card to appear.
        assertEquals(1, cards.getChildCount());
        assertEquals("You have no sign card", text(sign, R.id.describe));
    }
}
