// Stands for the shrunk zip-entry class of the zip library the app was built with (names kept
// in the archive's code page); here it is java.util.zip's entry.
package f.a.a.a;

import java.util.zip.ZipEntry;

public class p extends ZipEntry {
    public p(String name) {
        super(name);
    }

    public p(ZipEntry entry) {
        super(entry);
    }
}
