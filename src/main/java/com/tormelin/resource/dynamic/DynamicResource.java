/*
 * Sets up runtime replacement of app strings and applies it to views. initialize builds a store
 * chain in which a DelegatingStringStore wraps an InMemoryStringStore, and hands that chain with a
 * LocaleConfig to g.e. It then registers a handler that re-applies title, right-text and tab-text
 * strings on NavigationBar, and finally configures e_2. wrapContext and resolveResources pass
 * contexts through g.n, and overrideStrings feeds per-locale values through g.m. wrapContext,
 * resolveResources and initialize return null or do nothing below API level MIN_SDK.
 */
package com.tormelin.resource.dynamic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.resource.dynamic.store.DelegatingStringStore;
import com.tormelin.resource.dynamic.store.InMemoryStringStore;
import com.tormelin.resource.dynamic.store.LocaleConfig;

import dev.b3nedikt.restring.g;
import dev.b3nedikt.restring.h;

import f.c.a.d_2;

import io.github.inflationx.viewpump.e_2;
import io.github.inflationx.viewpump.f_2;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DynamicResource {
    /**
     * Minimum API level compared against Build.VERSION.SDK_INT by the entry points below.
     */
    static     int MIN_SDK = 16;
    /**
     * Set before any setup step runs, so it reads true even if a later step in initialize throws;
     * nothing in this class resets it.
     */
    private static boolean initialized;

    /**
     * An Application is unwrapped to its base context and passed only through g.n. Any other
     * context goes through g.n and then f_2.d. Returns null below MIN_SDK or, after printing the
     * stack trace, when either call throws, so callers must handle null.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT < MIN_SDK) {
            return null;
        }
        try {
            if (context instanceof Application) {
                return g.n(((Application) context).getBaseContext());
            } else {
                Context newContext = g.n(context);
                return f_2.d(newContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Duplicates collapse and order is lost, so toSet("a", "a", "b") holds two elements.
     */
    @SafeVarargs
    public static <T> Set<T> toSet(T... arr) {
        HashSet<T> ret = new HashSet<T>();
        for (T value : arr) {
            ret.add(value);
        }
        return ret;
    }

    /**
     * Returns null below MIN_SDK or when g.n or getResources throws.
     */
    public static Resources resolveResources(Context context) {
        if (Build.VERSION.SDK_INT < MIN_SDK) {
            return null;
        }
        try {
            return g.n(context).getResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs at least one locale: locales[0] is read unchecked, so a call with no locales throws
     * ArrayIndexOutOfBoundsException. The first locale goes to g.j, and all of them go to
     * LocaleConfig.
     */
    public static void initialize(Context context, Locale... locales) {
        if (Build.VERSION.SDK_INT < MIN_SDK) {
            return;
        }
        initialized = true;

        // holder forwards every call to this store, adding reference following for strings and
        // building arrays from the app's own array resources.
        final InMemoryStringStore wrapped = new InMemoryStringStore();
        g.j(locales[0]);
        final DelegatingStringStore holder = new DelegatingStringStore(wrapped, context);
        g.e(context, new h.a()
                .h(true)
                .j(holder)
                .k(new LocaleConfig(locales))
                .a());
        try {
            // Any Throwable from this registration is swallowed, so the e_2 setup below still
            // runs.
            d.a.a.a.a(new d.a.a.e.a<NavigationBar>() {
                public static final String TITLE_KEY = "title";
                public static final String RIGHT_TEXT_KEY = "rightText";
                public static final String TAB_TEXTS_KEY = "tabTexts";
                Set<String> keys = toSet(TITLE_KEY, RIGHT_TEXT_KEY, TAB_TEXTS_KEY);

                @Override
                @d_2
                public Class<NavigationBar> c() {
                    return NavigationBar.class;
                }

                @Override
                @d_2
                public Set<String> d() {
                    return keys;
                }

                // Each id is resolved through the view's own Resources, and keys outside the three
                // declared ones are ignored. For tabTexts, a string "Home,Mine" becomes the two
                // tabs Home and Mine: it is split on every comma with no trimming.
                @Override
                public void a(@d_2 NavigationBar view, @d_2 Map<String, Integer> resources) {
                    for (String key : resources.keySet()) {
                        switch (key) {
                            case TITLE_KEY:
                                view.setTitle(view.getResources().getString(resources.get(key)));
                                break;
                            case RIGHT_TEXT_KEY:
                                view.setRightText(view.getResources().getString(resources.get(key)));
                                break;
                            case TAB_TEXTS_KEY:
                                String tabTexts = view.getResources().getString(resources.get(key));
                                if (null != tabTexts)
                                    view.setTabs(tabTexts.split(","));
                        }
                    }
                }
            });
        } catch (Throwable e) {
        }

        e_2.h(
                e_2.d()
                        .a(d.a.a.b_2.b)
                        .c(true)
                        .b()
        );
    }

    /**
     * True once initialize has passed its API-level check.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public final static void prepareActivity(Activity activity) {
        if (Build.VERSION.SDK_INT < MIN_SDK) {
        }
    }

    /**
     * Unlike the other entry points, this has no API-level check and no exception handling.
     */
    public static void refreshView(View view) {
        d.a.a.a.c(view);
    }

    /**
     * Any exception is printed and dropped, and there is no API-level check here.
     */
    public static void overrideStrings(Locale locale, Map<String, String> strings) {
        try {
            g.m(locale, strings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
