/*
 * Mutable holder for the state of one queued message: its what code, two arguments, the Message
 * itself, running and pending flags, and a pixel delay computed once from screen density. isIdle
 * and reset treat a what of -1001 as the idle marker. reset clears only what and arg2, leaving
 * arg1, the message and both flags unchanged.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.os.Message;
import android.util.DisplayMetrics;

public class ReadMessageState {

    private int arg1;
    private boolean running;

    /**
     * 40dp 换算成的像素值
     */
    private int delayMs = 0;


    private int what = -1001;
    private Message message;
    private int arg2 = 0;
    private boolean pending;

    private static int defaultDp = 40;

    public ReadMessageState(Context context) {
        float density = 1f;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            density = dm.density;
        }
        // Rounds 40 dp to whole pixels; density 2.75 gives 110.5, truncated to 110, and a null
        // context uses density 1, giving 40.
        delayMs = (int) (defaultDp * density + 0.5f);
    }

    public int getArg1() {
        return arg1;
    }

    public boolean isRunning() {
        return running;
    }

    public int getDelayMs() {
        return delayMs;
    }

    public int getWhat() {
        return what;
    }

    public Message getMessage() {
        return message;
    }

    public int getArg2() {
        return arg2;
    }

    /**
     * 是否 “悬而未决”，状态是 “等待处理”
     */
    public boolean isPending() {
        return pending;
    }

    public boolean isIdle() {
        return what == -1001;
    }

    public int getDefaultId() {
        return 0;
    }

    public void reset() {
        what = -1001;
        arg2 = 0;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }


    public void setWhat(int what) {
        this.what = what;
    }


    public void setMessage(Message message) {
        this.message = message;
    }


    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }


    public void setPending(boolean pending) {
        this.pending = pending;
    }

}
