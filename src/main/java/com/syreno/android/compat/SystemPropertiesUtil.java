/*
 * Reads an integer system property by reflection on the non-public android.os.SystemProperties
 * class, loaded from the context's class loader. Any failure other than IllegalArgumentException,
 * such as a missing class or method, returns defValue, while IllegalArgumentException is rethrown
 * to the caller.
 */
package com.syreno.android.compat;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 反射获取SystemProperties
 */
public class SystemPropertiesUtil {
    public static Integer getSystemPropertyInt(Context context, String wantName,
            int defValue)
            throws IllegalArgumentException {

        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class,
                    int.class);

            String name = new String(wantName);
            Object ret = method.invoke(SystemProperties, name,
                    new Integer(defValue));

            return (Integer) ret;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {

            return defValue;
        }
    }
}
