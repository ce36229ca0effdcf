// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the size-limited disk cache: like the unlimited one, dropping the least recently written files
// when the directory grows past its limit.
package c.g.a.b.a.b.d;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class b_2 extends c.g.a.b.a.b.c_2 {
    private final long maxSize;

    public b_2(File dir, c.g.a.b.a.c.b_2 names, long maxSize) throws IOException {
        super(dir, names);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        this.maxSize = maxSize;
    }

    @Override
    public synchronized File a(String uri, InputStream in) throws IOException {
        File file = super.a(uri, in);
        File[] files = dir.listFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > maxSize && i < files.length; i++) {
            if (!files[i].equals(file)) {
                total -= files[i].length();
                files[i].delete();
            }
        }
        return file;
    }
}
