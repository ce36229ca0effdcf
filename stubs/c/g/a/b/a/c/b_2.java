// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the file-name generator of the disk caches (the MD5 of the uri, in hex).
package c.g.a.b.a.c;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class b_2 {
    public String a(String uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return String.valueOf(uri.hashCode());
        }
    }
}
