/*
 * Binds to one service class through the application context. bindService runs on a background
 * executor, and the outcome reaches the listener from the AsyncTask result callback. Each bind
 * first undoes the previous one and cancels any pending task, and a cancelled task releases only
 * its own binding. The bound flag, set from the task result, decides whether unbind calls
 * unbindService. Start and stop requests use the same class and catch and print any Throwable.
 */
package com.tormelin.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.tormelin.thread.ThreadPools;

public class ServiceBinder {
    private Context context;
    private Class<?> serviceClass;
    private ServiceConnection connection;
    /**
     * True only after a task has finished with a successful bindService; unbind clears it.
     */
    private boolean bound;
    private AsyncTask<Void, Void, Boolean> bindTask;

    public ServiceBinder(Context context, Class<?> service) {
        // Keeps only the application context, so the binder holds no Activity and a binding is not
        // tied to one screen.
        this.context = context.getApplicationContext();
        this.serviceClass = service;
    }

    private void cancelBindTask() {
        if (bindTask != null) {
            try {
                // cancel(true) may interrupt the background work; if bindService already
                // succeeded, onCancelled releases that binding.
                bindTask.cancel(true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            bindTask = null;
        }
    }

    public void bind(final Bundle args, final BindListener listener) {
        // Clears any earlier binding and pending task first, so each bind starts from an unbound
        // state.
        unbind();

        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName comp, IBinder binder) {
                listener.onServiceConnected(comp, binder);
            }

            public void onServiceDisconnected(ComponentName comp) {
                listener.onServiceDisconnected(comp);
            }
        };
        bindTask = new AsyncTask<Void, Void, Boolean>() {
            // Captures this bind's connection, so a later bind that replaces the connection field
            // does not change what this task binds or unbinds.
            private final ServiceConnection taskConnection = connection;

            @Override
            protected Boolean doInBackground(Void[] params) {
                Intent intent = new Intent(context, serviceClass);

                if (args != null) {
                    intent.putExtras(args);
                }
                return context.bindService(intent, taskConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            protected void onCancelled(Boolean result) {
                super.onCancelled(result);

                // Releases this task's own binding if the bind went through; a newer bind is left
                // as it is.
                if (result != null && result) {
                    try {
                        context.unbindService(taskConnection);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // A null result counts as not bound.
                bound = result == null ? false : result;

                listener.onBindResult(bound);
            }
        };
        bindTask.executeOnExecutor(ThreadPools.DEFAULT_EXECUTOR);
    }

    public void bindDefault(BindListener listener) {
        bind(null, listener);
    }

    public void start() {
        startService(null);
    }

    public void startService(Bundle args) {
        Intent intent = new Intent(context, serviceClass);
        if (args != null) {
            intent.putExtras(args);
        }

        try {
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stopService() {
        try {
            context.stopService(new Intent(context, serviceClass));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unbind() {
        cancelBindTask();

        if (bound) {
            try {
                if (connection != null) {
                    context.unbindService(connection);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        bound = false;
        connection = null;
    }

    /**
     * Extends ServiceConnection, so one listener receives both the connection callbacks forwarded
     * by bind and the bind outcome.
     */
    public interface BindListener extends ServiceConnection {
        void onBindResult(boolean bound);
    }
}
