/*
 * Drives the VIP centre in Robolectric: it signs a reader in, loads the pay configuration, opens
 * the centre through the app's action dispatcher and checks the reader's name, the non-member
 * subtitle, the two offers, the Google Play pay screen and the privileges tab. The pay
 * configuration is fetched first and the test waits for the VIP category before the centre opens.
 * The offers list is then polled until it has rows, because it fills after setup returns.
 */
package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmetix.app.iCDPayGooglePlayPay;
import com.tormelin.R;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VipMemberActivityTest {

    /** The VIP centre's link opens the centre (40071): the reader, the VIP offers on sale, paid through Google Play, and, on its tab, the privileges. */
    @Test
    public void theVipCentreShowsTheReaderTheOffersAndThePrivileges() throws Exception {
        // The account name returned here is what the centre's name field must show.
        String account = TestReader.signIn(false);
        // the pay configuration, as home's start fetches it
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        // Waits at most 100 passes of 50 ms, about five seconds, for the VIP category; if it never
        // comes, the later check for two offers fails.
        for (int i = 0; i < 100 && PayManager.getInstance().getProductCategory(PayConstants.VIP_CATEGORY) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A plain Activity hosts the dispatcher, so the intent it starts can be read back from
        // that host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.create(host).dispatchUrl("ndaction:tovipcenter()", false);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(VipMemberActivity.class.getName(), started.getComponent().getClassName());
        // visible() attaches the window, which getGlobalVisibleRect below needs before it can
        // report the first offer as on screen.
        ActivityController<VipMemberActivity> centre = Robolectric.buildActivity(VipMemberActivity.class, started).setup().visible();
        VipMemberActivity vip = centre.get();
        LinearLayout offers = vip.findViewById(R.id.money_list);
        // Up to 50 passes of 100 ms, about five seconds, until the offers list has at least one
        // child.
        for (int i = 0; i < 50 && offers.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(account, ((TextView) vip.findViewById(R.id.name)).getText().toString());
        assertEquals("Not a VIP member", ((TextView) vip.findViewById(R.id.sub_title)).getText().toString());
        assertEquals(2, offers.getChildCount());
        assertTrue(((TextView) offers.getChildAt(0)).getText().toString().startsWith("VIP for a month"));
        // One more idle lets layout run before the first offer's visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(offers.getChildAt(0).getGlobalVisibleRect(new Rect()));
        // Become VIP pays the chosen offer through Google Play
        vip.findViewById(R.id.pay).performClick();
        assertEquals(iCDPayGooglePlayPay.class.getName(), shadowOf(vip).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The second tab must show its panel, with the free-books privilege as the list's first
        // row.
        vip.findViewById(R.id.tab_second).performClick();
        LinearLayout privileges = vip.findViewById(R.id.privilege_list);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.panel_second).getVisibility());
        assertTrue(((TextView) privileges.getChildAt(0)).getText().toString().startsWith("Free VIP books"));
        // Runs the centre through its lifecycle to the end, releasing it before the next test.
        centre.pause().stop().destroy();
    }
}
