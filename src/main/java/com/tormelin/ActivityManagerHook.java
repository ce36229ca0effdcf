/*
 * Replaces the cached activity-manager binder inside ActivityManager's singleton with a dynamic
 * proxy on API levels 28 to 30, so that failures from reportSizeConfigurations are discarded
 * instead of propagating. hookActivityManager reaches the singleton's private fields by reflection
 * and installs a ProxyHandler that wraps the original instance, while every other call passes
 * through unchanged. Any reflection failure is printed and leaves the original instance in place.
 */
package com.tormelin;

import android.app.ActivityManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityManagerHook {
    /**
     * Forwards each interface call to the wrapped instance; only reportSizeConfigurations has its
     * exceptions swallowed, and it returns null in that case.
     */
    private static class ProxyHandler implements InvocationHandler {
        private final Object target;

        public ProxyHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("reportSizeConfigurations".equals(method.getName())) {
                try {
                    // Any Exception here, including an InvocationTargetException from the real
                    // call, falls through to the null return below.
                    return method.invoke(target, args);
                } catch (Exception e) {
                    // 忽略 reportSizeConfigurations 抛出的异常
                }
            } else {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the real call's own exception rather than the reflection wrapper,
                    // so callers see the same exception type they would see without the proxy.
                    throw e.getCause() != null ? e.getCause() : e;
                }
            }
            return null;
        }
    }

    /**
     * 代理 IActivityManager，吞掉 reportSizeConfigurations 调用抛出的异常
     */
    public static void hookActivityManager() {
        int sdk = Build.VERSION.SDK_INT;
        // On any other API level the method does nothing.
        if ((sdk == 28 || sdk == 29 || sdk == 30)) {
            try {
                Field singletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
                singletonField.setAccessible(true);
                Object singleton = singletonField.get(null);
                if (singleton == null) {
                    return;
                }
                // The singleton's runtime class is a subclass, so mInstance is looked up on its
                // direct superclass.
                Class<?> singletonClass = singleton.getClass().getSuperclass();
                if (singletonClass == null) {
                    return;
                }
                Field mInstanceField = singletonClass.getDeclaredField("mInstance");
                mInstanceField.setAccessible(true);
                Object mInstance = mInstanceField.get(singleton);

                Class<?> iActivityManagerClass = Class.forName("android.app.IActivityManager");
                Object proxyInstance = Proxy.newProxyInstance(
                        iActivityManagerClass.getClassLoader(),
                        new Class<?>[]{iActivityManagerClass},
                        new ProxyHandler(mInstance));
                // Swaps the proxy in, so later uses of the singleton's instance go through
                // ProxyHandler.
                mInstanceField.set(singleton, proxyInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
