/*
 * Opens NewSignActivity for a reader signed in through TestReader. It checks the daily sign-in
 * points, collecting the Sign in today reward, the goods confirmation dialog with its link to
 * ExchangeActivity, and the lottery dialog. Answers arrive asynchronously, so each check first
 * waits through until, and find locates a TextView in the view tree by its exact text.
 */
package com.tormelin.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.integral.exchange.ExchangeActivity;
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
public class NewSignActivityTest {

    /**
     * Polls done. Each round advances the main looper by 100 ms and sleeps 100 ms. After 50 rounds
     * (about five seconds) it returns without failing, so callers assert afterwards.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search in child order: returns the view itself if its text equals text exactly,
     * otherwise the first match among its descendants, or null when nothing matches or view is
     * null.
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
    public void signsInOnOpeningAndCollectsTheTaskReward() throws Exception {
        TestReader.signIn(false);
        NewSignActivity activity = Robolectric.buildActivity(NewSignActivity.class).setup().get();
        TextView points = activity.findViewById(R.id.sign_points);
        View root = activity.getWindow().getDecorView();
        until(() -> find(root, "Sign in today") != null);
        // The first day of a run earns 10 points.
        assertEquals("10", points.getText().toString());

        // The task row is the parent of the title TextView. Its action view is looked up again
        // after the tap because the same row is expected to switch from collect to completed.
        TextView collect = (TextView) ((View) find(root, "Sign in today").getParent()).findViewById(R.id.action);
        assertEquals(activity.getString(R.string.title_collect), collect.getText().toString());
        collect.performClick();
        // Collecting the task reward adds 5 points to the 10 earned by signing in, so the total
        // becomes 15.
        until(() -> points.getText().toString().equals("15"));
        assertEquals("15", points.getText().toString());
        TextView done = (TextView) ((View) find(root, "Sign in today").getParent()).findViewById(R.id.action);
        assertEquals(activity.getString(R.string.title_completed), done.getText().toString());

        // Opening it again the same day signs in no more.
        NewSignActivity again = Robolectric.buildActivity(NewSignActivity.class).setup().get();
        // A second activity on the same day must show the stored 15; signing in again would have
        // raised the total.
        TextView againPoints = again.findViewById(R.id.sign_points);
        until(() -> againPoints.getText().length() > 0);
        assertEquals("15", againPoints.getText().toString());
        assertNotNull(find(again.getWindow().getDecorView(), activity.getString(R.string.title_completed)));
    }

    /** The sign-in centre shows the shop's goods from its answer; a tap offers the exchange, More opens the shop. */
    @Test
    public void showsTheGoodsAndOpensTheShop() throws Exception {
        TestReader.signIn(false);
        NewSignActivity activity = Robolectric.buildActivity(NewSignActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        until(() -> find(root, "10 gift coins") != null);
        ((View) find(root, "10 gift coins").getParent()).performClick();
        // Tapping the goods row is expected to open a confirmation dialog that names the same
        // goods.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != null && confirm.isShowing());
        assertNotNull(find(confirm.getWindow().getDecorView(), "10 gift coins"));
        confirm.dismiss();

        activity.findViewById(R.id.exchange_more).performClick();
        assertEquals(ExchangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The lottery opens from the sign-in centre with its prizes over the Draw button. */
    @Test
    public void opensTheLotteryWithItsPrizes() throws Exception {
        TestReader.signIn(false);
        NewSignActivity activity = Robolectric.buildActivity(NewSignActivity.class).setup().get();
        activity.findViewById(R.id.lottery).performClick();
        // The lottery dialog appears only after loading, so the test waits until the latest dialog
        // is a LotteryDialog before reading its views.
        until(() -> ShadowDialog.getLatestDialog() instanceof LotteryDialog);
        Dialog lottery = ShadowDialog.getLatestDialog();
        View prizes = lottery.findViewById(R.id.grid_lottery_item);
        // A height above zero shows that the prize grid has been laid out; the Draw button is
        // checked the same way.
        until(() -> prizes.getHeight() > 0);
        assertTrue(prizes.getHeight() > 0);
        assertTrue(lottery.findViewById(R.id.lottery_btn).getHeight() > 0);
    }
}
