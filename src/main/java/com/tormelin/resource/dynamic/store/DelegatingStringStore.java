/*
 * Wraps another k store and forwards every call to it unchanged, apart from two lookups. String
 * lookup i follows values that start with "@string/" to the named key in the same locale until it
 * reaches a plain value or null. Array lookup k, on a miss, rebuilds the array from the app's
 * array resource of that name, swapping in stored strings for items that reference string
 * resources. It caches the result back into the delegate, or an empty sentinel when nothing was
 * swapped. The Context supplies the Resources and package name for that rebuild.
 */
package com.tormelin.resource.dynamic.store;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.k;

import f.c.a.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DelegatingStringStore implements k {

    /**
     * Source of the Resources and package name that k uses when it rebuilds an array.
     */
    Context context;
    /**
     * Holds all data; in DynamicResource it is an InMemoryStringStore.
     */
    private k delegate;

    public DelegatingStringStore(k delegate, Context context) {
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public @d_2 Map<String, CharSequence[]> a(@d_2 Locale locale) {
        return delegate.a(locale);
    }

    @Override
    public @d_2
    Map<String, CharSequence> b(@d_2 Locale locale) {
        return delegate.b(locale);
    }

    @Override
    public @d_2
    Map<String, Map<e_2, CharSequence>> c(@d_2 Locale locale) {
        return delegate.c(locale);
    }

    @Override
    public void d(@d_2 Locale locale, @d_2 Map<String, ? extends Map<e_2, ? extends CharSequence>> plurals) {
        delegate.d(locale, plurals);
    }

    @Override
    public void e(@d_2 Locale locale, @d_2 Map<String, ? extends CharSequence> strings) {
        delegate.e(locale, strings);
    }

    @Override
    public void f(@d_2 Locale locale, @d_2 Map<String, CharSequence[]> arrays) {
        delegate.f(locale, arrays);
    }

    @Override
    public void g(@d_2 Locale locale, @d_2 String name, @d_2 CharSequence[] values) {
        delegate.g(locale, name, values);
    }

    @Override
    public @d_2
    Set<Locale> h() {
        return delegate.h();
    }

    @Override
    public @f.c.a.e_2
    CharSequence i(@d_2 Locale locale, @d_2 String key) {
        // Example: if "greeting" maps to "@string/hello" and "hello" maps to "Hi", the first pass
        // sets key to "hello" and the second returns "Hi". A reference to an absent key returns
        // null, and lookup stays in the given locale throughout.
        do {
            CharSequence value = delegate.i(locale, key);
            String newKey = value != null && value.toString().startsWith(STRING_REFERENCE_PREFIX) ? value.toString().substring(STRING_REFERENCE_PREFIX.length()) : null;
            if (null == newKey)
                return value;
            key = newKey;
        } while (true);
    }

    @Override
    public @f.c.a.e_2
    Map<e_2, CharSequence> j(@d_2 Locale locale, @d_2 String key) {
        return delegate.j(locale, key);
    }

    /**
     * Marks a stored string as a reference; the text after the prefix is the key looked up next.
     */
    public static final String STRING_REFERENCE_PREFIX = "@string/";

    /**
     * Per-instance sentinel cached for arrays that have no localized items. k compares it by
     * identity, so only this exact instance counts, not any zero-length array.
     */
    CharSequence[] EMPTY_ARRAY = new CharSequence[0];

    @Override
    public @f.c.a.e_2
    CharSequence[] k(@d_2 Locale locale, @d_2 String key) {
        // Unlocked first read. The sentinel means an earlier rebuild found nothing to swap, so
        // null is returned without touching resources.
        CharSequence[] ret = delegate.k(locale, key);
        if (EMPTY_ARRAY == ret) {
            return null;
        }
        if (null == ret) {
            // Reads again under the lock, so that two threads missing at the same time do not both
            // rebuild and store the array.
            synchronized (this) {
                ret = delegate.k(locale, key);
                if (EMPTY_ARRAY == ret) {
                    return null;
                }
                if (null == ret) {
                    boolean localized = false;
                    try {
                        // 读取原始数组资源,逐项用本地化字符串替换
                        Resources res = context.getResources();
                        // The key is used as the array's resource name in the app's package. An
                        // unknown name gives id 0, obtainTypedArray then throws, and the catch
                        // below leaves localized false, so the sentinel gets cached.
                        TypedArray typeArr = res.obtainTypedArray(context.getResources().getIdentifier(key, "array", context.getPackageName()));

                        List<CharSequence> arr = new ArrayList<>();
                        TypedValue v = new TypedValue();
                        boolean hit = false;
                        try {
                        for (int i = 0; i < typeArr.length(); i++) {
                            typeArr.getValue(i, v);
                            CharSequence value;
                            // An item that points at another resource is resolved by its entry
                            // name through i, so stored overrides and @string/ chains apply.
                            // Literal items keep their own text.
                            if (v.resourceId > 0) {
                                String itemKey = res.getResourceEntryName(v.resourceId);
                                value = i(locale, itemKey);
                                if (null == value) {
                                    value = v.string;
                                } else {
                                    hit = true;
                                }
                            } else {
                                value = v.string;
                            }
                            arr.add(value);
                        }
                        } finally {
                            // Recycled even when reading an item throws.
                            typeArr.recycle();
                        }
                        // An array resource with no items leaves ret null.
                        if (!arr.isEmpty()) {
                            ret = arr.toArray(new CharSequence[0]);
                        }
                        // True only when at least one item was replaced by a stored string.
                        localized = hit;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // 没有本地化条目时缓存空数组,之后直接返回 null
                    if (localized) {
                        delegate.g(locale, key, ret);
                    } else {
                        // After a miss that swapped nothing, this call still returns the rebuilt
                        // array when it has items. Every later call for the same locale and key
                        // returns null through the sentinel.
                        delegate.g(locale, key, EMPTY_ARRAY);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void l(@d_2 Locale locale, @d_2 String key, @d_2 CharSequence value) {
        delegate.l(locale, key, value);
    }

    @Override
    public void m(@d_2 Locale locale, @d_2 String key, @d_2 Map<e_2, ? extends CharSequence> value) {
        delegate.m(locale, key, value);
    }
}
