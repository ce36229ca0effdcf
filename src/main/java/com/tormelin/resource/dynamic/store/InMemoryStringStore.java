/*
 * Keeps strings, plurals and arrays in memory, each in a map from locale to a map keyed by
 * resource name, with no locking. Every write first creates the locale's inner map if needed and
 * records the locale in an insertion-ordered set, which h returns. The bulk setters d, e and f
 * replace a locale's whole map, while g, l and m add or overwrite a single entry. Readers return
 * the stored inner maps themselves, except that a locale with no map yields a fresh empty map that
 * is not kept.
 */
package com.tormelin.resource.dynamic.store;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.k;

import f.c.a.d_2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InMemoryStringStore implements k {
    /**
     * Outer key is the locale and inner key the resource name; an inner map is created on first
     * write and never removed here.
     */
    private Map<Locale, Map<String, CharSequence>> stringsByLocale = new HashMap<>();
    private Map<Locale, Map<String, Map<e_2, CharSequence>>> pluralsByLocale = new HashMap<>();
    private Map<Locale, Map<String, CharSequence[]>> arraysByLocale = new HashMap<>();

    /**
     * Locales in the order of their first write of any kind; reads never add to it.
     */
    private LinkedHashSet<Locale> locales = new LinkedHashSet<>();

    /**
     * A locale already present is skipped, so it keeps the position of its first write.
     */
    private void registerLocale(Locale locale) {
        if (!locales.contains(locale)) {
            locales.add(locale);
        }
    }
    /**
     * Creates the locale's plural map only if it is absent, so existing entries survive, then
     * records the locale.
     */
    private void initPluralsFor(Locale locale) {
        if (!pluralsByLocale.containsKey(locale)) {
            pluralsByLocale.put(locale, new HashMap<>());
        }
        registerLocale(locale);
    }
    private void initArraysFor(Locale locale) {
        if (!arraysByLocale.containsKey(locale)) {
            arraysByLocale.put(locale, new HashMap<>());
        }
        registerLocale(locale);

    }
    private void initStringsFor(Locale locale) {
        if (!stringsByLocale.containsKey(locale)) {
            stringsByLocale.put(locale, new HashMap<>());
        }
        registerLocale(locale);
    }

    /**
     * Returns the live array map, or a new unstored HashMap when the locale has none; anything
     * written into that new map is lost.
     */
    @Override
    public @d_2 Map<String, CharSequence[]> a(@d_2 Locale locale) {
        Map<String, CharSequence[]> ret = arraysByLocale.get(locale);
        return null==ret? new HashMap<>():ret;
    }

    @Override
    public @d_2 Map<String, CharSequence> b(@d_2 Locale locale) {
        Map<String, CharSequence> ret = stringsByLocale.get(locale);
        return null==ret? new HashMap<>():ret;
    }

    @Override
    public @d_2 Map<String, Map<e_2, CharSequence>> c(@d_2 Locale locale) {
        Map<String, Map<e_2, CharSequence>> ret = pluralsByLocale.get(locale);
        return null==ret? new HashMap<>():ret;
    }

    /**
     * Clears the locale's plurals before copying in the given ones, so passing an empty map wipes
     * the locale. The raw Map type lets the wildcard-typed values be copied without a cast.
     */
    @Override
    public void d(@d_2 Locale locale, @d_2 Map<String, ? extends Map<e_2, ? extends CharSequence>> plurals) {
        initPluralsFor(locale);
        Map existing = pluralsByLocale.get(locale);
        if (null != existing) {
            existing.clear();
            existing.putAll(plurals);
        }
    }

    /**
     * Same replace-all rule as d, applied to plain strings.
     */
    @Override
    public void e(@d_2 Locale locale, @d_2 Map<String, ? extends CharSequence> strings) {
        initStringsFor(locale);
        Map<String, CharSequence> existing = stringsByLocale.get(locale);
        if (null != existing) {
            existing.clear();
            existing.putAll(strings);
        }
    }

    @Override
    public void f(@d_2 Locale locale, @d_2 Map<String, CharSequence[]> arrays) {
        initArraysFor(locale);
        Map<String, CharSequence[]> existing = arraysByLocale.get(locale);
        if (null != existing) {
            existing.clear();
            existing.putAll(arrays);
        }
    }


    /**
     * Adds or overwrites one array without touching the others. DelegatingStringStore uses this to
     * cache rebuilt arrays and its empty sentinel.
     */
    @Override
    public void g(@d_2 Locale locale, @d_2 String name, @d_2 CharSequence[] values) {
        initArraysFor(locale);
        Map<String, CharSequence[]> existing = arraysByLocale.get(locale);
        if (null != existing) {
            existing.put(name, values);
        }
    }

    /**
     * The live set itself, so callers see locales added later.
     */
    @Override
    public @d_2 Set<Locale> h() {
        return locales;
    }

    /**
     * Null when the locale has no string map or the key is absent; there is no fallback to another
     * locale.
     */
    @Override
    public @f.c.a.e_2
    CharSequence i(@d_2 Locale locale, @d_2 String key) {
        Map<String, CharSequence> bucketByLocale = stringsByLocale.get(locale);
        return bucketByLocale != null ? bucketByLocale.get(key) : null;
    }

    @Override
    public @f.c.a.e_2
    Map<e_2, CharSequence> j(@d_2 Locale locale, @d_2 String key) {
        Map<String, Map<e_2, CharSequence>> bucketByLocale = pluralsByLocale.get(locale);
        return bucketByLocale != null ? bucketByLocale.get(key) : null;
    }

    /**
     * Reads through a(), so an unknown locale yields null from the temporary empty map.
     */
    @Override
    public @f.c.a.e_2
    CharSequence[] k(@d_2 Locale locale, @d_2 String key) {
        return a(locale).get(key);
    }

    @Override
    public void l(@d_2 Locale locale, @d_2 String key, @d_2 CharSequence value) {
        initStringsFor(locale);
        Map<String, CharSequence> bucketByLocale = stringsByLocale.get(locale);
        if (bucketByLocale != null) {
            bucketByLocale.put(key, value);
        }
    }

    @Override
    public void m(@d_2 Locale locale, @d_2 String key, @d_2 Map<e_2, ? extends CharSequence> value) {
        initPluralsFor(locale);
        Map bucketByLocale = pluralsByLocale.get(locale);
        if (bucketByLocale != null) {
            bucketByLocale.put(key, value);
        }
    }

}
