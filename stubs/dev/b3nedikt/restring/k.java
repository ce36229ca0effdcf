/*
 * Stand-in for Restring's string repository interface (shrunk name k): per-locale strings,
 * plurals and arrays. a/b/c read all arrays/strings/plurals of a locale, d/e/f replace them,
 * g puts one array, h lists the locales, i/j/k read one string/plural/array, l/m put one
 * string/plural.
 */
package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface k {
    Map<String, CharSequence[]> a(Locale locale);

    Map<String, CharSequence> b(Locale locale);

    Map<String, Map<e_2, CharSequence>> c(Locale locale);

    void d(Locale locale, Map<String, ? extends Map<e_2, ? extends CharSequence>> plurals);

    void e(Locale locale, Map<String, ? extends CharSequence> strings);

    void f(Locale locale, Map<String, CharSequence[]> arrays);

    void g(Locale locale, String name, CharSequence[] values);

    Set<Locale> h();

    CharSequence i(Locale locale, String key);

    Map<e_2, CharSequence> j(Locale locale, String key);

    CharSequence[] k(Locale locale, String key);

    void l(Locale locale, String key, CharSequence value);

    void m(Locale locale, String key, Map<e_2, ? extends CharSequence> value);
}
