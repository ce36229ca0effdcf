package com.ralmetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import com.tormelin.host.TestServer;
import com.tormelin.pay.TestReader;
import com.tormelin.pay.money.MoneyPickActivity;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.zone.ndaction.RequestPayNdAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Paying an item with coins (pay code 999): the pay server takes the coins, or refuses when they don't reach. */
@RunWith(RobolectricTestRunner.class)
public class CoinExchangeTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Asks for the item through the pay link, as a web page does, and runs the pay screen it opens
     * (each from its own source: the same link again within two seconds counts as a double tap).
     */
    private static ICDPayCoinExchangeActivity pay(Activity from, String source) throws InterruptedException {
        ActivityHandlerHolder.getListener().handle(from, RequestPayNdAction.buildRechargeUrl(999, 1, "gem_pack", 0, "", source));
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ICDPayCoinExchangeActivity.class.getName(), started.intent.getComponent().getClassName());
        ICDPayCoinExchangeActivity exchange = Robolectric.buildActivity(ICDPayCoinExchangeActivity.class, started.intent).setup().get();
        waitFor(exchange::isFinishing);
        assertTrue(exchange.isFinishing());
        return exchange;
    }

    @Test
    public void itemIsPaidWithCoinsOnlyWhenTheyReach() throws Exception {
        TestReader.signIn(true);
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        waitFor(() -> PayManager.getInstance().getProductItem(999, -1) != null);
        ActivityController<MoneyPickActivity> money = Robolectric.buildActivity(MoneyPickActivity.class).setup();
        Activity from = money.get();

        // 150 coins pay for one item of 100 coins, and the 50 left don't pay for a second.
        assertEquals(Activity.RESULT_OK, shadowOf(pay(from, "shop")).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay(from, "shop2")).getResultCode());
        // Its answers in, it is left as a user leaves it: its offer countdown stops and ticks into no later test.
        TestServer.awaitAnswers();
        money.destroy();
    }
}
