package com.tormelin.pay2;

import com.tormelin.changdulib.util.Logger;

/**
 * Creates optional modules (pay agents, push agent, location service) by class name, so the app
 * runs with whichever of them are built in. Returns null when the class is absent or cannot be
 * created; the route names the module in the log.
 */
public class ClassInstantiator {

    public static Object instantiateByClassName(String route, String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            Logger.logDebug("module " + route + " unavailable: " + className);
            return null;
        }
    }
}
