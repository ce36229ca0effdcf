/*
 * Runs the text viewer's listen mode. It builds an AudioPlayer for a real-voice file in read mode
 * 2, a TtsPlayer for reader type 2, or else an IflytekTts engine, and ties it to the TextDraw page
 * view. Speech goes page by page: startSpeaking loads the shown page into a TextPaginator, the
 * TtsCallback moves the highlight, and its onResume turns the page and starts the next. For audio
 * files a Handler message loop refreshes the seek bars and keeps the page near the audio position.
 * Panel views come from a ViewStub and are found lazily by initListenSetting and showListenPanel.
 */
package com.tormelin.speech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.EyestrainManager;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.ReadTimeTracker;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.tormelin.tts.DownloadCallback;
import com.tormelin.tts.TtsCallback;
import com.tormelin.tts.TtsFactory;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.ViewDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class ListenController implements PlayerListener {
    /**
     * Speed controls of the TTS panel. speedValue holds the number that speedClickListener parses
     * and steps by 5. All three stay null until initPanels runs its non-real-voice branch, and
     * refreshModeStyle null-checks the two labels for that reason.
     */
    private TextView slowLabel;
    private TextView speedValue;
    private TextView fastLabel;
    /**
     * Separator lines recoloured for day or night in refreshTimerButtons. divider2 is also hidden
     * with the read-mode group in initReadModeButtons and with the voicer list in refreshRoleList,
     * so it must be found before either runs.
     */
    private View divider1;
    private View divider2;
    private View divider3;
    /**
     * One throttle key shared by every read-mode button, so a click on any of them within 1500 ms
     * of the last accepted one is dropped. playerClickListener and sdttClickListener throttle per
     * view id or view hash instead.
     */
    private final static int CLICK_THROTTLE_KEY = 200011;

    /**
     * Real-voice controls, found once in initPanels while read mode is 2. The bar's progress and
     * max are milliseconds of audio, and the two labels show formatTime of those values divided by
     * 1000.
     */
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView prevIcon;
    private ImageView playPauseIcon;
    private ImageView nextIcon;
    /**
     * Width of one voicer radio button: 110 dp, turned into pixels in the constructor.
     * roleCheckListener scrolls the voicer strip by whole multiples of it.
     */
    private int roleItemWidth = 110;
    /**
     * Set by sdttClickListener and cleared by initListenSetting. While it is true, hidePanel
     * leaves the panel visible and does not set listenPaused.
     */
    private boolean timerStopped = false;
    /**
     * Fraction that showListenPanel puts on the 0..1000 reading bar in TTS modes: 0.25 becomes
     * progress 250 and the label "25%". initListenSetting resets it to 0.
     */
    private float volumeLevel = 0;
    /**
     * Read mode that plays a recorded audio file through AudioPlayer instead of synthesising
     * speech; modes 0 and 1 are the TTS modes.
     */
    public static final int MODE_REAL_VOICE = 2;

    /**
     * Set by dimScreen and cleared by restoreScreen, which reports through its return value
     * whether anything had to be undone.
     */
    private boolean screenDimmed = false;

    /**
     * True while the settings panel counts as hidden. isPanelShown returns its negation, and
     * onKeyDown uses it to let a key close the panel before anything else.
     */
    private boolean listenPaused = false;

    /**
     * Holds the exit confirmation dialog once showExitDialog has built it. startSpeaking and the
     * TtsCallback pass "dialog not showing" to onBookEnd when it exists, and false when it does
     * not.
     */
    private Dialog timerDialog = null;
    /**
     * Set when a voicer item with no id is checked. consumePendingRefresh clears it once and
     * rebuilds the voicer list and panel.
     */
    private boolean pendingAudioFocusPause = false;
    /**
     * Only stored by setTimerFlag and returned by isTimerFlag; nothing else in this class reads
     * it.
     */
    private boolean timerFlag = true;

    // 0: online, 1: offline, 2: real voice
    private int readMode = 1;

    // 2: system tts, otherwise iflytek
    private int readerType = 1;
    /**
     * True once refreshRoleList has filled the voicer group, and set false at the start of
     * onFinish. roleCheckListener pauses or restarts speech only while it is true.
     */
    private boolean roleListShown = false;

    /**
     * The activity is held weakly so the controller does not keep it alive. Each use calls get()
     * again, and most methods return early when it yields null.
     */
    private WeakReference<TextViewerActivity> activityRef;
    /**
     * Root of the panel inflated from the ViewStub. A non-null value means the stub has already
     * been inflated, so initListenPanel returns at once.
     */
    private LinearLayout mainPanel = null;
    private LinearLayout exitLayout = null;
    private LinearLayout timerLayout = null;
    private LinearLayout readModeLayout1 = null;
    private LinearLayout readModeLayout2 = null;
    private LinearLayout readModeLayout3 = null;
    private LinearLayout topLayout1 = null;
    private LinearLayout topLayout2 = null;
    private LinearLayout volumeLayout = null;
    private Button onlineButton2 = null;
    private Button localButton2 = null;
    private Button realButton2 = null;
    private Button onlineButton = null;
    private Button localButton = null;
    private Button realButton3 = null;

    /**
     * Sleep-timer buttons. timerClickListener gives each one a fixed number of seconds, and
     * selectTimerButton maps the stored minutes back to the button to highlight.
     */
    private Button timer30Button = null;
    private Button timer60Button = null;
    private Button timer90Button = null;
    private Button timer120Button = null;
    private Button timerNoTimeButton = null;
    private Button timerCustomButton = null;

    /**
     * readProgressBar shows the reading position on a 0..1000 scale. volumeBar drives the speech
     * speed: volumeSeekListener saves its progress with PlaySettings.setSpeed and passes it to
     * player.setSpeed.
     */
    private SeekBar readProgressBar = null;
    private SeekBar volumeBar = null;

    private TextDraw textDraw;
    /**
     * Real-voice book data. hasBook is true only after the constructor or setRealVoiceBook
     * accepted a file. It selects the three-tab layout that includes a real-voice tab over the
     * two-tab layout.
     */
    private String bookPath = null;
    private String bookTitle = null;
    private boolean hasBook = false;
    /**
     * Book length in milliseconds; 90 seconds becomes 90000.
     */
    private int bookDurationMs;
    private ReadTimeTracker bookReader;
    /**
     * Set by resetRealVoice when mode 2 had to fall back to offline speech. exitListen and
     * setRealVoiceBook use it to put mode 2 back. switchReadMode clears it, so a manual mode
     * change cancels that return.
     */
    private boolean resumeOnRestart = false;

    /**
     * Created once by initAudioListeners and attached to each new AudioPlayer, so the callbacks
     * survive player rebuilds.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;
    private AudioPlayer.Listener playerCallback = null;
    /**
     * Exists only while an AudioPlayer is in use: initHandler creates it, and releaseHandler drops
     * it when a TTS player is built. Some callbacks use it without a null check and rely on that
     * pairing.
     */
    private Handler messageHandler = null;
    private PlayerCallback controlPanel;

    /**
     * Current speech engine. It is null before the first initPlayer and after exitListen or
     * release.
     */
    private BasePlayer player;

    /**
     * Message codes for messageHandler. Codes 0 and 1 repeat themselves and code 4 repeats every
     * 30 seconds, while 2, 3 and 5 to 7 run once.
     */
    private static final int MSG_UPDATE_PROGRESS = 0;
    private static final int MSG_SECONDARY_PROGRESS = 1;
    private static final int MSG_UPDATE_TIME_TEXT = 2;
    private static final int MSG_RESTART = 3;
    private static final int MSG_CHECK_PLAYING = 4;
    private static final int MSG_PAUSE = 5;
    private static final int MSG_RESUME = 6;
    private static final int MSG_SHOW_WAITING = 7;
    /**
     * Request code for the system TTS settings screen opened from offline_setting.
     * onActivityResult reloads the engine when that screen returns.
     */
    private static final int REQUEST_TTS_SETTINGS = 32;

    /**
     * True between a focus loss and the next gain. The TtsCallback's page-finished handler returns
     * early while it is set, so no new page starts while another app holds audio.
     */
    private boolean audioFocusLost = false;
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // All three loss codes mark focus as lost and pause the player, and both gain codes clear
        // the flag and resume with play(). Any other focus code is ignored.
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (AppConfig.debugLog)
                Logger.d("==========STREAM_MUSIC==============焦点处理=======");
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (AppConfig.debugLog)
                        Logger.d("==========AUDIOFOCUS_LOSS==============为避免与其他播放器混音，可将音乐暂停=======");
                // There is no break above, so AUDIOFOCUS_LOSS falls through to here and then into
                // the CAN_DUCK case. All three losses therefore reach the same pause code, and
                // only their log lines differ.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (AppConfig.debugLog)
                        Logger.d("==========AUDIOFOCUS_LOSS_TRANSIENT==============可压低后台音量=======");
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (AppConfig.debugLog)
                        Logger.d("==========AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK==============或者关闭声音）凸显这个声音（比如短信提示音），=======");
                    audioFocusLost = true;
                    if (player != null)
                        player.pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // play() is the call playOrResume uses for resuming, whereas start() begins
                    // fresh playback.
                    audioFocusLost = false;
                    //恢复播放
                    if (AppConfig.debugLog)
                        Logger.d("==========AUDIOFOCUS_GAIN==============恢复后台音量的操作=======");
                    if (player != null)
                        player.play();
                    break;
            }
            // 其他都不处理
        }
    };


    /**
     * Requests permanent focus on the music stream with audioFocusListener. startListen calls it
     * before speech begins. It does nothing once the activity is gone.
     */
    private void requestAudioFocus() {
        Activity activity = this.activityRef == null ? null : activityRef.get();
        if (null == activity)
            return;
        //请求焦点
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AppConfig.debugLog) {
            Logger.d("========================绑定了AudioFocus==========");
        }
    }

    /**
     * Releases focus for the same listener. exitListen calls it first, so focus changes after
     * leaving listen mode no longer pause or resume a player.
     */
    private void abandonAudioFocus() {
        Activity activity = this.activityRef == null ? null : activityRef.get();
        if (null == activity)
            return;

        //放弃焦点
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Stores the collaborators, accepts the real-voice book if it qualifies, loads the saved read
     * mode and reader type, and scales the voicer item width to pixels.
     */
    public ListenController(TextViewerActivity s, TextDraw textDraw, PlayerCallback c, String bookTitle, String fileName,
                            int bookDurationSeconds, ReadTimeTracker r) {
        this.activityRef = new WeakReference<TextViewerActivity>(s);

        this.textDraw = textDraw;
        this.controlPanel = c;
        this.bookReader = r;

        // The do/while(false) is a block that can be left with break. A break skips the
        // assignments and leaves hasBook false.
        do {
            // Files are checked only when the title or the name is empty. A non-empty title and
            // name are accepted without touching the file system. An empty name is rejected, and
            // an empty title is accepted only if the file exists.
            if (TextUtils.isEmpty(bookTitle) || TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(fileName)) {
                    break;
                }

                if (new File(fileName) == null || !new File(fileName).exists()) {
                    break;
                }
            }

            this.bookTitle = bookTitle;
            this.bookPath = fileName;
            this.bookDurationMs = bookDurationSeconds * 1000;
            this.hasBook = true;

        } while (false);

        // PlaySettings must be initialised before the getReadMode and getReaderType calls below.
        PlaySettings.init(s);
        roleItemWidth = AppUtils.getFrameDpInt(roleItemWidth);

        readMode = PlaySettings.getReadMode();
        readerType = PlaySettings.getReaderType();

        // Mode 2 cannot play without an accepted book. The saved mode therefore falls back to
        // offline (1), and resumeOnRestart records that mode 2 should come back.
        if (!hasBook && readMode == MODE_REAL_VOICE) {
            resetRealVoice();
        }
    }

    /**
     * Does nothing when newMode is already saved. Otherwise it stops the player and clears the
     * spoken highlight, saves the new mode, and rebuilds or reconfigures the player with
     * initPlayer(false). It then restyles the panel and restarts speech 800 ms later through
     * resumeDelayed.
     */
    private void switchReadMode(int newMode) {

        if (PlaySettings.getReadMode() == newMode)
            return;

        this.resumeOnRestart = false;

        if (this.player != null) {
            player.stop();
            if (textDraw != null) {
                textDraw.clearSpeakHighlight();
                textDraw.invalidate();
            }
        }

        PlaySettings.setSpeed(PlaySettings.getSpeed());
        PlaySettings.setReadMode(newMode);

        // initPlayer reads the mode just saved. With an existing player it either swaps the player
        // kind or changes only the engine mode.
        initPlayer(false);
        refreshUi();
        resumeDelayed();
    }

    /**
     * Fallback used when real-voice playback cannot go on: the mode becomes offline in memory and
     * in PlaySettings, and resumeOnRestart records that mode 2 should be restored later.
     */
    private void resetRealVoice() {
        hasBook = false;
        this.resumeOnRestart = true;
        readMode = 1;
        PlaySettings.setReadMode(1);
    }

    /**
     * handleMessage ignores every message while this is true.
     */
    private boolean isPlayerReleased() {
        return this.player == null;
    }

    /**
     * Logs one general listen event plus one event chosen by the player's class. For IflytekTts,
     * getPosition() == 1 selects one of two further event codes.
     */
    private void logListenEvents() {
        if (this.activityRef.get() != null) {
            Analytics.logEventWithValue(activityRef.get(), "20031", "文本阅读_听书");
            if (this.player instanceof IflytekTts) {
                Analytics.logEventWithValue(activityRef.get(), "20032", "文本阅读_讯飞听书");
                if (((IflytekTts) player).getPosition() == 1) {
                    Analytics.logEventWithValue(activityRef.get(), "20026", "讯飞在线朗读");
                } else
                    Analytics.logEventWithValue(activityRef.get(), "20027", "讯飞离线朗读");
            } else {
                if (this.player instanceof AudioPlayer) {
                    Analytics.logEventWithValue(activityRef.get(), "20029", "真人听书");
                } else {
                    Analytics.logEventWithValue(activityRef.get(), "20028", "听听朗读");
                }
            }
        }
    }

    /**
     * Removes the pending messages of all eight codes before dropping the handler, so no queued
     * progress or sync message fires after the switch or exit. Runnables posted with postDelayed
     * are not among these removals.
     */
    private void releaseHandler() {
        if (this.messageHandler == null)
            return;

        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        messageHandler.removeMessages(MSG_SECONDARY_PROGRESS);
        messageHandler.removeMessages(MSG_UPDATE_TIME_TEXT);
        messageHandler.removeMessages(MSG_RESTART);
        messageHandler.removeMessages(MSG_CHECK_PLAYING);
        messageHandler.removeMessages(MSG_PAUSE);
        messageHandler.removeMessages(MSG_RESUME);
        messageHandler.removeMessages(MSG_SHOW_WAITING);
        messageHandler = null;
    }

    /**
     * Hides the read-mode group and divider2 for reader type 2, or when TtsFactory has no instance
     * or that instance is not available. With listen true it looks up the mode rows and buttons:
     * the three-button set when hasBook, otherwise the two-button set plus the offline settings
     * link. divider2, offlineSettingText and volumeLayout must already be found.
     */
    private void initReadModeButtons(boolean listen) {
        if (activityRef.get() != null) {
            boolean isReadBook = readerType == 2;
            View v = activityRef.get().findViewById(R.id.read_mode_group);
            v.setVisibility(
                    isReadBook || null == TtsFactory.getInstance() || !TtsFactory.getInstance().isAvailable()
                            ? View.GONE : View.VISIBLE
            );

            divider2.setVisibility(
                    isReadBook || null == TtsFactory.getInstance() || !TtsFactory.getInstance().isAvailable()
                            ? View.GONE : View.VISIBLE
            );

            if (listen) {
                readModeLayout1 = (LinearLayout) activityRef.get().findViewById(R.id.read_mode_1);
                readModeLayout2 = (LinearLayout) activityRef.get().findViewById(R.id.read_mode_2);
                readModeLayout3 = (LinearLayout) activityRef.get().findViewById(R.id.read_mode_3);
                if (hasBook) {
                    realButton3 = (Button) activityRef.get().findViewById(R.id.bt_read_real_3);
                    onlineButton2 = (Button) activityRef.get().findViewById(R.id.bt_read_online_2);
                    localButton2 = (Button) activityRef.get().findViewById(R.id.bt_read_local_2);
                    realButton2 = (Button) activityRef.get().findViewById(R.id.bt_read_real_2);
                    onlineButton2.setOnClickListener(readModeClickListener);
                    localButton2.setOnClickListener(readModeClickListener);
                    realButton2.setOnClickListener(readModeClickListener);

                    realButton3.setOnClickListener(readModeClickListener);

                } else {
                    realButton3 = (Button) activityRef.get().findViewById(R.id.bt_read_real_3);
                    onlineButton = (Button) activityRef.get().findViewById(R.id.bt_read_online);
                    onlineButton.setOnClickListener(readModeClickListener);
                    localButton = (Button) activityRef.get().findViewById(R.id.bt_read_local);
                    localButton.setOnClickListener(readModeClickListener);
                    realButton3.setOnClickListener(readModeClickListener);
                    offlineSettingText.setOnClickListener(readModeClickListener);
                }
            }

            // One mode row is shown at a time. With a book the speed row stays visible. Without
            // one, the speed row is hidden for IflytekTts and TtsPlayer and the offline settings
            // link is shown.
            if (hasBook) {
                readModeLayout1.setVisibility(View.GONE);
                readModeLayout2.setVisibility(View.VISIBLE);
                readModeLayout3.setVisibility(View.GONE);
                offlineSettingText.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.VISIBLE);
            } else {

                readModeLayout1.setVisibility(View.VISIBLE);
                readModeLayout2.setVisibility(View.GONE);
                readModeLayout3.setVisibility(View.GONE);

                volumeLayout.setVisibility((player instanceof IflytekTts || player instanceof TtsPlayer) ? View.GONE : View.VISIBLE);
                offlineSettingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Installs only when a player exists and isReady() reports false.
     */
    private void installEngine(BasePlayer player) {
        if (player != null && !isEngineReady(player)) {
            player.install();
        }
    }

    /**
     * Derives the highlighted timer button from the activity's stored minutes and recolours the
     * dividers for day or night. In day mode, 0 minutes with no running countdown selects the
     * no-time button; 10, 20, 30, 45 and 60 select their buttons. Any other value passes -1, which
     * selectTimerButton ignores, so the previous highlight stays. keepLayout is not read.
     */
    private void refreshTimerButtons(boolean keepLayout) {
        if (activityRef.get() != null) {
            if (ReadSettings.getInstance().isDayMode()) {
                if (!activityRef.get().isTimerStarted()
                        && activityRef.get()
                        .getTimerMinutes() == 0) {
                    selectTimerButton(0, true);
                } else if (activityRef.get()
                        .getTimerMinutes() == 10) {
                    selectTimerButton(10, true);
                } else if (activityRef.get()
                        .getTimerMinutes() == 20) {
                    selectTimerButton(20, true);
                } else if (activityRef.get()
                        .getTimerMinutes() == 30) {
                    selectTimerButton(30, true);
                } else if (activityRef.get()
                        .getTimerMinutes() == 45) {
                    selectTimerButton(45, true);
                } else if (activityRef.get()
                        .getTimerMinutes() == 60) {
                    selectTimerButton(60, true);
                } else {
                    // This branch also catches a started timer with 0 minutes.
                    selectTimerButton(-1, true);
                }
                if (divider1 != null)
                    divider1.setBackgroundColor(this.divider1.getResources().getColor(R.color.uniform_line));
                if (divider2 != null)
                    divider2.setBackgroundColor(this.divider2.getResources().getColor(R.color.uniform_line));
                if (divider3 != null)
                    divider3.setBackgroundColor(this.divider3.getResources().getColor(R.color.uniform_line));

            } else {
                if (divider1 != null)
                    divider1.setBackgroundColor(this.divider1.getResources().getColor(R.color.night_textread_line));
                if (divider2 != null)
                    divider2.setBackgroundColor(this.divider2.getResources().getColor(R.color.night_textread_line));
                if (divider3 != null)
                    divider3.setBackgroundColor(this.divider3.getResources().getColor(R.color.night_textread_line));

                // In night mode, the no-time button is selected when the countdown has not started
                // and 0 minutes are stored; otherwise the stored minutes choose the button.
                if (activityRef.get() != null && (activityRef.get()
                        .isTimerStarted() || activityRef.get()
                        .getTimerMinutes() != 0)) {
                    if (activityRef.get()
                            .getTimerMinutes() == 10) {
                        selectTimerButton(10, false);
                    } else if (activityRef.get()
                            .getTimerMinutes() == 20) {
                        selectTimerButton(20, false);
                    } else if (activityRef.get()
                            .getTimerMinutes() == 30) {
                        selectTimerButton(30, false);
                    } else if (activityRef.get()
                            .getTimerMinutes() == 45) {
                        selectTimerButton(45, false);
                    } else if (activityRef.get()
                            .getTimerMinutes() == 60) {
                        selectTimerButton(60, false);
                    } else {
                        selectTimerButton(-1, true);
                    }
                } else {
                    selectTimerButton(0, false);
                }
            }
        }
        refreshTimerIcon();
    }

    /**
     * exitListen already closes the listen menu and returns to reading; the two calls after it
     * repeat those steps on the control panel.
     */
    private void exitListenMode() {
        exitListen();
        controlPanel.resumeReading();
        controlPanel.closeListenMenu();
    }

    /**
     * Forwarded only when the activity is a TextReaderActivity. startSpeaking passes true and
     * stopSpeaking passes false.
     */
    private void updateListening(final boolean keepOn) {
        if (activityRef.get() != null
                && activityRef.get() instanceof TextReaderActivity) {
            ((TextReaderActivity) activityRef.get()).setPowerEnabled(keepOn);
        }
    }

    /**
     * Reloads the read mode and applies day or night styling to the panel, its speed labels and
     * the mode tabs, then marks the tab that matches readMode. With a book the tabs are online (0,
     * left), local (1, middle) and real voice (2, right); without one there are two tabs. Failures
     * are printed and ignored, so a missing view leaves the panel partly styled.
     */
    private void refreshModeStyle() {
        try {
            readMode = PlaySettings.getReadMode();

            boolean isReadDayMode = ReadSettings.getInstance().isDayMode();
            if (isReadDayMode) {
                mainPanel.setBackgroundResource(R.color.uniform_block);
            } else {
                mainPanel.setBackgroundResource(R.color.night_main_color);
            }
            // Passes 0 for day and 1 for night to ViewTagBinder over the whole panel tree.
            ViewTagBinder.applyTagsRecursive(mainPanel, isReadDayMode ? 0 : 1);
            try {
                if (null != slowLabel) {
                    Drawable drawable = ThemeResources.getDrawable("speed_slow", isReadDayMode);
                    slowLabel.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "texter_speed_slow_bg_selector", isReadDayMode));

                    slowLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    slowLabel.setTextColor(isReadDayMode ? slowLabel.getContext().getResources().getColor(R.color.text_color_selector) : Color.parseColor("#64ffffff"));
                }

                if (null != fastLabel) {
                    Drawable drawable = ThemeResources.getDrawable("speed_fast", isReadDayMode);
                    fastLabel.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "texter_speed_fast_bg_selector", isReadDayMode));

                    fastLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    fastLabel.setTextColor(isReadDayMode ? fastLabel.getContext().getResources().getColor(R.color.text_color_selector) : Color.parseColor("#64ffffff"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The speed labels can be styled without the activity, but the tab colours below need
            // its resources.
            if (activityRef.get() == null) {
                return;
            }

            if (hasBook) {
                localButton2.setSelected(false);
                onlineButton2.setSelected(false);
                realButton2.setSelected(false);
                localButton2.setTextColor(readMode == 1 ? activityRef.get().getResources().getColor(R.color.white) : activityRef
                        .get().getResources().getColor(R.color.common_gray));
                onlineButton2.setTextColor(readMode == 0 ? activityRef.get().getResources().getColor(R.color.white) : activityRef.get()
                        .getResources().getColor(R.color.common_gray));
                realButton2.setTextColor(readMode == MODE_REAL_VOICE ? activityRef.get().getResources().getColor(R.color.white) : activityRef
                        .get().getResources().getColor(R.color.common_gray));

                onlineButton2.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_left_selector", isReadDayMode));
                localButton2.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_middle_selector", isReadDayMode));
                realButton2.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_right_selector", isReadDayMode));

                if (readMode == MODE_REAL_VOICE) {
                    realButton2.setSelected(true);
                }

                if (readMode == 0) {
                    onlineButton2.setSelected(true);
                }
                if (readMode == 1) {
                    localButton2.setSelected(true);
                }
            } else {
                localButton.setTextColor(readMode == 1 ? activityRef.get().getResources().getColor(R.color.white) : activityRef
                        .get().getResources().getColor(R.color.common_gray));
                onlineButton.setTextColor(readMode == 0 ? activityRef.get().getResources().getColor(R.color.white) : activityRef.get()
                        .getResources().getColor(R.color.common_gray));

                try {
                    onlineButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_left_selector", isReadDayMode));
                    localButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_right_selector", isReadDayMode));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Online mode hides the offline settings link and shows the speed row. Offline
                // mode shows the link and hides the speed row for the TTS engines.
                if (readMode == 0) {

                    onlineButton.setSelected(true);
                    localButton.setSelected(false);
                    offlineSettingText.setVisibility(View.GONE);

                    volumeLayout.setVisibility(View.VISIBLE);
                } else {
                    onlineButton.setSelected(false);
                    localButton.setSelected(true);
                    volumeLayout.setVisibility((player instanceof IflytekTts || player instanceof TtsPlayer) ? View.GONE : View.VISIBLE);
                    offlineSettingText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TextDraw reports the read position as a fraction, shown on a 0..1000 bar and as a
     * one-decimal percent. For example, 0.4567 gives progress round(456.7) = 457 and the label
     * "45.7%".
     */
    private void refreshReadProgress() {
        try {
            if (activityRef.get() == null) {
                return;
            }
            SeekBar ready_progress = ((SeekBar) activityRef.get().findViewById(R.id.listen_progress_seekBar));
            if (ready_progress != null) {
                ready_progress.setProgress(Math.round(textDraw.getReadPercent() * 1000));
            }

            TextView TextViewPercent = (TextView) activityRef.get().findViewById(R.id.TextViewPercent);
            if (TextViewPercent != null) {
                DecimalFormat df = new DecimalFormat("###0.0");
                TextViewPercent.setText(df.format(textDraw.getReadPercent() * 100) + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the buffered position as secondary progress unless it is 0 or equals the duration. The
     * MSG_SECONDARY_PROGRESS case clears the secondary bar once buffering reaches the duration.
     * The player must be non-null.
     */
    private void refreshSecondaryProgress() {
        if (progressBar != null) {
            if (player.getBufferedPosition() != 0
                    && player.getBufferedPosition() != player.getDuration()) {
                progressBar.setSecondaryProgress(player.getBufferedPosition());
            }
        }
    }

    // durations above one hour are left empty
    private String formatTime(int sec) {

        // Builds "mm:ss" from whole seconds: 125 gives min 2 and sec2 5, so "02:05". Callers pass
        // milliseconds divided by 1000.
        String timeStr = "";
        int min = 0;
        int sec2 = 0;
        int min2 = sec % (60 * 60);
        if (sec > (60 * 60)) {
            if (min2 != 0 && min2 > 60) {
                min = min2 / 60;
                sec2 = min2 % 60;
            }
        } else {
            // Negative seconds show as "00:00".
            if (sec < 0) {
                return "00:00";
            } else {
                min = sec / 60;
                sec2 = sec % 60;
                if (sec2 == 0) {
                    sec2 = 0;
                }
                int hour = sec / (60 * 60);
                if (0 == hour) {
                    timeStr = (min < 10 ? "0" + min : min)
                            + ":"
                            + (sec2 < 10 ? "0"
                            + sec2 : sec2);
                } else {
                    timeStr = (hour < 10 ? "0" + hour : hour)
                            + ":"
                            + (min < 10 ? "0"
                            + min : min)
                            + ":"
                            + (sec2 < 10 ? "0"
                            + sec2 : sec2);
                }
            }
        }
        return timeStr;

    }

    /**
     * Skips the update while the reported position is past the duration, so the bar and label
     * never show more than the total. The player must be non-null.
     */
    private void refreshPlayProgress() {
        if (player.getCurrentPosition() > player.getDuration())
            return;

        if (progressBar != null) {
            progressBar.setProgress(player.getCurrentPosition());
        }
        if (currentTimeText != null) {
            String text = formatTime(player.getCurrentPosition() / 1000);
            currentTimeText.setText(text);
        }
    }

    /**
     * Creates the completion callback and the AudioPlayer.Listener once. Both post to
     * messageHandler, so initHandler must have run first, as initPlayer ensures.
     */
    private void initAudioListeners() {
        completionListener = new MediaPlayer.OnCompletionListener() {

            // Stops the progress and sync loops first. A negative position is ignored. When
            // isAvailable() is true or the book file is missing, the player is paused instead of
            // ended, and the sync check (20 s) and progress loop (2 s) are scheduled again.
            // Otherwise the book has ended: the control panel is told, play-book mode ends, the
            // viewer returns to reading and the panel is hidden.
            @Override
            public void onCompletion(MediaPlayer mp) {
                messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                messageHandler.removeMessages(MSG_CHECK_PLAYING);
                if (player.getCurrentPosition() < 0) {
                    return;
                }
                File file = new File(bookPath);
                if (player.isAvailable() || !file.exists()) {
                    player.onPause();
                    messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 20 * 1000);
                    messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 2 * 1000);
                } else {
                    if (null != controlPanel) {
                        controlPanel.onBookEnd(true);

                        if (null != textDraw) {
                            textDraw.setPlayBookMode(false);
                        }
                        controlPanel.closeListenMenu();
                        controlPanel.resumeReading();
                        // State 3 is the value getPlayerState reports when no player exists, and
                        // startOrResume answers it by calling exitListen.
                        player.setState(3);
                        hidePanel(true);
                        refreshTimerButtons(true);
                    }
                }

            }
        };

        playerCallback = new AudioPlayer.Listener() {
            // Tells the control panel the audio is prepared and queues a one-off refresh of the
            // duration label and bar max.
            @Override
            public void onBuffering() {
                if (null != controlPanel) {
                    controlPanel.onAudioPrepared();
                }
                messageHandler.sendEmptyMessage(MSG_UPDATE_TIME_TEXT);
            }

            // A stopped real-voice player falls back to offline TTS. resetRealVoice saves mode 1,
            // initPlayer sees an AudioPlayer under a TTS mode and replaces it with an IflytekTts,
            // and speaking restarts on the current page. Without a handler this runs directly;
            // otherwise MSG_RESTART does the same on the handler's looper.
            @Override
            public void onStopped() {
                if (messageHandler == null) {
                    if (player != null) {
                        resetRealVoice();
                        initPlayer(true);
                        player.setAutoStart(true);
                        startSpeaking(false, false);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_RESTART);
                }
            }

            // Both state changes are routed through the handler, so the icon and the message loops
            // are updated on the handler's looper.
            @Override
            public void onResumed() {
                messageHandler.sendEmptyMessage(MSG_RESUME);
            }

            @Override
            public void onPaused() {
                messageHandler.sendEmptyMessage(MSG_PAUSE);
            }
        };

    }

    /**
     * Sets the seek bar's max to the player's duration in milliseconds and writes the formatted
     * total time. The player must be non-null.
     */
    private void refreshDuration() {
        if (progressBar != null) {
            progressBar.setMax(player.getDuration());
        }
        if (totalTimeText != null) {
            String text = formatTime(player.getDuration() / 1000);
            totalTimeText.setText(text);
        }
    }

    /**
     * Creates the handler once; a second call while one exists returns without change. The
     * no-argument Handler constructor binds it to the calling thread's looper.
     */
    private void initHandler() {
        if (messageHandler != null) {
            return;
        }

        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Once the player is no longer an AudioPlayer, all eight codes are flushed and
                // nothing runs, so the loops end themselves after a switch to TTS.
                if (isPlayerReleased()) {
                    return;
                }
                if (!(player instanceof AudioPlayer)) {
                    messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    messageHandler.removeMessages(MSG_SECONDARY_PROGRESS);
                    messageHandler.removeMessages(MSG_UPDATE_TIME_TEXT);
                    messageHandler.removeMessages(MSG_RESTART);
                    messageHandler.removeMessages(MSG_CHECK_PLAYING);
                    messageHandler.removeMessages(MSG_PAUSE);
                    messageHandler.removeMessages(MSG_RESUME);
                    messageHandler.removeMessages(MSG_SHOW_WAITING);
                    return;
                }
                // Each message first removes its own pending copies, so a loop that is rescheduled
                // from several places keeps at most one pending message of its code.
                messageHandler.removeMessages(msg.what);
                switch (msg.what) {
                    // Progress loop: refreshes the bar and elapsed time once a second until
                    // MSG_PAUSE, hidePanel or a switch away from audio removes it.
                    case MSG_UPDATE_PROGRESS: {
                        refreshPlayProgress();
                        messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                                1 * 1000);
                        break;
                    }
                    // When buffering has reached the duration, the secondary bar is cleared and
                    // the loop stops because this case is not rescheduled. Otherwise the buffered
                    // position is refreshed every 2 seconds.
                    case MSG_SECONDARY_PROGRESS: {
                        if (progressBar != null) {
                            if (player.getBufferedPosition() != 0
                                    && player.getBufferedPosition() == player
                                    .getDuration()) {
                                progressBar.setSecondaryProgress(0);
                                break;
                            }
                        }

                        refreshSecondaryProgress();
                        messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS,
                                2 * 1000);
                        break;
                    }
                    case MSG_UPDATE_TIME_TEXT: {
                        refreshDuration();
                        break;
                    }
                    // Same fallback as playerCallback.onStopped with a handler: switch to offline
                    // TTS, rebuild the player and speak the current page.
                    case MSG_RESTART: {
                        resetRealVoice();
                        initPlayer(true);
                        player.setAutoStart(true);
                        startSpeaking(false, false);
                        break;
                    }
                    case MSG_CHECK_PLAYING: {
                        // keep the text page in step with the audio position
                        if (null != textDraw && null != player && player instanceof AudioPlayer && player.getState() == BasePlayer.STATE_PLAYING) {
                            float percent = textDraw.getReadPercent();
                            // Turns the page when the audio is more than 5 percentage points ahead
                            // of the text. For example, with the text at 0.40 and audio at 28 of
                            // 60 minutes (0.467 > 0.45) the page turns, while 26 minutes (0.433)
                            // does not. Page-turn mode 0 flips, other modes scroll.
                            if (!textDraw.isPaging() && (percent + 0.05d) < ((float) player.getCurrentPosition()) / ((float) player.getDuration())) {
                                textDraw.setPaging(false);
                                if (ReadSettings.getInstance().getPageTurnMode() == 0) {
                                    textDraw.flipNextPage();
                                } else {
                                    textDraw.scrollNextPage(true);
                                }
                            }
                        }
                        // The sync check repeats every 30 seconds whatever the player's state;
                        // pausing or a switch to TTS removes it.
                        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 30 * 1000);
                        break;
                    }
                    // Shows the image for the paused state, stops the progress and sync loops, and
                    // refreshes the control panel through onPause.
                    case MSG_PAUSE: {
                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_pause);
                        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        messageHandler.removeMessages(MSG_CHECK_PLAYING);
                        onPause();
                        break;
                    }
                    // Shows the image for the playing state and restarts the sync check (10 s) and
                    // progress loop (2 s). onPause here only refreshes the control panel's state
                    // and panel; it does not pause anything.
                    case MSG_RESUME: {
                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_play);

                        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 10 * 1000);
                        messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 2 * 1000);
                        onPause();
                        break;
                    }

                    // Posted 500 ms after a seek past the buffered audio. It shows the viewer's
                    // waiting indicator if it is not already shown.
                    case MSG_SHOW_WAITING:
                        WeakReference<TextViewerActivity> viewerRef = activityRef;
                        TextViewerActivity viewer = viewerRef == null ? null : viewerRef.get();
                        if (null == viewer) {
                            break;
                        }
                        if (!viewer.isWaiting()) {
                            viewer.showWaiting(true, 0);
                        }
                        break;
                }
            }
        };

    }

    private boolean isEngineReady(BasePlayer player) {
        return player != null && player.isReady();
    }

    /**
     * The watch icon shows the selecting image whenever the stored minutes are non-zero, in day
     * and night alike. With 0 minutes it shows the day or night plain icon.
     */
    private void refreshTimerIcon() {
        try {
            if (ReadSettings.getInstance().isDayMode()) {
                if (activityRef.get() != null) {
                    if (activityRef.get()
                            .getTimerMinutes() != 0) {
                        activityRef.get().findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_selecting);
                    } else {
                        activityRef.get().findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_btn_stop_watch);
                    }
                }
            } else {
                if (activityRef.get() != null) {
                    if (activityRef.get()
                            .getTimerMinutes() != 0) {
                        activityRef.get().findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_day_bt_watch_selecting);
                    } else {
                        activityRef.get().findViewById(R.id.img_stop_watch).setBackgroundResource(R.drawable.dn_night_btn_stop_watch);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the voicer radio buttons, for IflytekTts only. The check listener is removed first
     * so that check() during the rebuild does not change the voicer. When no voicers are listed,
     * divider2 and the group are hidden and the listener stays off.
     */
    private void refreshRoleList() {
        roleGroup.removeAllViews();
        roleGroup.setOnCheckedChangeListener(null);
        boolean b = player instanceof IflytekTts;
        boolean hasRoles = false;
        if (b) {
            IflytekTts iflytek = (IflytekTts) player;
            iflytek.loadVoicers();
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (iflytek.getVoicerNames() != null && iflytek.getVoicerIds() != null) {
                // Starts at the list length, so before the selected voicer is found, every item
                // gets tag index i + 1.
                int voicerIndex = iflytek.getVoicerNames().length;
                String voicerCloud = iflytek.getVoicer();

                if (activityRef.get() != null) {
                    for (int i = 0; i < iflytek.getVoicerNames().length; i++) {
                        RadioButton checkBox = (RadioButton) LayoutInflater.from(activityRef.get()).inflate(R.layout.tts_role_item, null);
                        CharSequence value = iflytek.getVoicerNames()[i];
                        CharSequence voicer = iflytek.getVoicerIds()[i];
                        if (value != null && voicer != null) {
                            checkBox.setText(value);
                            checkBox.setWidth(roleItemWidth);
                            // The saved voicer, or the first item when none is saved, goes to
                            // index 0 with tag "0:id". Items before it get i + 1 and items after
                            // it get i, so the tags number the new order. With voicers A, B, C, D
                            // and C saved, the order is C(0), A(1), B(2), D(3).
                            if ((i == 0 && StringUtil.isEmpty(voicerCloud))
                                    || (!StringUtil.isEmpty(voicerCloud) && voicerCloud.equalsIgnoreCase(voicer.toString()))) {
                                // the selected voicer goes first
                                checkBox.setTag("0:" + voicer);
                                roleGroup.addView(checkBox, 0, param);
                                roleGroup.check(checkBox.getId());
                                voicerIndex = i;
                            } else {
                                if (i > voicerIndex) {
                                    checkBox.setTag(i + ":" + voicer);
                                } else {
                                    checkBox.setTag((i + 1) + ":" + voicer);
                                }
                                roleGroup.addView(checkBox, param);
                            }
                        }
                    }
                }

                // The selected voicer is first in the strip, so scrolling to the start shows it.
                roleScroll.scrollTo(0, 0);
                hasRoles = true;
            }
        }
        divider2.setVisibility(
                hasRoles ? View.VISIBLE : View.GONE
        );
        roleGroup.setVisibility(hasRoles ? View.VISIBLE : View.GONE);
        // roleListShown becomes true here and onFinish clears it again. The listener is attached
        // only when the group was filled.
        if (hasRoles) {
            roleListShown = true;
            roleGroup.invalidate();
            roleGroup.setOnCheckedChangeListener(roleCheckListener);
        }
    }

    /**
     * Maps minutes to the highlighted button: 0 to no-time, 10 to timer120Button, 20 to
     * timer30Button, 30 to timer60Button, 45 to timer90Button, 60 to timerCustomButton. Other
     * values, including -1, change nothing. The second argument picks day (true) or night styling.
     * Errors are printed and ignored.
     */
    private void selectTimerButton(int time, boolean dayOrNight) {
        try {
            switch (time) {
                case 0:
                    setTimerButtonStyle(timer30Button, dayOrNight, false);
                    setTimerButtonStyle(timer60Button, dayOrNight, false);
                    setTimerButtonStyle(timer90Button, dayOrNight, false);
                    setTimerButtonStyle(timer120Button, dayOrNight, false);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, false);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, true);
                    break;
                case 10:
                    setTimerButtonStyle(timer30Button, dayOrNight, false);
                    setTimerButtonStyle(timer60Button, dayOrNight, false);
                    setTimerButtonStyle(timer90Button, dayOrNight, false);
                    setTimerButtonStyle(timer120Button, dayOrNight, true);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, false);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, false);
                    break;
                case 20:
                    setTimerButtonStyle(timer30Button, dayOrNight, true);
                    setTimerButtonStyle(timer60Button, dayOrNight, false);
                    setTimerButtonStyle(timer90Button, dayOrNight, false);
                    setTimerButtonStyle(timer120Button, dayOrNight, false);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, false);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, false);
                    break;
                case 30:
                    setTimerButtonStyle(timer30Button, dayOrNight, false);
                    setTimerButtonStyle(timer60Button, dayOrNight, true);
                    setTimerButtonStyle(timer90Button, dayOrNight, false);
                    setTimerButtonStyle(timer120Button, dayOrNight, false);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, false);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, false);
                    break;
                case 45:
                    setTimerButtonStyle(timer30Button, dayOrNight, false);
                    setTimerButtonStyle(timer60Button, dayOrNight, false);
                    setTimerButtonStyle(timer90Button, dayOrNight, true);
                    setTimerButtonStyle(timer120Button, dayOrNight, false);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, false);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, false);
                    break;
                case 60:
                    setTimerButtonStyle(timer30Button, dayOrNight, false);
                    setTimerButtonStyle(timer60Button, dayOrNight, false);
                    setTimerButtonStyle(timer90Button, dayOrNight, false);
                    setTimerButtonStyle(timer120Button, dayOrNight, false);
                    setTimerButtonStyle(timerCustomButton, dayOrNight, true);
                    setTimerButtonStyle(timerNoTimeButton, dayOrNight, false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a sleep-timer choice in seconds. A positive value stores the seconds and whole
     * minutes and shows mm:ss; 2700 shows "45" ":" "00". The countdown starts only while the
     * player is playing. Zero clears the timer, and -1 leaves the stored values alone. Finally the
     * list is hidden and refreshTimerButtons re-derives the highlight from the stored minutes.
     */
    private void setTimer(int timeSeconds) {
        if (activityRef.get() != null) {
            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);

            // No countdown is running yet, so the new value is stored without resetting the
            // running and paused flags.
            if (!activityRef.get().isTimerStarted()) {
                if (timeSeconds > 0) {
                    activityRef.get()
                            .setTimerSeconds(timeSeconds);

                    activityRef.get().setTimerMinutes(timeSeconds / 60);
                    currentTimemh.setText(":");
                    if (timeSeconds / 60 < 10) {
                        currentTime.setText("0" + timeSeconds / 60);
                    } else {
                        currentTime.setText(String.valueOf(timeSeconds / 60));
                    }
                    if (timeSeconds % 60 < 10) {
                        currentTime2.setText("0" + timeSeconds % 60);
                    } else {
                        currentTime2.setText(String.valueOf(timeSeconds % 60));
                    }

                    if (null != player && player.getState() == BasePlayer.STATE_PLAYING) {
                        activityRef.get()
                                .startTimer(timeSeconds);
                    }
                } else {
                    // Zero or a negative value other than -1 clears the stored timer and shows the
                    // no-time text.
                    if (timeSeconds != -1) {
                        activityRef.get()
                                .setTimerSeconds(0);

                        activityRef.get().setTimerMinutes(0);
                        currentTimemh.setText(R.string.read_time_notime_show);
                        currentTime.setText("");
                        currentTime2.setText("");
                    }
                }
            } else {
                // A running countdown with 0 seconds: the buttons are restyled directly, with
                // no-time selected, then the timer is cleared and the list hidden.
                if (timeSeconds == 0) {
                    if (ReadSettings.getInstance().isDayMode()) {
                        timer30Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        timer60Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        timer90Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        timer120Button.setBackgroundResource(R.drawable.dn_day_stop_time_nor);
                        timerNoTimeButton.setBackgroundResource(R.drawable.dn_day_stop_time_select);
                        timerCustomButton.setBackgroundResource(R.drawable.dn_day_reset_time_nor);
                    } else {
                        timer30Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        timer60Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        timer90Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        timer120Button.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                        timerNoTimeButton.setBackgroundResource(R.drawable.dn_night_stop_time_select);
                        timerCustomButton.setBackgroundResource(R.drawable.dn_night_stop_time_nor);
                    }
                    clearTimer();
                    activityRef.get().findViewById(R.id.ll_time_list).setVisibility(View.GONE);
                } else if (timeSeconds != -1) {
                    // Changing a running countdown marks it neither running nor paused before the
                    // new value is stored.
                    activityRef.get().setTimerRunning(false);
                    activityRef.get().setTimerPaused(false);
                    if (timeSeconds > 0) {
                        activityRef.get()
                                .setTimerSeconds(timeSeconds);

                        activityRef.get().setTimerMinutes(timeSeconds / 60);
                        currentTimemh.setText(":");
                        if (timeSeconds / 60 < 10) {
                            currentTime.setText("0" + timeSeconds / 60);
                        } else {
                            currentTime.setText(String.valueOf(timeSeconds / 60));
                        }
                        if (timeSeconds % 60 < 10) {
                            currentTime2.setText("0" + timeSeconds % 60);
                        } else {
                            currentTime2.setText(String.valueOf(timeSeconds % 60));
                        }

                        if (null != player && player.getState() == BasePlayer.STATE_PLAYING) {
                            activityRef.get()
                                    .startTimer(timeSeconds);
                        }
                    } else {
                        activityRef.get()
                                .setTimerSeconds(0);

                        activityRef.get().setTimerMinutes(0);

                        currentTimemh.setText(R.string.read_time_notime_show);
                        currentTime.setText("");
                        currentTime2.setText("");
                    }
                }
            }

            // Only 0, 15, 30, 60 and 90 minutes act here. Other values such as 20 or 45 are
            // highlighted by the refreshTimerButtons call at the end. For example, 1200 seconds is
            // 20 minutes, refreshTimerButtons then selects timer30Button.
            if (ReadSettings.getInstance().isDayMode()) {
                switch (timeSeconds / 60) {
                    case -1:
                        selectTimerButton(-1, true);
                        showCustomTimerDialog();
                        break;
                    case 0:
                        selectTimerButton(0, true);
                        clearTimer();
                        break;
                    case 15:
                    case 30:
                    case 60:
                    case 90:
                        selectTimerButton(timeSeconds / 60, true);
                        break;
                    default:
                        break;
                }

            } else {
                switch (timeSeconds / 60) {
                    case -1:
                        selectTimerButton(-1, false);
                        showCustomTimerDialog();
                        break;
                    case 0:
                        selectTimerButton(0, false);
                        clearTimer();
                        break;
                    case 15:
                    case 30:
                    case 60:
                    case 90:
                        selectTimerButton(timeSeconds / 60, false);
                        break;
                    default:
                        break;
                }
            }

            activityRef.get().findViewById(R.id.ll_time_list).setVisibility(View.GONE);

            refreshTimerButtons(true);
        }
    }

    /**
     * Makes sure the stub is inflated, then finds the controls for the current mode once each. The
     * audio controls are found while progressBar is null, and the TTS voicer, progress, speed and
     * divider views while roleGroup is null. It also sets which top row shows. switchMode true
     * hides the panel.
     */
    private void initPanels(boolean init, boolean switchMode) {
        initListenPanel();

        boolean isSdtt = readMode == MODE_REAL_VOICE;

        if (activityRef.get() != null) {
            // The two top rows are found only when init is true, yet are used below on every call,
            // so the first call must pass true.
            if (init) {
                topLayout1 = (LinearLayout) activityRef.get().findViewById(R.id.LinearLayouttop1);
                topLayout2 = (LinearLayout) activityRef.get().findViewById(R.id.LinearLayouttop2);
            }

            if (isSdtt) {
                if (progressBar == null) {
                    progressBar = (SeekBar) activityRef.get().findViewById(R.id.listen_progress_seekBar_1);
                    currentTimeText = (TextView) activityRef.get().findViewById(R.id.current_time_tv);
                    totalTimeText = (TextView) activityRef.get().findViewById(R.id.total_time_tv);
                    prevIcon = (ImageView) activityRef.get().findViewById(R.id.img_to_pre);
                    playPauseIcon = (ImageView) activityRef.get().findViewById(R.id.img_stop);
                    nextIcon = (ImageView) activityRef.get().findViewById(R.id.img_to_next);
                    progressBar.setOnSeekBarChangeListener(playerSeekListener);
                    ViewHelper.refreshSeekBarOnTouch(progressBar, playerSeekListener);
                    prevIcon.setOnClickListener(playerClickListener);
                    playPauseIcon.setOnClickListener(playerClickListener);
                    nextIcon.setOnClickListener(playerClickListener);
                }
            } else {
                if (roleGroup == null) {
                    roleGroup = (RadioGroup) activityRef.get().findViewById(R.id.tts_role_group);
                    roleGroup.setOnCheckedChangeListener(roleCheckListener);
                    roleScroll = (HorizontalScrollView) activityRef.get().findViewById(
                            R.id.tts_role_hscroll_view);
                    sdttLayout = (LinearLayout) activityRef.get().findViewById(R.id.LinearLayout_sdtt);
                    sdttLayout.setOnClickListener(sdttClickListener);
                    readProgressBar = (SeekBar) activityRef.get().findViewById(R.id.listen_progress_seekBar);
                    readProgressBar.setOnSeekBarChangeListener(readProgressListener);
                    volumeBar = (SeekBar) activityRef.get().findViewById(R.id.listen_volume_seekBar);
                    volumeBar.setOnSeekBarChangeListener(volumeSeekListener);
                    //增大拖动区域
                    ViewHelper.refreshSeekBarOnTouch(readProgressBar, readProgressListener);
                    ViewHelper.refreshSeekBarOnTouch(volumeBar, volumeSeekListener);
                    volumeLayout = (LinearLayout) activityRef.get().findViewById(R.id.ll_volume);

                    slowLabel = (TextView) activityRef.get().findViewById(R.id.label_slow);
                    speedValue = (TextView) activityRef.get().findViewById(R.id.progress);
                    fastLabel = (TextView) activityRef.get().findViewById(R.id.label_rapid);

                    fastLabel.setOnClickListener(speedClickListener);
                    slowLabel.setOnClickListener(speedClickListener);

                    divider1 = activityRef.get().findViewById(R.id.line1);
                    divider2 = activityRef.get().findViewById(R.id.line2);
                    divider3 = activityRef.get().findViewById(R.id.line3);
                }

                // The TTS view shows the voicer strip and speed row and hides the real-voice
                // entry. Reader type 2 also hides the voicer strip.
                sdttLayout.setVisibility(View.GONE);
                roleScroll.setVisibility(View.VISIBLE);
                volumeLayout.setVisibility(View.VISIBLE);

                if (readerType == 2) {
                    roleScroll.setVisibility(View.GONE);
                }

                refreshReadProgress();
                volumeBar.setProgress(PlaySettings.getSpeed());
                speedValue.setText(PlaySettings.getSpeed() + "");
            }

            // A visible audio bar is reset to a 100-minute max (6,000,000 ms) with no progress and
            // loading text. refreshDuration later sets the player's real duration.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setMax(100 * 60 * 1000);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                totalTimeText.setText(R.string.hint_loading);
                currentTimeText.setText(R.string.percent_zero);
            }

            // Top row 1 belongs to the TTS modes and row 2 to real voice.
            topLayout1.setVisibility(isSdtt ? View.GONE : View.VISIBLE);
            topLayout2.setVisibility(isSdtt ? View.VISIBLE : View.GONE);
            mainPanel.setVisibility(switchMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Calls startOrResume(false) 800 ms later on the TextDraw view's queue. Exceptions there are
     * swallowed. Without a TextDraw nothing is scheduled.
     */
    private void resumeDelayed() {
        if (null != textDraw) {
            textDraw.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        startOrResume(false);
                    } catch (Exception e) {
                    }
                }
            }, 800);
        }
    }

    /**
     * The player must be non-null.
     */
    private void pausePlayer() {
        player.pause();
    }

    public void refreshUi() {
        refreshModeStyle();
        refreshTimerButtons(false);
    }

    /**
     * Tears down listen mode in order: release audio focus, clear the sleep timer and its saved
     * value, and drop the handler so no loop fires. Then mode 2 is put back if it was a forced
     * fallback, and this happens even when there is no player. With a player it also stops speech,
     * hides the panel, destroys and detaches the player, ends play-book mode and notifies the
     * control panel.
     */
    public void exitListen() {
        abandonAudioFocus();
        clearTimer();
        if (activityRef.get() != null) {
            activityRef.get().saveListenTimer(0);
        }
        releaseHandler();
        if (resumeOnRestart)
            PlaySettings.setReadMode(MODE_REAL_VOICE);

        if (player == null) {
            return;
        }

        // Stopping is skipped when the player already reports STATE_STOPPED.
        if (player.getState() != BasePlayer.STATE_STOPPED)
            stopSpeaking(true, true);

        hidePanel(true);
        player.destroy(false);
        player.setTtsCallback(null);

        player.setPaginator(null);
        player = null;

        if (textDraw != null) {
            textDraw.setPlayBookMode(false);
            textDraw.setListenSettingHide(false);
        }

        controlPanel.closeListenMenu();
        controlPanel.resumeReading();
        controlPanel.onListenExit();
    }

    /**
     * Reloads the mode and reader type. Without a player it builds one: an AudioPlayer with the
     * book data and audio callbacks for mode 2, otherwise a TtsPlayer for reader type 2 or an
     * IflytekTts engine. With a player it refreshes the panels, replaces a player whose kind no
     * longer fits the mode, or changes only the engine mode. The old state is then copied onto the
     * result.
     */
    public void initPlayer(boolean listen) {
        this.readMode = PlaySettings.getReadMode();
        this.readerType = PlaySettings.getReaderType();

        if (null == player) {
            if (activityRef.get() != null) {
                if (readMode == MODE_REAL_VOICE) {

                    player = new AudioPlayer(activityRef.get(), this.bookTitle, this.bookPath, this.bookDurationMs);

                    initHandler();
                    if (completionListener == null) {
                        initAudioListeners();
                    }
                    player.setOnCompletionListener(completionListener);

                    player.setCallback(playerCallback);
                    player.setStateListener(playerStateListener);
                } else {
                    // TTS players need no message loop, so the handler and its pending messages
                    // are dropped.
                    releaseHandler();
                    if (this.readerType == 2) {
                        this.player = new TtsPlayer(activityRef.get());
                    } else {
                        player = new IflytekTts(activityRef.get());
                        IflytekTts iflytek = (IflytekTts) player;
                        iflytek.setListener(this);
                        // Read mode 1 (offline) maps to engine mode 0, and any other mode to
                        // engine mode 1.
                        if (readMode == 1)
                            iflytek.setEngineMode(0);
                        else
                            iflytek.setEngineMode(1);
                    }
                    this.player.setSpeed(PlaySettings.getSpeed());
                    player.setStateListener(playerStateListener);
                }
            }
        } else {
            // Saved before any rebuild so that startOrResume sees the same state on the new
            // player.
            int state = this.player.getState();
            initPanels(false, listen);
            // True when an AudioPlayer is left under a TTS mode, or a TTS player under mode 2. The
            // old player is destroyed and detached before it is replaced.
            if (player instanceof AudioPlayer && readMode != MODE_REAL_VOICE
                    || !(player instanceof AudioPlayer) && readMode == MODE_REAL_VOICE) {
                player.destroy(false);
                player.setTtsCallback(null);
                player.setPaginator(null);

                try {
                    if (activityRef.get() != null) {
                        if (readMode == MODE_REAL_VOICE) {
                            player = new AudioPlayer(activityRef.get(),
                                    this.bookTitle, this.bookPath,
                                    this.bookDurationMs);

                            initHandler();
                            if (completionListener == null) {
                                initAudioListeners();
                            }
                            player.setOnCompletionListener(completionListener);

                            player.setCallback(playerCallback);
                        } else {
                            player = new IflytekTts(activityRef.get());
                            releaseHandler();
                            ((IflytekTts) player).setListener(this);
                            ((IflytekTts) player).initEngine();
                            if (readMode == 1)
                                player.setEngineMode(0);
                            else
                                player.setEngineMode(1);
                            player.setAutoStart(false);
                            sdttLayout.setVisibility(View.GONE);
                            roleScroll.setVisibility(View.VISIBLE);
                            volumeLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                player.setStateListener(playerStateListener);
                player.setSpeed(PlaySettings.getSpeed());
            } else if (this.readerType == 1) {
                if (readMode == 1)
                    player.setEngineMode(0);
                else if (readMode == 0)
                    player.setEngineMode(1);
                onFinish();
            }

            player.setState(state);
        }

    }

    /**
     * Restarts a saved countdown that has not started yet and shows its mm:ss. For example, 754
     * seconds shows "12" ":" "34".
     */
    public void restoreTimerDisplay() {
        if (activityRef.get() != null) {
            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);
            if (!activityRef.get().isTimerStarted()) {
                int readBookSeconds = activityRef.get()
                        .getTimerSeconds();
                if (readBookSeconds > 0) {
                    activityRef.get().setTimerRunning(true);
                    activityRef.get().setTimerPaused(false);
                    activityRef.get().startTimer(readBookSeconds);
                    currentTimemh.setText(":");

                    int minutes = readBookSeconds / 60;
                    if (minutes < 10) {
                        currentTime.setText("0" + minutes);
                    } else {
                        currentTime.setText(String.valueOf(minutes));
                    }

                    int seconds = readBookSeconds % 60;
                    if (seconds < 10) {
                        currentTime2.setText("0" + seconds);
                    } else {
                        currentTime2.setText(String.valueOf(seconds));
                    }
                }
            }
        }
    }

    public void refreshStyle() {
        if (this.activityRef.get() != null) {
            refreshModeStyle();
        }
    }

    /**
     * First brings the sleep timer in line with the UI, then acts on the player state. For state 0
     * or 2, a stopped player begins a new session (install guide if not ready, else startSpeaking)
     * and any other state resumes with play(). State 3 exits listen mode, and other states do
     * nothing. The player must be non-null.
     */
    public void startOrResume(boolean dismiss) {
        if (activityRef.get() != null) {
            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);
            if (currentTime != null && currentTimemh != null
                    && currentTime2 != null) {
                // Not started: a stored value starts the countdown and shows mm:ss, while none
                // stops it and shows the no-time text.
                if (!activityRef.get().isTimerStarted()) {
                    int readBookSeconds = activityRef.get()
                            .getTimerSeconds();

                    if (readBookSeconds > 0) {
                        activityRef.get().setTimerRunning(true);
                        activityRef.get().setTimerPaused(false);

                        activityRef.get().startTimer(readBookSeconds);
                        currentTimemh.setText(":");

                        int minutes = readBookSeconds / 60;
                        if (minutes < 10) {
                            currentTime.setText("0" + minutes);
                        } else {
                            currentTime.setText(String.valueOf(minutes));
                        }

                        int seconds = readBookSeconds % 60;
                        if (seconds < 10) {
                            currentTime2.setText("0" + seconds);
                        } else {
                            currentTime2.setText(String.valueOf(seconds));
                        }
                    } else {
                        activityRef.get().setTimerRunning(false);
                        activityRef.get().setTimerPaused(false);
                        activityRef.get().stopTimer();
                        currentTime.setText("");
                        currentTime2.setText("");
                        currentTimemh.setText(R.string.read_time_notime_show);
                    }
                } else {
                    // Already started and running: the countdown restarts from the stored seconds.
                    // A stored value of 0 stops it and shows "00"/"00".
                    if (activityRef.get()
                            .isTimerRunning()) {
                        int readBookSeconds = activityRef.get()
                                .getTimerSeconds();

                        if (readBookSeconds > 0) {
                            activityRef.get().startTimer(readBookSeconds);
                            int minutes = readBookSeconds / 60;
                            if (minutes < 10) {
                                currentTime.setText("0" + minutes);
                            } else {
                                currentTime.setText(String.valueOf(minutes));
                            }

                            int seconds = readBookSeconds % 60;
                            if (seconds < 10) {
                                currentTime2.setText("0" + seconds);
                            } else {
                                currentTime2.setText(String.valueOf(seconds));
                            }

                            activityRef.get().setTimerRunning(true);
                            activityRef.get().setTimerPaused(false);
                        } else {
                            activityRef.get().setTimerRunning(false);
                            activityRef.get().setTimerPaused(false);
                            activityRef.get().stopTimer();
                            currentTime.setText("00");
                            currentTime2.setText("00");

                        }
                    }
                }
            }
        }

        int state = player.getState();

        if (state != 0 && state != 2) {
            if (state == 3) {
                exitListen();
            }
        } else {
            if (player.getState() == BasePlayer.STATE_STOPPED) {
                if (!isEngineReady(player)) {
                    showInstallGuide(player);
                    return;
                }
                // In page-turn mode 0, a page that is not aligned is scrolled to its current
                // offset before speaking starts.
                if (ReadSettings.getInstance().getPageTurnMode() == 0 && !textDraw.isPageAligned()) {
                    textDraw.scrollToOffset((int) textDraw.getScrollOffset());
                }
                startSpeaking(dismiss, false);
                controlPanel.onListenStart(0);

            } else {
                if (player != null) {
                    playOrResume(false);
                    onPause();
                }
            }
            // For audio, this marks the player as playing and restarts the loops: buffered
            // progress after 1.5 s when streaming, progress and duration after 2 s, sync after 20
            // s.
            if (player != null && player instanceof AudioPlayer && messageHandler != null && playPauseIcon != null) {
                messageHandler.sendEmptyMessage(MSG_RESUME);
                playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_play);
                if (player.isStreaming()) {
                    messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS, 1500);
                }
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 2 * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_TEXT, 2 * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 20 * 1000);
            }
        }

    }

    /**
     * Same as updateTextDraw; used when the viewer replaces its page view.
     */
    public void setTextDraw(TextDraw draw) {
        this.textDraw = draw;
    }

    /**
     * Resets the activity's timer flags and values to zero, stops the countdown, and shows the
     * no-time text when the three labels exist.
     */
    public void clearTimer() {
        if (activityRef.get() != null) {
            activityRef.get().setTimerRunning(false);
            activityRef.get().setTimerPaused(false);

            activityRef.get().setTimerSeconds(0);

            activityRef.get().setTimerMinutes(0);

            activityRef.get().stopTimer();

            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);
            if (null != currentTime && currentTimemh != null && currentTime2 != null) {
                currentTime.setText("");
                currentTime2.setText("");
                currentTimemh.setText(R.string.read_time_notime_show);
            }
        }

    }

    /**
     * Inflates the stub once and wires the exit and timer views. These two get 51 dp of inner
     * padding when the reader type is 2. initReadModeButtons runs here before initPanels has found
     * divider2 and volumeLayout.
     */
    public void initListenPanel() {
        if (this.activityRef.get() == null)
            return;

        if (mainPanel != null)
            return;

        ViewStub v = (ViewStub) activityRef.get().findViewById(
                R.id.stub_listen_setting);

        if (v != null)
            v.setVisibility(View.VISIBLE);
        mainPanel = (LinearLayout) activityRef.get().findViewById(
                R.id.read_ui_ll);

        initReadModeButtons(true);

        if (mainPanel != null) {

            exitLayout = (LinearLayout) activityRef.get().findViewById(R.id.layout_exit_read);
            // Reader type 2 pads the exit view on the right and the timer view on the left; other
            // types get no padding.
            exitLayout.setPadding(0, 0, AppUtils.getFrameDpInt(PlaySettings.getReaderType() == 2 ? 51.0F : 0.0F), 0);
            exitLayout.setOnClickListener(exitClickListener);

            timerLayout = (LinearLayout) activityRef.get().findViewById(R.id.ll_newTimer);
            timerLayout.setPadding(AppUtils.getFrameDpInt(PlaySettings.getReaderType() == 2 ? 51.0F : 0.0F), 0, 0, 0);
            timerLayout.setOnClickListener(timerToggleListener);

            timer30Button = (Button) activityRef.get().findViewById(R.id.time_30);
            timer30Button.setOnClickListener(timerClickListener);
            timer60Button = (Button) activityRef.get().findViewById(R.id.time_60);
            timer60Button.setOnClickListener(timerClickListener);
            timer90Button = (Button) activityRef.get().findViewById(R.id.time_90);
            timer90Button.setOnClickListener(timerClickListener);
            timer120Button = (Button) activityRef.get().findViewById(R.id.time_120);
            timer120Button.setOnClickListener(timerClickListener);
            timerNoTimeButton = (Button) activityRef.get().findViewById(R.id.time_notime);
            timerNoTimeButton.setOnClickListener(timerClickListener);
            timerCustomButton = (Button) activityRef.get().findViewById(R.id.time_custom);
            timerCustomButton.setOnClickListener(timerClickListener);
            if (activityRef.get().isListenTimerSaved()) {
                restoreTimerDisplay();
            }


        }
    }

    /**
     * Restarts the progress loop, and for a streaming player the buffered loop, after 1 s, then
     * resumes with play(). A handler exists only with an AudioPlayer.
     */
    public void resumePlayback() {
        if (messageHandler != null) {
            if (player.isStreaming()) {
                messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS, 1 * 1000);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1 * 1000);
        }

        if (player != null) {
            playOrResume(false);
        }
    }

    public void setTimerFlag(boolean timerFlag) {
        this.timerFlag = timerFlag;
    }

    /**
     * Writes the state field directly instead of calling setState.
     */
    public void setPlayerState(int state) {
        if (player != null) {

            this.player.state = state;
        }
    }

    public void setVolumeLevel(float volume) {
        this.volumeLevel = volume;
    }

    /**
     * While the viewer shows its waiting indicator, every touch is consumed. On ACTION_UP with the
     * panel visible, the setting is marked hidden when the release falls outside the panel's
     * screen rectangle. For example, a panel at y 1200 to 1800 with a release at y 900 counts as
     * outside.
     */
    public boolean onTouch(MotionEvent event) {
        if (activityRef.get() != null && activityRef.get().isWaiting()) {
            return true;
        }

        if (null != mainPanel) {
            if (event.getAction() == MotionEvent.ACTION_UP && mainPanel.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                mainPanel.getLocationOnScreen(location);

                if (event.getRawX() >= location[0]
                        && event.getRawX() <= location[0] + mainPanel.getWidth()
                        && event.getRawY() >= location[1]
                        && event.getRawY() <= location[1] + mainPanel.getHeight()) {
                    textDraw.setListenSettingHide(false);
                } else {
                    textDraw.setListenSettingHide(true);
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Opens a dialog for a custom timer length in minutes with a numeric, single-line field.
     * Confirming stores and shows the value and starts the countdown only while playing.
     * Cancelling resets only the displayed text, and only when no countdown has started.
     */
    private void showCustomTimerDialog() {
        if (null != activityRef.get()) {
            BaseDialog.Builder builder = new BaseDialog.Builder(activityRef
                    .get());

            builder.setTitle(R.string.read_timing_title);
            LinearLayout layout = new LinearLayout(activityRef.get());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(AppUtils.dpToPxInt(5),
                    AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(5),
                    AppUtils.dpToPxInt(10));

            final EditText editText;
            editText = new EditText(activityRef.get());
            editText.setBackgroundResource(R.drawable.search_word);
            editText.setText("");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setMaxLines(1);
            editText.setTextColor(activityRef.get().getResources().getColor(R.color.common_black));
            editText.setTextSize(18);
            editText.setGravity(Gravity.CENTER);

            layout.addView(editText);

            builder.setView(layout);

            builder.setPositiveButton(R.string.common_btn_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            if (null != editText) {
                                AppUtils.hideKeyboard(editText);
                            }

                            // The dialog is dismissed before the input is applied, so a parse
                            // failure below cannot keep it open.
                            dialog.dismiss();

                            if (null != editText) {
                                TextView currentTimeView = (TextView) activityRef.get().findViewById(R.id.currentTime);
                                TextView currentTimeView2 = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
                                TextView currentTimeView3 = (TextView) activityRef.get().findViewById(R.id.currentTime2);

                                String input = editText.getText().toString().trim();

                                activityRef.get().setTimerRunning(false);
                                activityRef.get().setTimerPaused(false);

                                try {

                                    // Empty input, five or more characters, or a negative number
                                    // is clamped to 1440 minutes (86400 s). The emptiness check
                                    // comes first, so Long.valueOf never sees an empty string.
                                    if (TextUtils.isEmpty(input) || input.length() >= 5 || Long.valueOf(input) < 0) {

                                        activityRef.get()
                                                .setTimerSeconds(86400);

                                        activityRef.get().setTimerMinutes(1440);
                                        currentTimeView2.setText(":");
                                        currentTimeView.setText("1440");
                                        currentTimeView3.setText("00");
                                    } else {
                                        // Values above 1440 are clamped to 1440 minutes as well.
                                        if (input.length() >= 5 || Long.valueOf(input) > 1440) {
                                            activityRef.get()
                                                    .setTimerSeconds(86400);

                                            activityRef.get().setTimerMinutes(1440);
                                            currentTimeView2.setText(":");
                                            currentTimeView.setText("1440");
                                            currentTimeView3.setText("00");
                                        } else {
                                            // 1 to 1440 minutes is stored as minutes × 60 seconds;
                                            // "90" gives 5400 s and shows "90" ":" "00", and "7"
                                            // shows "07". Zero shows the no-time text without
                                            // changing the stored values.
                                            int minutes = Integer.valueOf(input);
                                            if (minutes > 0) {
                                                activityRef.get()
                                                        .setTimerSeconds(minutes * 60);
                                                activityRef.get().setTimerMinutes(minutes);
                                                currentTimeView2.setText(":");
                                                if (minutes < 10) {
                                                    currentTimeView.setText("0" + minutes);
                                                } else {
                                                    currentTimeView.setText(String.valueOf(minutes));

                                                }
                                                currentTimeView3.setText("00");
                                            } else {
                                                currentTimeView2.setText(R.string.read_time_notime_show);
                                                currentTimeView.setText("");
                                                currentTimeView3.setText("");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Input that cannot be parsed, such as a number too large for
                                    // int, shows a short error toast and the no-time text.
                                    ToastHelper.queueShortRes(R.string.operate_invalid);

                                    currentTimeView2.setText(R.string.read_time_notime_show);
                                    currentTimeView.setText("");
                                    currentTimeView3.setText("");
                                }

                                // The countdown starts from whatever the activity now holds, and
                                // only while the player is playing.
                                if (player != null && player.getState() == BasePlayer.STATE_PLAYING) {
                                    activityRef.get()
                                            .startTimer(activityRef.get().getTimerSeconds());
                                }
                            }

                            refreshTimerIcon();

                            SensorsDataAutoTrackHelper.trackDialog(dialog, whichButton);
                        }
                    });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {

                    if (null != editText) {
                        AppUtils.hideKeyboard(editText);
                    }
                    if (activityRef.get() != null && activityRef.get() instanceof TextViewerActivity) {
                        if (!activityRef.get().isTimerStarted()) {
                            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
                            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
                            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);
                            currentTime.setText("");
                            currentTime2.setText("");
                            currentTimemh.setText(R.string.read_time_notime_show);
                        }

                    }
                    dialog.dismiss();

                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.show();
            AppUtils.delayAnimate(editText, 0L);
        }
    }

    /**
     * Does nothing without a live activity that is still running. When the engine package file
     * exists and is non-empty it installs directly. Otherwise a confirmation dialog is shown whose
     * second button installs.
     */
    private void showInstallGuide(final BasePlayer player) {
        if (activityRef.get() == null)
            return;

        if (activityRef.get().isFinishing()) {
            return;
        }

        String destFilePath = PlaySettings.getIflytekApkPath();
        File destFile = new File(destFilePath);

        if (destFile.isFile() && destFile.length() > 0) {
            installEngine(player);
            return;
        } else {
            try {
                final CustomDialog dialog = new CustomDialog(activityRef.get(),
                        R.string.hite_humoral,
                        R.string.read_install_guid,
                        R.string.cancel,
                        R.string.common_btn_confirm
                );
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton2() {
                        installEngine(player);
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a confirmation dialog whose confirm button leaves listen mode and returns to reading,
     * and keeps it in timerDialog. Showing happens inside the null check that guards creation.
     */
    private void showExitDialog() {

        if (timerDialog == null) {
            if (activityRef.get() != null) {
                TextView v = new TextView(activityRef.get());
                v.setTextColor(activityRef.get().getResources().getColor(
                        R.color.uniform_new_gray));
                v.setTextSize(14);
                v.setPadding(56, 10, 10, 10);
                v.setGravity(4);
                v.setText(activityRef.get().getString(
                        R.string.confirm_exit_listenmode));
                v.setScrollContainer(true);

                final ViewDialog dialog = new ViewDialog(activityRef.get(), R.string.title_listen_dialog, v, R.string.cancel
                        , R.string.common_btn_confirm);
                dialog.setListener(new ViewDialog.ResultListener() {
                    @Override
                    public void onButton1(int buttonId) {
                    }

                    @Override
                    public void onButton2(int buttonId) {
                        exitListen();
                        controlPanel.resumeReading();
                        controlPanel.closeListenMenu();
                        dialog.dismiss();
                    }
                });
                timerDialog = dialog;
            }

            if (timerDialog != null) {
                timerDialog.show();
            }
        }

    }

    /**
     * true begins fresh playback with start(); false resumes with play().
     */
    private void playOrResume(boolean play) {
        if (play)
            player.start();
        else
            player.play();
    }

    /**
     * Speaks the current page. Returns false without a player, when other music defers the start,
     * or at the last page. At the book's end it reports onBookEnd and returns true without
     * speaking. The first call creates the paginator and attaches the TtsCallback. A page that
     * cannot be loaded (unless forced) turns to the next page, and 300 ms later uiHandler calls
     * the page-finished handler, which calls this again.
     */
    public boolean startSpeaking(boolean checkMusic, boolean force) {
        if (player == null) {
            return false;
        }

        if (checkMusic) {
            if (activityRef.get() != null) {
                AudioManager am = (AudioManager) activityRef.get()
                        .getSystemService(Context.AUDIO_SERVICE);
                // While other audio is active and the player is not in state 1, 2 or 4, the start
                // is put off: retryListen runs 300 ms later when a handler exists, and false is
                // returned.
                if (am.isMusicActive()) {
                    if (player.getState() != 1
                            && player.getState() != 2
                            && player.getState() != 4) {
                        if (messageHandler != null) {
                            messageHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    controlPanel.retryListen();
                                }
                            }, 300);
                        }
                        return false;
                    }
                }
            }
        }

        if (textDraw != null && textDraw.isBookEnd()) {
            if (timerDialog != null) {
                controlPanel.onBookEnd(!timerDialog.isShowing());
            } else {
                controlPanel.onBookEnd(false);
            }
            return true;
        }

        // The paginator lives on the player, so it is created and attached only once per player.
        TextPaginator paginator = player.getPlaylist();
        if (paginator == null) {
            paginator = new TextPaginator();
            paginator.reset();

            if (null != textDraw) {
                textDraw.setPlayBookMode(true);
            }
            player.setPaginator(paginator);
            player.setTtsCallback(draw);
        }

        if (null != textDraw) {
            // Success path: keep the power setting on, mark play-book mode, schedule a sync check
            // after 1 s for audio, then start from the beginning of the page.
            if (force || textDraw.loadSpeakPage(paginator)) {

                updateListening(true);
                textDraw.setPlayBookMode(true);
                if (player instanceof AudioPlayer) {

                    messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 1 * 1000);
                }
                playOrResume(true);
            } else {
                // At the last page the end view is shown and false is returned, which the
                // page-finished handler treats as the end of the book.
                if (textDraw.isLastPage()) {
                    textDraw.setPlayBookMode(false);
                    if (textDraw != null) {
                        textDraw.showBookEnd();
                    }
                    return false;
                }
                // The highlight is cleared and a pending flag set before turning, so the retry 300
                // ms later speaks the new page.
                textDraw.clearSpeakHighlight();
                textDraw.setSpeakPending(true);
                if (ReadSettings.getInstance().getPageTurnMode() == 0) {
                    textDraw.nextPage();
                } else {
                    textDraw.scrollNextPage(true);
                }
                refreshReadProgress();
                uiHandler.sendEmptyMessageDelayed(0, 300);
            }
        }
        // The eyestrain timer is scheduled on every successful return except the book-end case,
        // which returns earlier.
        EyestrainManager.scheduleTimer();
        EyestrainManager.setEnabled(true);
        return true;
    }

    /**
     * Hides the waiting indicator, then stops the player and clears the highlight, and returns the
     * viewer to reading. Stopping needs both a player and a TextDraw. resetMode also ends
     * play-book mode, and resetEyestrain cancels and disables the eyestrain timer.
     */
    public void stopSpeaking(boolean resetMode, boolean resetEyestrain) {
        if (activityRef.get() != null) {
            activityRef.get().hideWaiting();
        }
        if (null != textDraw) {
            textDraw.setWaiting(false);
        }
        if (null != player && null != textDraw) {
            updateListening(false);
            player.stop();
            textDraw.clearSpeakHighlight();
            if (resetMode) {
                textDraw.setPlayBookMode(false);
            }

            try {
                textDraw.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            controlPanel.resumeReading();
        }

        if (resetEyestrain) {
            EyestrainManager.cancelTimer();
            EyestrainManager.setEnabled(false);
        }
    }

    public void resetPlayer() {
        BasePlayer basePlayer = player;
        if (basePlayer != null) {
            basePlayer.reset();
        }
    }

    /**
     * Dims the window to 4% brightness, keeps the screen on, and shows the black overlay view.
     */
    public void dimScreen() {
        screenDimmed = true;
        if (activityRef.get() != null) {
            activityRef.get().getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            WindowManager.LayoutParams params = activityRef.get().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            params.screenBrightness = 0.04f;
            activityRef.get().getWindow().setAttributes(params);

            activityRef.get().findViewById(R.id.layout_black)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the overlay and restores brightness through BrightnessRegulator. Returns true only
     * when dimScreen had been applied, so callers can tell whether something was undone.
     */
    public boolean restoreScreen() {
        if (screenDimmed) {
            screenDimmed = false;
            if (activityRef.get() != null) {
                activityRef.get().getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activityRef.get().findViewById(R.id.layout_black)
                        .setVisibility(View.GONE);

                // 撤销降低屏幕亮度的操作
                BrightnessRegulator.resumeBrightness(activityRef.get());
            }
            return true;
        }

        return false;
    }

    /**
     * keep false first restarts or resumes speech through startOrResume. Unless timerStopped is
     * set, the panel is hidden and listenPaused set. Whatever the flags, the progress and buffered
     * loops are stopped, while the sync check keeps running.
     */
    public void hidePanel(boolean keep) {
        if (!keep) {
            startOrResume(false);
        }
        if (!timerStopped) {
            listenPaused = true;
            if (activityRef.get() != null) {
                activityRef.get().getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            try {
                if (mainPanel != null) {
                    mainPanel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textDraw != null) {
                textDraw.setListenSettingShow(false);
            }
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
            messageHandler.removeMessages(MSG_SECONDARY_PROGRESS);
        }
    }

    /**
     * Prepares the panel for a new listen session: the flags are reset, the stub inflated, the
     * views wired, the styling applied and a saved timer restored. Order matters:
     * offlineSettingText must be found before initPanels, and initPanels must find the dividers
     * and speed row before initReadModeButtons uses them.
     */
    public void initListenSetting() {
        volumeLevel = 0;
        timerStopped = false;
        listenPaused = true;
        if (activityRef.get() != null) {
            if (mainPanel == null) {
                ViewStub v = (ViewStub) activityRef.get().findViewById(
                        R.id.stub_listen_setting);

                if (v != null)
                    v.setVisibility(View.VISIBLE);
                mainPanel = (LinearLayout) activityRef.get().findViewById(
                        R.id.read_ui_ll);
            }

            if (mainPanel != null) {

                offlineSettingText = (TextView) activityRef.get().findViewById(R.id.offline_setting);

                // switchMode true leaves the panel hidden after setup.
                initPanels(true, true);

                initReadModeButtons(true);

                TextView speedTextView = (TextView) activityRef.get().findViewById(R.id.speed_);
                speedTextView.setText(R.string.speed_speak);

                exitLayout = (LinearLayout) activityRef.get().findViewById(R.id.layout_exit_read);
                exitLayout.setPadding(0, 0, AppUtils.getFrameDpInt(PlaySettings.getReaderType() == 2 ? 51.0F : 0.0F), 0);
                exitLayout.setOnClickListener(exitClickListener);

                timerLayout = (LinearLayout) activityRef.get().findViewById(R.id.ll_newTimer);
                timerLayout.setPadding(AppUtils.getFrameDpInt(PlaySettings.getReaderType() == 2 ? 51.0F : 0.0F), 0, 0, 0);
                timerLayout.setOnClickListener(timerToggleListener);

                timer30Button = (Button) activityRef.get().findViewById(R.id.time_30);
                timer30Button.setOnClickListener(timerClickListener);
                timer60Button = (Button) activityRef.get().findViewById(R.id.time_60);
                timer60Button.setOnClickListener(timerClickListener);
                timer90Button = (Button) activityRef.get().findViewById(R.id.time_90);
                timer90Button.setOnClickListener(timerClickListener);
                timer120Button = (Button) activityRef.get().findViewById(R.id.time_120);
                timer120Button.setOnClickListener(timerClickListener);
                timerNoTimeButton = (Button) activityRef.get().findViewById(R.id.time_notime);
                timerNoTimeButton.setOnClickListener(timerClickListener);
                timerCustomButton = (Button) activityRef.get().findViewById(R.id.time_custom);
                timerCustomButton.setOnClickListener(timerClickListener);
                refreshUi();

                if (activityRef.get().isListenTimerSaved()) {
                    restoreTimerDisplay();
                }
            }
        }
    }

    /**
     * Accepts a book under the same rule as the constructor. On success it updates the player,
     * schedules the buffered, duration and sync messages after 1 s, and returns to mode 2 if a
     * fallback had left it. On rejection hasBook is cleared, and if mode 2 was active the player
     * falls back to offline TTS.
     */
    public void setRealVoiceBook(String bookTitle, String fileName, int bookDurationSeconds) {
        do {
            if (TextUtils.isEmpty(bookTitle) || TextUtils.isEmpty(fileName)) {
                if (TextUtils.isEmpty(fileName)) {
                    break;
                }

                if (!new File(fileName).exists()) {
                    break;
                }
            }

            this.bookTitle = bookTitle;
            this.bookPath = fileName;
            this.bookDurationMs = bookDurationSeconds * 1000;
            this.hasBook = true;


            if (player != null) {
                player.setTitle(bookPath);
                player.setPath(bookTitle);
                player.setProgress(bookDurationSeconds);
            }
            // These messages run only when a handler exists, which means an AudioPlayer is
            // current.
            if (messageHandler != null) {

                messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS, 1 * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_TEXT, 1 * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 1 * 1000);
            }

            // initPlayer then finds a TTS player under mode 2 and swaps in an AudioPlayer for the
            // new book.
            if (resumeOnRestart) {
                PlaySettings.setReadMode(MODE_REAL_VOICE);
                initPlayer(true);
            }

            return;

        } while (false);

        this.hasBook = false;
        if (readMode == MODE_REAL_VOICE) {
            resetRealVoice();
            initPlayer(true);
        }
    }

    public boolean isTimerFlag() {
        return timerFlag;
    }

    public void refreshRoles() {
        try {
            refreshRoleList();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isScreenDimmed() {
        return screenDimmed;
    }

    /**
     * True for a streaming AudioPlayer that reports stopped.
     */
    public boolean isSeeking() {
        return player != null && player instanceof AudioPlayer
                && player.isStreaming() && player.isStopped();
    }

    public void updateTextDraw(TextDraw draw) {
        this.textDraw = draw;
    }

    public boolean isAudioPlayer() {
        return this.player != null && this.player instanceof AudioPlayer;
    }

    /**
     * PlayerListener callback. It rebuilds the voicer list and tab styles 300 ms later, and only
     * once the TTS views have been found.
     */
    @Override
    public void onStart() {

        if (roleGroup != null) {
            roleGroup.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshRoles();
                    refreshModeStyle();
                }
            }, 300);
        }
    }

    public void onDestroy() {
    }

    /**
     * Only refreshes the control panel's state and panel. It is also called after play and resume
     * actions, so its name does not limit it to pausing.
     */
    @Override
    public void onPause() {

        if (null != controlPanel) {
            controlPanel.refreshState();
            controlPanel.refreshPanel();
        }

    }

    /**
     * Clears roleListShown and then rebuilds the voicer list, which sets it again when voicers
     * exist, and restyles the tabs. It does nothing before the TTS views exist.
     */
    @Override
    public void onFinish() {

        roleListShown = false;

        if (roleGroup == null) {
            return;
        }

        refreshRoles();
        refreshModeStyle();
    }

    /**
     * Any progress report from the engine reopens the settings panel.
     */
    @Override
    public void onProgress(int percent) {
        showListenPanel();
    }

    public boolean isPanelShown() {
        return !listenPaused;
    }

    /**
     * Shows remaining seconds as mm:ss; 65 shows "01" ":" "05". Zero or less shows the no-time
     * text. A missing label is caught and printed.
     */
    public void showTimerTime(int time) {
        if (activityRef.get() != null) {
            TextView currentTime = (TextView) activityRef.get().findViewById(R.id.currentTime);
            TextView currentTimemh = (TextView) activityRef.get().findViewById(R.id.currentTimemh);
            TextView currentTime2 = (TextView) activityRef.get().findViewById(R.id.currentTime2);
            try {

                if (time > 0) {
                    currentTimemh.setText(":");
                    if (time / 60 < 10) {
                        currentTime.setText("0" + time / 60);
                    } else {
                        currentTime.setText(String.valueOf(time / 60));

                    }
                    if (time % 60 < 10) {
                        currentTime2.setText("0" + time % 60);
                    } else {
                        currentTime2.setText(String.valueOf(time % 60));
                    }
                } else {
                    currentTimemh.setText(R.string.read_time_notime_show);
                    currentTime.setText("");
                    currentTime2.setText("");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports 3 when there is no player, the same value used to mark a finished session.
     */
    public int getPlayerState() {
        return player != null ? player.getState() : 3;
    }

    /**
     * Returning from the system TTS settings reloads the current engine and reopens the panel with
     * the setting marked shown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_TTS_SETTINGS:
                if (player instanceof IflytekTts) {
                    ((IflytekTts) player).reloadEngine();
                } else if (player instanceof TtsPlayer) {
                    ((TtsPlayer) player).reloadEngine();
                }
                showListenPanel();
                if (null != textDraw) {
                    textDraw.setListenSettingShow(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Destroys the player, passing keepNothing to destroy. It detaches the callbacks, clears the
     * voicer views, and drops the handler, completion callback, tracker and TextDraw. After this,
     * setTextDraw or updateTextDraw and initPlayer are needed before listening again.
     */
    public void release(boolean keepNothing) {
        if (null != player) {
            player.destroy(keepNothing);
            player.setTtsCallback(null);
            player.setStateListener(null);
            player.setPaginator(null);
            player = null;
        }

        try {
            if (null != roleGroup) {
                roleGroup.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseHandler();
        if (completionListener != null) {
            completionListener = null;
        }

        if (bookReader != null) {
            bookReader = null;
        }

        this.textDraw = null;
    }

    /**
     * A key pressed while the panel is shown only hides it, resuming speech through
     * hidePanel(false), and is consumed. With the panel hidden and a player present, Back hides a
     * still-visible panel or else leaves listen mode. Other keys are not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!listenPaused) {
            hidePanel(false);
            return true;
        }

        if (getPlayerState() != 3) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (null != mainPanel && mainPanel.getVisibility() == View.VISIBLE) {
                    hidePanel(false);
                } else {
                    exitListenMode();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * One-shot: returns the pending flag, and when it was set, clears it and rebuilds the voicer
     * list and panel.
     */
    public boolean consumePendingRefresh() {
        boolean need = pendingAudioFocusPause;
        if (need) {
            pendingAudioFocusPause = false;
            onFinish();
            showListenPanel();
        }

        return need;
    }

    /**
     * Rebuilds every part of the panel and makes it visible. For audio it syncs the bars and time
     * and sets the play/pause image from the state. For TTS the reading bar shows volumeLevel. A
     * remaining sleep timer is shown. An exception anywhere leaves listenPaused unchanged, so the
     * panel still counts as hidden.
     */
    public void showListenPanel() {
        try {
            initPanels(true, false);
            initReadModeButtons(true);
            refreshRoles();
            refreshModeStyle();
            refreshUi();

            if (player != null && player instanceof AudioPlayer) {
                refreshDuration();
                refreshPlayProgress();
                refreshSecondaryProgress();
                if (player.isStreaming()) {
                    messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS, 2 * 1000);
                }

                if (player != null && playPauseIcon != null) {
                    if (player.getState() == BasePlayer.STATE_PLAYING) {
                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_play);
                    } else {
                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_pause);
                    }
                }
            } else {
                // 0.25 becomes progress 250 and the label "25%".
                if (readProgressBar != null && readMode != MODE_REAL_VOICE) {
                    readProgressBar.setProgress(Math.round(volumeLevel * 1000));
                    int i = (int) (volumeLevel * 100);
                    if (activityRef.get() != null) {
                        ((TextView) activityRef.get().findViewById(R.id.TextViewPercent)).setText(i + "%");
                    }
                }
            }

            if (activityRef.get() != null && activityRef.get()
                    .getTimerSeconds() > 0) {
                showTimerTime(activityRef.get()
                        .getTimerSeconds());
            }

            mainPanel.setVisibility(View.VISIBLE);
            listenPaused = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the waiting indicator is shown, speech is stopped rather than paused. Otherwise a
     * player that is not stopped is paused. For audio, MSG_PAUSE then updates the image and stops
     * the loops.
     */
    public void pauseListen() {
        if (activityRef.get() != null && activityRef.get().isWaiting()) {
            stopSpeaking(false, true);
        } else {
            if (player != null && player.getState() != BasePlayer.STATE_STOPPED) {
                pausePlayer();
            }
        }

        if (player instanceof AudioPlayer) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(MSG_PAUSE);
            }
        }
    }

    /**
     * Stops the progress loop, and for a non-streaming player the buffered loop, then pauses.
     * player.isStreaming() runs before the null check, relying on a handler existing only with an
     * AudioPlayer.
     */
    public void pauseInBackground() {
        if (messageHandler != null) {
            if (!player.isStreaming()) {
                messageHandler.removeMessages(MSG_SECONDARY_PROGRESS);
            }
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);

        }

        if (player != null) {
            pausePlayer();
        }

    }

    /**
     * Entry point for listening: shows the install guide when the engine is not ready, then logs
     * the start, requests audio focus and speaks the current page.
     */
    public boolean startListen(boolean checkMusic, boolean force) {
        if (!isEngineReady(player)) {
            showInstallGuide(player);
            return false;
        }

        logListenEvents();
        requestAudioFocus();
        return startSpeaking(checkMusic, force);
    }

    /**
     * Whatever message arrives runs the TtsCallback's page-finished handler. startSpeaking and
     * that handler send it 300 ms after turning a page, so speech continues on the new page.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            draw.onResume();
        }
    };

    private TtsCallback draw = new TtsCallback() {
        // Last character offset handled by highlight, so repeated range callbacks for the same
        // offset do no work.
        private int lastPosition = -1;

        // Hides the waiting indicator when speech begins. ListenController.this is needed because
        // TtsCallback has its own onPause.
        @Override
        public void onBegin() {
            if (activityRef.get() != null) {
                activityRef.get().hideWaiting();
            }
            if (null != textDraw) {
                textDraw.setWaiting(false);
            }

            ListenController.this.onPause();
        }

        // Only the current offset is used; length and the third argument are ignored.
        @Override
        public void onRange(int current, int length, int canReplaceChange) {

            highlight(current);
        }


        // Moves the highlight to the spoken character offset. The paginator maps the offset to a
        // page start and that start to a page index; a -1 from either returns without recording
        // lastPosition, so the same offset is tried again. A highlight that falls off screen turns
        // or scrolls to the next page and clears the highlight.
        public synchronized void highlight(final int current) {
            if (lastPosition == current || null == textDraw || !textDraw.isReadyToSpeak() || null == player || activityRef.get() == null)
                return;

            // The first range callback after a wait also removes the waiting indicator.
            if (activityRef.get().isWaiting()) {
                activityRef.get().hideWaiting();
                if (null != textDraw) {
                    textDraw.setWaiting(false);
                }
            }

            TextPaginator paginator = player.getPlaylist();

            int pageIndex = paginator != null ? paginator.findPageStart(current, false) : -1;
            if (pageIndex == -1)
                return;

            int fixFlipCount = paginator != null ? paginator.findPageIndex(pageIndex) : -1;

            if (fixFlipCount == -1)
                return;

            try {
                if (paginator != null && textDraw.highlightSpeak(paginator.getPageOffset(fixFlipCount),
                        paginator.getPagePosition(pageIndex))) {
                    // The highlight now lies off screen, so the view advances one page and the
                    // progress bar follows.
                    if (textDraw.isHighlightOffScreen()) {
                        if (ReadSettings.getInstance().getPageTurnMode() == 0) {
                            textDraw.nextPage();
                        } else {
                            textDraw.scrollNextPage(false);
                        }
                        refreshReadProgress();

                        textDraw.clearSpeakHighlight();
                    } else {
                        textDraw.invalidate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recorded even when highlighting threw, so a failing offset is not retried.
            lastPosition = current;

        }

        @Override
        public void onEvent(int current, int length, int s, String msg) {

        }

        @Override
        public void onPause() {

        }

        // speaking of the current page has completed
        @Override
        public void onResume() {
            // Runs when the current page has been spoken, and does nothing while audio focus is
            // lost. Otherwise startSpeaking is tried for the next page. If that fails, the last
            // page ends the session; any other page is turned and retried 300 ms later through
            // uiHandler. When the player is stopped or missing, the session closes below and a
            // saved timer is stored.
            if (audioFocusLost) {
                return;
            }

            // The labelled block lets the last-page case break out to the shared closing code
            // below instead of returning.
            speak:
            {
                if (player != null && player.getState() != BasePlayer.STATE_STOPPED) {
                    // true means the next page started, or the book end was already reported.
                    if (startSpeaking(false, false)) {
                        return;
                    }

                    try {
                        if (textDraw.isLastPage()) {
                            stopSpeaking(true, true);
                            if (null != timerDialog) {
                                controlPanel.onBookEnd(!timerDialog.isShowing());
                            } else {
                                controlPanel.onBookEnd(false);
                            }
                            if (textDraw != null) {
                                textDraw.showBookEnd();
                            }
                            break speak;
                        }

                        textDraw.clearSpeakHighlight();

                        try {
                            textDraw.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Page-turn mode 0 turns a whole page; other modes scroll to the next
                        // page.
                        if (ReadSettings.getInstance().getPageTurnMode() == 0) {
                            textDraw.nextPage();
                        } else {
                            textDraw.scrollNextPage(true);
                        }

                        refreshReadProgress();
                        uiHandler.sendEmptyMessageDelayed(0, 300);
                        return;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached after the last page, a caught NullPointerException, or a stopped or missing
            // player. Speech stops, play-book mode ends, and a present player is set to state 3
            // while the viewer returns to reading.
            stopSpeaking(true, true);
            if (null != textDraw) {
                textDraw.setPlayBookMode(false);
            }
            if (null != player && player.getState() == BasePlayer.STATE_STOPPED) {
                controlPanel.closeListenMenu();
                controlPanel.resumeReading();
                player.setState(3);
                hidePanel(true);
                refreshTimerButtons(true);
            } else {
                if (null != player) {
                    if (player != null
                            && player.getState() != BasePlayer.STATE_STOPPED) {
                        stopSpeaking(true, true);
                        hidePanel(true);
                    }
                    controlPanel.closeListenMenu();
                    controlPanel.resumeReading();
                    player.setState(3);
                    refreshTimerButtons(true);
                }
            }

            // The remaining seconds are saved when the activity holds a saved listen timer.
            if (activityRef.get() != null
                    && activityRef.get()
                    .isListenTimerSaved()) {
                activityRef.get().saveListenTimer(activityRef.get()
                        .getTimerSeconds());
            }
        }

        @Override
        public void onEnd() {
        }

        // Logs the callback, runs the page-finished handler, then leaves listen mode.
        @Override
        public void onData(DownloadCallback start) {
            Logger.d(start);
            onResume();
            exitListenMode();
        }

    };

    private View.OnClickListener speedClickListener = new View.OnClickListener() {

        // Steps the displayed speed by 5 within 0..100: 93 becomes 98 and 97 becomes 100 on the
        // fast label, while 3 becomes 0 on the slow label. Active speech is stopped, the speed
        // applied to the player, and speech restarts after 800 ms. Text that does not parse is
        // printed and nothing changes.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            String ttsPercent = speedValue.getText().toString();
            try {
                int percent = Integer.valueOf(ttsPercent);
                switch (v.getId()) {
                    case R.id.label_rapid:
                        if (percent < 95) {
                            percent += 5;
                        } else
                            percent = 100;
                        break;
                    case R.id.label_slow:
                        if (percent > 5) {
                            percent -= 5;
                        } else
                            percent = 0;
                        break;
                    default:
                        break;
                }

                if (player
                        != null && player.getState() != BasePlayer.STATE_STOPPED)
                    stopSpeaking(false, true);

                speedValue.setText(percent + "");
                if (null != player) {
                    player.setSpeed(percent);
                }
                resumeDelayed();
            } catch (Exception e) {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener playerClickListener = new View.OnClickListener() {

        // Real-voice buttons, throttled per view id to one accepted click per 1500 ms. Previous
        // calls player.init() and aligns the text position with the audio fraction. Next and the
        // play/pause button hold off while a stream has not buffered near the current position.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            if (!AppUtils.isFrameEnabled(v.getId(), 1500)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            switch (v.getId()) {

                case R.id.img_to_pre:
                    player.init();

                    refreshPlayProgress();
                    if (null != controlPanel) {
                        controlPanel.seekToPercent(1f * player.getCurrentPosition()
                                / player.getDuration());
                    }

                    resumeDelayed();
                    break;
                // A streaming bar within 4 s of the buffered end (progress ≥ buffered − 4000 ms)
                // cannot jump forward yet. The player is paused and a pending seek is queued 10 s
                // ahead, or halfway to the end when fewer than 10 s remain. For example, progress
                // 50,000 with max 55,000 queues 52,500. The waiting indicator follows 500 ms
                // later.
                case R.id.img_to_next:

                    if (player.isStreaming() && progressBar.getProgress() >= player.getBufferedPosition() - 4000) {
                        if (player.getState() == BasePlayer.STATE_PLAYING)
                            pausePlayer();

                        int progress = progressBar.getProgress();
                        int maxProgress = progressBar.getMax();

                        player.setSeekPending(true);

                        if (progress + 1000 * 10 < maxProgress) {
                            player.setPendingPosition(progress + 1000 * 10);
                            progressBar.setProgress(progress + 1000 * 10);
                        } else {
                            player.setPendingPosition(progress + (maxProgress - progress) / 2);

                            progressBar.setProgress((progress + (maxProgress - progress) / 2));
                        }
                        if (null != controlPanel) {
                            controlPanel.seekToPercent(1f * progressBar.getProgress()
                                    / progressBar.getMax());
                        }
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_WAITING, 5 * 100);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // A stopped player drops any pending seek before next() is called, and the
                    // image is set to the playing state.
                    if (player.isStopped()) {
                        player.setSeekPending(false);
                        player.setPendingPosition(0);
                        playPauseIcon
                                .setImageResource(R.drawable.dn_day_real_voice_play);
                    }

                    player.next();
                    refreshPlayProgress();

                    if (null != controlPanel) {
                        controlPanel.seekToPercent(1f * player.getCurrentPosition()
                                / player.getDuration());
                    }

                    resumeDelayed();
                    break;
                case R.id.img_stop:

                    int state = player.getState();
                    // State 1 pauses the audio and the sleep countdown and stops the progress and
                    // sync loops. State 0 or 2 starts or resumes the audio and countdown and
                    // restarts the loops.
                    if (state == 1) {
                        pausePlayer();
                        if (activityRef.get() != null && activityRef.get()
                                .getTimerSeconds() > 0) {
                            activityRef.get().setTimerPaused(true);
                            activityRef.get().stopTimer();
                        }

                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_pause);
                        if (!player.isStreaming()) {
                            messageHandler.removeMessages(MSG_SECONDARY_PROGRESS);
                        }
                        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        messageHandler.removeMessages(MSG_CHECK_PLAYING);
                        onPause();
                    } else if (state == 0 || state == 2) {
                        // The same buffered-edge guard ignores a play tap while the stream is not
                        // buffered near the current position.
                        if (player.isStreaming() && progressBar.getProgress() >= player.getBufferedPosition() - 4000) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // start() unless the player is paused, in which case play() resumes.
                        playOrResume(player.getState() != BasePlayer.STATE_PAUSED);
                        if (activityRef.get() != null && activityRef.get()
                                .getTimerSeconds() > 0) {
                            activityRef.get().setTimerPaused(false);
                            activityRef.get().startTimer(activityRef.get()
                                    .getTimerSeconds());
                        }
                        playPauseIcon.setImageResource(R.drawable.dn_day_real_voice_play);
                        if (player.isStreaming()) {
                            messageHandler.sendEmptyMessageDelayed(MSG_SECONDARY_PROGRESS,
                                    1000);
                        }
                        messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                                1000);
                        messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME_TEXT,
                                1000);
                        messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING,
                                10 * 1000);
                        onPause();
                    }
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    private SeekBar.OnSeekBarChangeListener playerSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // While dragging, only the elapsed-time label follows the thumb; the player seeks when the
        // drag ends.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (currentTimeText != null) {
                String text = formatTime(progress / 1000);
                currentTimeText.setText(text);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // A release at or past buffered − 4 s on a stream queues a pending seek, pauses, stops the
        // loops and shows the waiting indicator after 500 ms. Otherwise a stopped player drops its
        // pending seek and restarts the loops. The target is pulled back 1 s when it lies within 1
        // s of the end; for example, 59,500 with max 60,000 seeks to 58,500.
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();

            if (player.isStreaming() && progress >= player.getBufferedPosition() - 4000) {
                if (null != controlPanel) {
                    controlPanel.seekToPercent(1f
                            * seekBar.getProgress() / seekBar.getMax());
                }

                player.setSeekPending(true);

                player.setPendingPosition(progress);
                pausePlayer();

                playPauseIcon
                        .setImageResource(R.drawable.dn_day_real_voice_pause);
                messageHandler
                        .removeMessages(MSG_CHECK_PLAYING);

                messageHandler.removeMessages(MSG_UPDATE_PROGRESS);

                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_WAITING, 5 * 100);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                return;
            }

            if (player.isStopped()) {
                player.setSeekPending(false);
                player.setPendingPosition(0);
                playPauseIcon
                        .setImageResource(R.drawable.dn_day_real_voice_play);
                messageHandler.sendEmptyMessageDelayed(MSG_CHECK_PLAYING, 1 * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
                        1 * 1000);
            }
            if ((progress + 1000) > seekBar.getMax()) {
                progress = progress - 1000;
            }

            player.seekTo(progress);
            if (null != controlPanel) {
                controlPanel.seekToPercent(1f
                        * seekBar.getProgress() / seekBar.getMax());
            }
            resumeDelayed();

            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };


    /**
     * State callbacks from the player. A page turn restyles the panel and rebuilds the voicers.
     */
    private ReaderScreen.Callback playerStateListener = new ReaderScreen.Callback() {

        @Override
        public void onPageTurn() {
            refreshUi();
            onFinish();
        }

        @Override
        public void onProgress(int values) {
            // Values whose low byte is 2 are state reports, and the high byte picks the action: 1
            // clears the waiting state in real-voice mode, 2 pauses, and 3 exits listen mode.
            // Other values are ignored.
            if ((BasePlayer.PlayerCodes.getLowByte(values)) == 2) {
                int stateValue = BasePlayer.PlayerCodes.getHighByte(values);

                switch (stateValue) {
                    case 1:
                        if (readMode == MODE_REAL_VOICE) {
                            textDraw.setWaiting(false);

                            if (activityRef.get() != null && activityRef.get().isWaiting()) {
                                activityRef.get().hideWaiting();
                            }
                        }
                        break;
                    case 2:
                        pauseListen();
                        break;
                    case 3:
                        exitListen();
                        break;
                }
            }
        }
    };

    /**
     * TTS panel views found in initPanels. A null roleGroup tells onStart and onFinish that these
     * views are not found yet.
     */
    private LinearLayout sdttLayout;
    private HorizontalScrollView roleScroll;

    private RadioGroup roleGroup;

    private View.OnClickListener sdttClickListener = new View.OnClickListener() {
        // Throttled by view hash to one accepted click per second. It stops speech if the viewer
        // is waiting, or else pauses a playing player. It then reloads the mode and reader type,
        // sets timerStopped so hidePanel keeps the panel, hides the top row, and sets the speed
        // bar from the stored speed minus 1.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (activityRef.get() != null && activityRef.get().isWaiting()) {
                stopSpeaking(false, true);
            } else if (player != null && player.getState() == BasePlayer.STATE_PLAYING) {
                pausePlayer();
            }

            if (activityRef.get() != null) {
                readerType = PlaySettings.getReaderType();
                readMode = PlaySettings.getReadMode();
                timerStopped = true;
                activityRef.get().findViewById(R.id.LinearLayouttop).setVisibility(View.GONE);
                volumeBar.setProgress(PlaySettings.getSpeed() - 1);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 滑动界面跳转
     */
    private SeekBar.OnSeekBarChangeListener readProgressListener = new SeekBar.OnSeekBarChangeListener() {

        // The 0..1000 bar becomes a fraction, so 375 jumps to 0.375 of the book, and speech
        // restarts 800 ms later.
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            controlPanel.seekToPercent(seekBar.getProgress() / 1000.0F);
            resumeDelayed();

            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        // Speech stops when the drag begins, so no page is spoken while the position changes.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null && player.getState() != BasePlayer.STATE_STOPPED) {
                stopSpeaking(false, true);
            }
        }

        // Integer percent label: 375 shows "37%".
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (activityRef.get() != null) {
                TextView TextViewPercent = (TextView) activityRef.get().findViewById(R.id.TextViewPercent);
                TextViewPercent.setText((progress / 10) + "%");
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Applies the bar's value as the speech speed and restarts speech after 800 ms. With no
        // player the exception is printed.
        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                player.setSpeed(seekBar.getProgress());
                resumeDelayed();
            } catch (Exception e) {
                e.printStackTrace();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (player != null && player.getState() != BasePlayer.STATE_STOPPED) {
                stopSpeaking(false, true);
            }
        }

        // The speed is saved on every change, including programmatic ones. A value of 0 is
        // labelled "1%".
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (activityRef.get() != null) {

                if (progress > 0) {
                    ((TextView) activityRef.get().findViewById(R.id.TextViewPercent2)).setText(progress + "%");
                } else {
                    ((TextView) activityRef.get().findViewById(R.id.TextViewPercent2)).setText("1%");
                }
                PlaySettings.setSpeed(progress);
            }
        }
    };

    /**
     * TTS角色切换
     */
    private RadioGroup.OnCheckedChangeListener roleCheckListener = new RadioGroup.OnCheckedChangeListener() {
        // Tags have the form "index:voicerId", as built by refreshRoleList. A tag without an id
        // pauses speech and binds TtsFactory to the activity, leaving the rebuild to
        // consumePendingRefresh. Otherwise the voicer is set on IflytekTts and saved for the
        // current mode, and the strip scrolls. Speech restarts while the list is shown and speech
        // is active.
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(RadioGroup group, int checkId) {
            RadioButton checked = (RadioButton) roleScroll.findViewById(checkId);
            String[] values = checked.getTag().toString().split(":");

            if (values.length < 2 || TextUtils.isEmpty(values[1])) {
                if (player.getState() != BasePlayer.STATE_STOPPED && roleListShown) {
                    pauseListen();
                }
                if (activityRef.get() != null) {
                    TtsFactory.getInstance().bindContext(activityRef.get());
                }
                pendingAudioFocusPause = true;

                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkId);
                return;
            }

            if (player instanceof IflytekTts) {
                IflytekTts iflytek = (IflytekTts) player;
                iflytek.setVoicer(values[1]);

                // Read mode 1 saves the voicer as the local choice; other modes save it as the
                // online choice.
                if (readMode == 1)
                    PlaySettings.setLocalRoleName(values[1]);
                else
                    PlaySettings.setOnlineRoleName(values[1]);

            }

            // Scrolls so the item before the checked one sits at the left edge: tag index 3 with a
            // 300 px item width scrolls to x = 600.
            roleScroll.scrollTo((Integer.parseInt(values[0]) - 1) * roleItemWidth, 0);
            if (player != null && player.getState() != BasePlayer.STATE_STOPPED && roleListShown) {
                stopSpeaking(false, true);
                startOrResume(false);
            }

            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkId);
        }
    };
    /**
     * 选择离线或在线朗读
     */
    private View.OnClickListener readModeClickListener = new View.OnClickListener() {
        // Mode tabs share one throttle key for 1500 ms. Online needs a network connection, and
        // offline needs a ready engine or shows the install guide. Real voice shows a note when
        // not on Wi-Fi or on first use. The offline settings link opens the system TTS settings
        // and awaits REQUEST_TTS_SETTINGS.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(CLICK_THROTTLE_KEY, 1500)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            switch (v.getId()) {
                case R.id.bt_read_online:
                case R.id.bt_read_online_2:
                    // Without a network the online mode is refused with a toast, and the current
                    // mode stays.
                    if (!DownloadHelper.isNetworkConnected()) {
                        ToastHelper.queueShortRes(R.string.error_iflytek_online_cannt_chg);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else {
                        switchReadMode(0);
                        offlineSettingText.setVisibility(View.GONE);
                    }
                    refreshRoles();
                    break;
                case R.id.bt_read_local:
                case R.id.bt_read_local_2:
                    // Switching to offline first needs the engine to be ready, or else the install
                    // guide is shown.
                    if (!isEngineReady(player)) {
                        showInstallGuide(player);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    volumeLayout.setVisibility((player instanceof IflytekTts || player instanceof TtsPlayer) ? View.GONE : View.VISIBLE);
                    offlineSettingText.setVisibility(View.VISIBLE);
                    switchReadMode(1);
                    refreshRoles();
                    break;
                case R.id.bt_read_real_3:
                case R.id.bt_read_real_2:
                    if (!DownloadHelper.isWifiConnected() || !PlaySettings.hasRealVoiceNoteShown()) {
                        ToastHelper.queueLongRes(R.string.read_real_voice_note);
                        PlaySettings.markRealVoiceNoteShown();
                    }
                    switchReadMode(MODE_REAL_VOICE);
                    break;
                case R.id.offline_setting:
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    activityRef.get().startActivityForResult(intent, REQUEST_TTS_SETTINGS);
                    break;
                default:
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Found in initListenSetting. initReadModeButtons and refreshModeStyle use it without a null
     * check, so it must be set first.
     */
    private TextView offlineSettingText;
    /**
     * 定时按钮点击事件
     */
    private View.OnClickListener timerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Seconds passed per button: time_30 1200 (20 min), time_60 1800 (30), time_90 2700
            // (45), time_120 600 (10), no-time 0, custom 3600 (60). selectTimerButton maps these
            // same minute values back to the same buttons.
            switch (v.getId()) {
                case R.id.time_30:
                    setTimer(1200);
                    break;
                case R.id.time_60:
                    setTimer(1800);
                    break;
                case R.id.time_90:
                    setTimer(2700);
                    break;
                case R.id.time_120:
                    setTimer(600);
                    break;
                case R.id.time_notime:
                    setTimer(0);
                    break;
                case R.id.time_custom:
                    setTimer(3600);
                    break;
                default:
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Sets a selected or normal background. Day mode picks the text colour by state, while night
     * mode uses one fixed colour for both states.
     */
    public void setTimerButtonStyle(Button button, boolean day, boolean state) {
        if (day) {
            button.setBackgroundResource(state ? R.drawable.dn_day_stop_time_select : R.drawable.dn_day_stop_time_nor);
            button.setTextColor(button.getResources().getColor(state ? R.color.uniform_text_6 : R.color.uniform_text_2));
        } else {
            button.setBackgroundResource(state ? R.drawable.dn_night_stop_time_select : R.drawable.dn_night_stop_time_nor);
            button.setTextColor(Color.parseColor("#64ffffff"));
        }
    }

    private View.OnClickListener timerToggleListener = new View.OnClickListener() {
        // Toggles the timer list, then re-derives the highlighted timer button.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (null == activityRef.get()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            LinearLayout mLinear = (LinearLayout) activityRef.get().findViewById(R.id.ll_time_list);

            if (null != mLinear) {
                if (mLinear.getVisibility() == View.VISIBLE) {
                    mLinear.setVisibility(View.GONE);
                } else {
                    mLinear.setVisibility(View.VISIBLE);
                }
            }
            refreshTimerButtons(true);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        // Reports the cancel event and leaves listen mode. exitListen also closes the listen menu
        // and returns the viewer to reading.
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "YD-CD-TS-001", "阅读-菜单-听书-取消");
            exitListen();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
