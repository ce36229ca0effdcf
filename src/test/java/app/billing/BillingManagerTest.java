package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.order.OrderDao;
import app.order.OrderDbHelper;
import app.order.OrderInfo;

import com.android.billingclient.api.m;
import com.tormelin.changdulib.config.AnalyticsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private static final String JSON = "{\"orderId\":\"GPA.7\",\"productId\":\"coins_100\",\"purchaseToken\":\"t7\","
            + "\"purchaseState\":1,\"obfuscatedAccountId\":\"CD-7\"}";

    /**
     * Polls at most 300 times, 20 ms apart (about 6 seconds). Each round idles the main looper so
     * posted callbacks run. On timeout it returns without failing, and the assertions that follow
     * report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aFulfilledPurchaseLeavesItsOrderPendingForTheServer() throws Exception {
        // The application sets this up at start.
        AnalyticsConfig.init(RuntimeEnvironment.getApplication());
        OrderDao dao = OrderDbHelper.getInstance().getOrderDao();
        OrderInfo order = new OrderInfo();
        order.orderId = "CD-7";
        // Points at port 1 of the local host, where no server of this test listens, so nothing can
        // answer a report for this order.
        order.jumpUrl = "http://127.0.0.1:1/report";
        // The same JSON is stored with the order and passed to m below, so its "CD-7" account id
        // matches orderId.
        order.purchaseInfo = JSON;
        order.signature = "sig";
        dao.insert(order);
        BillingManager billing = new BillingManager(RuntimeEnvironment.getApplication(), null);

        billing.fulfillPurchase(new m(JSON, "sig"));
        waitFor(() -> dao.findByOrderId("CD-7").state == 2);

        // Found by the order id the purchase was launched with, and kept pending (2) until the
        // server confirms it.
        assertEquals(2, dao.findByOrderId("CD-7").state);
        assertTrue(dao.findPendingOrders().stream().anyMatch(o -> "CD-7".equals(o.orderId)));
    }
}
