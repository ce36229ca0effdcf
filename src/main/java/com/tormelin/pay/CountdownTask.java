/*
 * Counts down whole seconds on a background AsyncTask and reports each remaining value to a
 * listener on the main thread. When the count ends it calls onFinish, unless the task was
 * cancelled. start cancels any running countdown first, so one instance drives at most one
 * countdown at a time.
 */
package com.tormelin.pay;

import android.os.AsyncTask;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.thread.ThreadPools;

public class CountdownTask {
    AsyncTask<Void, Long, Void> task;

    public void cancel() {
        if (task != null) {
            try {
                task.cancel(true);
            } catch (Throwable e) {
                Logger.d(e);
            }
            task = null;
        }
    }

    public void start(final long duration, final CountdownListener listener) {
        // Negative durations are clamped to zero for the loop, while onPreExecute still reports
        // the raw duration.
        final long totalTime = Math.max(duration, 0);

        cancel();

        task = new AsyncTask<Void, Long, Void>() {
            long left = totalTime;

            @Override
            protected Void doInBackground(Void[] voids) {
                // Trace for 3: publish 3, sleep, left becomes 2; publish 2, sleep, left becomes 1;
                // publish 1, sleep, left becomes 0 and the loop exits. For 0 the body runs once
                // without publishing, and --left gives -1.
                do {
                    if (left > 0) {
                        publishProgress(Long.valueOf(left));
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            // Restores the interrupt flag that the exception cleared; after a
                            // cancel(true), the isCancelled check below ends the loop.
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (isCancelled()){
                        break;
                    }

                } while (--left > 0);
                return null;
            }

            @Override
            protected void onProgressUpdate(Long[] values) {
                super.onProgressUpdate(values);
                // Progress posted before a cancel can still arrive afterwards; it is dropped here.
                if (isCancelled()){
                    return;
                }

                long value = values[0].longValue();
                if (listener != null) {
                    listener.onTick(value);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    // Gives the listener a value on the main thread before the background loop
                    // starts.
                    listener.onTick(duration);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isCancelled()){
                    return;
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        task.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
    }

    public interface CountdownListener {
        void onTick(long left);

        void onFinish();
    }
}
