// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the memory cache of decoded images, by key.
package c.g.a.b.b;

import java.util.Collection;

public interface c_2<T> {
    Collection<String> a();

    T get(String key);

    void clear();

    boolean b(String key, T value);

    T remove(String key);
}
