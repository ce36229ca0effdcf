/*
 * Exercises comments end to end against the server at ApiServer.BASE: a book page's All comments
 * list, writing a comment, a comment's own page with its like and replies, the book page's comment
 * heading and the audiobook's comments. Each test signs in, posts through the activities or
 * straight through TestReader.request, then rebuilds activities from captured intents and waits
 * with until for text to appear; shows, texts and count search the view tree. Comment texts end in
 * System.nanoTime, so each run looks only for its own posts among those the server kept.
 */
package com.tormelin.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.ChapterPurchaseTest;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.zone.style.StyleActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

    /**
     * Up to 150 rounds, each running the main looper through 100 ms of its clock so delayed posts
     * fire, then sleeping 100 ms for background work; it never fails by itself, so callers assert
     * after it.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for a shown text view whose text contains the string; isShown also needs
     * every ancestor visible, so text in a hidden panel does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsTheBooksCommentsAndPostsOne() throws Exception {
        TestReader.signIn(false);
        // the book page's "All comments" opens the list
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1003)");
        // The returned intent must target the list activity, and the list is then built from it.
        Intent open = ChapterPurchaseTest.tap(Robolectric.buildActivity(StyleActivity.class, page).setup().get(), "All comments");
        assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        TextView title = list.findViewById(R.id.title);
        until(() -> title.getText().toString().equals("The Orchard Letters"));
        assertEquals("The Orchard Letters", title.getText().toString());
        // the list holds its first page (6661) before a comment is written into it
        until(() -> ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(list.getPresenter(), "getModel"), "commentResponse") != null);

        // The wait just above reaches the presenter's getModel and its commentResponse field by
        // reflection, so renaming either breaks it.
        list.findViewById(R.id.comment).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        String text = "Letters worth keeping " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.editText_content)).setText(text);
        comment.findViewById(R.id.submit).performClick();
        // The write screen finishing is the sign the submit went through, which orders the post
        // before the list is checked.
        until(comment::isFinishing);
        assertTrue(comment.isFinishing());

        View root = list.getWindow().getDecorView();
        // The first list instance, still open, must show the new comment without being rebuilt.
        until(() -> shows(root, text));
        assertTrue(shows(root, text));
        // A new visit reads it from the server too.
        CommentListActivity again = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        until(() -> shows(again.getWindow().getDecorView(), text));
        assertTrue(shows(again.getWindow().getDecorView(), text));

        // A comment's action button opens its actions, each shown with its word.
        again.getWindow().getDecorView().findViewById(R.id.action).performClick();
        // Popups are recorded on the application's shadow; the latest is the actions popup just
        // opened.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        View content = actions.getContentView();
        // The popup's content is not laid out here, so it is measured within 1080 by 400 and laid
        // out by hand; texts skips views of zero width and would otherwise find nothing.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // texts visits parents before children in child order, so the words come in layout order.
        assertEquals(List.of("Like", "Report", "Reply"), texts(content, new ArrayList<>()));

        // A tap on the comment opens its page, with its Reply.
        ((RecyclerView) again.findViewById(R.id.commentList)).getChildAt(0).performClick();
        // Row 0, just tapped, is the newest comment, the one written above.
        ShadowLooper.idleMainLooper();
        Intent tapped = shadowOf(again).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), tapped.getComponent().getClassName());
        StyleActivity detail = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get();
        until(() -> shows(detail.getWindow().getDecorView(), text));
        assertTrue(shows(detail.getWindow().getDecorView(), text) && shows(detail.getWindow().getDecorView(), "Reply"));
    }

    static List<String> texts(View view, List<String> found) {
        // A width above zero keeps only text views that were laid out; texts are appended
        // depth-first into found, which is also returned.
        if (view instanceof TextView && view.getWidth() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** 64.2: the like on a comment's own page (All comments → the comment) votes for it: the page, opened again, shows it liked. */
    @Test
    public void theLikeOnACommentsOwnPageVotesForIt() throws Exception {
        TestReader.signIn(false);
        String text = "Worth a like " + System.nanoTime();
        Intent tapped = ownPageOfNewComment(1004, text);
        StyleActivity detail = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get();
        until(() -> shows(detail.getWindow().getDecorView(), text));
        View like = detail.findViewById(R.id.upvote);
        // A fresh comment's like starts unselected and turns selected once the vote is taken.
        assertTrue(like.isShown() && !like.isSelected());
        like.performClick();
        until(like::isSelected);

        // Rebuilt from the same intent, the page reloads the comment, so a selected like here
        // shows the vote was stored on the server.
        StyleActivity again = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get();
        until(() -> shows(again.getWindow().getDecorView(), text));
        assertTrue(again.findViewById(R.id.upvote).isSelected());
    }

    /** How many shown text views in the tree hold the text. */
    static int count(View view, String text) {
        int n = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    /** 73.7: a reply sent from a comment's own page shows there once when the page is opened again, and the bar counts what the heading counts. */
    @Test
    public void aReplyOnACommentsOwnPageShowsOnceAndIsCounted() throws Exception {
        TestReader.signIn(false);
        String text = "Worth a reply " + System.nanoTime();
        Intent tapped = ownPageOfNewComment(1002, text);
        StyleActivity detail = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get();
        until(() -> shows(detail.getWindow().getDecorView(), text));
        String reply = "A reply " + System.nanoTime();
        EditText box = (EditText) detail.findViewById(R.id.comments);
        box.setText(reply);
        detail.findViewById(R.id.send_btn).performClick();
        // An emptied reply box is the sign the send finished.
        until(() -> box.length() == 0);

        StyleActivity again = Robolectric.buildActivity(StyleActivity.class, tapped).setup().get();
        View root = again.getWindow().getDecorView();
        until(() -> shows(root, reply));
        // count rather than shows, so a reply listed twice fails the test.
        assertEquals(1, count(root, reply));
        // The heading and the bar's counter, read after reopening, must both report 2.
        assertEquals(1, count(root, "Comments (2)"));
        assertEquals("2 comments", ((TextView) again.findViewById(R.id.comments_count)).getText().toString());
    }

    /** Posts a comment on a book, opens the book page's All comments and taps the comment (first, newest): the intent of its own page. */
    static Intent ownPageOfNewComment(long bookId, String text) throws Exception {
        // Posts straight to the server: spaces become '+' for the query string, which is enough
        // because these texts hold only letters, digits and spaces.
        TestReader.request("ActionID=30001&bookid=" + bookId + "&content=" + text.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=" + bookId + ")");
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                ChapterPurchaseTest.tap(Robolectric.buildActivity(StyleActivity.class, page).setup().get(), "All comments")).setup().get();
        // Waits until the list shows the new comment, so the first row tapped below is that
        // comment.
        until(() -> shows(list.getWindow().getDecorView(), text));
        ((RecyclerView) list.findViewById(R.id.commentList)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the row only records the started intent; the caller builds the page from it.
        return shadowOf(list).getNextStartedActivity();
    }

    /** The texts shown while scrolling down through a book's page, as the reader would (its comments are near the end). */
    static Set<String> scrolledThrough(long bookId) throws InterruptedException {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=" + bookId + ")");
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        View root = book.getWindow().getDecorView();
        // The page is ready once "Read" shows.
        until(() -> shows(root, "Read"));
        ListView list = book.getStyleLayout().getStyleListView();
        Set<String> seen = new LinkedHashSet<>();
        // A ListView lays out only rows near its selection, so each position is selected in turn
        // and the looper run for 100 ms before texts collects what is laid out; the linked set
        // keeps first-seen order and drops repeats.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            seen.addAll(texts(root, new ArrayList<>()));
        }
        return seen;
    }

    /** 79.3: the book page's comment heading counts the book's comments, while the page shows the latest 3. */
    @Test
    public void theBookPagesCommentHeadingCountsAllItsComments() throws Exception {
        TestReader.signIn(false);
        // A heading such as "Comments (12)" loses its non-digits to give 12; with no heading seen,
        // orElse gives the empty string and parseInt throws, failing the test.
        String heading = scrolledThrough(1005).stream().filter(t -> t.startsWith("Comments (")).findFirst().orElse("");
        int before = Integer.parseInt(heading.replaceAll("\\D", ""));
        String text = "One of four " + System.nanoTime();
        for (int i = 0; i < 4; i++) {
            // Four comments suffixed 0 to 3 in posting order; the newest three, 3, 2 and 1, must
            // show and 0 must not.
            TestReader.request("ActionID=30001&bookid=1005&content=" + (text + " " + i).replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        }
        Set<String> seen = scrolledThrough(1005);
        // The count must rise by exactly the four posted.
        assertTrue(seen.toString(), seen.contains("Comments (" + (before + 4) + ")"));
        assertEquals(Set.of(text + " 3", text + " 2", text + " 1"), seen.stream().filter(t -> t.startsWith(text)).collect(Collectors.toSet()));
    }

    /** 67.6: the like in the bar of All comments (the audiobook's Comments) votes for the first comment; a second tap takes the vote back. */
    @Test
    public void theLikeOnAllCommentsVotesForTheFirstComment() throws Exception {
        TestReader.signIn(false);
        String text = "First to like " + System.nanoTime();
        // Posted before the audiobook page opens, so it is the newest comment when the comments
        // page loads.
        TestReader.request("ActionID=30001&bookid=1004&content=" + text.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        RealVoiceActivity voice = Robolectric.buildActivity(RealVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), RealVoiceActivity.class)
                .putExtra(RealVoiceActivity.bookIdExtra, "1004")).setup().get();
        TextView count = voice.findViewById(R.id.comment_num);
        // Waits for the comment count to fill in, the sign the page has loaded, before Comments is
        // tapped.
        until(() -> count.length() > 0);
        voice.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(voice).getNextStartedActivity();
        StyleActivity page = Robolectric.buildActivity(StyleActivity.class, comments).setup().get();
        until(() -> shows(page.getWindow().getDecorView(), text));
        View like = page.findViewById(R.id.upvote);
        assertTrue(like.isShown() && !like.isSelected());
        like.performClick();
        until(like::isSelected);
        StyleActivity again = Robolectric.buildActivity(StyleActivity.class, comments).setup().get();
        until(() -> shows(again.getWindow().getDecorView(), text));
        // The first page's like stays selected while a rebuilt page shows it too, so the vote
        // reached the server.
        assertTrue(like.isSelected() && again.findViewById(R.id.upvote).isSelected());
        // a second tap, a moment later (the bar takes one tap a second)
        Thread.sleep(1000);
        like.performClick();
        until(() -> !like.isSelected());
        assertTrue(!like.isSelected());
    }

    /** 76.6: right after Send, a reply on a comment's own page shows under the comment and its earlier reply, as on reopening; on a book's comments a new comment still shows first. Text is measured as on a phone, so the three rows fit on the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReplySentOnACommentsOwnPageShowsUnderItsEarlierReply() throws Exception {
        TestReader.signIn(false);
        String text = "Worth replies " + System.nanoTime(), earlier = "Earlier " + System.nanoTime(), reply = "Later " + System.nanoTime();
        Intent tapped = ownPageOfNewComment(1002, text);
        // Pulls the comment id from the page URL: for "...commentid=42&x" the regex leaves "42";
        // with no match replaceAll returns the whole URL unchanged.
        String id = tapped.getStringExtra(StyleActivity.CODE_VISIT_URL).replaceAll(".*commentid=(\\d+).*", "$1");
        // Action 30004 adds the earlier reply to that comment before the page opens, so the page
        // loads with one reply already.
        TestReader.request("ActionID=30004&commentid=" + id + "&content=" + earlier.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        // visible() attaches the window so the views get laid out and have width, which texts
        // needs.
        StyleActivity detail = Robolectric.buildActivity(StyleActivity.class, tapped).setup().visible().get();
        until(() -> shows(detail.getWindow().getDecorView(), earlier));
        EditText box = (EditText) detail.findViewById(R.id.comments);
        box.setText(reply);
        detail.findViewById(R.id.send_btn).performClick();
        // Waits for the box to clear and the reply to be laid out; the reply must appear without
        // reopening the page.
        until(() -> box.length() == 0 && texts(detail.getWindow().getDecorView(), new ArrayList<>()).toString().contains(reply));
        String shown = String.join("\n", texts(detail.getWindow().getDecorView(), new ArrayList<>()));
        // Order in the depth-first text list stands for order on screen: comment, then earlier
        // reply, then the new one; the joined text is the failure message.
        assertTrue(shown, shown.indexOf(text) >= 0 && shown.indexOf(text) < shown.indexOf(earlier) && shown.indexOf(earlier) < shown.indexOf(reply));

        String first = "First " + System.nanoTime(), second = "Second " + System.nanoTime();
        TestReader.request("ActionID=30001&bookid=1004&content=" + first.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        RealVoiceActivity voice = Robolectric.buildActivity(RealVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), RealVoiceActivity.class)
                .putExtra(RealVoiceActivity.bookIdExtra, "1004")).setup().get();
        until(() -> ((TextView) voice.findViewById(R.id.comment_num)).length() > 0);
        voice.findViewById(R.id.comment).performClick();
        StyleActivity comments = Robolectric.buildActivity(StyleActivity.class, shadowOf(voice).getNextStartedActivity()).setup().visible().get();
        until(() -> shows(comments.getWindow().getDecorView(), first));
        EditText write = (EditText) comments.findViewById(R.id.comments);
        write.setText(second);
        comments.findViewById(R.id.send_btn).performClick();
        // The same wait on the audiobook's comments page, where the new comment must land above
        // the one posted before it.
        until(() -> write.length() == 0 && texts(comments.getWindow().getDecorView(), new ArrayList<>()).toString().contains(second));
        String all = String.join("\n", texts(comments.getWindow().getDecorView(), new ArrayList<>()));
        assertTrue(all, all.indexOf(second) >= 0 && all.indexOf(second) < all.indexOf(first));
    }
}
