/*
 * One end-to-end test of buying and downloading audiobook chapters from the voice player, with two
 * polling helpers. It marks the network as connected Wi-Fi, opens the player through an ndaction
 * link, waits until RealVoiceManager points at chapter 3, then opens the buy page and confirms the
 * chosen option. It waits until the page is finishing, three wav files sit in the download
 * directory and the data executor has no active tasks, then moves the player on to chapter 4.
 * waitFor polls the player's URL and wavs counts the downloaded files.
 */
package com.tormelin.mvp.voiceBuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.pay.TestReader;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.RealVoiceManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceBuyActivityTest {

    /** The player's Download opens the buy page (112); the chapters bought there (113) download and play. */
    @Test
    public void chaptersBoughtOnTheDownloadPageDownloadAndPlay() throws Exception {
        TestReader.signIn(true);
        // The shadow ConnectivityManager reports a connected Wi-Fi network, so network checks in
        // the player and the download see a connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the player as the app's history and notification links open it, at the free chapter 3
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.create(host).dispatchUrl("ndaction:tovoiceplayer(id=1001&type=1&chapterindex=3)", false);
        RealVoiceActivity player = Robolectric.buildActivity(RealVoiceActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor("/voice/1001/3-");

        player.findViewById(R.id.download).performClick();
        // The player starts the buy page for a result, so the intent is taken from
        // getNextStartedActivityForResult, not from getNextStartedActivity.
        VoiceBuyActivity page = Robolectric.buildActivity(VoiceBuyActivity.class, shadowOf(player).getNextStartedActivityForResult().intent).setup().get();
        // Polls up to 50 times 100 ms until the confirm button exists, which it does only once the
        // page's options have been inflated.
        for (int i = 0; i < 50 && page.findViewById(R.id.comfirm) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // the second option, chapters 3 to 5, starts chosen: chapters 4 and 5 are paid, 10 coins each
        assertEquals("Chapter 3 to 5", ((TextView) page.findViewById(R.id.two).findViewById(R.id.content)).getText().toString());
        assertEquals("20 coins", ((TextView) page.findViewById(R.id.price_content)).getText().toString());
        page.findViewById(R.id.comfirm).performClick();
        // ensureDirectory returns the directory's path, and the wav files are counted there.
        File voices = new File(StorageUtils.ensureDirectory("/download/vido/"));
        // All three conditions must hold at once: the page finishing, three files written and no
        // active executor task, so a file still being written keeps the loop going.
        for (int i = 0; i < 100 && !(page.isFinishing() && wavs(voices) == 3
                && PriorityExecutors.getInstance().getDataPool().getActiveCount() == 0); i++) {
            // Idling with a duration also advances the looper's clock, so delayed posts within
            // those 100 ms run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // One last idle runs posts queued by the final background tasks before the count is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(3, wavs(voices));

        player.findViewById(R.id.voice_next).performClick();
        waitFor("/voice/1001/4-");
    }

    /**
     * File.list returns null when the directory cannot be read, and that case counts as no files.
     */
    private static int wavs(File dir) {
        String[] names = dir.list((d, n) -> n.endsWith(".wav"));
        return names == null ? 0 : names.length;
    }

    private static void waitFor(String url) throws InterruptedException {
        // String.valueOf turns a null URL into the text "null", so contains can be called before
        // the player has any URL; polls up to 150 times 100 ms.
        for (int i = 0; i < 150 && !String.valueOf(RealVoiceManager.getInstance().getUrl()).contains(url); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(RealVoiceManager.getInstance().getUrl()).contains(url));
    }
}
