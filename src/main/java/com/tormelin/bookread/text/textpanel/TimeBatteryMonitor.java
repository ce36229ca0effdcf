/*
 * Registers one broadcast receiver for minute ticks, clock changes and battery changes, and
 * forwards each broadcast to the listener given to setListener. start registers the receiver with
 * the stored context and stop unregisters it. The started flag makes repeated start or stop calls
 * do nothing, so each registration is paired with exactly one unregistration. The listener can be
 * swapped or cleared at any time, since the receiver reads it afresh on every broadcast.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells a listener when the minute changes and when the battery level changes, while started.
 */
public class TimeBatteryMonitor {

    public interface TimeBatteryListener {
        void onTimeChanged();

        /**
         * level is the charge from 0 to 1.
         */
        void onBatteryChanged(float level);
    }

    private final Context context;
    private TimeBatteryListener listener;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read once into a local so the null check and the calls below use the
            // same object.
            TimeBatteryListener l = listener;
            if (l == null) {
                return;
            }
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A missing level extra gives -1 and the broadcast is dropped; for example level
                // 45 with scale 100 reports 0.45.
                if (level >= 0 && scale > 0) {
                    l.onBatteryChanged(level / (float) scale);
                }
            } else {
                // Any other action from the filter, a minute tick or a clock change, is reported
                // as a time change.
                l.onTimeChanged();
            }
        }
    };

    public TimeBatteryMonitor(Context context) {
        this.context = context;
    }

    public void setListener(TimeBatteryListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (started) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
        started = true;
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
