package com.tormelin.guide;

import android.app.Application;

import com.tormelin.analytics.ReportSender;
import com.tormelin.settings.MmkvHelper;

/**
 * Follows a new user through the first-run guide: launcher, a loaded store page, "read" on a
 * book's details, the reader, the synopsis confirmation. Each step is reported once to the
 * server's event log and kept across launches; once the last step is reached the guide is over.
 */
public class GuideManager {
    private static final String KEY_STEP = "guide_step";
    private static final int STEP_LAUNCHER = 1;
    private static final int STEP_STORE = 2;
    private static final int STEP_READ = 3;
    private static final int STEP_READER = 4;
    private static final int STEP_SYNOPSIS = 5;

    private static int step;
    private static boolean running;
    private static boolean storeLoading;

    public static void start(Application application) {
        step = MmkvHelper.getDefault().getInt(KEY_STEP, 0);
    }

    public static void showGuide() {
        running = step < STEP_SYNOPSIS;
    }

    public static void stop(Application application) {
        running = false;
    }

    public static void onGuideActivityCreated() {
        reach(STEP_LAUNCHER);
    }

    /** A store page request starts. */
    public static void prepareGuide() {
        storeLoading = true;
    }

    /** The requested store page arrived in the store tab. */
    public static void showStoreGuide() {
        if (storeLoading) {
            reach(STEP_STORE);
        }
    }

    public static void finishGuide() {
        storeLoading = false;
    }

    public static void onReadClicked() {
        reach(STEP_READ);
    }

    public static void notifyReaderOpened() {
        reach(STEP_READER);
    }

    public static void onConfirmClick() {
        reach(STEP_SYNOPSIS);
    }

    /** Back on the home screen: takes up the step stored by the last launch. */
    public static void refreshGuides() {
        if (running) {
            step = Math.max(step, MmkvHelper.getDefault().getInt(KEY_STEP, 0));
        }
    }

    /** Ends the guide once its last step is reached. */
    public static void clearGuides() {
        if (step >= STEP_SYNOPSIS) {
            running = false;
        }
    }

    private static void reach(int newStep) {
        if (!running || newStep <= step) {
            return;
        }
        step = newStep;
        MmkvHelper.getDefault().putInt(KEY_STEP, newStep);
        ReportSender.report("Guide", String.valueOf(newStep));
    }
}
