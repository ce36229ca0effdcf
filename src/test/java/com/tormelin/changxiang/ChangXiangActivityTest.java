/*
 * Opens the VIP page as a signed-in reader who is not a VIP, waits for its books to load and
 * checks its labels, then follows the task panel to the free-books page and checks that tapping
 * exchange there opens no dialog. Loading is asynchronous, so each check waits through waitFor.
 */
package com.tormelin.changxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The VIP page (33001) and this week's VIP free books (33002), as a reader who is not a VIP sees them. */
@RunWith(RobolectricTestRunner.class)
public class ChangXiangActivityTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds; the
        // final assert makes a timeout fail the test instead of falling through.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void vipPageAndFreeBooksOfANonVipReader() throws Exception {
        TestReader.signIn(false);
        ChangXiangActivity page = Robolectric.buildActivity(ChangXiangActivity.class).setup().get();
        GridView books = page.findViewById(R.id.book_vip_card);
        waitFor(() -> books.getAdapter().getCount() == 5);
        assertEquals("Join", ((TextView) page.findViewById(R.id.bottom_open)).getText().toString());
        assertEquals("This week's free books", ((TextView) page.findViewById(R.id.task_title)).getText().toString());

        // The task panel leads to this week's free books; a reader who is not a VIP can't take one.
        page.findViewById(R.id.panel_task).performClick();
        // The click only records the intent; the next page is built from it by hand.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ChangXiangVipTaskActivity.class.getName(), started.getComponent().getClassName());
        ChangXiangVipTaskActivity task = Robolectric.buildActivity(ChangXiangVipTaskActivity.class, started).setup().get();
        GridView offered = task.findViewById(R.id.book_list);
        waitFor(() -> offered.getAdapter().getCount() == 2);
        // Clears the dialogs recorded so far, so the null check below sees only what the tap
        // opens.
        ShadowDialog.reset();
        offered.getAdapter().getView(0, null, offered).findViewById(R.id.do_exchange).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
