package com.tormelin.integral.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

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
        until(() -> find(root, "10 gift coins") != null);
        assertNotNull(find(root, "Bookmark set"));
        // each card counts the goods readers took, not the stock left: no reader here has the points for these
        TextView exchanged = ((View) find(root, "10 gift coins").getParent()).findViewById(R.id.exchange_count);
        assertEquals(shop.getString(R.string.title_exchanged_count) + 0, exchanged.getText().toString());

        // A virtual item asks to confirm; a new reader has no points for it.
        ((View) find(root, "10 gift coins").getParent()).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.button2).performClick();
        until(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(!confirm.isShowing());
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(notEnough.isShowing());
        assertNotNull(find(notEnough.getWindow().getDecorView(), android.text.Html.fromHtml(shop.getString(R.string.jifen_no_enough)).toString()));
    }
}
