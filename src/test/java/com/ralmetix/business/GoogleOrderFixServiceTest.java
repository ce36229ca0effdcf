/*
 * Starts GoogleOrderFixService over two orders saved in the order database, each with a jumpUrl on
 * a local HTTP server that records every request URI. The server answers "SUCCESS" under /ok and
 * "pending" anywhere else. The test then checks that the confirmed order is deleted, the
 * unconfirmed one stays at state 2, and how many times each was reported.
 */
package com.ralmetix.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.order.OrderDao;
import app.order.OrderDbHelper;
import app.order.OrderInfo;

import com.sun.net.httpserver.HttpServer;
import com.tormelin.changdulib.config.AnalyticsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Unfinished Google orders: the fix service reports each pending one to its url, and only the
 * server's "success" finishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleOrderFixServiceTest {
    private HttpServer server;
    /**
     * A CopyOnWriteArrayList, because the server's handler thread appends while the test thread
     * reads the size and elements.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private OrderDao dao;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            reports.add(uri);
            // The test expects this upper-case answer to count as confirmation and the lower-case
            // "pending" not to.
            byte[] answer = (uri.startsWith("/ok") ? "SUCCESS" : "pending").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        // The application sets this up at start.
        AnalyticsConfig.init(RuntimeEnvironment.getApplication());
        dao = OrderDbHelper.getInstance().getOrderDao();
    }

    @After
    public void tearDown() {
        // Each test creates a new server on a fresh port, so it is stopped at once after each
        // test.
        server.stop(0);
    }

    private void pendingOrder(String orderId, String path) {
        OrderInfo order = new OrderInfo();
        order.orderId = orderId;
        order.jumpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        order.purchaseInfo = "{\"orderId\":\"" + orderId + "\"}";
        order.signature = "sig-" + orderId;
        order.couponId = "0";
        dao.insert(order);
        // Puts the stored order in state 2, which the test asserts before it starts the service.
        GoogleOrderFixManager.markInProgress(orderId);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 polls 20 ms apart (about 12 seconds), room for the service's repeated reports of
        // CD-2.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pendingOrdersAreReportedAndOnlyConfirmedOnesFinish() throws Exception {
        pendingOrder("CD-1", "/ok");
        pendingOrder("CD-2", "/later");
        assertEquals(2, dao.findByOrderId("CD-2").state);

        // Created, then given one start with flags 0 and start id 1.
        Robolectric.buildService(GoogleOrderFixService.class).create().startCommand(0, 1);
        // CD-2 is tried 4 times before the pass moves on.
        waitFor(() -> reports.size() >= 5 && dao.findByOrderId("CD-1") == null);

        // The test relies on CD-1, inserted first, being reported first, with OrderId and
        // GoogleData in the query of its jumpUrl.
        assertTrue(reports.get(0), reports.get(0).startsWith("/ok?OrderId=CD-1&GoogleData="));
        assertNull(dao.findByOrderId("CD-1"));
        OrderInfo unconfirmed = dao.findByOrderId("CD-2");
        assertNotNull(unconfirmed);
        assertEquals(2, unconfirmed.state);
        // Five reports in all: one for CD-1 and four for CD-2, none of which finishes CD-2.
        assertEquals(4, reports.stream().filter(r -> r.startsWith("/later")).count());
    }
}
