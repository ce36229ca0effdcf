package com.tormelin.mvp.endrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.host.TestServer;
import com.tormelin.pay.TestReader;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.ui.util.ActionRepeatController;
import com.tormelin.zone.style.StyleActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EndRecommenActivityTest {

    /**
     * Runs at most 50 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
     * time. On timeout it returns silently and leaves the failure to the next assertion.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /**
     * Collects the text of each shown TextView under view, depth first, so hidden views add
     * nothing.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * A fresh list on each call, so two calls can be compared to detect a change of books.
     */
    static List<String> shown(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.findViewById(R.id.layout_recommend_container), out);
        return out;
    }

    @Test
    public void recommendsBooksAfterTheLastChapterAndChangesThem() throws Exception {
        TestServer.start();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        EndRecommenActivity.startEndActivity(reader, "1001", true, 7);
        Intent[] next = new Intent[1];
        // The start is polled for rather than read once. The one-element array lets the lambda
        // keep the intent it found.
        until(() -> (next[0] = shadowOf(reader).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(EndRecommenActivity.class.getName(), next[0].getComponent().getClassName());

        EndRecommenActivity end = Robolectric.buildActivity(EndRecommenActivity.class, next[0]).setup().get();
        // Another book of the same kind comes first.
        until(() -> shown(end).contains("Ash and Amber"));
        assertTrue(shown(end).toString(), shown(end).contains("Ash and Amber"));

        // Snapshot taken before the change, compared by equality with later ones.
        List<String> before = shown(end);
        end.findViewById(R.id.recommend_change).performClick();
        until(() -> !shown(end).equals(before));
        // On failure the message shows the lists from before and after.
        assertTrue(before + " -> " + shown(end), !shown(end).equals(before) && !shown(end).contains("The Lantern Keeper"));

        // the comment button opens the book page's comment box
        TestReader.signIn(false);
        end.findViewById(R.id.comment).performClick();
        // Only the class of the started activity is checked, not its extras.
        assertEquals(CommentActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }

    /** The end page of book 1001, opened from its reader as the last chapter's end does. */
    private static EndRecommenActivity openEndPage() throws Exception {
        TestServer.start();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        EndRecommenActivity.startEndActivity(reader, "1001", true, 7);
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(reader).getNextStartedActivity()) != null);
        EndRecommenActivity end = Robolectric.buildActivity(EndRecommenActivity.class, next[0]).setup().get();
        return end;
    }

    /** A change of books that fails for want of a network says so with the error code. */
    @Test
    public void aFailedChangeOfBooksShowsItsErrorCode() throws Exception {
        EndRecommenActivity end = openEndPage();
        until(() -> shown(end).contains("Ash and Amber"));

        // With no active network the change request fails inside the app. The toast asserted below
        // carries that failure's code.
        shadowOf(end.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // ActionRepeatController is reset right before the click.
        ActionRepeatController.reset();
        end.findViewById(R.id.recommend_change).performClick();
        TestServer.awaitAnswers();
        // The toast reads errorCode: followed by the code, -100 here.
        assertEquals("errorCode:-100", ShadowToast.getTextOfLatestToast());
    }

    /** Copying the end page's link from its share panel is a completed share, reported once to the server. */
    @Test
    public void aCopiedLinkIsReportedAsAShare() throws Exception {
        EndRecommenActivity end = openEndPage();
        end.findViewById(R.id.right_view).performClick();
        ShareDownUpActivity share = Robolectric.buildActivity(ShareDownUpActivity.class, shadowOf(end).getNextStartedActivity()).setup().get();
        GridView grid = share.findViewById(R.id.grid);
        View copy = StyleActivityTest.find(grid, TextView.class, share.getString(R.string.label_copy));
        // Counts the reports with actionid 3007 already on the server, so the check holds however
        // many earlier tests added.
        long before = ApiServer.catalogue.reports.stream().filter(r -> "3007".equals(r.get("actionid"))).count();
        // The copy cell is passed with its index among the grid's children as both position and
        // id.
        grid.performItemClick(copy, grid.indexOfChild(copy), grid.indexOfChild(copy));
        TestServer.awaitAnswers();
        // Exactly one new report once the answers have been awaited.
        assertEquals(before + 1, ApiServer.catalogue.reports.stream().filter(r -> "3007".equals(r.get("actionid"))).count());
    }
}
