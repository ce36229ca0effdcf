/*
 * Stand-in for an outside network-monitoring SDK (shrunk name c.e.b.a.f), whose hook the app runs
 * on every outgoing connection before it is opened. The connection needs nothing from it here, so
 * the hook leaves it as it is.
 */
package c.e.b.a;

import java.net.URLConnection;

public class f_2 {
    public static void b(String url, URLConnection connection) {
    }
}
