/*
 * Stand-in for the default methods of Restring's strings loader (shrunk name f): a loader that
 * brings no string arrays gives an empty map.
 */
package dev.b3nedikt.restring;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class f_2 {

    public static Map<String, CharSequence[]> b(g.a loader, Locale locale) {
        return new HashMap<String, CharSequence[]>();
    }
}
