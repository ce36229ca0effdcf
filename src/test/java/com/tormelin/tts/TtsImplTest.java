/*
 * Checks TtsImpl against Robolectric's shadow of TextToSpeech. The test fires the engine's init
 * listener and utterance listener by hand and reads back what the shadow last spoke. Each test
 * builds its own engine and then either fires onInit or withholds it, because speak can only
 * succeed after a successful onInit. Recorder turns each callback into a string, and the asserts
 * read its last entry.
 */
package com.tormelin.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtsImplTest {

    /** Records what the engine reports, in IflytekTts's terms. */
    static class Recorder implements TtsCallback {
        /**
         * Entries are appended in the order the callbacks arrive, and the asserts look only at the
         * last one.
         */
        final List<String> events = new ArrayList<>();

        public void onBegin() { events.add("begin"); }
        public void onEnd() { events.add("end"); }
        public void onData(DownloadCallback dc) { events.add("error " + dc.code); }
        public void onEvent(int e, int b, int n, String s) { events.add("event"); }
        public void onRange(int begin, int end, int kind) { events.add("range " + begin + "-" + end); }
        public void onPause() { events.add("pause"); }
        /**
         * onResume records "done", and only this method adds that entry, which the final assert
         * expects after onDone fires.
         */
        public void onResume() { events.add("done"); }
    }

    /**
     * The page is spoken through Android's TextToSpeech; ranges come back as percentages of the
     * page (what ListenController's highlight looks up), and a pause then resume picks up at the
     * sentence being spoken.
     */
    @Test
    public void speaksThePageAndResumesWhereItPaused() {
        TtsImpl engine = new TtsImpl(RuntimeEnvironment.getApplication());
        // -99 is a sentinel that no init result matches, so the assert proves the callback ran. It
        // is an array because the lambda can capture only an effectively final local.
        final int[] initResult = {-99};
        engine.init(RuntimeEnvironment.getApplication(), result -> initResult[0] = result);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call the init listener on its own, so the test reports success by
        // hand.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(TtsState.STATE_OK, initResult[0]);

        Recorder recorder = new Recorder();
        String page = "Hello world. Goodbye now.";
        assertEquals(TextToSpeech.SUCCESS, engine.speak(page, recorder));
        assertEquals(page, tts.getLastSpokenText());

        tts.getUtteranceProgressListener().onRangeStart("0", 13, 20, 0);
        // Ranges are scaled to the page's 25 characters: 13/25 = 52 and 20/25 = 80.
        assertEquals("range 52-80", recorder.events.get(recorder.events.size() - 1));

        engine.resume();
        engine.reset();
        // Offset 13, where the last range began, is the first character of "Goodbye", so speech
        // restarts at that sentence and not at the top of the page.
        assertEquals("Goodbye now.", tts.getLastSpokenText());

        tts.getUtteranceProgressListener().onDone("13");
        assertEquals("done", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void nothingIsSpokenBeforeTheEngineIsReady() {
        TtsImpl engine = new TtsImpl(RuntimeEnvironment.getApplication());
        engine.init(RuntimeEnvironment.getApplication(), result -> { });
        // onInit was never fired here, so the engine is not ready and speak answers ERROR.
        assertEquals(TextToSpeech.ERROR, engine.speak("Too early.", new Recorder()));
    }
}
