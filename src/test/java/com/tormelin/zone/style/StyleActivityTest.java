package com.tormelin.zone.style;

import static com.tormelin.zone.BookStoreActivityTest.contains;
import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.bookread.text.DeatilRewardActivity;
import com.tormelin.bookread.text.HastenActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.view.StyleHeroView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StyleActivityTest {

    /** The pages' answers still on their way, and the toasts they bring, land in this test, not in the next one's start. */
    @After
    public void awaitAnswers() throws InterruptedException {
        TestServer.awaitAnswers();
    }

    private static Activity open(String query) {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
        page.putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?" + query + ")");
        return Robolectric.buildActivity(StyleActivity.class, page).setup().get();
    }

    /** The first shown view of the id in the tree; or null. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type, or showing exactly the text, in the tree; or null. */
    public static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensACategoryPageAndLoadsItsNextPage() throws Exception {
        TestServer.start();
        // one book a page: the second Fantasy book comes only with the next page
        Activity activity = open("ActionID=8001&PageID=category&Name=Fantasy&ps=1");
        assertTrue(shows(activity, "The Lantern Keeper"));
        assertTrue(shows(activity, "Ash and Amber"));
    }

    /** How many shown text views in the tree show exactly the text. */
    private static int count(View view, String text) {
        int n = view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    @Test
    public void aBookPageWithoutCommentsShowsEachHeadingOnceAndScrollsToItsComments() throws Exception {
        TestServer.start();
        // opened from the reader, which asks for the comments
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class).putExtra(StyleActivity.IS_FROM_READ, true)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1001)");
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        for (int i = 0; i < 50 && !book.getStyleLayout().scrolledToComment; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(book.getStyleLayout().scrolledToComment);
        assertEquals(1, count(book.getWindow().getDecorView(), "Comments (0)"));
    }

    @Test
    public void aCommentWrittenFromTheBookPageShowsOnIt() throws Exception {
        TestReader.signIn(false);
        Activity book = open("ActionID=8001&BookId=1003");
        assertTrue(shows(book, "Comment"));
        View button = find(book.getWindow().getDecorView(), TextView.class, "Comment");
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
        Intent write = shadowOf(book).getNextStartedActivityForResult().intent;
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
        String text = "Lovely letters " + System.nanoTime();
        ((EditText) comment.findViewById(R.id.editText_content)).setText(text);
        comment.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 50 && !comment.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(comment.isFinishing());

        Activity again = open("ActionID=8001&BookId=1003");
        assertTrue(shows(again, "Read"));
        // the comments are near the page's end: scrolled down to, as the reader would, until the
        // new one shows (the book may hold other readers' comments below it)
        ListView list = (ListView) find(again.getWindow().getDecorView(), ListView.class, null);
        for (int p = 0; p < list.getCount() && find(again.getWindow().getDecorView(), TextView.class, text) == null; p++) {
            list.setSelection(p);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(shows(again, "Comments"));
        assertTrue(shows(again, text));
    }

    @Test
    public void aReaderUrgesAnUpdateWithMonthTicketsFromTheBookPage() throws Exception {
        TestReader.signIn(true);
        // a reward of 100 coins gives a month ticket
        TestReader.request("ActionID=40006&bookid=1002&rewardnum=100&Sid=" + NetWriter.getSessionID());
        Activity book = open("ActionID=8001&BookId=1002");
        assertTrue(shows(book, "Read"));
        // the row of Urge update ends the page: scrolled to, as the reader would
        ListView list = (ListView) find(book.getWindow().getDecorView(), ListView.class, null);
        list.setSelection(list.getCount() - 1);
        assertTrue(shows(book, "Urge update"));
        View button = find(book.getWindow().getDecorView(), TextView.class, "Urge update");
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
        Intent urge = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(HastenActivity.class.getName(), urge.getComponent().getClassName());
        HastenActivity hasten = Robolectric.buildActivity(HastenActivity.class, urge).setup().get();
        View main = hasten.findViewById(R.id.hasten_main);
        for (int i = 0; i < 50 && main.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(hasten.getString(R.string.over_hasten_ticket, "1"), ((TextView) hasten.findViewById(R.id.tv_balance)).getText().toString());
        find(main, TextView.class, hasten.getString(R.string.common_btn_confirm)).performClick();
        for (int i = 0; i < 50 && !hasten.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(hasten.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hasten).getResultCode());
    }

    private static HastenActivity openUrge() throws Exception {
        Intent urge = new Intent(RuntimeEnvironment.getApplication(), HastenActivity.class);
        urge.putExtra(HastenActivity.ACTION_URL_EXTRA, ApiServer.BASE + "?actionid=7002&id=1002&res_type=1");
        urge.putExtra(HastenActivity.BOOK_ID_EXTRA, "1002");
        urge.putExtra(HastenActivity.RES_TYPE_EXTRA, "1");
        HastenActivity hasten = Robolectric.buildActivity(HastenActivity.class, urge).setup().get();
        for (int i = 0; i < 50 && hasten.findViewById(R.id.hasten_main).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return hasten;
    }

    /** Opening the urge page sends nothing, so it toasts no urge done. */
    @Test
    public void openingTheUrgePageToastsNoUrge() throws Exception {
        TestReader.signIn(false);
        ShadowToast.reset();
        HastenActivity hasten = openUrge();
        assertEquals(View.VISIBLE, hasten.findViewById(R.id.hasten_main).getVisibility());
        TestServer.awaitAnswers();
        assertFalse(ShadowToast.showedToast(hasten.getString(R.string.hasten_successed)));
    }

    /** An urge the server refuses (no month tickets) leaves the page answering the back key. */
    @Test
    public void aRefusedUrgeLeavesThePageWorking() throws Exception {
        TestReader.signIn(false);
        HastenActivity hasten = openUrge();
        ShadowToast.reset();
        find(hasten.findViewById(R.id.hasten_main), TextView.class, hasten.getString(R.string.common_btn_confirm)).performClick();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals("You have 0 month tickets", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hasten.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        hasten.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(hasten.isFinishing());
    }

    @Test
    public void aCommentPageSendsWhatIsWrittenInItsBox() throws Exception {
        TestReader.signIn(false);
        String first = "First " + System.nanoTime();
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=30001&bookid=1005&content=" + first.replace(' ', '+')
                + "&Sid=" + NetWriter.getSessionID()).openStream()) {
            in.readAllBytes();
        }
        Activity page = open("actionid=30005&bookid=1005");
        assertTrue(shows(page, first));
        // the commenter's head opens their page; the reply button opens the bar of Like and Reply
        shown(page.getWindow().getDecorView(), R.id.avatar).performClick();
        for (int i = 0; i < 50 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(UserMessageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shown(page.getWindow().getDecorView(), R.id.replyImageView).performClick();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(find(bar, TextView.class, "Like") != null && find(bar, TextView.class, "Reply") != null);
        String text = "Second " + System.nanoTime();
        EditText box = (EditText) page.findViewById(R.id.comments);
        box.setText(text);
        page.findViewById(R.id.send_btn).performClick();
        // sent: the box is emptied and the comment joins the list
        for (int i = 0; i < 50 && box.length() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(0, box.length());
        assertTrue(shows(page, text));
    }

    /** A reply link that opens the page's own box (readuserdo type 21) sends what is written there as a reply to that comment. */
    @Test
    public void aReplyWrittenInTheCommentPagesBoxGoesToTheComment() throws Exception {
        TestReader.signIn(false);
        String first = "Asked " + System.nanoTime();
        TestReader.request("ActionID=30001&bookid=1005&content=" + first.replace(' ', '+') + "&Sid=" + NetWriter.getSessionID());
        long commentId = -1;
        for (server.Catalogue.Comment cm : ApiServer.catalogue.comments) {
            if (cm.text.equals(first)) {
                commentId = cm.id;
            }
        }
        Activity page = open("actionid=30005&bookid=1005");
        assertTrue(shows(page, first));
        NdActionDispatcher.startReaduserdo(page, "ndaction:readuserdo(" + ApiServer.BASE + "?actionid=30004&commentid=" + commentId + ",21)", "Ann", null, null);
        ShadowLooper.idleMainLooper();
        String text = "Answer " + System.nanoTime();
        EditText box = (EditText) page.findViewById(R.id.comments);
        box.setText(text);
        page.findViewById(R.id.send_btn).performClick();
        for (int i = 0; i < 50 && box.length() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(0, box.length());
        long replyTo = 0;
        for (server.Catalogue.Comment cm : ApiServer.catalogue.comments) {
            if (cm.text.equals(text)) {
                replyTo = cm.replyTo;
            }
        }
        assertEquals(commentId, replyTo);
    }

    /** The card of the commenter who wrote the text, opened from their avatar on the book's comment page. */
    public static Activity userCard(String bookId, String text) throws Exception {
        Activity page = open("actionid=30005&bookid=" + bookId);
        assertTrue(shows(page, text));
        shown(page.getWindow().getDecorView(), R.id.avatar).performClick();
        for (int i = 0; i < 50 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return Robolectric.buildActivity(UserMessageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** A commenter's card leads, through its More, to a page of the books they read. */
    @Test
    public void aUserCardsMoreOpensTheBooksTheyRead() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=1007&BookId=1004&Sid=" + NetWriter.getSessionID());
        TestReader.request("ActionID=30001&bookid=1004&content=Parrots&Sid=" + NetWriter.getSessionID());
        Activity card = userCard("1004", "Parrots");
        card.findViewById(R.id.more_links).performClick();
        Activity more = Robolectric.buildActivity(StyleActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        assertTrue(shows(more, "A Quiet Murder in Fenwick"));
    }

    /** Follow on a commenter's card toasts what it did. */
    @Test
    public void aUserCardsFollowToastsFollowed() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=30001&bookid=1002&content=Lanterns&Sid=" + NetWriter.getSessionID());
        TestReader.signIn(false);
        Activity card = userCard("1002", "Lanterns");
        ShadowToast.reset();
        card.findViewById(R.id.flow_interest).performClick();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
    }

    /** A book page's share link, copied from its share panel, carries one query. */
    @Test
    public void aBookPagesShareLinkHasOneQuery() throws Exception {
        TestServer.start();
        Activity book = open("ActionID=8001&BookId=1003");
        book.findViewById(R.id.book_detail_share).performClick();
        Intent panel = shadowOf(book).getNextStartedActivityForResult().intent;
        ShareDownUpActivity share = Robolectric.buildActivity(ShareDownUpActivity.class, panel).setup().get();
        GridView grid = share.findViewById(R.id.grid);
        View copy = find(grid, TextView.class, share.getString(R.string.label_copy));
        grid.performItemClick(copy, grid.indexOfChild(copy), grid.indexOfChild(copy));
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.indexOf('?') > 0 && link.indexOf('?') == link.lastIndexOf('?')
                && link.endsWith("device=" + ApplicationInit.deviceId + "&book=1003"));
    }

    /** Copying a book page's link from its share panel is a completed share, reported once to the server. */
    @Test
    public void aCopiedBookLinkIsReportedAsAShare() throws Exception {
        TestServer.start();
        Activity book = open("ActionID=8001&BookId=1003");
        book.findViewById(R.id.book_detail_share).performClick();
        ShareDownUpActivity share = Robolectric.buildActivity(ShareDownUpActivity.class, shadowOf(book).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = share.findViewById(R.id.grid);
        View copy = find(grid, TextView.class, share.getString(R.string.label_copy));
        long before = ApiServer.catalogue.reports.stream().filter(r -> "3007".equals(r.get("actionid"))).count();
        grid.performItemClick(copy, grid.indexOfChild(copy), grid.indexOfChild(copy));
        TestServer.awaitAnswers();
        assertEquals(before + 1, ApiServer.catalogue.reports.stream().filter(r -> "3007".equals(r.get("actionid"))).count());
    }

    /** 73.8: a book page opened from the store: its top bar's share control shows its word, readable on the square it is drawn on, and a tap shares. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBookPagesShareControlShowsItsWord() throws Exception {
        TestServer.start();
        Activity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertTrue(shows(store, "A Quiet Murder in Fenwick"));
        View link = BookStoreActivityTest.find(store.getWindow().getDecorView(), "A Quiet Murder in Fenwick");
        while (!link.hasOnClickListeners()) {
            link = (View) link.getParent();
        }
        // An earlier test's tap on the same link is long past, as on a phone: not taken for a repeated tap.
        NdActionDispatcher.create(store).cancelTimer();
        link.performClick();
        ShadowLooper.idleMainLooper();
        Activity book = Robolectric.buildActivity(StyleActivity.class, shadowOf(store).getNextStartedActivity()).setup().visible().get();
        assertTrue(shows(book, "Read"));
        TextView share = (TextView) find(book.findViewById(R.id.topBar), TextView.class, "Share");
        assertTrue(share != null && share.isShown());
        View window = share.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        share.getLocationInWindow(at);
        assertTrue(ColorUtils.calculateContrast(share.getCurrentTextColor(), drawn.getPixel(at[0] + 1, at[1] + 1)) >= 4.5);
        share.performClick();
        assertEquals(ShareDownUpActivity.class.getName(), shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** 76.4: a category page's top bar search square shows its word, readable in each state (normal, pressed, selected, disabled), and a tap opens search. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCategoryPagesSearchShowsItsWord() throws Exception {
        TestServer.start();
        Intent category = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&PageID=category&Name=Fantasy)");
        Activity page = Robolectric.buildActivity(StyleActivity.class, category).setup().visible().get();
        assertTrue(shows(page, "The Lantern Keeper"));
        TextView search = (TextView) find(page.findViewById(R.id.topBar), TextView.class, "Search");
        assertTrue(search != null && search.isShown());
        View window = search.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        search.getLocationInWindow(at);
        for (int state = 0; state < 4; state++) {
            search.setPressed(state == 1);
            search.setSelected(state == 2);
            search.setEnabled(state != 3);
            window.draw(new Canvas(drawn));
            assertTrue("state " + state, ColorUtils.calculateContrast(search.getCurrentTextColor(), drawn.getPixel(at[0] + 1, at[1] + 1)) >= 4.5);
        }
        search.setEnabled(true);
        search.setSelected(false);
        search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** 63.5: a comment page's bar (write box, like) holds no Reward of its own: the one Reward is the top bar's, on fans pages. */
    @Test
    public void aCommentPageShowsNoRewardInItsBar() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=30001&bookid=1005&content=Barred&Sid=" + NetWriter.getSessionID());
        Activity page = open("actionid=30005&bookid=1005");
        View bar = page.findViewById(R.id.comment_zan);
        for (int i = 0; i < 50 && !bar.isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(bar.isShown());
        assertEquals(0, count(page.getWindow().getDecorView(), "Reward"));
    }

    /** 64.3: the top bar's Reward on a book's Top fans page opens the book's reward screen, as the book page's Reward does; the fan's name shows on the page. */
    @Test
    public void theTopFansPagesRewardOpensTheRewardScreen() throws Exception {
        // all 150 coins: more than the book's other supporters give, so the fan comes first, on the screen
        String fan = TestReader.signIn(true);
        TestReader.request("ActionID=40006&bookid=1003&rewardnum=150&Sid=" + NetWriter.getSessionID());
        Activity fans = open("ActionID=40014&bookid=1003");
        assertTrue(shows(fans, "Top fans"));
        assertTrue(find(fans.getWindow().getDecorView(), TextView.class, fan).getGlobalVisibleRect(new Rect()));
        View reward = find(fans.getWindow().getDecorView(), TextView.class, "Reward");
        assertTrue(reward.isShown());
        reward.performClick();
        Intent opened = shadowOf(fans).getNextStartedActivityForResult().intent;
        assertEquals(DeatilRewardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1003", opened.getStringExtra(DeatilRewardActivity.BOOK_ID));
    }

    /** 76.2, 79.2: the book page's favourite square keeps the book as its Favourite button does: the count goes up and the square shows chosen, on reopening too; a tap on the chosen square takes it out again. */
    @Test
    public void theBookPagesFavouriteSquareKeepsTheBook() throws Exception {
        TestReader.signIn(false);
        Activity book = open("ActionID=8001&BookId=1005");
        assertTrue(shows(book, "Read"));
        TextView square = book.findViewById(R.id.book_detail_collect);
        String kept = String.valueOf(Integer.parseInt(square.getText().toString()) + 1);
        assertTrue(square.isShown() && !square.isSelected());
        square.performClick();
        TestServer.awaitAnswers();
        assertTrue(square.isSelected());
        assertEquals(kept, square.getText().toString());
        Activity again = open("ActionID=8001&BookId=1005");
        assertTrue(shows(again, "Read"));
        square = again.findViewById(R.id.book_detail_collect);
        assertTrue(square.isSelected());
        assertEquals(kept, square.getText().toString());
        // 79.2: a tap on the chosen square takes the book out: unchosen, the count one lower, on reopening too
        String out = String.valueOf(Integer.parseInt(kept) - 1);
        square.performClick();
        TestServer.awaitAnswers();
        assertTrue(!square.isSelected() && out.equals(square.getText().toString()));
        Activity last = open("ActionID=8001&BookId=1005");
        assertTrue(shows(last, "Read"));
        square = last.findViewById(R.id.book_detail_collect);
        assertTrue(!square.isSelected() && out.equals(square.getText().toString()));
    }

    /** 76.3: the favourite count reads on the book page's dark header with the bar faded out, and on the bar once scrolling fades it in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBookPagesFavouriteCountReadsAsTheBarFades() throws Exception {
        // three comments make the page long enough to scroll the bar fully in
        TestReader.signIn(false);
        for (int i = 0; i < 3; i++) {
            TestReader.request("ActionID=30001&bookid=1005&content=Embers&Sid=" + NetWriter.getSessionID());
        }
        Activity book = open("ActionID=8001&BookId=1005");
        assertTrue(shows(book, "Read"));
        TextView count = book.findViewById(R.id.book_detail_collect);
        ListView list = (ListView) find(book.getWindow().getDecorView(), ListView.class, null);
        // scrolled to the end the bar fades in; back at the top it fades out over the header
        for (int row : new int[] {list.getCount() - 1, 0}) {
            list.setSelection(row);
            ShadowLooper.idleMainLooper();
            // the phone's next frame after a scroll tells the scroll listeners; this host draws no frames
            ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
            View window = count.getRootView();
            Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(drawn));
            int[] at = new int[2];
            count.getLocationInWindow(at);
            int ground = drawn.getPixel(at[0] + 1, at[1] + count.getHeight() - 2);
            assertTrue(ColorUtils.calculateContrast(count.getCurrentTextColor(), ground) >= 4.5);
        }
    }

    /** A Top fans row keeps its own fan when a scrolled list hands it the view another fan's row had. */
    @Test
    public void aTopFansRowShowsItsFanInAnotherRowsView() throws Exception {
        String first = TestReader.signIn(true);
        TestReader.request("ActionID=40006&bookid=1004&rewardnum=150&Sid=" + NetWriter.getSessionID());
        TestReader.signIn(true);
        TestReader.request("ActionID=40006&bookid=1004&rewardnum=100&Sid=" + NetWriter.getSessionID());
        Activity fans = open("ActionID=40014&bookid=1004");
        assertTrue(shows(fans, first));
        ListView list = (ListView) find(fans.getWindow().getDecorView(), ListView.class, null);
        // the first two fans' rows and the views they show in
        int[] at = new int[2];
        View[] rows = new View[2];
        for (int i = 0, n = 0; i < list.getChildCount() && n < 2; i++) {
            if (find(list.getChildAt(i), StyleHeroView.class, null) != null) {
                rows[n] = list.getChildAt(i);
                at[n++] = list.getFirstVisiblePosition() + i;
            }
        }
        String fan = ((ProtocolData.PortalItem_Style10) ((FormChildItem) list.getItemAtPosition(at[0])).children.get(0)).userAccount;
        // the first fan's row is bound again in its own view, then handed the second fan's view
        list.getAdapter().getView(at[0], rows[0], list);
        View row = list.getAdapter().getView(at[0], rows[1], list);
        assertTrue(find(row, TextView.class, fan) != null);
    }

    /** A book page's list asked again for its introduction row, with no view to reuse, gets the row. */
    @Test
    public void aBookPagesIntroductionRowIsBuiltAgainWhenAskedAnew() throws Exception {
        String intro = "A glassblower's apprentice";
        TestServer.start();
        Activity book = open("ActionID=8001&BookId=1005");
        assertTrue(shows(book, intro));
        ListView list = (ListView) find(book.getWindow().getDecorView(), ListView.class, null);
        int row = 0;
        while (!contains(list.getChildAt(row), intro)) {
            row++;
        }
        // as the list does once its views are dropped (a new adapter, a data change)
        View again = list.getAdapter().getView(list.getFirstVisiblePosition() + row, null, list);
        assertTrue(again != null && contains(again, intro));
    }
}
