/*
 * A bound service that hands out a ModeService binder and, while it is running, pings the last
 * registered ModeClient from UpdateHandler. The first bind queues a check half a second later.
 * That check retries every 3 s while no client is registered, and once one is, it pings every 60
 * s. registerClient replaces the stored client. unregisterClient and onDestroy clear the running
 * flag, and the loop then ends at its next message. onBind starts a new loop only while running is
 * false.
 */
package com.tormelin.setting.settingservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.WeakReference;

public class ModeSetService extends Service {
    public static final int WHAT_CHECK = 1;
    public static final int WHAT_UPDATE = 0;
    private ActivityManager activityManager;
    ModeService.ModeServiceStub binder;
    private int retryCount;
    private boolean running;
    /**
     * The handler holds the service only through a WeakReference, so a pending delayed message
     * does not keep a destroyed service reachable.
     */
    private Handler handler = new UpdateHandler(this);
    private ModeClient client = null;

    public ModeSetService() {
        this.activityManager = null;
        this.running = false;
        this.retryCount = 0;
        // registerClient keeps only the latest client, so a second registration replaces the
        // first. A null client is stored as-is and makes the loop wait in 3 s steps.
        this.binder = new ModeService.ModeServiceStub() {
            @Override // com.tormelin.setting.settingservice.ModeService
            public void registerClient(ModeClient mc) throws RemoteException {
                ModeSetService.this.client = mc;
            }

            @Override // com.tormelin.setting.settingservice.ModeService
            public void unregisterClient() throws RemoteException {
                // Unregistering stops the loop but leaves the client set. A later onBind therefore
                // resumes pinging the same client.
                ModeSetService.this.running = false;
            }
        };
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Log.i("ModeSetService", "start");
        if (this.activityManager == null) {
            this.activityManager = (ActivityManager) getSystemService("activity");
        }
        // This guard stops a bind from queuing a second loop while one is still running, which
        // would double the ping rate.
        if (!this.running) {
            this.running = true;
            this.handler.sendEmptyMessageDelayed(0, 500L);
        }
        return this.binder;
    }

    @Override // android.app.Service
    public void onDestroy() {
        Log.i("ModeSetService", "destroy");
        this.running = false;
    }

    @Override // android.app.Service
    public void onRebind(Intent intent) {
        Log.i("rebind", "rebind");
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        Log.i("onUnbind", "onUnbind");
        // Returning true makes the system call onRebind rather than onBind when clients bind again
        // after all have unbound. In that case the loop is not restarted here.
        return true;
    }

    @Override // android.app.Service
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
    }

    /** Pings the registered client periodically while the service is running. */
    private static class UpdateHandler extends Handler {
        private WeakReference<ModeSetService> serviceRef = null;

        public UpdateHandler(ModeSetService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            ModeSetService service = this.serviceRef.get();
            if (service != null) {
                try {
                    Log.i("ModeService", "updateSL");
                    // When running is false nothing is posted, so the loop stops here until onBind
                    // starts it again.
                    if (service.running) {
                        if (service.client == null) {
                            Log.i("ModeService", "client is null");
                            sendEmptyMessageDelayed(0, 3000L);
                            return;
                        }
                        service.client.ping();
                        sendEmptyMessageDelayed(0, 60000L);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed ping is retried at the same 60 s interval, so one RemoteException
                    // does not end the loop.
                    sendEmptyMessageDelayed(0, 60000L);
                }
            }
        }
    }
}
