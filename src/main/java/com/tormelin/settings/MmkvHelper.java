/*
 * Caches one KvStore per name, creating an MmkvStore on the first request and returning that same
 * instance afterwards; getDefault uses the name "setting". init keeps the Application that new
 * stores receive and initializes MMKV, so it must run before the first getStore, or stores are
 * built with a null application.
 */
package com.tormelin.settings;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

public class MmkvHelper {
    public final static String DEFAULT_STORE_NAME = "setting";

    private static Application application;
    static Map<String, KvStore> stores = new HashMap<>();
    public static  KvStore getDefault() {
       return   getStore(DEFAULT_STORE_NAME);
    }

    public static KvStore getStore(String name) {
        KvStore kvStore = stores.get(name);
        if (kvStore == null) {
            kvStore = new MmkvStore(application, name);
            stores.put(name, kvStore);
        }
        return kvStore;
    }
    public static void init(Application app) {
        try {
            application = app;
            MMKV.initialize(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
