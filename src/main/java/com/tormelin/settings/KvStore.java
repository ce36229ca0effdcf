/*
 * Typed key-value reads and writes by string key, implemented over MMKV by MmkvStore; each getter
 * takes a fallback value, and floats can be written but have no getter here.
 */
package com.tormelin.settings;

/**
 * 键值存储（见 MmkvHelper.getStore）。
 */
public interface KvStore {

    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);
}
