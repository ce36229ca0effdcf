package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralmetix.app.iCDPayGooglePlayPay;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.PayPanelItem;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.RubyTextLine;
import com.tormelin.bookread.text.textpanel.BatchBuyDialog;
import com.tormelin.bookread.text.textpanel.CircularBuffer;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookshelf.usergrade.PersonalEditActivityTest;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.BookStoreActivityTest;
import com.tormelin.zone.download.BatchPurchase;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.pay.order.PayConstants;
import app.util.PayInitializer;
import app.util.PayManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.Catalogue;

/** Paid chapters are unlocked with the reader's coins, a batch at a time or the whole book. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest {

    /** The readers of earlier tests are closed, as on a phone: they take no more reader broadcasts. */
    @Before
    public void closeEarlierReaders() {
        for (int i = 0; i < BookReadReceiver.receivers.size(); i++) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(BookReadReceiver.receivers.valueAt(i));
        }
        BookReadReceiver.receivers.clear();
    }

    /** Waits up to about 20 s of real time (a slow machine) for the app's threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Signed in with no coins, the reader shows a paid chapter's pay panel in the page with
     * the catalogue's coin packs; its More recharge options opens the coin shop, and a pack tapped
     * there is paid through Google Play, which ends unpaid.
     */
    @Test
    public void aPaidChapterWithoutCoinsOffersATopUpInThePage() throws Exception {
        TestReader.signIn(false);
        UserInfoManager.loadUserInfoNow();
        PayInitializer.requestDynamicKey(RuntimeEnvironment.getApplication(), PayConstants.merchantId);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1005, "Ash and Amber");
        // Read on into the first paid chapter; its packs come with the chapter's info (20018).
        BooleanSupplier packs = () -> payPanel(reader) != null && payPanel(reader).getView().findViewById(R.id.coin_bundles) != null
                && ((ViewGroup) payPanel(reader).getView().findViewById(R.id.coin_bundles)).getChildCount() == 4
                && PayManager.getInstance().getProductItem(12, -1) != null;
        for (int i = 0; i < 100 && !packs.getAsBoolean(); i++) {
            if (payPanel(reader) == null) {
                reader.textDraw.nextPage();
            }
            TextViewerActivityTest.idle();
        }
        assertTrue(packs.getAsBoolean());
        tapInPanel(reader, payPanel(reader), R.id.more_charge);
        Intent recharge = shadowOf(reader).getNextStartedActivity();
        assertNotNull(recharge);
        assertEquals(CoinShopActivity.class.getName(), recharge.getComponent().getClassName());
        tapInPanel(reader, payPanel(reader), ((ViewGroup) payPanel(reader).getView().findViewById(R.id.coin_bundles)).getChildAt(0).findViewById(R.id.buy));
        ShadowActivity.IntentForResult pay = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(iCDPayGooglePlayPay.class.getName(), pay.intent.getComponent().getClassName());
        iCDPayGooglePlayPay google = Robolectric.buildActivity(iCDPayGooglePlayPay.class, pay.intent).setup().get();
        waitFor(google::isFinishing);
        assertEquals(772, shadowOf(google).getResultCode());
        assertEquals("coins_60", shadowOf(google).getResultIntent().getStringExtra("KEY_ITEM_ID"));
    }

    /** 67.8: the coin shop opened from the pay panel's More recharge options shows the day's offer, its bundles, and Google Play as its pay way, picked. */
    @Test
    public void theCoinShopShowsItsOfferAndPayWay() throws Exception {
        TestReader.signIn(false);
        UserInfoManager.loadUserInfoNow();
        // As in a new process: the page background an earlier test's reader left is drawn afresh.
        PageBackground.getInstance().cancelLoading();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(), 1005, "Ash and Amber");
        reader.openChapter(2);
        for (int i = 0; i < 100 && (payPanel(reader) == null || ((ViewGroup) payPanel(reader).getView().findViewById(R.id.coin_bundles)).getChildCount() < 4); i++) {
            TextViewerActivityTest.idle();
        }
        tapInPanel(reader, payPanel(reader), R.id.more_charge);
        ActivityController<CoinShopActivity> shop = Robolectric.buildActivity(CoinShopActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        ViewGroup ways = shop.get().findViewById(R.id.pay_ways);
        waitFor(() -> ways.getChildCount() == 1);
        boolean shown = ways.getChildAt(0).findViewById(R.id.icon).isSelected() && shop.get().findViewById(R.id.panel_title).isShown()
                && BookStoreActivityTest.shows(shop.get(), "650 coins");
        shop.destroy();
        assertTrue(shown);
    }

    /**
     * The pay panel of chapter 3 (1005's, and 1002's taller one) is not printed over the
     * preview: the title (its rule) and every line on the page end above it.
     */
    @Test
    public void thePayPanelLeavesThePreviewsLinesClear() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        for (String book : new String[]{"1005 Ash and Amber", "1002 Salt and Circuit"}) {
            closeEarlierReaders();
            TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(),
                    Long.parseLong(book.substring(0, 4)), book.substring(5));
            reader.openChapter(2);
            for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
                TextViewerActivityTest.idle();
            }
            PayPanelItem pay = payPanel(reader);
            for (ReadPage p : reader.textDraw.getCurrentPage().getParagraphs()) {
                float end = p instanceof RubyTextLine ? ((RubyTextLine) p).getUnderlineY() : p.getTopOffset() + p.getContentHeight();
                assertTrue(book, p == pay || end <= pay.getTopOffset());
            }
        }
    }

    /**
     * With coins, a paid chapter opens as its preview with the pay panel, unbought; it is bought
     * on opening only when the reader turned asking off. The book was read and left before: the
     * reader opened again takes the pages the first one left.
     */
    @Test
    public void aPaidChapterIsBoughtWithoutAskingOnlyWhenAskingIsOff() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        // An earlier test's read link is long past, as on a phone: not taken for a repeated tap.
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1005, "Ash and Amber"), false);
        Intent open = NdlStubOpenTest.nextStarted(host);
        ActivityController<TextViewerActivity> before = Robolectric.buildActivity(TextViewerActivity.class, open).setup();
        TextViewerActivityTest.waitForPage(before.get());
        TextViewerActivityTest.leave(before);
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, open).setup().get());
        reader.openChapter(2);
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            TextViewerActivityTest.idle();
        }
        assertNotNull("no pay panel", payPanel(reader));
        assertTrue(!bought("1005003"));
        // Its Unlock now (shown with the chapter's info, 20018, after the panel), with the box that
        // buys the next chapters without asking unticked, buys it and shows it.
        waitFor(() -> payPanel(reader).getView().findViewById(R.id.unlock).getVisibility() == View.VISIBLE);
        tapInPanel(reader, payPanel(reader), R.id.panel_check_hint);
        tapInPanel(reader, payPanel(reader), R.id.unlock);
        waitFor(() -> bought("1005003"));
        BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                && TextViewerActivityTest.pageText(reader).contains("Chapter 3");
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(shown.getAsBoolean());
        // The next one is still asked for.
        reader.openChapter(3);
        BooleanSupplier asked = () -> payPanel(reader) != null && reader.textDraw.getCurrentPage().getPageData().chapterIndex == 3;
        for (int i = 0; i < 50 && !asked.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(asked.getAsBoolean() && !bought("1005004"));
        AppUtils.setPayConfirm(false);
        reader.openChapter(3);
        waitFor(() -> bought("1005004"));
        AppUtils.setPayConfirm(true);
    }

    /** A tap on the pay panel's first batch option buys the chapters it covers and shows the chapter. */
    @Test
    public void aBatchOptionInThePayPanelBuysAndShowsTheChapter() throws Exception {
        TextViewerActivity reader = payPanelOfChapter3();
        // the options come with the chapter's info (20018), after the panel
        waitFor(() -> payPanel(reader).getView().findViewById(R.id.id_text) != null);
        tapInPanel(reader, payPanel(reader), R.id.id_text);
        waitFor(() -> bought("1005003"));
        BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                && TextViewerActivityTest.pageText(reader).contains("Chapter 3");
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    /**
     * An option covering several chapters (1001 from paid chapter 4, the next 5), tapped on the
     * chapter's preview read before, buys them and shows chapter 4 from its file; a tap on the page
     * then finds its text.
     */
    @Test
    public void aBatchOptionOfSeveralChaptersShowsTheChapter() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1001, "The Lantern Keeper"), false);
        ActivityController<TextViewerActivity> open = Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup();
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(open.get());
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            reader.textDraw.nextPage();
            TextViewerActivityTest.idle();
        }
        // Left a moment and back: the page read (the chapter's preview) is stored.
        open.pause().resume();
        waitFor(() -> payPanel(reader) != null && find(payPanel(reader).getView(), "Next 5 chapters") != null);
        tapInPanel(reader, payPanel(reader), find(payPanel(reader).getView(), "Next 5 chapters"));
        waitFor(() -> bought("1001008") && !BatchPurchase.isTaskAlive());
        BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                && TextViewerActivityTest.pageText(reader).contains("Chapter 4");
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(shown.getAsBoolean());
        TextViewerActivityTest.tap(reader.getWindow().getDecorView(), reader.textDraw.getWidth() / 2f, reader.textDraw.getHeight() / 2f);
        TextViewerActivityTest.idle();
        assertTrue(shown.getAsBoolean());
    }

    /**
     * "All 4 remaining chapters" tapped on 1005's chapter 3, whose next chapter the layout had
     * looked ahead for (its preview); a turn made while chapter 3 is loaded again (the server holds
     * its info) shows no page of chapter 4's preview; chapter 3 then shows its text and turning on
     * into chapter 4 shows its text, not the pay panel, no turn going back.
     */
    @Test
    public void chaptersOfABatchOptionShowTheirTextWhenTurnedInto() throws Exception {
        TextViewerActivity reader = payPanelOfChapter3();
        TextDraw view = reader.textDraw;
        // Chapter 4's preview is laid out ahead.
        BooleanSupplier offered = () -> find(payPanel(reader).getView(), "All 4 remaining chapters") != null && laidOut(reader, 3);
        for (int i = 0; i < 100 && !offered.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(offered.getAsBoolean());
        touchInPanel(reader, payPanel(reader), find(payPanel(reader).getView(), "All 4 remaining chapters"));
        // The main looper runs its tasks one at a time as they come due, up to the batch's ready; the
        // server then holds the info of chapter 3, loaded again.
        for (int i = 0; i < 2000 && reader.lookAheadRound == 0; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        CountDownLatch release = OnlineChapterReadTest.holdServer();
        try {
            TextViewerActivityTest.idle();
            TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            TextViewerActivityTest.idle();
            assertTrue(view.getCurrentPage() == null || view.getCurrentPage().getPageData().chapterIndex == 2);
        } finally {
            release.countDown();
        }
        waitFor(() -> bought("1005006") && !BatchPurchase.isTaskAlive());
        TextViewerActivityTest.waitForPage(reader);
        assertTrue(view.getCurrentPage().getPageData().chapterIndex == 2 && payPanel(reader) == null);
        BooleanSupplier turned = () -> view.getCurrentPage() != null && view.getCurrentPage().getPageData().chapterIndex == 3;
        long shown = 0;
        for (int i = 0; i < 80 && !turned.getAsBoolean(); i++) {
            if (view.getCurrentPage() != null) {
                long now = view.getCurrentPage().getPageData().chapterIndex * 1_000_000L + view.getCurrentPage().getFirstPosition();
                assertTrue(shown + " -> " + now, now >= shown);
                shown = now;
                TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            }
            TextViewerActivityTest.idle();
        }
        assertTrue(turned.getAsBoolean() && payPanel(reader) == null && TextViewerActivityTest.pageText(reader).contains("Chapter 4"));
    }

    /**
     * Unlock now on 1005's chapter 3 with the box that buys the next chapters ticked; turning
     * on into chapter 4 buys and shows that one, and none past it; the coins the reader holds are
     * the server's.
     */
    @Test
    public void autoBuyBuysTheChapterTurnedInto() throws Exception {
        TextViewerActivity reader = payPanelOfChapter3();
        tapInPanel(reader, payPanel(reader), R.id.unlock);
        waitFor(() -> bought("1005003"));
        BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                && TextViewerActivityTest.pageText(reader).contains("Chapter 4");
        for (int i = 0; i < 80 && !shown.getAsBoolean(); i++) {
            if (payPanel(reader) == null && reader.textDraw.getPageState() == TextDraw.STATE_SETTLED) {
                reader.textDraw.nextPage();
            }
            TextViewerActivityTest.idle();
        }
        assertTrue(shown.getAsBoolean() && bought("1005004") && !bought("1005005") && !bought("1005006"));
        Catalogue.User user = ApiServer.catalogue.sessions.get(NetWriter.getSessionID());
        assertEquals(user.coins + " " + user.giftCoins, UserSession.getUser().getMoney() + " " + UserSession.getUser().getGiftMoney());
    }

    /**
     * The pay panel's refresh control beside the gift coins shows its word, readable on the
     * page; tapped, it reloads the chapter.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePayPanelsRefreshShowsItsWordAndReloadsTheChapter() throws Exception {
        TestReader.signIn(false);
        UserInfoManager.loadUserInfoNow();
        // As in a new process: the page background an earlier test's reader left is drawn afresh.
        PageBackground.getInstance().cancelLoading();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(), 1005, "Ash and Amber");
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            TextViewerActivityTest.tap(reader.textDraw, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2f);
            TextViewerActivityTest.idle();
        }
        PayPanelItem pay = payPanel(reader);
        TextView refresh = pay.getView().findViewById(R.id.refresh);
        assertEquals(reader.getString(R.string.refresh), refresh.getText().toString());
        // The page as drawn, just inside the word's top right corner.
        Bitmap page = Bitmap.createBitmap(reader.textDraw.getWidth(), reader.textDraw.getHeight(), Bitmap.Config.ARGB_8888);
        reader.textDraw.draw(new Canvas(page));
        Rect at = new Rect();
        refresh.getHitRect(at);
        for (View v = refresh; v != pay.getView(); ) {
            v = (View) v.getParent();
            at.offset((int) v.getX(), (int) v.getY());
        }
        int ground = page.getPixel(at.right - 2, at.top + 1 + (int) pay.getTopOffset());
        assertTrue(ColorUtils.calculateContrast(refresh.getCurrentTextColor(), ground) >= 4.5);
        // Tapped, the chapter is opened again from the server: a new pay panel.
        tapInPanel(reader, pay, refresh);
        for (int i = 0; i < 100 && (payPanel(reader) == null || payPanel(reader) == pay); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(payPanel(reader) != null && payPanel(reader) != pay);
    }

    /**
     * A reader without coins on 1002's paid chapter 3 (12 coins) is given 30 on the server,
     * as from another device; the pay panel's Refresh shows them and Unlock now, which buys and
     * shows the chapter.
     */
    @Test
    public void thePayPanelsRefreshShowsTheServersCoinsAndUnlockNow() throws Exception {
        TestReader.signIn(false);
        UserInfoManager.loadUserInfoNow();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(), 1002, "Salt and Circuit");
        reader.openChapter(2);
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            TextViewerActivityTest.idle();
        }
        PayPanelItem pay = payPanel(reader);
        assertEquals("0", ((TextView) pay.getView().findViewById(R.id.coins)).getText().toString());
        ApiServer.catalogue.credit(ApiServer.catalogue.sessions.get(NetWriter.getSessionID()), 30, 0, "Top-up");
        tapInPanel(reader, pay, R.id.refresh);
        BooleanSupplier refreshed = () -> payPanel(reader) != null && payPanel(reader).getView().findViewById(R.id.unlock).getVisibility() == View.VISIBLE
                && "30".equals(((TextView) payPanel(reader).getView().findViewById(R.id.coins)).getText().toString());
        for (int i = 0; i < 100 && !refreshed.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(refreshed.getAsBoolean());
        tapInPanel(reader, payPanel(reader), R.id.unlock);
        waitFor(() -> bought("1002003"));
        BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                && TextViewerActivityTest.pageText(reader).contains("Chapter 3");
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(shown.getAsBoolean());
    }

    /**
     * With asking off, chapter 3 picked in the Contents opened by touch over its own pay
     * panel is bought, and the reader shows its text.
     */
    @Test
    public void theChapterOnScreenBoughtFromTheContentsShowsItsText() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        // As in a new process: the page background an earlier test's reader left is drawn afresh.
        PageBackground.getInstance().cancelLoading();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(), 1005, "Ash and Amber");
        // Read on, a page a tap at the right edge, into paid chapter 3's preview.
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            TextViewerActivityTest.tap(reader.textDraw, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2f);
            TextViewerActivityTest.idle();
        }
        assertTrue("no pay panel", payPanel(reader) != null && reader.textDraw.getCurrentPage().getPageData().chapterIndex == 2);
        AppUtils.setPayConfirm(false);
        try {
            // The page's middle, over the preview's text above the panel.
            TextViewerActivityTest.tap(reader.textDraw, reader.textDraw.getWidth() / 2f, payPanel(reader).getTopOffset() / 2f);
            TextViewerActivityTest.idle();
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
            ListView items = windows.get(windows.size() - 1).findViewById(androidx.appcompat.R.id.expanded_menu);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (((TextView) item.findViewById(androidx.appcompat.R.id.title)).getText().toString().equals(reader.getString(R.string.reader_contents))) {
                    TextViewerActivityTest.tap(items, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
                }
            }
            TextViewerActivityTest.idle();
            Intent open = shadowOf(reader).getNextStartedActivity();
            ActivityController<ROChapterActivity> contents = Robolectric.buildActivity(ROChapterActivity.class, open).setup();
            ListView list = findList(contents.get().getWindow().getDecorView());
            waitFor(() -> list.getChildCount() > 2);
            View row = list.getChildAt(2);
            TextViewerActivityTest.tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
            for (int i = 0; i < 100 && !contents.get().isFinishing(); i++) {
                TextViewerActivityTest.idle();
            }
            assertTrue(contents.get().isFinishing() && bought("1005003"));
            shadowOf(reader).receiveResult(open, shadowOf(contents.get()).getResultCode(), shadowOf(contents.get()).getResultIntent());
            contents.pause().stop().destroy();
            BooleanSupplier shown = () -> reader.textDraw.getCurrentPage() != null && payPanel(reader) == null
                    && TextViewerActivityTest.pageText(reader).contains("Chapter 3");
            for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
                TextViewerActivityTest.idle();
            }
            assertTrue(shown.getAsBoolean());
        } finally {
            AppUtils.setPayConfirm(true);
        }
    }

    /**
     * With asking off, 1005's paid chapter 4 opened is bought; the chapters the layout looks
     * ahead for on either side (paid 3 and 5) are laid out as their previews, not bought.
     */
    @Test
    public void withAskingOffTheLookAheadBuysNoNeighbour() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        // As in a new process: the page background an earlier test's reader left is drawn afresh.
        PageBackground.getInstance().cancelLoading();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(Robolectric.buildActivity(Activity.class).setup().get(), 1005, "Ash and Amber");
        AppUtils.setPayConfirm(false);
        try {
            reader.openChapter(3);
            BooleanSupplier laidOut = () -> laidOut(reader, 2) && laidOut(reader, 3) && laidOut(reader, 4);
            for (int i = 0; i < 100 && !laidOut.getAsBoolean(); i++) {
                TextViewerActivityTest.idle();
            }
            assertTrue(laidOut.getAsBoolean() && bought("1005004") && !bought("1005003") && !bought("1005005"));
        } finally {
            AppUtils.setPayConfirm(true);
        }
    }

    /** Whether the reader holds a page of chapter index. */
    private static boolean laidOut(TextViewerActivity reader, int index) {
        CircularBuffer<TextPanel2> pages = reader.textDraw.getPageList();
        for (int i = 0; i < pages.getCapacity(); i++) {
            if (pages.getAt(i) != null && pages.getAt(i).getPageData() != null && pages.getAt(i).getPageData().chapterIndex == index) {
                return true;
            }
        }
        return false;
    }

    /** A new reader with coins opens 1005's paid chapter 3: its pay panel shows. */
    private static TextViewerActivity payPanelOfChapter3() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1005, "Ash and Amber");
        reader.openChapter(2);
        for (int i = 0; i < 50 && payPanel(reader) == null; i++) {
            TextViewerActivityTest.idle();
        }
        return reader;
    }

    /** Taps the view of the pay panel on the page, where the screen shows it. */
    static void tapInPanel(TextViewerActivity reader, PayPanelItem pay, int id) throws Exception {
        tapInPanel(reader, pay, pay.getView().findViewById(id));
    }

    static void tapInPanel(TextViewerActivity reader, PayPanelItem pay, View target) throws Exception {
        touchInPanel(reader, pay, target);
        TextViewerActivityTest.idle();
    }

    /** A tap on the view of the pay panel on the page, the main looper left as it is. */
    static void touchInPanel(TextViewerActivity reader, PayPanelItem pay, View target) {
        View panel = pay.getView();
        Rect at = new Rect();
        target.getHitRect(at);
        for (View v = target; v != panel; ) {
            v = (View) v.getParent();
            at.offset((int) v.getX(), (int) v.getY());
        }
        int[] page = new int[2];
        reader.textDraw.getLocationOnScreen(page);
        TextViewerActivityTest.tap(reader.getWindow().getDecorView(), page[0] + at.exactCenterX(), page[1] + at.exactCenterY() + pay.getTopOffset());
    }

    /** The pay panel on the page shown, if any. */
    static PayPanelItem payPanel(TextViewerActivity reader) {
        for (ReadPage p : reader.textDraw.getCurrentPage() == null ? new java.util.LinkedList<ReadPage>()
                : reader.textDraw.getCurrentPage().getParagraphs()) {
            if (p instanceof PayPanelItem) {
                return (PayPanelItem) p;
            }
        }
        return null;
    }

    /** 20005: whether the server counts the chapter as the reader's. */
    static boolean bought(String chapterId) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> PurchaseHelper.fetchBoughtChapterIds(null, chapterId.substring(0, 4), 0, true)).get().contains(chapterId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void batchOptionsAndTheWholeBookAreBoughtWithCoins() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1005)");
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();

        // 10112: the contents' batch button offers the options with the coins held; the first,
        // the next paid chapter, is bought (20004, 20003).
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, tap(book, "Contents")).setup().get();
        ListView view = findList(chapters.getWindow().getDecorView());
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 6);
        chapters.findViewById(R.id.right_view2).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BatchBuyDialog);
        Dialog batch = ShadowDialog.getLatestDialog();
        TextView gifts = batch.findViewById(R.id.gifts);
        waitFor(() -> "150".equals(gifts.getText().toString()));
        assertTrue(batch.findViewById(R.id.items).getHeight() > 0);
        batch.findViewById(R.id.btn_action).performClick();
        waitFor(() -> bought("1005003") && !BatchPurchase.isTaskAlive());

        // 20011: the book page's Buy button offers the whole book for the chapters left.
        Robolectric.buildActivity(TROChapterActivity.class, tap(book, "Buy")).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyFullBookDialog);
        Dialog whole = ShadowDialog.getLatestDialog();
        assertEquals("24", ((TextView) whole.findViewById(R.id.curr_count)).getText().toString().replaceAll("\\D", ""));
        assertTrue(whole.findViewById(R.id.curr_count).getHeight() > 0);
        whole.findViewById(R.id.comfirm_buy).performClick();
        waitFor(() -> bought("1005006"));
    }

    /** After one book is bought whole, the book page's Buy of another shows the balance the server holds. */
    @Test
    public void theWholeBookDialogShowsTheBalanceLeftByTheLastBuy() throws Exception {
        TestServer.start();
        PersonalEditActivityTest.logIn();
        UserInfoManager.loadUserInfoNow();
        int before = UserSession.getUser().getMoney();
        for (int id : new int[]{1005, 1003}) {
            Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                    .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=" + id + ")");
            Robolectric.buildActivity(TROChapterActivity.class, tap(Robolectric.buildActivity(StyleActivity.class, page).setup().get(), "Buy")).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyFullBookDialog && ShadowDialog.getLatestDialog().isShowing());
            if (id == 1005) {
                ShadowDialog.getLatestDialog().findViewById(R.id.comfirm_buy).performClick();
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
        }
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.balance)).getText().toString().replaceAll("\\D", "");
        UserInfoManager.loadUserInfoNow();
        int server = UserSession.getUser().getMoney();
        assertTrue(server != before);
        assertEquals(String.valueOf(server), shown);
    }

    /**
     * With asking off, 1002's chapters 8 and 3 tapped in the Contents are bought; the next
     * whole-book dialog (1001) shows the coins the server holds.
     */
    @Test
    public void aChapterBoughtFromTheContentsLeavesTheServersCoinsForTheNextDialog() throws Exception {
        TestServer.start();
        PersonalEditActivityTest.logIn();
        UserInfoManager.loadUserInfoNow();
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1002)")).setup().get();
        Intent contents = tap(book, "Contents");
        AppUtils.setPayConfirm(false);
        try {
            for (int index : new int[]{7, 2}) {
                ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, contents).setup().get();
                ListView list = findList(chapters.getWindow().getDecorView());
                waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
                list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
                // Bought and downloaded: its row shows it kept.
                waitFor(() -> find(list.getAdapter().getView(index, null, list), chapters.getString(R.string.label_subscribemanager)) != null);
                assertTrue(bought("100200" + (index + 1)));
            }
        } finally {
            AppUtils.setPayConfirm(true);
        }
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1001)");
        Robolectric.buildActivity(TROChapterActivity.class, tap(Robolectric.buildActivity(StyleActivity.class, page).setup().get(), "Buy")).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyFullBookDialog && ShadowDialog.getLatestDialog().isShowing());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.balance)).getText().toString().replaceAll("\\D", "");
        UserInfoManager.loadUserInfoNow();
        assertEquals(String.valueOf(UserSession.getUser().getMoney()), shown);
    }

    /** Taps the page's button showing the text; the activity it starts. */
    public static Intent tap(Activity page, String text) throws Exception {
        assertTrue(BookStoreActivityTest.shows(page, text));
        View button = find(page.getWindow().getDecorView(), text);
        while (!button.isClickable()) {
            button = (View) button.getParent();
        }
        button.performClick();
        return NdlStubOpenTest.nextStarted(page);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
