/*
 * Holds the locales given to DynamicResource.initialize, in the order given, and answers g.a
 * lookups. b and c return shared string and plural maps that start empty. a defers to f_2.b.
 */
package com.tormelin.resource.dynamic.store;

import dev.b3nedikt.restring.e_2;
import dev.b3nedikt.restring.f_2;
import dev.b3nedikt.restring.g;

import f.c.a.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleConfig implements g.a {
    /**
     * Public and mutable; d returns this same list rather than a copy.
     */
    public List<Locale> locales = new ArrayList<>();
    Map<String, CharSequence> strings = new HashMap<>();
    Map<String, Map<e_2, CharSequence>> plurals = new HashMap<>();

    public LocaleConfig(Locale... locales) {
        for (Locale locale : locales) {
            this.locales.add(locale);
        }
    }

    /**
     * Returns the same map for every locale and ignores the argument.
     */
    @Override
    public  Map<String, CharSequence> b(Locale locale) {
        return strings;

    }

    @Override
    public Map<String, Map<e_2, CharSequence>> c(Locale locale) {
        return plurals;
    }

    @Override
    public @d_2
    List<Locale> d() {
        return locales;
    }

    /**
     * Passes this config and the locale to f_2.b and returns its result.
     */
    @Override
    public Map a(Locale locale) {
        return f_2.b(this, locale);
    }
}
