// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the library's log, which can be switched off.
package c.g.a.d;

import android.util.Log;

public class d_2 {
    private static boolean debug = true;
    private static boolean enabled = true;

    /** Debug lines on or off. */
    public static void j(boolean on) {
        debug = on;
    }

    /** All log lines on or off. */
    public static void k(boolean on) {
        enabled = on;
    }

    /** An error line. */
    public static void c(String format, Object... args) {
        if (enabled) {
            Log.e("ImageLoader", String.format(format, args));
        }
    }

    /** A debug line. */
    public static void a(String format, Object... args) {
        if (enabled && debug) {
            Log.d("ImageLoader", String.format(format, args));
        }
    }
}
