// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the listener of a file load (the image stored in the disk cache): failed (a), started (b),
// cancelled (c), loaded (d).
package c.g.a.c.r;

import java.io.File;

public interface a {
    void a(String uri, c.g.a.c.m.b_2 failReason);

    void b(String uri);

    void c(String uri);

    void d(String uri, File file);
}
