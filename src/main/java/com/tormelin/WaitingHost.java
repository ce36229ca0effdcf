package com.tormelin;

import android.app.Activity;

/**
 * A screen that can show and hide the waiting indicator while work it started runs, and hands out
 * the activity it stands for.
 */
public interface WaitingHost {
    Activity getActivity();

    void showWaiting(int color);

    void hideWaiting();
}
