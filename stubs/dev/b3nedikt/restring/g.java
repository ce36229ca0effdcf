/*
 * Stand-in for Restring's entry point (shrunk name g): keeps string overrides in the configured
 * repository and hands out contexts whose Resources answer getText/getString/getTextArray with an
 * override for the current locale when one exists. e = init, j = setLocale, m = putStrings,
 * n = wrapContext; g.a is the strings loader asked at init (a arrays, b strings, c plurals,
 * d locales).
 */
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.Locale;
import java.util.Map;

public class g {

    public interface a {
        Map<String, CharSequence[]> a(Locale locale);

        Map<String, CharSequence> b(Locale locale);

        Map<String, Map<e_2, CharSequence>> c(Locale locale);

        java.util.List<Locale> d();
    }

    private static k repository;
    private static Locale locale;

    public static void e(Context context, h config) {
        repository = config.repository;
        if (config.loader != null && repository != null) {
            for (Locale l : config.loader.d()) {
                repository.e(l, config.loader.b(l));
                repository.d(l, config.loader.c(l));
                repository.f(l, config.loader.a(l));
            }
        }
    }

    public static void j(Locale newLocale) {
        locale = newLocale;
    }

    public static void m(Locale l, Map<String, String> strings) {
        if (repository != null) {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                repository.l(l, entry.getKey(), entry.getValue());
            }
        }
    }

    public static Context n(final Context base) {
        return new ContextWrapper(base) {
            private Resources resources;

            @Override
            public Resources getResources() {
                if (resources == null) {
                    resources = new RestringResources(base.getResources());
                }
                return resources;
            }
        };
    }

    static Locale currentLocale(Resources res) {
        return locale != null ? locale : res.getConfiguration().getLocales().get(0);
    }

    /** Resources that look each string up in the repository by its entry name first. */
    static class RestringResources extends Resources {

        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            // This constructor loads drawable classes named in XML through the system class
            // loader; the app's own loader is the one that sees the framework's and the app's.
            try {
                java.lang.reflect.Field loader = Resources.class.getDeclaredField("mClassLoader");
                loader.setAccessible(true);
                loader.set(this, g.class.getClassLoader());
            } catch (ReflectiveOperationException e) {
                // Kept on the system loader.
            }
        }

        private CharSequence override(int id) {
            if (repository == null) {
                return null;
            }
            try {
                return repository.i(currentLocale(this), getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence text = override(id);
            return text != null ? text : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return getText(id).toString();
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return String.format(currentLocale(this), getString(id), formatArgs);
        }

        @Override
        public CharSequence[] getTextArray(int id) throws NotFoundException {
            CharSequence[] array = repository == null ? null : repository.k(currentLocale(this), getResourceEntryName(id));
            return array != null ? array : super.getTextArray(id);
        }

        @Override
        public String[] getStringArray(int id) throws NotFoundException {
            CharSequence[] array = getTextArray(id);
            String[] result = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                result[i] = String.valueOf(array[i]);
            }
            return result;
        }
    }
}
