/*
 * Reads the paginator's text aloud with the platform TextToSpeech engine and reports progress to
 * pageStyle. The engine starts asynchronously, so start retries every 100 ms until onInit marks it
 * ready, and stops retrying once it has failed. speakFrom queues the text one sentence at a time
 * and names each utterance after the start and end percent of its sentence. When an utterance
 * starts, a ProgressTask steps the shown percent by one at a fixed delay. When the utterance with
 * the last-id suffix is done, pageStyle.onResume is called. pause and stop halt the engine, and
 * play resumes from the offset recorded by the last progress step.
 */
package com.tormelin.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.tts.DownloadCallback;
import com.tormelin.ui.util.ResourceUtil;

import java.util.HashMap;
import java.util.Locale;

public class TtsPlayer extends ReaderScreen {
    /**
     * Delays between progress steps: fastDelayMs is used when speed is above 75, and slowDelayMs
     * otherwise.
     */
    private static int slowDelayMs = 150;
    private static int fastDelayMs = 100;
    private TextToSpeech tts;
    private boolean ready;
    /**
     * Set by ProgressTask from the shown percent. play speaks again from here.
     */
    private int currentOffset;//对应朗读的进度
    /**
     * Appended to the id of the final utterance so that onDone can tell when the whole text has
     * been spoken.
     */
    private String lastIdSuffix = "_lastIdKey";
    /**
     * Created once while the engine is not ready. start keeps reposting it until the engine
     * becomes ready or fails.
     */
    private ChangduRunnable retryTask;
    private ProgressTask progressTask;
    /**
     * Set when the engine fails to start or lacks data for the locale. start then stops retrying.
     */
    private boolean failed;

    private int speed;

    private BaseActivity activity;

    /**
     * Starts the engine at once, but it becomes usable only after onInit reports success.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public TtsPlayer(BaseActivity paramActivity) {
        super(paramActivity);
        ready = false;
        failed = false;
        this.activity = paramActivity;
        // The waiting view stays up until start finds the engine either ready or failed.
        paramActivity.showWaiting(0);

        initTts(activity);
    }

    private void initTts(Activity activity) {
        // Shuts down any earlier engine first, so reloadEngine does not leave two engines running.
        releaseTts();

        speed = PlaySettings.getSpeed();

        final Locale locale = LocaleHelper.getLocale(activity);
        tts = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {

            public void onInit(int paramInt) {
                // A failed start or a null engine is final. failed stops start's retries, and the
                // message is shown from the main thread.
                if ((paramInt != TextToSpeech.SUCCESS) || (tts == null)) {
                    failed = true;
                    ApplicationInit.mainHandler.post(new ChangduRunnable() {
                        public void run() {
                            ToastHelper.queueLongRes(R.string.no_feature);
                            if (pageStyle != null) {
                                pageStyle.onData(new DownloadCallback(1, ResourceUtil.getString(R.string.no_feature)));
                            }
                        }
                    });
                    return;
                }

                // 当前区域语音不可用时，提示安装语音数据
                int localestatus = tts.setLanguage(locale);
                if ((localestatus == TextToSpeech.LANG_MISSING_DATA)
                        || (localestatus == TextToSpeech.LANG_NOT_SUPPORTED)) {
                    Logger.d("error:not available");
                    ready = false;
                    ApplicationInit.mainHandler.post(new ChangduRunnable() {
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                            launchIntent(intent);
                            ToastHelper.queueLongText(ResourceUtil.getString(R.string.tip_tts_data_miss));
                            if (pageStyle != null) {
                                pageStyle.onData(new DownloadCallback(1, ResourceUtil.getString(R.string.tip_tts_data_miss)));
                            }
                        }
                    });
                    failed = true;
                    return;
                }
                // This is the only place the engine becomes ready, and start polls this flag.
                ready = true;
            }
        });

        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                // Ids have the form start_end in percent, and the final id also carries the
                // last-id suffix. For example, "12_30_lastIdKey" splits into three parts and still
                // yields 12 and 30. A new utterance cancels the previous ProgressTask, so only one
                // task keeps stepping.
                postToUi(new ChangduRunnable() {
                    public void run() {
                        if (pageStyle != null) {
                            String[] result = utteranceId.split("_");
                            if (result.length > 1) {
                                int startPercent = Integer.valueOf(result[0]);
                                int endPercent = Integer.valueOf(result[1]);
                                if (progressTask != null) {
                                    progressTask.cancelled = true;
                                    ApplicationInit.mainHandler.removeCallbacks(progressTask);
                                }
                                progressTask = new ProgressTask(startPercent, endPercent);
                                ApplicationInit.mainHandler.postDelayed(progressTask, 100);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                super.onRangeStart(utteranceId, start, end, frame);
            }

            @Override
            public void onError(String utteranceId) {

            }

            @Override
            public void onDone(final String utteranceId) {
                // Only the final utterance ends progress stepping and calls pageStyle.onResume.
                // Any exception raised there is printed and not rethrown.
                postToUi(new ChangduRunnable() {
                    public void run() {
                        if (pageStyle != null) {
                            try {
                                if (utteranceId.contains(lastIdSuffix)) {
                                    if (progressTask != null) {
                                        progressTask.cancelled = true;
                                        ApplicationInit.mainHandler.removeCallbacks(progressTask);
                                    }
                                    pageStyle.onResume();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
                super.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
            }

            @Override
            public void onAudioAvailable(String utteranceId, byte[] audio) {
                super.onAudioAvailable(utteranceId, audio);
            }
        });
        // Applies the stored speed to the new engine and writes it back to PlaySettings.
        setSpeed(speed);
    }


    /**
     * Steps the shown percent from the sentence start toward its end, one per run, and reposts
     * itself until cancelled.
     */
    class ProgressTask extends ChangduRunnable {
        int currentIndex;
        boolean cancelled;
        int endIndex;

        public ProgressTask(int startIndex, int endIndex) {
            this.currentIndex = startIndex;
            this.endIndex = endIndex;
        }

        public void run() {
            // Ends the chain when the engine is silent, so pause and stop also end it without
            // setting cancelled.
            if ((pageStyle == null) || !tts.isSpeaking()) {
                return;
            }
            // the shown percent stops at the end of the sentence
            int percent = ++currentIndex;
            if (percent >= endIndex) {
                percent = endIndex;
            }
            // Integer arithmetic with the multiply done first. For example, 400 chars at 25
            // percent gives offset 100.
            currentOffset = paginator.text.length() * percent / 100;
            pageStyle.onRange(percent, 0, 0);
            if (!cancelled)
                ApplicationInit.mainHandler.postDelayed(this, speed > 75 ? fastDelayMs : slowDelayMs);
        }
    }

    /**
     * Queues every sentence from startPos to the text end with QUEUE_ADD, so they play in order
     * after anything already queued.
     */
    private void speakFrom(int startPos) {

        HashMap localHashMap = new HashMap();
        boolean isLastSection;
        // Trailing blanks are left out, as findSentenceBounds drops a closing line break and the
        // last sentence could never reach the full length.
        int charcount_size = this.paginator.text.length();
        while (charcount_size > 0 && this.paginator.text.charAt(charcount_size - 1) <= ' ') {
            charcount_size--;
        }
        isLastSection = false;
        while (!isLastSection) {
            int[] pagePosition = ReadPage.findSentenceBounds(startPos, this.paginator.text, false);
            // Percents use the trimmed length and are truncated. With 200 counted chars and bounds
            // 50 and 99, the id is "25_49" and the next search starts at 100.
            int currentReadingPagePosition = (int) (pagePosition[0] / (float) charcount_size * 100.0F);
            int endPagePosition = (int) (pagePosition[1] / (float) charcount_size * 100.0F);

            try {
                startPos = pagePosition[1] + 1;
                String utteranceId = currentReadingPagePosition + "_" + endPagePosition;
                // The loop ends at the sentence that reaches the text end, and that sentence
                // carries the last-id suffix.
                isLastSection = (startPos >= charcount_size);
                if (isLastSection) {
                    utteranceId = utteranceId + lastIdSuffix;

                }
                // The same map is updated and passed on every call, carrying this sentence's id.
                localHashMap.put("utteranceId", utteranceId);
                String text = paginator.getText().substring(pagePosition[0], pagePosition[1]);
                // A blank sentence is spoken as ".", so every sentence is queued with some text.
                if (TextUtils.isEmpty(text.trim())) {
                    text = ".";
                }
                tts.speak(text, TextToSpeech.QUEUE_ADD, localHashMap);
            } catch (Throwable localThrowable) {
                localThrowable.printStackTrace();
                startPos = pagePosition[1] + 1;
                tts.speak(".", TextToSpeech.QUEUE_ADD, localHashMap);
            }
        }
    }

    @Override
    public void play() {

        // Resumes from currentOffset, which only approximates the position reached.
        state = STATE_PLAYING;

        speakFrom(currentOffset);

        super.play();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void start() {

        if (failed) {
            activity.hideWaiting();
            ApplicationInit.mainHandler.removeCallbacks(retryTask);
            return;
        }

        // Not ready yet, so retry in 100 ms. Each retry runs start again and then calls
        // pageStyle.onBegin.
        if (!ready) {

            if (retryTask == null) {
                retryTask = new ChangduRunnable() {
                    public void run() {
                        TtsPlayer.this.start();
                        if (pageStyle != null) {
                            pageStyle.onBegin();
                        }
                    }
                };
            }
            ApplicationInit.mainHandler.postDelayed(retryTask, 100);

            return;
        }

        // Ready, so the retry is cancelled and dropped before the text is spoken from its start.
        if (retryTask != null) {
            ApplicationInit.mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }

        activity.hideWaiting();

        if (tts != null) {
            state = STATE_PLAYING;
            speakFrom(0);
        }
    }

    @Override
    public void stop() {
        state = STATE_STOPPED;
        // TextToSpeech.stop also discards the utterances still queued by speakFrom.
        tts.stop();
        if (paginator != null) {
            paginator.reset();
        }
        super.stop();
    }

    /**
     * Detaches the progress listener before shutting down and drops the reference, so the next
     * initTts creates a fresh engine.
     */
    public void releaseTts() {
        if (tts != null) {
            tts.setOnUtteranceProgressListener(null);
            tts.shutdown();
            tts = null;
        }
    }

    public void reloadEngine() {
        initTts(activity);
    }

    /** Speed is a percent of 0..100 with 50 the engine's normal rate; 0 counts as 1. */
    @Override
    public void setSpeed(int paramInt) {
        speed = paramInt;
        // Saved even when no engine exists, so the next initTts reads it back.
        PlaySettings.setSpeed(paramInt);
        if (tts != null) {
            // For example, 75 gives a rate of 1.5, 100 gives 2.0 and 0 gives 0.02.
            tts.setSpeechRate(Math.max(paramInt, 1) / 50f);
        }
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public void destroy(boolean isChapterChange) {
        // Pauses first so the engine is silent before the pending progress and retry runnables are
        // removed and the engine is shut down.
        super.destroy(isChapterChange);
        this.pause();
        ApplicationInit.mainHandler.removeCallbacks(progressTask);
        ApplicationInit.mainHandler.removeCallbacks(retryTask);
        if (this.tts != null) {
            this.tts.setOnUtteranceProgressListener(null);
            this.tts.shutdown();
            this.tts = null;
        }

    }

    @Override
    public void pause() {
        state = STATE_PAUSED;
        // Stops the engine only while it is speaking. ProgressTask then sees a silent engine and
        // stops reposting.
        if ((tts != null) && (tts.isSpeaking())) {
            tts.stop();
        }
        super.pause();
    }

}
