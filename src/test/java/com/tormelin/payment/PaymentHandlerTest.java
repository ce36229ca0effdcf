/*
 * Robolectric tests of tapping a sold chapter in ROChapterActivity's list. With coins, the tap
 * buys the chapter, its file is fetched, the text reader opens on it, and the server lists it as
 * bought. Without coins, the same tap opens the chapter's preview file. findList walks the
 * window's view tree to locate the chapter list. waitFor advances the main looper's clock and real
 * time together, and it fails the test if the condition never holds.
 */
package com.tormelin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.novelzone.ROChapterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A sold chapter tapped in the chapter list is bought with coins, then downloaded and read. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHandlerTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds, each advancing the main looper's clock by 20 ms and sleeping 20 ms
        // of real time, for about 5 s. Unlike the other polling helpers, it asserts the condition
        // at the end.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A depth-first search that returns the first ListView found, or null when the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the loop condition makes a leaf view skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void aSoldChapterIsBoughtAndOpensInTheReader() throws Exception {
        // True signs in a reader who has coins.
        TestReader.signIn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROChapterActivity.class)
                .putExtra("bookid", "1005").putExtra("bookname", "Ash and Amber").putExtra("siteid", "");
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        ListView list = findList(chapters.getWindow().getDecorView());
        // The list fills from the server asynchronously; book 1005 lists six chapters.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // Chapter 3, the first one sold: with asking before buying turned off (the buy dialog's tick
        // box), the tap pays 8 coins (20002).
        AppUtils.setPayConfirm(false);
        // getView builds a new row for position 2, the third chapter. performItemClick with
        // position 2 and id 2 calls the list's item-click listener as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        // The chapter's file, now unlocked, is fetched and the reader opens on it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The confirmation setting is switched back on as soon as the reader has started.
        AppUtils.setPayConfirm(true);
        // The intent is taken from the application's shadow, not from the chapter list's shadow.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        // The path is passed as the failure message. The chapter number in the file name is padded
        // to four digits, so chapter 3 becomes 0003.
        assertTrue(reader.getStringExtra("absolutePath"), reader.getStringExtra("absolutePath").endsWith("0003 Chapter 3.txt"));

        // 20005: the server counts the chapter as the reader's.
        Set<String> bought = Executors.newSingleThreadExecutor().submit(
                () -> PurchaseHelper.fetchBoughtChapterIds(null, "1005", 0, true)).get();
        // The id is the book id followed by a three-digit chapter number: 1005 and 3 give
        // "1005003".
        assertTrue(bought.toString(), bought.contains("1005003"));
    }

    /** Without coins, a sold chapter tapped in the chapter list opens as its preview with the price to top up for (20018). */
    @Test
    public void withoutCoinsASoldChapterOpensAsItsPreview() throws Exception {
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROChapterActivity.class)
                .putExtra("bookid", "1005").putExtra("bookname", "Ash and Amber").putExtra("siteid", "");
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        ListView list = findList(chapters.getWindow().getDecorView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // The same tap as in the first test, but the confirmation setting is left as it is.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("absolutePath"), reader.getStringExtra("absolutePath").contains("/preview/"));
    }
}
