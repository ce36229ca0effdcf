// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the LRU memory cache of bitmaps, limited by their byte size.
package c.g.a.b.b.d;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU bitmap cache by byte size, trimmed on each put.
 */
public class i implements c.g.a.b.b.c_2<Bitmap> {
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public i(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Collection<String> a() {
        return new ArrayList<>(map.keySet());
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    @Override
    public synchronized boolean b(String key, Bitmap value) {
        Bitmap old = map.put(key, value);
        size += value.getByteCount() - (old == null ? 0 : old.getByteCount());
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            // Unlike the library, which may evict the bitmap just put, this stub keeps it.
            if (!eldest.getKey().equals(key)) {
                size -= eldest.getValue().getByteCount();
                it.remove();
            }
        }
        return true;
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap old = map.remove(key);
        if (old != null) {
            size -= old.getByteCount();
        }
        return old;
    }
}
