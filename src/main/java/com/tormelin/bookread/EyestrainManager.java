/*
 * Runs the reading-break timer that opens EyestrainActivity. scheduleTimer, on a new thread, reads
 * the chosen interval index from ReadSettings. It either cancels the timer or, under the class
 * lock, starts a one-shot java.util.Timer if none is running. If the task fires while the top
 * activity is still a reading screen, it posts message 0 to timerHandler, which launches
 * EyestrainActivity from the top activity, and then cancels the timer. The static fields are
 * shared process-wide; only active and timer are changed by the timer code here.
 */
package com.tormelin.bookread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.ViewType;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.setting.ReadSettings;

import java.util.Timer;
import java.util.TimerTask;

public class EyestrainManager {

    public static final int REQUEST_CODE = 1300;
    public static final long NO_INTERVAL = -1;

    /**
     * Delays in milliseconds, indexed by ReadSettings.getEyestrainIndex. Index 0 means no timer,
     * and index 2 gives 30 * 60 * 1000 = 1,800,000 ms.
     */
    public static final long[] INTERVALS = {
            NO_INTERVAL,
            15 * 60 * 1000,
            30 * 60 * 1000,
            45 * 60 * 1000,
            60 * 60 * 1000,
    };

    /**
     * True while a scheduled task may still fire. cancelTimer clears it, and the task checks it
     * before posting.
     */
    public static boolean active = false;

    /**
     * Created with the no-argument Handler constructor in a static initializer, so it is bound to
     * the Looper of the thread that first loads this class. The TimerTask posts here instead of
     * starting the activity from the timer thread.
     */
    private static Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startEyestrainActivity();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    private static Timer timer;
    private static boolean enabled = false;

    public static boolean isSuppressed() {
        return suppressed;
    }

    protected static boolean suppressed = false;

    /**
     * Synchronized on the class, the same lock scheduleTimer takes, so a cancel cannot interleave
     * with creating a timer. With no timer set, it only logs.
     */
    public static synchronized void cancelTimer() {
        if (timer != null) {
            active = false;
            timer.cancel();
            timer = null;
        }
        Logger.log("-- clean timer --");

    }

    public static void scheduleTimer() {
        // The work runs on a new thread, so callers return before the timer is actually scheduled
        // or cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int index = ReadSettings.getInstance().getEyestrainIndex();
                // A NO_INTERVAL setting, or a top activity that is not a reader, stops the timer
                // instead of scheduling one.
                if (getInterval(index) == -1 || !isReadingScreen()) {
                    cancelTimer();
                } else {
                    synchronized (EyestrainManager.class) {
                    // An existing timer is left running, so repeated calls while reading do not
                    // restart the countdown.
                    if (timer == null) {
                        active = true;
                        try {
                            timer = new Timer("eyestrain_timer_" + System.currentTimeMillis());
                            timer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Re-checked when the task fires. If the top is no
                                            // longer a reader, nothing is posted and the timer
                                            // stays set until cancelTimer runs.
                                            if (active && isReadingScreen()) {
                                                if (timerHandler != null) {
                                                    timerHandler.sendEmptyMessage(0);
                                                }
                                                // Cancelling here makes the timer one-shot and lets
                                                // the next scheduleTimer call create a fresh one.
                                                cancelTimer();
                                            }
                                        }
                                    },
                                    getInterval(index)
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                }
            }
        }).start();
    }

    public static long getInterval(int index) {
        // Indexes past the end fall back to INTERVALS[0], NO_INTERVAL. For example, an index of 7
        // returns -1, and scheduleTimer then cancels.
        if (index >= INTERVALS.length) {
            return INTERVALS[0];
        } else {
            return INTERVALS[index];
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Looks only at the top activity in ActivityStack. It returns true for the listed reader and
     * viewer types, and false for any other type, a null type or an empty stack.
     */
    public static boolean isReadingScreen() {
        // 阅读界面
        BaseActivity activity = ActivityStack.getInstance().top();
        boolean result = false;
        if (activity != null) {
            ViewType viewType = activity.getActivityType();
            if (viewType != null) {
                switch (viewType) {
                    // 阅读界面
                    case text_view:
                    case text_chapter:
                    case ro_chapter:
                    case magazine:
                    case magazine_online:
                    case ndbtype1:
                    case ndbtype1_online:
                    case html_viewer:
                    case comic:
                    case cartoon_online:
                    case view_image:
                    case vip_image:
                    case vip_book_chapter:
                    case chm_index2:
                    case chm_viewer2:
                    case epub_info:
                    case umd_cartoon_browser:
                    case image_browser:
                    case pdf_viewer:
                    case pdf_info:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    public static void setEnabled(boolean enabled) {
        EyestrainManager.enabled = enabled;
    }

    public static void setSuppressed(boolean suppressed) {
        EyestrainManager.suppressed = suppressed;
    }

    public static void startEyestrainActivity() {
        // Launched from whichever activity is on top. Nothing happens when the stack is empty, and
        // launch exceptions are printed rather than thrown.
        com.tormelin.frame.activity.BaseActivity activity = ActivityStack.getInstance().top();
        if (activity != null) {
            try{
                activity.startActivity(new Intent(activity,
                        EyestrainActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
