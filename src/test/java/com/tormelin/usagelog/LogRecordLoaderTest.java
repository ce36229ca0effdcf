/*
 * Checks a signed-in reader's points history and goods-exchange history against the test API
 * server. The test earns points through two server requests, then opens the points log the way the
 * welfare page's link does: it dispatches that link and builds the activity from the intent the
 * dispatch started. waitFor lets background loaders and main-looper work advance until a condition
 * holds. The requests must run before the screens open, because the lists load their data when the
 * screens are set up.
 */
package com.tormelin.usagelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.integral.remark.goods.GoodsRemarkActivity;
import com.tormelin.integral.remark.jifen.JifenRemarkActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The points history (3507) and the goods-exchange history (3506) of the signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class LogRecordLoaderTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This runs at most 250 rounds of 20 ms, about five seconds, and each round drains the
        // main looper so that loader results posted to it are applied.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so a timeout fails the test instead of
        // falling through.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pointsAndExchangesOfTheReader() throws Exception {
        TestReader.signIn(false);
        // 10 points for the day's sign-in, 5 for a video.
        TestReader.request("ActionID=3503&Sid=" + NetWriter.getSessionID());
        TestReader.request("ActionID=3509&Sid=" + NetWriter.getSessionID());

        // The welfare page's link to the points log opens it.
        String welfare;
        // The test reads the served welfare page to confirm that it really carries the link the
        // test dispatches.
        try (InputStream in = new URL(ApiServer.BASE + "welfare.html").openStream()) {
            welfare = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(welfare, welfare.contains("href=\"ndaction:tojifendetail()\""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.create(host).dispatchUrl("ndaction:tojifendetail()", false);
        // The dispatch only starts an intent, so the points screen is built from that started
        // intent.
        JifenRemarkActivity points = Robolectric.buildActivity(JifenRemarkActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView pointsList = points.findViewById(R.id.remark_list);
        // Two rows are expected, one for each earning request made above.
        waitFor(() -> pointsList.getAdapter().getCount() == 2);
        assertEquals("15", ((TextView) points.findViewById(R.id.gain_text)).getText().toString());
        assertEquals("0", ((TextView) points.findViewById(R.id.use_text)).getText().toString());
        assertEquals(View.GONE, points.findViewById(R.id.panel_no_data).getVisibility());
        // A non-zero height shows that the list was laid out and visible, not only filled.
        assertTrue(pointsList.getHeight() > 0);

        // Nothing exchanged yet: the empty panel stands in for the list.
        GoodsRemarkActivity goods = Robolectric.buildActivity(GoodsRemarkActivity.class).setup().get();
        // The goods screen hides its list when there is nothing to show, so the wait ends once
        // loading has finished with no rows.
        waitFor(() -> goods.findViewById(R.id.remark_list).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, goods.findViewById(R.id.panel_no_data).getVisibility());
    }
}
