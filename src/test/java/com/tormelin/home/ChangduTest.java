package com.tormelin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.ChapterAlertsTest;
import com.tormelin.bookshelf.usergrade.CodeCheckActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.host.PermissionAnswer;
import com.tormelin.host.TestServer;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.setting.DisplaySettings;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.SettingSchemeManager;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.push.ChapterPushManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ApiServer;
import server.Catalogue;

// The shelf behind the home screen draws and caches its books' covers.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangduTest {
    private ActivityController<Changdu> home;

    @After
    public void closeHome() {
        // Changdu keeps a static instance until it is destroyed; the next launcher start reads it.
        if (home != null) {
            home.destroy();
        }
    }

    /** Launcher, privacy consent, splash, then the home screen with its tab bar and the shelf tab. */
    private Changdu startHome(Intent launch) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.button2).performClick();
        }
        Intent splash = shadowOf(guide).getNextStartedActivity();
        assertEquals(LightSplashActivity.class.getName(), splash.getComponent().getClassName());
        LightSplashActivity splashActivity = Robolectric.buildActivity(LightSplashActivity.class, splash).setup().get();
        ShadowLooper.idleMainLooper(LightSplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(Changdu.class.getName(), main.getComponent().getClassName());
        home = Robolectric.buildActivity(Changdu.class, main).setup().visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home.get();
    }

    private static View tab(Changdu changdu, int titleId) {
        View tab = findTab(changdu, titleId);
        if (tab == null) {
            throw new AssertionError("no tab " + changdu.getString(titleId));
        }
        return tab;
    }

    private static View findTab(Changdu changdu, int titleId) {
        RecyclerView tabs = changdu.findViewById(R.id.tabs);
        String title = changdu.getString(titleId);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = tabs.getChildAt(i).findViewById(R.id.text);
            if (title.contentEquals(text.getText())) {
                return tabs.getChildAt(i);
            }
        }
        return null;
    }

    /** A tab's screen hides the one shown before it: its root (the store's, embedded) paints an opaque background. */
    private static boolean opaque(Activity tab) {
        View root = tab instanceof BookStoreActivity ? ((BookStoreActivity) tab).getRootView()
                : ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
        Drawable bg = root.getBackground();
        return bg != null && bg.getOpacity() == PixelFormat.OPAQUE;
    }

    private static boolean hasScheme(String name) {
        for (DisplaySettings scheme : SettingSchemeManager.getAllSchemes()) {
            if (name.equals(scheme.getBackgroundPath()) && new File(scheme.getImagePath()).exists()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startFollowsItsLinkShowsTheTabsAndExitsOnBackTwice() {
        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));

        // The link the launcher was handed is followed once the home screen is up, and used up.
        Intent page = shadowOf((Activity) changdu).getNextStartedActivity();
        assertEquals(StyleActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(StyleActivity.CODE_VISIT_URL).contains("actionid=8001"));
        assertEquals("", ReadSettings.getPreferences(AppLinkHandler.APPLINK_PREFS_NAME).getString(AppLinkHandler.URI_KEY, ""));

        // The shelf tab comes first; each tab opens its screen when chosen.
        assertTrue(changdu.getCurrentActivity() instanceof BookShelfActivity);
        tab(changdu, R.string.pad_text_shop).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(changdu.getCurrentActivity() instanceof BookStoreActivity);
        assertTrue(opaque(changdu.getCurrentActivity()));

        // Back once warns, back again within two seconds leaves the app.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        changdu.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper();
        assertEquals(changdu.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(changdu.isFinishing());
        changdu.dispatchKeyEvent(back);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(changdu.isFinishing());
    }

    /** A home screen link to the discover tab (as its campaign button and ads dispatch them) keeps the home screen open. */
    @Test
    public void aLinkToTheDiscoverTabKeepsTheHomeScreenOpen() {
        Changdu changdu = startHome(new Intent(Intent.ACTION_MAIN));
        NdActionDispatcher.create(changdu).dispatch(null, "ndaction:todiscover()", null, null, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(changdu.isFinishing());
    }

    @Test
    public void aSignedInReaderGetsThePersonalAndWelfareTabs() throws Exception {
        TestReader.signIn(false);
        // Started by a link to a store page, so that no default book lands on the shelf.
        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));

        // The account's answer turns the personal tab on, the home settings give the welfare page.
        for (int i = 0; i < 50 && (findTab(changdu, R.string.personal_label) == null || findTab(changdu, R.string.welfare_center) == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        tab(changdu, R.string.welfare_center);
        tab(changdu, R.string.personal_label).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(changdu.getCurrentActivity() instanceof Personal2Activity);
        assertTrue(opaque(changdu.getCurrentActivity()));

        // The push service's token was registered with the server for the reader (41003).
        for (int i = 0; i < 50 && MmkvHelper.getDefault().getInt("umeng_push_status", 0) != 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(1, MmkvHelper.getDefault().getInt("umeng_push_status", 0));

        // The reading backgrounds the server gives the reader (90080) are kept among the schemes.
        for (int i = 0; i < 50 && !hasScheme("scheme_2"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(hasScheme("scheme_2"));

        // The rewards tab shows its web page inside the home screen, which stays open.
        tab(changdu, R.string.welfare_center).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(changdu.getCurrentActivity() instanceof ShowInfoBrowserActivity);
        assertTrue(opaque(changdu.getCurrentActivity()));
        assertFalse(changdu.getCurrentActivity().isFinishing());
        assertFalse(changdu.isFinishing());
    }

    /**
     * 82.2: a start with nothing granted asks for the storage permission; allowed, Smart import
     * (shelf menu, Local files) lists the book in Download and imports it.
     */
    @Test
    public void anAllowedStoragePermissionLetsSmartImportFindTheDownloadedBook() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Harbour Lights.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[20 * 1024]);
        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));
        shadowOf((Activity) changdu).getNextStartedActivity(); // the store page of the start link
        // home's start is done a few seconds after it is up; then it asks for the permission
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent request = shadowOf((Activity) changdu).getNextStartedActivity();
        assertTrue(PermissionAnswer.allow(changdu, request));
        assertTrue(Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        ShadowLooper.idleMainLooper();
        assertFalse(changdu.isFinishing());

        changdu.getCurrentActivity().findViewById(R.id.shelf_wifi_img).performClick();
        ArrayList<View> local = new ArrayList<>();
        changdu.findViewById(R.id.common_menu_contain).findViewsWithText(local, changdu.getString(R.string.localfile), View.FIND_VIEWS_WITH_TEXT);
        local.get(0).performClick();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, shadowOf((Activity) changdu).getNextStartedActivity()).setup().get();
        ListView found = browser.findViewById(R.id.list_smart);
        for (int i = 0; i < 100 && found.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        browser.findViewById(R.id.btn_select_all_smart).performClick();
        browser.findViewById(R.id.btn_import_all_smart).performClick();
        for (int i = 0; i < 100 && !BookshelfManager.isInShelf(book.getAbsolutePath()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(BookshelfManager.isInShelf(book.getAbsolutePath()));
    }

    /** A first start without an account: once the privacy prompt is agreed to, the device gets its guest account (1001). */
    @Test
    public void aFirstStartGivesTheGuestAnAccount() throws Exception {
        TestServer.start();
        com.tormelin.pay.TestReader.signOut();
        startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));
        for (int i = 0; i < 100 && UserSession.getUser() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.getUser() != null && UserSession.getUser().getUid() > 0);
    }

    /** The drawer shows the signed-in account's coins and gift coins, and its header controls their words. */
    @Test
    public void theDrawerShowsTheAccountsCoins() throws Exception {
        TestReader.signIn(true);
        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));
        TextView gift = changdu.findViewById(R.id.gift_coin_textview);
        for (int i = 0; i < 50 && !"150".contentEquals(gift.getText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("150", gift.getText().toString());
        assertEquals("0", ((TextView) changdu.findViewById(R.id.changdu_coin_textview)).getText().toString());
        assertEquals(View.VISIBLE, changdu.findViewById(R.id.exp_level_view).getVisibility());
        // the header's picture controls show their words
        assertEquals("Bind now", ((TextView) changdu.findViewById(R.id.iv_phone_bind)).getText().toString());
        assertEquals("Settings", ((TextView) changdu.findViewById(R.id.setting)).getText().toString());
    }

    /**
     * A code redeemed from the Me tab shows its gift coins on the Me page and in the drawer, also
     * when an account answer made before the redeem (the shelf's, over a slow line) comes in last.
     */
    @Test
    public void aCodeRedeemedFromTheMeTabShowsItsGiftCoins() throws Exception {
        TestReader.signIn(false);
        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));
        for (int i = 0; i < 50 && findTab(changdu, R.string.personal_label) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        tab(changdu, R.string.personal_label).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity me = changdu.getCurrentActivity();
        TextView drawer = changdu.findViewById(R.id.gift_coin_textview);
        TextView page = me.findViewById(R.id.gift_tv);
        // a while later (the home screen reloads the account at most once a second) the shelf
        // is looked at and reloads the account; that answer is slow
        Thread.sleep(1000);
        CountDownLatch slow = new CountDownLatch(1);
        CountDownLatch made = ApiServer.holdNext(1001, slow);
        try {
            tab(changdu, R.string.label_bookcase).performClick();
            for (int i = 0; i < 50 && made.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            assertEquals(0, made.getCount());
            tab(changdu, R.string.personal_label).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            me.findViewById(R.id.menu_tab3).performClick();
            ShadowActivity.IntentForResult redeem = shadowOf((Activity) changdu).getNextStartedActivityForResult();
            CodeCheckActivity code = Robolectric.buildActivity(CodeCheckActivity.class, redeem.intent).setup().get();
            ((EditText) code.findViewById(R.id.et_name)).setText("WELCOME50");
            code.findViewById(R.id.submit_dui).performClick();
            for (int i = 0; i < 100 && !code.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            // the answer goes back to the screen that asked, as on a phone
            shadowOf((Activity) changdu).receiveResult(redeem.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
            for (int i = 0; i < 50 && !("50".contentEquals(drawer.getText()) && "50".contentEquals(page.getText())); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
        } finally {
            slow.countDown();
        }
        // the shelf's old answer comes in last
        for (int i = 0; i < 50 && PriorityExecutors.getInstance().getDataPool().getActiveCount() > 0; i++) {
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("50", drawer.getText().toString());
        assertEquals("50", page.getText().toString());
    }

    /**
     * A new-chapter alert the reader turned on elsewhere (the server holds it, 70006) is on for the
     * shelf's copy of the book once home's start is done (1014).
     */
    @Test
    public void anAlertHeldOnTheServerIsOnForTheShelfsBookAfterTheStart() throws Exception {
        TestReader.signIn(false);
        Catalogue.Book book = ApiServer.catalogue.books.values().iterator().next();
        String id = String.valueOf(book.id);
        File stub = ChapterAlertsTest.shelfStub(book);
        // turned on from another phone of the reader
        TestReader.request("ActionID=70006&StateType=1&BookIds=" + id + "&Sid=" + NetWriter.getSessionID());

        Changdu changdu = startHome(new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7")));
        // home's start is done a few seconds after it is up
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !(ChapterPushManager.findChapterPush(id) != null && ChapterPushManager.findChapterPush(id).notifyChapterPush); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        BookShelfActivity shelf = (BookShelfActivity) changdu.getCurrentActivity();
        BookShelfActivityTest.layOut(shelf);
        BookShelfActivityTest.item(shelf, stub).performLongClick();
        shelf.findViewById(R.id.book_detail_text).performClick();
        assertTrue(shelf.findViewById(R.id.btn_push_chapter).isSelected());
    }

    /** A page opened in the store tab, while the app's pool is busy, is on the tab's stack at once: back returns to the store. */
    @Test
    public void backFromAPageJustOpenedInTheStoreReturnsToTheStore() {
        Changdu changdu = startHome(new Intent(Intent.ACTION_MAIN));
        tab(changdu, R.string.pad_text_shop).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ThreadPools.executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        try {
            Bundle page = new Bundle();
            page.putString("code_visit_url", ApiServer.BASE + "about.html");
            AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(changdu.getCurrentActivity(), ShowInfoBrowserActivity.class, page, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            assertTrue(changdu.getCurrentActivity() instanceof ShowInfoBrowserActivity);
            changdu.getCurrentActivity().finish();
            assertTrue(changdu.getCurrentActivity() instanceof BookStoreActivity);
        } finally {
            busy.countDown();
        }
    }
}
