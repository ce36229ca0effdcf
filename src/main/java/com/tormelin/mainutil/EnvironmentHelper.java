/*
 * Calls android.os.Environment.setUserRequired through reflection. Any Throwable, including a
 * missing class or method, is printed and swallowed.
 */
package com.tormelin.mainutil;

import java.lang.reflect.Method;

/**
 * 处理Environment兼容性的工具类。
 */
public class EnvironmentHelper {

    /**
     * 通过反射调用Environment.setUserRequired(false)。
     */
    public static void disableUserRequired() {
        try {
            Class<?> environmentClazz = Class.forName("android.os.Environment");
            Method setUserRequiredMethod = environmentClazz.getMethod("setUserRequired", boolean.class);
            setUserRequiredMethod.setAccessible(true);
            setUserRequiredMethod.invoke(null, Boolean.FALSE);
            // Restores the accessible flag, but this step is skipped when invoke throws.
            setUserRequiredMethod.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
