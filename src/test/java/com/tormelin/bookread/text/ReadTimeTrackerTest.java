package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.EyestrainManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The time spent in the reader is reported, and ten minutes a day earn the day's reward. */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeTrackerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // As when the app closes: the next open finds the databases of this run's app.
        DatabaseManager.closeAll();
        // No listening carried over from another test: the reader would start reading aloud.
        EyestrainManager.setEnabled(false);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The reading reward as the server states it now (3907). */
    static String rewardState() throws Exception {
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=3907&Sid=" + NetWriter.getSessionID()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    ActivityController<TextViewerActivity> open(File book) throws Exception {
        Intent intent = new TextViewerIntents.Builder(RuntimeEnvironment.getApplication())
                .setAbsolutePath(book.getAbsolutePath()).setBookId("1003").build();
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
        TextViewerActivityTest.waitForPage(reader.get());
        return reader;
    }

    @Test
    public void readingTimeIsReportedAndTenMinutesEarnTheDaysReward() throws Exception {
        TestReader.signIn(false);
        File book = TextViewerActivityTest.write(tmp.getRoot(), "orchard" + System.nanoTime() + ".txt",
                "The orchard was quiet.\nA letter waited in the hollow tree.\n");

        // Eleven minutes in the reader, then the reader is left.
        ActivityController<TextViewerActivity> reader = open(book);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        reader.pause();
        waitFor(() -> {
            try {
                return rewardState().contains("You read 11 minutes today");
            } catch (Exception e) {
                return false;
            }
        });

        // Back in the book, the day's reward is offered and taken.
        open(book);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("You read 11 minutes today", ((TextView) reward.findViewById(R.id.title)).getText().toString());
        reward.findViewById(R.id.pick).performClick();
        waitFor(() -> !reward.isShowing());
        assertEquals("You got 10 gift coins", ShadowToast.getTextOfLatestToast());
    }
}
