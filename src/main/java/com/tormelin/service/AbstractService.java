/*
 * Base bound service. The subclass's createBinder builds the binder once in onCreate, and every
 * onBind call returns that same instance.
 */
package com.tormelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public abstract class AbstractService<T extends IBinder> extends Service  {

    T binder;

    @Nullable
    @Override
    public T onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = createBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract T createBinder();

}
