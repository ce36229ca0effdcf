/*
 * Runs the Google Play pay screen iCDPayGooglePlayPay against an in-process HTTP server that
 * answers through PayAnswers. The server starts once for the class. Before each test, setUp points
 * PayConstants at the server, signs in user 1234 and waits until the pay configuration for pay
 * type 12 has loaded. Each test starts the screen with an item id, price and id extra, then checks
 * its result code, its result intent or the order saved in OrderDbHelper's database.
 */
package com.ralmetix.app;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.order.OrderDbHelper;
import app.order.OrderInfo;
import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import com.android.billingclient.api.m;
import com.sun.net.httpserver.HttpServer;
import com.tormelin.zone.sessionmanage.UserSession;
import server.PayAnswers;
import com.tormelin.zone.sessionmanage.UserSession2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Google Play purchases (pay type 12) from the pay screen, against the pay server stand-in and the
 * billing stand-in, which never takes money.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class GooglePlayPayTest {

    /**
     * Shared by every test in the class; started in startServer and not stopped in this class.
     */
    private static HttpServer server;
    private static String payUrl;

    /** The pay server stand-in, served over plain HTTP on a port of the test's own. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back to build the
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        payUrl = base + "paysdk.ashx";
        PayAnswers pay = new PayAnswers(base);
        // A single handler serves every path. Query and body parameters are merged, and a body
        // value replaces a query value with the same lower-cased key. Paths starting with
        // /paysdk.ashx go to pay.answer, which is told whether a body was posted; every other path
        // goes to pay.report.
        server.createContext("/", exchange -> {
            byte[] posted = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(posted, StandardCharsets.UTF_8)));
            byte[] answer = exchange.getRequestURI().getPath().startsWith("/paysdk.ashx")
                    ? pay.answer(params, posted.length > 0) : pay.report(params);
            // The length is the exact byte count of the answer, so the client reads a fixed-length
            // body.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /**
     * Splits on "&", then at the first "=" of each pair, lower-casing keys and URL-decoding
     * values. A pair with no "=" or an empty name (eq 0) is skipped, and null gives an empty map.
     * Example: "A=1&b=x%20y&c" gives a=1 and b="x y", and c is dropped.
     */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    @Before
    public void setUp() throws Exception {
        // Reset before every test because withoutAnOrderOrAnItemTheStoreIsNeverAsked overwrites
        // payUrl with an unreachable address.
        PayConstants.payUrl = payUrl;
        // Seven placeholders: integers for MerchantID and AppID, strings for ParserVer, Ver,
        // SessionID, DynamicAppKey and Sign.
        PayConstants.payUrlFormat = payUrl + "?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        UserSession2 user = new UserSession2();
        user.setUid(1234L);
        UserSession.setUser(user);
        // The pay configuration comes from the pay server with the dynamic key, as at start.
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        // Waits until PayManager knows product item 12. The assert after it fails setUp if the
        // configuration did not arrive within the wait.
        waitFor(() -> PayManager.getInstance().getProductItem(12, -1) != null);
        assertNotNull(PayManager.getInstance().getProductItem(12, -1));
    }

    /**
     * Builds and fully sets up the screen with the given item id, price "0.99" and id 3. The
     * returned activity may already be finishing.
     */
    private static iCDPayGooglePlayPay start(String itemId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), iCDPayGooglePlayPay.class)
                .putExtra(PayActivity.itemIdKey, itemId)
                .putExtra(PayActivity.moneyKey, "0.99")
                .putExtra(PayActivity.idKey, 3);
        return Robolectric.buildActivity(iCDPayGooglePlayPay.class, intent).setup().get();
    }

    /**
     * Up to 500 polls 20 ms apart (about 10 seconds), longer than the other waits because of the
     * server round trips.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void purchaseReachesTheStoreAndEndsUnpaid() throws Exception {
        iCDPayGooglePlayPay activity = start("coins_100");
        waitFor(activity::isFinishing);

        // The server created the order and the store flow ran: it ended without payment, so the
        // screen hands back a cancel (772) with the item, never OK.
        assertTrue(activity.isFinishing());
        assertEquals(772, shadowOf(activity).getResultCode());
        assertEquals("coins_100", shadowOf(activity).getResultIntent().getStringExtra("KEY_ITEM_ID"));
    }

    @Test
    public void withoutAnOrderOrAnItemTheStoreIsNeverAsked() throws Exception {
        // The order request goes to port 1 of the local host and cannot be answered, so the screen
        // ends with RESULT_CANCELED before any store call.
        PayConstants.payUrl = "http://127.0.0.1:1/paysdk.ashx";
        iCDPayGooglePlayPay unreachable = start("coins_100");
        waitFor(unreachable::isFinishing);
        assertTrue(unreachable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreachable).getResultCode());

        // With item id "0" the screen is already finishing when setup returns, with no wait, and
        // billingService is never created.
        iCDPayGooglePlayPay noItem = start("0");
        assertTrue(noItem.isFinishing());
        assertNull(noItem.billingService);
    }

    @Test
    public void purchaseOfAnotherItemOrNotOwnedByTheStoreIsNotGranted() throws Exception {
        iCDPayGooglePlayPay activity = start("coins_100");
        waitFor(activity::isFinishing);
        String json = "{\"orderId\":\"GPA.%s\",\"productId\":\"%s\",\"purchaseToken\":\"t%s\",\"purchaseState\":1,"
                + "\"obfuscatedAccountId\":\"CD-ORDER-%s\"}";

        // Another item's purchase is skipped; this item's is saved for the fix service, but the
        // store does not own it, so consuming fails and it is never reported or granted.
        activity.onPurchases(Collections.singletonList(new m(String.format(json, 9, "coins_999", 9, 9), "sig")));
        activity.onPurchases(Collections.singletonList(new m(String.format(json, 1, "coins_100", 1, 1), "sig")));
        // Saving happens asynchronously, so the test polls the order DAO by the exact purchase
        // JSON it passed in.
        waitFor(() -> OrderDbHelper.getInstance().getOrderDao().findByPurchaseInfo(String.format(json, 1, "coins_100", 1, 1)) != null);

        OrderInfo saved = OrderDbHelper.getInstance().getOrderDao().findByPurchaseInfo(String.format(json, 1, "coins_100", 1, 1));
        assertNotNull(saved);
        // State 1 here, whereas orders put through GoogleOrderFixManager.markInProgress show state
        // 2 in GoogleOrderFixServiceTest.
        assertEquals(1, saved.state);
        assertNull(OrderDbHelper.getInstance().getOrderDao().findByPurchaseInfo(String.format(json, 9, "coins_999", 9, 9)));
        // The screen already finished in the first wait; this only checks that neither purchase
        // changed its result to OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
