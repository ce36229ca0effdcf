// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the disk cache, where downloaded images are kept as files by uri.
package c.g.a.b.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface a {
    /** The cached file of the uri, or null when there is none. */
    File get(String uri);

    /** Stores the stream's bytes as the uri's file. */
    File a(String uri, InputStream in) throws IOException;
}
