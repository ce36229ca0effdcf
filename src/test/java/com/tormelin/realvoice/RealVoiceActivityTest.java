package com.tormelin.realvoice;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.download.url.UnionProxyViewActivity;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.pay.TestReader;
import com.tormelin.realvoice.service.PlayerControl;
import com.tormelin.realvoice.service.VoiceManagerService;
import com.tormelin.slide.MoneyActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class RealVoiceActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No active network counts as allowed, so timer buttons act without the data dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private RealVoiceActivity open() {
        Intent intent = new Intent(app, RealVoiceActivity.class).putExtra(RealVoiceActivity.bookIdExtra, "77");
        RealVoiceActivity activity = Robolectric.buildActivity(RealVoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The running player service's control, bound as a client of the app binds it. */
    private PlayerControl bindPlayer() {
        PlayerControl[] player = new PlayerControl[1];
        app.bindService(new Intent(app, VoiceManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                player[0] = (PlayerControl) binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return player[0];
    }

    /** The 10-minute sleep button stops playback ten minutes later. */
    @Test
    public void sleepTimerButtonStopsPlaybackAfterItsMinutes() {
        RealVoiceActivity activity = open();

        VoiceManagerService service = ReflectionHelpers.getField(bindPlayer(), "this$0");
        activity.findViewById(R.id.clock_10).performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * An audiobook of the server plays from its chapter list (1009): a free chapter plays its
     * voice, the next one follows; a chapter not bought gets no voice but the buy prompt.
     */
    @Test
    public void freeChaptersPlayAndAPaidOneAsksToBuy() throws Exception {
        TestServer.start();
        onWifi();
        Intent intent = new Intent(app, RealVoiceActivity.class)
                .putExtra(RealVoiceActivity.bookIdExtra, "1001").putExtra(RealVoiceActivity.chaptExtra, "2");
        RealVoiceActivity activity = Robolectric.buildActivity(RealVoiceActivity.class, intent).setup().get();
        PlayerControl player = bindPlayer();

        waitFor("/voice/1001/2-");
        assertEquals("Chapter 2", ((TextView) activity.findViewById(R.id.chapter_name)).getText().toString());
        player.next();
        waitFor("/voice/1001/3-");

        player.next();
        ShadowLooper.idleMainLooper();
        assertEquals("Chapter 4", player.getPlayInfo().chapterName);
        assertTrue(TextUtils.isEmpty(RealVoiceManager.getInstance().getUrl()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void onWifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A new reader opens the audiobook at its first paid chapter and taps OK on the buy prompt. */
    private RealVoiceActivity confirmPaidChapter(boolean withCoins) throws Exception {
        onWifi();
        TestReader.signIn(withCoins);
        Intent intent = new Intent(app, RealVoiceActivity.class)
                .putExtra(RealVoiceActivity.bookIdExtra, "1001").putExtra(RealVoiceActivity.chaptExtra, "4");
        RealVoiceActivity activity = Robolectric.buildActivity(RealVoiceActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Buy this chapter for 10 coins?", ((TextView) prompt.findViewById(R.id.text)).getText().toString());
        // OK comes within a second of the player's previous voice request (its guard in AppUtils).
        AppUtils.isFrameEnabled(1194684, 1000);
        prompt.findViewById(R.id.button2).performClick();
        return activity;
    }

    /** OK on a paid chapter's prompt buys it (20019) with the reader's coins, and it plays. */
    @Test
    public void okOnThePromptBuysThePaidChapterAndPlaysIt() throws Exception {
        confirmPaidChapter(true);
        waitFor("/voice/1001/4-");
    }

    /** Short of coins, OK on the prompt opens the top-up screen. */
    @Test
    public void okWithoutEnoughCoinsOpensTheTopUp() throws Exception {
        RealVoiceActivity activity = confirmPaidChapter(false);
        Intent topUp = null;
        for (int i = 0; i < 50 && (topUp = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(MoneyActivityGroup.class.getName(), topUp.getComponent().getClassName());
    }

    private static void waitFor(String url) throws InterruptedException {
        for (int i = 0; i < 150 && !String.valueOf(RealVoiceManager.getInstance().getUrl()).contains(url); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(RealVoiceManager.getInstance().getUrl()).contains(url));
    }

    /** A gift sent from the audiobook's reward button is charged, and the dialog's balance shows what is left. */
    @Test
    public void aGiftSentFromTheRewardButtonLowersTheBalanceShown() throws Exception {
        onWifi();
        TestReader.signIn(true);
        Intent intent = new Intent(app, RealVoiceActivity.class).putExtra(RealVoiceActivity.bookIdExtra, "1001");
        Robolectric.buildActivity(RealVoiceActivity.class, intent).setup().get().findViewById(R.id.reward).performClick();
        View gifts = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView balance = gifts.findViewById(R.id.read_reward_balance);
        for (int i = 0; i < 50 && gifts.findViewById(R.id.loading).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // the reader picks the second gift, a Lantern of 50 coins
        GridView grid = ((ViewGroup) gifts.findViewById(R.id.gifts_wrapper)).getChildAt(0).findViewById(R.id.gv_gifts);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        int before = Integer.parseInt(balance.getText().toString().replaceAll("\\D", ""));
        gifts.findViewById(R.id.id_send).performClick();
        for (int i = 0; i < 50 && balance.getText().toString().startsWith(before + ""); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith(before - 50 + ""));
    }

    /** Opened at chapter 150, the chapter list asks for the page of 100 that holds it, the second (1009, cached per page). */
    @Test
    public void chapterListOpensAtThePageOfItsChapter() throws Exception {
        TestServer.start();
        onWifi();
        RealVoiceActivity activity = open();

        VoiceBookCategoryActivity.launch(activity, "1001", 150, "The Lantern Keeper", null, false);
        Robolectric.buildActivity(VoiceBookCategoryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestServer.awaitAnswers();
        assertTrue(new File(VoiceCacheUtils.getChapterListCachePath(app, "1001", 100, 2)).exists());
        assertFalse(new File(VoiceCacheUtils.getChapterListCachePath(app, "1001", 100, 1)).exists());
    }

    /**
     * A download tapped on the chapter list before the download service has connected is left for
     * a later tap, not shown as waiting.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadTappedBeforeTheServiceConnectsStaysUnstarted() throws Exception {
        TestServer.start();
        onWifi();
        Intent intent = new Intent(app, VoiceBookCategoryActivity.class)
                .putExtra(RealVoiceActivity.bookIdExtra, "1001").putExtra(RealVoiceActivity.chapterIndexExtra, 1);
        // created but not yet resumed, so the download service is not bound
        VoiceBookCategoryActivity list = Robolectric.buildActivity(VoiceBookCategoryActivity.class, intent).create().get();
        TestServer.awaitAnswers();
        VoiceChapterPresenter presenter = ReflectionHelpers.getField(list, "presenter");
        ChapterItem first = ReflectionHelpers.<List<ChapterItem>>getField(presenter, "chapterList").get(0);

        presenter.onTagClick(first);
        assertEquals(1, first.state);
    }

    @Test
    public void chapterListOpensForTheBook() {
        RealVoiceActivity activity = open();

        VoiceBookCategoryActivity.launch(activity, "77", 1, "Sea Stories", null, false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceBookCategoryActivity.class.getName(), started.getComponent().getClassName());
        VoiceBookCategoryActivity list = Robolectric.buildActivity(VoiceBookCategoryActivity.class, started).setup().get();
        assertEquals(0, list.findViewById(R.id.chapterList).getVisibility());
    }

    /** The free-data page opens with the app's parameters in its query, appid first. */
    @Test
    public void freeDataPageGetsTheAppId() {
        RealVoiceActivity activity = open();

        UnionProxyViewActivity.startUnionProxy(activity);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        assertEquals("", Uri.parse(url).getQueryParameter("appid"));
    }

    /** On the free-data page a volume key leaves the page open; back closes it. */
    @Test
    public void freeDataPageClosesOnBackAloneNotOnAVolumeKey() {
        RealVoiceActivity activity = open();
        UnionProxyViewActivity.startUnionProxy(activity);
        UnionProxyViewActivity page = Robolectric.buildActivity(UnionProxyViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
