package com.tormelin.host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A phone runs the app's own services when the app starts or binds them: one instance per service,
 * created on the main thread (onCreate), then onStartCommand for each start, or onBind once per
 * intent with the binder handed to each connection (onServiceConnected, on the main thread); when
 * the last connection of an intent goes, onUnbind, and a service neither started nor bound any
 * more is destroyed. ActivityManager lists the running ones. Robolectric only records these calls;
 * this host runs them for the services this app's manifest declares (BIND_AUTO_CREATE binds, as
 * this app makes). Other services stay with Robolectric's own bookkeeping. The service's own calls
 * run on the main thread only, as on a phone.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostServices extends ShadowContextImpl {
    private static final class Record {
        final ComponentName name;
        Service service;
        boolean started;
        int lastStartId;
        final Map<ServiceConnection, Intent.FilterComparison> connections = new LinkedHashMap<>();
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Set<Intent.FilterComparison> rebind = new HashSet<>();

        Record(ComponentName name) {
            this.name = name;
        }
    }

    private static Application owner;
    private static final Map<ComponentName, Record> records = new LinkedHashMap<>();

    /** This app's service that the intent names, or null; the records of an earlier application go. */
    private static ComponentName appService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            records.clear();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static Record record(ComponentName name) {
        Record record = records.get(name);
        if (record == null) {
            record = new Record(name);
            records.put(name, record);
            publish();
        }
        return record;
    }

    /** Runs on the main thread: the service of the record, created on first use. */
    private static Service service(Record record) {
        if (record.service == null) {
            try {
                Class<? extends Service> type = Class.forName(record.name.getClassName()).asSubclass(Service.class);
                // Attached by the controller; onCreate is called directly, since the controller's
                // create() would run the main thread's queue from inside this task.
                record.service = Robolectric.buildService(type, new Intent().setComponent(record.name)).get();
                record.service.onCreate();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return record.service;
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private static void publish() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Record record : records.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = record.name;
            info.process = record.name.getPackageName();
            info.started = record.started;
            running.add(info);
        }
        Shadows.shadowOf((ActivityManager) owner.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** A service neither started nor bound is destroyed. */
    private static void destroyIfIdle(Record record) {
        if (!record.started && record.connections.isEmpty() && records.remove(record.name) == record) {
            publish();
            post(() -> {
                if (record.service != null) {
                    record.service.onDestroy();
                }
            });
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName result = super.startService(intent);
        synchronized (records) {
            ComponentName name = appService(intent);
            if (name == null) {
                return result;
            }
            Record record = record(name);
            record.started = true;
            publish();
            int startId = ++record.lastStartId;
            Intent delivered = new Intent(intent);
            post(() -> service(record).onStartCommand(delivered, 0, startId));
            return name;
        }
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean result = super.stopService(intent);
        synchronized (records) {
            ComponentName name = appService(intent);
            if (name == null) {
                return result;
            }
            Record record = records.get(name);
            if (record == null) {
                return false;
            }
            record.started = false;
            publish();
            destroyIfIdle(record);
            return true;
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        synchronized (records) {
            ComponentName name = appService(intent);
            if (name == null || (flags & Context.BIND_AUTO_CREATE) == 0) {
                return super.bindService(intent, connection, flags);
            }
            Record record = record(name);
            Intent.FilterComparison key = new Intent.FilterComparison(new Intent(intent));
            record.connections.put(connection, key);
            post(() -> {
                if (!record.binders.containsKey(key)) {
                    record.binders.put(key, service(record).onBind(key.getIntent()));
                } else if (record.rebind.remove(key)) {
                    service(record).onRebind(key.getIntent());
                }
                synchronized (records) {
                    if (record.connections.get(connection) != key) {
                        return;
                    }
                }
                IBinder binder = record.binders.get(key);
                if (binder != null) {
                    connection.onServiceConnected(name, binder);
                } else {
                    connection.onNullBinding(name);
                }
            });
            return true;
        }
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        synchronized (records) {
            for (Record record : records.values()) {
                Intent.FilterComparison key = record.connections.remove(connection);
                if (key != null) {
                    if (!record.connections.containsValue(key)) {
                        post(() -> {
                            if (record.binders.containsKey(key) && service(record).onUnbind(key.getIntent())) {
                                record.rebind.add(key);
                            }
                        });
                    }
                    destroyIfIdle(record);
                    return;
                }
            }
        }
        super.unbindService(connection);
    }
}
