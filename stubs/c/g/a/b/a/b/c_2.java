// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the unlimited disk cache: one file per uri in a directory.
package c.g.a.b.a.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c_2 implements c.g.a.b.a.a {
    protected final File dir;
    protected final c.g.a.b.a.c.b_2 names;

    public c_2(File dir) {
        this(dir, new c.g.a.b.a.c.b_2());
    }

    protected c_2(File dir, c.g.a.b.a.c.b_2 names) {
        this.dir = dir;
        this.names = names;
    }

    @Override
    public File get(String uri) {
        File file = new File(dir, names.a(uri));
        return file.exists() ? file : null;
    }

    @Override
    public File a(String uri, InputStream in) throws IOException {
        dir.mkdirs();
        File file = new File(dir, names.a(uri));
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("can't store " + file);
        }
        return file;
    }
}
