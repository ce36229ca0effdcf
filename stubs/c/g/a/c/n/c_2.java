// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// what a decode needs: the image's key (g) and uri (j), its target size and options, and where
// its bytes are read from.
package c.g.a.c.n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
    final String key;
    final String uri;
    public final c.g.a.c.m.e_2 targetSize;
    public final c.g.a.c.d_2 options;
    final File file;
    final c.g.a.c.p.a downloader;

    public c_2(String key, String uri, c.g.a.c.m.e_2 targetSize, c.g.a.c.d_2 options, File file, c.g.a.c.p.a downloader) {
        this.key = key;
        this.uri = uri;
        this.targetSize = targetSize;
        this.options = options;
        this.file = file;
        this.downloader = downloader;
    }

    public String g() {
        return key;
    }

    public String j() {
        return uri;
    }

    /** The image's bytes: the cached file when there is one, else the downloader's stream. */
    InputStream open() throws IOException {
        return file != null ? new FileInputStream(file) : downloader.c(uri, options);
    }
}
