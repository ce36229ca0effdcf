package com.tormelin.integral.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.integral.address.ExchangeAddressActivity;
import com.tormelin.integral.order.ExchangeOrderActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    /**
     * Runs at most 50 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
     * time, so about 5 s in all. The real sleep lets answers from background threads arrive. On
     * timeout it returns silently and leaves the failure to the next assertion.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly. It returns the first match in child order, or null if none.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheGoodsAndRefusesAnExchangeBeyondThePoints() throws Exception {
        TestReader.signIn(false);
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        View root = shop.getWindow().getDecorView();
        // The goods list comes from the server, so no card is looked up before it shows.
        until(() -> find(root, "10 gift coins") != null);
        assertNotNull(find(root, "Bookmark set"));
        // each card counts the goods readers took, not the stock left: no reader here has the points for these
        TextView exchanged = ((View) find(root, "10 gift coins").getParent()).findViewById(R.id.exchange_count);
        assertEquals(shop.getString(R.string.title_exchanged_count) + 0, exchanged.getText().toString());

        // A virtual item asks to confirm; a new reader has no points for it.
        ((View) find(root, "10 gift coins").getParent()).performClick();
        // The tap opened a confirm dialog. Pressing its button2 closes it and, with the points
        // short, a second dialog follows.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.button2).performClick();
        // Waits until a newer dialog has replaced the confirm one as the latest.
        until(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(!confirm.isShowing());
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(notEnough.isShowing());
        // The expected text goes through Html.fromHtml so that its markup is stripped, matching
        // the plain text the dialog shows.
        assertNotNull(find(notEnough.getWindow().getDecorView(), android.text.Html.fromHtml(shop.getString(R.string.jifen_no_enough)).toString()));
    }

    @Test
    public void theListReloadedAfterTheGoodsPageShowsEachItemOnce() throws Exception {
        TestReader.signIn(false);
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        until(() -> find(shop.getWindow().getDecorView(), "Bookmark set") != null);
        RecyclerView.Adapter<?> goods = ((RecyclerView) shop.findViewById(R.id.exchange_list)).getAdapter();
        int count = goods.getItemCount();
        int[] shown = {0};
        // Records the item count each time the adapter reports a full change, so the size right
        // after the reload can be compared.
        goods.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = goods.getItemCount();
            }
        });
        ((View) find(shop.getWindow().getDecorView(), "Bookmark set").getParent()).performClick();
        // the goods' page reports an exchange, and the shop loads its list again
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        until(() -> shown[0] > 0);
        // Reloading must not append the fresh items to the old ones: the count after the reload
        // equals the count first shown.
        assertEquals(count, shown[0]);
    }

    @Test
    public void goodsSentByPostAreExchangedFromTheirPage() throws Exception {
        TestReader.signIn(false);
        // The server-side record of the signed-in user, found by the app's session id. The test
        // later reads its points and orders directly.
        Catalogue.User user = ApiServer.catalogue.sessions.get(NetWriter.getSessionID());
        // the tasks of one day give a new reader less than the goods' 200 points: the server's ledger gifts them
        ApiServer.catalogue.addPoints(user, 200, "Gift");
        ActivityController<ExchangeActivity> shopController = Robolectric.buildActivity(ExchangeActivity.class).setup();
        ExchangeActivity shop = shopController.get();
        until(() -> find(shop.getWindow().getDecorView(), "Bookmark set") != null);
        ((View) find(shop.getWindow().getDecorView(), "Bookmark set").getParent()).performClick();

        // The goods' page: its Exchange button has room to be tapped.
        ShadowActivity.IntentForResult toDetail = shadowOf(shop).getNextStartedActivityForResult();
        // Each page starts the next for a result, and the test builds that page from the recorded
        // intent.
        ActivityController<ExchangeDetailActivity> detailController = Robolectric.buildActivity(ExchangeDetailActivity.class, toDetail.intent).setup();
        ExchangeDetailActivity detail = detailController.get();
        until(() -> ((TextView) detail.findViewById(R.id.name)).getText().toString().equals("Bookmark set"));
        View exchange = detail.findViewById(R.id.exchange);
        // A zero width or height would mean the button has no room on screen to be tapped.
        assertTrue(exchange.getWidth() > 0 && exchange.getHeight() > 0);
        exchange.performClick();

        // The order asks for a delivery address, saved from the address page.
        ShadowActivity.IntentForResult toOrder = shadowOf(detail).getNextStartedActivityForResult();
        ActivityController<ExchangeOrderActivity> orderController = Robolectric.buildActivity(ExchangeOrderActivity.class, toOrder.intent).setup();
        ExchangeOrderActivity order = orderController.get();
        order.findViewById(R.id.add_address).performClick();
        ShadowActivity.IntentForResult toAddress = shadowOf(order).getNextStartedActivityForResult();
        ActivityController<ExchangeAddressActivity> addressController = Robolectric.buildActivity(ExchangeAddressActivity.class, toAddress.intent).setup();
        ExchangeAddressActivity address = addressController.get();
        // The address page has to finish its own loading before the fields are filled.
        until(() -> !address.isWaiting());
        ((EditText) address.findViewById(R.id.addr_name)).setText("Ada");
        ((EditText) address.findViewById(R.id.addr_phone)).setText("5550100");
        ((EditText) address.findViewById(R.id.address)).setText("1 Harbour Road");
        address.findViewById(R.id.save).performClick();
        until(address::isFinishing);
        // The address page's own result code and intent go back to the order page, whose address
        // panel should then become visible.
        shadowOf(order).receiveResult(toAddress.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        until(() -> order.findViewById(R.id.panel_address).getVisibility() == View.VISIBLE);

        order.findViewById(R.id.exchange).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(find(done.getWindow().getDecorView(), shop.getString(R.string.dui_success)));
        // The balance is 0 afterwards, so the exchange took all 200 gifted points.
        assertEquals(0, user.points);
        assertEquals("Bookmark set", user.orders.get(user.orders.size() - 1).goods.name);
        done.dismiss();
        // Teardown runs in reverse order of opening. The address page already finished, so it is
        // only destroyed.
        addressController.destroy();
        orderController.pause().stop().destroy();
        detailController.pause().stop().destroy();
        shopController.pause().stop().destroy();
    }
}
