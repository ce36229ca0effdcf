/*
 * Opens a text file in TextViewerActivity through FileBrowserHelper and wires a ListenController
 * to the reader's TextDraw as the listen button does. It then checks what the shadow TextToSpeech
 * was asked to speak under each PlaySettings simulate type, and what the sleep-timer buttons
 * store. readyEngine runs after listen because it reports a successful init to the last
 * TextToSpeech instance created.
 */
package com.tormelin.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.EyestrainManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListenControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Sets StorageUtils' paths from the application before each test opens a book.
        StorageUtils.initPaths(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Reading aloud turned the reminder's listen flag on; no other test's reader starts listening.
        EyestrainManager.setEnabled(false);
    }

    private TextViewerActivity openBook() throws Exception {
        return openBook("The sea was calm that night. The boat drifted slowly home.");
    }

    private TextViewerActivity openBook(String text) throws Exception {
        // Writes the text as UTF-8 to sea.txt in the temporary folder; newFile throws if that name
        // already exists, so each test opens at most one book.
        File book = tmp.newFile("sea.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.getBytes("UTF-8"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.create(host).openFile(book);
        // The file browser starts the reader with an intent on the host activity, and that intent
        // is replayed to build the TextViewerActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        TextViewerActivity activity = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        TextDraw draw = activity.findViewById(R.id.text_draw);
        // The first page is not ready when setup returns. The loop sleeps and advances the main
        // looper by 20 ms per round, for up to 200 rounds, until TextDraw has a current page, and
        // returns even if none appears.
        for (int i = 0; i < 200 && draw.getCurrentPage() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return activity;
    }

    /** The reader's listen button: the controller with its callback, player and panel. */
    private ListenController listen(TextViewerActivity activity) {
        TextDraw draw = activity.findViewById(R.id.text_draw);
        ReaderListenCallback callback = new ReaderListenCallback(activity, draw);
        ListenController controller = new ListenController(activity, draw, callback, null, null, 0, null);
        // The callback and the controller refer to each other, so the controller is handed back to
        // the callback once it is built; initPlayer and initListenSetting then run in that order.
        callback.setController(controller);
        controller.initPlayer(false);
        controller.initListenSetting();
        return controller;
    }

    private ShadowTextToSpeech readyEngine(TextViewerActivity activity) {
        // The reader's locale is marked as available on the shadow engine before init succeeds, so
        // the engine accepts that language.
        ShadowTextToSpeech.addLanguageAvailability(LocaleHelper.getLocale(activity));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void listenSpeaksThePageThroughTheAndroidEngine() throws Exception {
        PlaySettings.setSimulateType(2);
        TextViewerActivity activity = openBook();
        ListenController controller = listen(activity);
        ShadowTextToSpeech tts = readyEngine(activity);

        assertTrue(controller.startListen(false, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.join("", tts.getSpokenTextList()).contains("The sea was calm that night."));
        // The Android engine queues the page sentence by sentence.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }

    /** The Android engine reads a page to its end, down to a last sentence in its final percent. */
    @Test
    public void theAndroidEngineReadsThePageToItsLastSentence() throws Exception {
        PlaySettings.setSimulateType(2);
        StringBuilder text = new StringBuilder();
        // Seven long sentences followed by "Go." put the last sentence at the very end of the
        // page, and the engine must still reach it. The expected text is "Go", without the full
        // stop.
        for (int i = 0; i < 7; i++) {
            text.append("The sea was calm that night and the boat drifted slowly home. ");
        }
        TextViewerActivity activity = openBook(text + "Go.");
        ListenController controller = listen(activity);
        ShadowTextToSpeech tts = readyEngine(activity);

        assertTrue(controller.startListen(false, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Go", tts.getLastSpokenText());
    }

    @Test
    public void theOtherEngineSpeaksTheWholePageThroughTtsFactory() throws Exception {
        // With simulate type 1 the whole page goes out in one QUEUE_FLUSH call, so the last spoken
        // text also holds the page's second sentence.
        PlaySettings.setSimulateType(1);
        TextViewerActivity activity = openBook();
        ListenController controller = listen(activity);
        ShadowTextToSpeech tts = readyEngine(activity);

        assertTrue(controller.startListen(false, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tts.getLastSpokenText().contains("The boat drifted slowly home."));
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
    }

    /**
     * The timer buttons pair with minutes as selectTimerButton expects: time_120 is 10, time_30
     * 20, time_custom 60; "no time" clears it.
     */
    @Test
    public void sleepTimerButtonsSetTheReadersTimer() throws Exception {
        PlaySettings.setSimulateType(2);
        TextViewerActivity activity = openBook();
        listen(activity);

        // Each tap replaces the earlier timer instead of adding to it: 600 s after time_120, then
        // 1200 s after time_30, not 1800.
        activity.findViewById(R.id.time_120).performClick();
        assertEquals(600, activity.getTimerSeconds());
        assertEquals("10", ((TextView) activity.findViewById(R.id.currentTime)).getText().toString());

        activity.findViewById(R.id.time_30).performClick();
        assertEquals(1200, activity.getTimerSeconds());

        activity.findViewById(R.id.time_notime).performClick();
        assertEquals(0, activity.getTimerSeconds());
    }
}
