package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.ApiServer;

/** R12: a reader rates and comments on a book; the book's comments then hold it. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void ratedBookCommentIsPostedAndListedWithTheBook() throws Exception {
        TestReader.signIn(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommentActivity.start(host, "1003");
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started).setup().get();

        String text = "Letters worth waiting for " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.editText_content)).setText(text);
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        assertEquals("Very good", ((TextView) comment.findViewById(R.id.tv_rating_str)).getText().toString());
        comment.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 250 && !comment.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // The book's comment page (30005) shows it.
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=30005&BookId=1003").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
    }
}
