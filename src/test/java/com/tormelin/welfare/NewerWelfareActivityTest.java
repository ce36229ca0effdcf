/*
 * Checks the new-reader welfare screen after sign-in. The screen loads the week's gift and title
 * from the server, opens a day's reward card, and lets the reader take the gift; a fresh screen
 * still shows the gift as taken. until advances the main looper's clock and also sleeps in real
 * time, so both posted work and background loads can finish. It never fails on its own, so each
 * assert after it is what catches a timeout.
 */
package com.tormelin.welfare;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
public class NewerWelfareActivityTest {

    static void until(BooleanSupplier done) throws InterruptedException {
        // This runs at most 50 rounds, each of 100 ms looper time plus 100 ms real time, about
        // five seconds in all.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    @Test
    public void showsTheNewReaderWeekAndTakesTheGift() throws Exception {
        TestReader.signIn(false);
        NewerWelfareActivity activity = Robolectric.buildActivity(NewerWelfareActivity.class).setup().get();
        TextView gift = activity.findViewById(R.id.welfare_first);
        TextView title = activity.findViewById(R.id.welfare_title);
        // Waiting on the end of the text means the whole line is checked only once the gift has
        // arrived.
        until(() -> gift.getText().toString().endsWith("Take it"));
        assertTrue(gift.getText().toString(), gift.getText().toString().contains("100 gift coins  Take it"));
        assertTrue(title.getText().toString().equals("Seven days of reading"));

        // A day's reward opens its card, the card pushed down to half its picture once that came.
        GridView rewards = activity.findViewById(R.id.welfare_grid);
        // This clicks the first day's reward at position 0, and performItemClick needs no item
        // view for that.
        rewards.performItemClick(null, 0, 0);
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.bg);
        // The top margin stays at zero until the card's picture has come in, so this waits for the
        // picture.
        until(() -> ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin > 0);
        assertTrue(((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin > 0);
        ShadowDialog.getLatestDialog().dismiss();

        gift.performClick();
        until(() -> gift.getText().toString().endsWith("Taken"));
        assertTrue(gift.getText().toString(), gift.getText().toString().contains("100 gift coins  Taken"));

        // The gift stays taken on the next visit.
        NewerWelfareActivity again = Robolectric.buildActivity(NewerWelfareActivity.class).setup().get();
        TextView againGift = again.findViewById(R.id.welfare_first);
        until(() -> againGift.getText().length() > 0);
        assertTrue(againGift.getText().toString(), againGift.getText().toString().endsWith("Taken"));
    }
}
