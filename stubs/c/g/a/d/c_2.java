// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// I/O helpers.
package c.g.a.d;

import java.io.Closeable;

public class c_2 {
    /** Closes quietly; null is allowed. */
    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
