package com.tormelin.pay.money;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.vip.VipSubscribeActivity;
import com.tormelin.payment.NAPay.NAPayActivity;
import com.tormelin.slide.MoneyActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class MoneyPickActivityTest {
    @Test
    public void rechargeCentreOpensWithGooglePlayOffered() {
        MoneyPickActivity activity = Robolectric.buildActivity(MoneyPickActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        View google = activity.findViewById(R.id.pay_google);
        assertNotNull(google);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_pay_google).getVisibility());
        // WeChat, Alipay and QQ have no pay module in this build.
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pay_qq).getVisibility());
        // Laid out on the screen: the Google Play button and the coupon row are not squeezed away.
        ShadowLooper.idleMainLooper();
        assertTrue(google.getHeight() > 0 && activity.findViewById(R.id.ll_coupon).getHeight() > 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The recharge centre's tabs are named and each opens its screen. */
    @Test
    public void rechargeCentreTabsAreNamedAndOpenTheirScreens() {
        MoneyActivityGroup group = Robolectric.buildActivity(MoneyActivityGroup.class).setup().get();
        assertEquals("Coins", text(group, R.id.tab_coins));
        assertEquals("Sign-in card", text(group, R.id.tab_sub));
        assertEquals("VIP", text(group, R.id.tab_vip));
        assertTrue(group.getCurrentActivity() instanceof MoneyPickActivity);
        group.findViewById(R.id.tab_vip).performClick();
        assertTrue(group.getCurrentActivity() instanceof VipSubscribeActivity);
    }

    /** The coin shop opens with the server's coin packs and its coupon row; no offer, no countdown. */
    @Test
    public void coinShopShowsThePacks() throws Exception {
        TestServer.start();
        CoinShopActivity shop = Robolectric.buildActivity(CoinShopActivity.class).setup().get();
        RecyclerView packs = shop.findViewById(R.id.coin_items);
        waitFor(() -> packs.getChildCount() == 4);
        assertEquals(4, packs.getChildCount());
        assertFalse(shop.isFinishing());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.coupon_layout).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.panel_title).getVisibility());
    }

    /** The local recharge screen lists the packs with their coins and prices. */
    @Test
    public void localRechargeListsThePacks() throws Exception {
        TestServer.start();
        NAPayActivity pay = Robolectric.buildActivity(NAPayActivity.class).setup().get();
        RecyclerView packs = pay.findViewById(R.id.rclview_items);
        waitFor(() -> packs.getChildCount() == 4);
        assertEquals(4, packs.getChildCount());
        assertEquals("60 coins", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
        assertEquals("$0.99", ((TextView) packs.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
