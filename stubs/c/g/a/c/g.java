// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the loader's configuration (memory and disk caches, downloader, decoder, default options) and
// its builder b_2.
package c.g.a.c;

import android.content.Context;

/**
 * Holds the loader's settings; b_2 stores each setter's value, and u() fills every still-null
 * setting with a default (an eighth of max heap for memory, 5000/20000 ms downloader) and returns
 * the same instance.
 */
public class g {
    Context context;
    c.g.a.b.b.c_2<android.graphics.Bitmap> memoryCache;
    c.g.a.b.a.a diskCache;
    c.g.a.c.p.a downloader;
    c.g.a.c.n.a decoder;
    d_2 defaultOptions;

    public static class b_2 {
        private final g c = new g();

        public b_2(Context context) {
            c.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public b_2 L(c.g.a.b.b.c_2<android.graphics.Bitmap> memoryCache) {
            c.memoryCache = memoryCache;
            return this;
        }

        public b_2 C(c.g.a.b.a.a diskCache) {
            c.diskCache = diskCache;
            return this;
        }

        public b_2 J(c.g.a.c.p.a downloader) {
            c.downloader = downloader;
            return this;
        }

        public b_2 I(c.g.a.c.n.a decoder) {
            c.decoder = decoder;
            return this;
        }

        public b_2 v(d_2 options) {
            c.defaultOptions = options;
            return this;
        }

        public g u() {
            if (c.memoryCache == null) {
                c.memoryCache = new c.g.a.b.b.d.i((int) (Runtime.getRuntime().maxMemory() / 8));
            }
            if (c.diskCache == null) {
                c.diskCache = new c.g.a.b.a.b.c_2(new java.io.File(c.context.getCacheDir(), "images"));
            }
            if (c.downloader == null) {
                c.downloader = new c.g.a.c.p.a(c.context, 5000, 20000);
            }
            if (c.decoder == null) {
                c.decoder = new c.g.a.c.n.a(false);
            }
            if (c.defaultOptions == null) {
                c.defaultOptions = new d_2.b_2().u();
            }
            return c;
        }
    }
}
