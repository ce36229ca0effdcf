/*
 * Keeps one lazily created IDrawablePullover, built by a factory that setFactory must supply
 * before the first getPuller call.
 */
package com.tormelin.common.data;

public class DrawablePulloverHolder {
    private static IDrawablePullover instance;
    private static Factory<IDrawablePullover> factory;
    
    public static synchronized IDrawablePullover getPuller() {
        if (instance == null) {
            // The synchronized method makes concurrent first calls build only one instance; with
            // no factory set, this line throws NullPointerException.
            instance = factory.create();
        }

        return instance;
    }

    public static void clearMemory() {
        // Does nothing until getPuller has created the instance.
        if (instance != null) {
            instance.clearMemoryCache();
        }
    }
    
    public static void setFactory(Factory<IDrawablePullover> factory) {
        DrawablePulloverHolder.factory = factory;
    }
    
}
