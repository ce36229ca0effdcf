/*
 * Adapts KvStore onto one MMKV instance chosen by name. Every getter and setter goes through kv(),
 * which opens the instance on first use and reuses it afterwards, and each value is encoded with
 * MMKV's overload for its type.
 */
package com.tormelin.settings;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.tormelin.changdulib.config.AnalyticsConfig;

/**
 * KvStore 的 MMKV 实现。MMKV 实例在第一次读写时才打开；MmkvHelper.init 之前创建的
 * store（application 为 null）届时用 AnalyticsConfig.getContext() 初始化 MMKV。
 */
public class MmkvStore implements KvStore {

    private final Application application;
    private final String name;
    private MMKV mmkv;

    public MmkvStore(Application application, String name) {
        this.application = application;
        this.name = name;
    }

    /**
     * Synchronized so that two threads racing on first use open and assign the instance only once;
     * after that the field stays set for the store's lifetime.
     */
    private synchronized MMKV kv() {
        if (mmkv == null) {
            try {
                mmkv = MMKV.mmkvWithID(name);
            } catch (IllegalStateException e) {
                // If opening throws IllegalStateException, MMKV is initialized with this context
                // and the open is tried once more; a second failure propagates to the caller.
                MMKV.initialize(application != null ? application : AnalyticsConfig.getContext());
                mmkv = MMKV.mmkvWithID(name);
            }
        }
        return mmkv;
    }

    @Override
    public boolean contains(String key) {
        return kv().containsKey(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return kv().decodeBool(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return kv().decodeInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return kv().decodeLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return kv().decodeString(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        kv().encode(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        kv().encode(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        kv().encode(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        kv().encode(key, value);
    }

    @Override
    public void putString(String key, String value) {
        kv().encode(key, value);
    }
}
