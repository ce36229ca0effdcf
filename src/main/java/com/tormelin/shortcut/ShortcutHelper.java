/*
 * Builds and pins home-screen shortcuts through ShortcutManager, ShortcutInfo and Icon, reached
 * only by reflection on their class names, so no line refers to those types directly. A caller
 * creates a ShortcutBuilder with a context and id, chains the icon, intent and label setters,
 * calls build to get the platform ShortcutInfo as an Object, and passes it to requestPinShortcut.
 * IconFactory supplies the Icon objects the icon setters need, and it and requestPinShortcut read
 * ApplicationInit.appContext, which must be set first. Failures are caught and at most printed,
 * leaving null results or unchanged builders.
 */
package com.tormelin.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.tormelin.ApplicationInit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShortcutHelper{

    private static String ICON_CLASS_NAME = "android.graphics.drawable.Icon";
    private static String SHORTCUT_SERVICE_NAME = "shortcut";
    private static String SHORTCUT_INFO_CLASS_NAME = "android.content.pm.ShortcutInfo";
    private static String SHORTCUT_BUILDER_CLASS_NAME = "android.content.pm.ShortcutInfo$Builder";

    public static void requestPinShortcut(Object shortcutInfo, IntentSender callback) {
        try {
            // Any failure ends in one of the catch blocks, including a null appContext or service,
            // an unknown class, or an exception from the pin request itself. The request is then
            // dropped, leaving only a printed stack trace.
            Object shortcutManager = ApplicationInit.appContext.getSystemService(SHORTCUT_SERVICE_NAME);
            Class<?> shortcutInfoType = Class.forName(SHORTCUT_INFO_CLASS_NAME);
            // getDeclaredMethod searches only the runtime class of the service object, not its
            // superclasses. The lookup succeeds only when that class declares requestPinShortcut
            // itself.
            Method method = shortcutManager.getClass().getDeclaredMethod("requestPinShortcut", shortcutInfoType, IntentSender.class);
            method.invoke(shortcutManager, shortcutInfo, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class IconFactory {

        private static String CREATE_WITH_BITMAP = "createWithBitmap";
        private static String CREATE_WITH_RESOURCE = "createWithResource";

        public static Object createIconFromBitmap(Bitmap bitmap) {
            Object icon = null;
            try {
                Class<?> clz = Class.forName(ICON_CLASS_NAME);
                Method method = clz.getDeclaredMethod(CREATE_WITH_BITMAP, Bitmap.class);
                // createWithBitmap is static, so the receiver passed to invoke is null. On any
                // failure this method returns null.
                icon = method.invoke(null, bitmap);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return icon;
        }
        public static Object createIconFromResource(@DrawableRes int resId) {
            Object icon = null;
            try {
                Class<?> clz = Class.forName(ICON_CLASS_NAME);
                Method method = clz.getDeclaredMethod(CREATE_WITH_RESOURCE, Context.class, int.class);
                // The application context, not a caller's context, resolves resId.
                icon = method.invoke(null, ApplicationInit.appContext, resId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return icon;
        }
    }

    public static class ShortcutBuilder {

        /**
         * The platform ShortcutInfo.Builder created by the constructor. It stays null if creation
         * failed; then every setter does nothing and build returns null.
         */
        private Object builderInstance;

        private static String SET_ICON = "setIcon";
        private static String SET_INTENT = "setIntent";
        private static String SET_SHORT_LABEL = "setShortLabel";
        private static String BUILD = "build";

        public ShortcutBuilder(Context context, String id) {
            try {
                Class<?> builderType = Class.forName(SHORTCUT_BUILDER_CLASS_NAME);
                // Needs the public (Context, String) constructor. Throwables other than
                // ClassNotFoundException are swallowed without printing, leaving builderInstance
                // null.
                builderInstance = builderType.getConstructor(Context.class, String.class).newInstance(context, id);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
        }

        public Object build() {
            Object shortcutInfoInstance = null;
            if (builderInstance != null) {
                try {
                    // Produces the ShortcutInfo that requestPinShortcut expects, handed back
                    // untyped as Object.
                    Method method = builderInstance.getClass().getDeclaredMethod(BUILD);
                    shortcutInfoInstance = method.invoke(builderInstance);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return shortcutInfoInstance;
        }

        public ShortcutBuilder setIconResource(@DrawableRes int resId) {
            if (builderInstance != null) {
                try {
                    Method method = builderInstance.getClass().getDeclaredMethod(SET_ICON, Class.forName(ICON_CLASS_NAME));
                    // The Icon comes from IconFactory and is null if its creation failed. Errors
                    // outside the first two catch types are ignored without a trace.
                    method.invoke(builderInstance, IconFactory.createIconFromResource(resId));
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }

            return this;
        }

        public ShortcutBuilder setIconBitmap(Bitmap bitmap) {
            if (builderInstance != null) {
                try {
                    Method method = builderInstance.getClass().getDeclaredMethod(SET_ICON, Class.forName(ICON_CLASS_NAME));
                    method.invoke(builderInstance, IconFactory.createIconFromBitmap(bitmap));
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }

            return this;
        }

        public ShortcutBuilder setIcon(Object object) {
            // Dispatches on the runtime type. An Integer is unboxed as a drawable resource id, a
            // Bitmap is used directly, and anything else, null included, is ignored.
            if (object instanceof Integer) {
                setIconResource((int) object);
            } else if (object instanceof Bitmap) {
                setIconBitmap((Bitmap) object);
            }

            return this;
        }

        public ShortcutBuilder setIntent(Intent intent) {
            if (builderInstance != null) {
                try {
                    Method method = builderInstance.getClass().getDeclaredMethod(SET_INTENT, Intent.class);
                    method.invoke(builderInstance, intent);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }

            return this;
        }

        public ShortcutBuilder setShortLabel(String label) {
            if (builderInstance != null) {
                try {
                    // The platform setter takes a CharSequence, so the lookup names that type; the
                    // String argument is accepted because String implements it.
                    Method method = builderInstance.getClass().getDeclaredMethod(SET_SHORT_LABEL, CharSequence.class);
                    method.invoke(builderInstance, label);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            return this;
        }
    }
}
