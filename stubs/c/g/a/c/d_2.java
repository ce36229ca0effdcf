// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// display options (memory/disk caching, bitmap config, processors, placeholder images) and their
// builder b_2.
package c.g.a.c;

import android.graphics.Bitmap;

public class d_2 {
    boolean cacheInMemory;
    boolean cacheOnDisk;
    boolean considerExif;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    c.g.a.c.s.a preProcessor;
    c.g.a.c.s.a postProcessor;
    int loadingImage;
    int emptyUriImage;
    int failImage;

    public static class b_2 {
        private final d_2 o = new d_2();

        /** Keep decoded images in the memory cache. */
        public b_2 w(boolean v) {
            o.cacheInMemory = v;
            return this;
        }

        /** Keep downloaded images in the disk cache. */
        public b_2 z(boolean v) {
            o.cacheOnDisk = v;
            return this;
        }

        /** Honour the image's EXIF orientation. */
        public b_2 B(boolean v) {
            o.considerExif = v;
            return this;
        }

        public b_2 t(Bitmap.Config config) {
            o.config = config;
            return this;
        }

        /** Start from a copy of the given options. */
        public b_2 A(d_2 from) {
            o.cacheInMemory = from.cacheInMemory;
            o.cacheOnDisk = from.cacheOnDisk;
            o.considerExif = from.considerExif;
            o.config = from.config;
            o.preProcessor = from.preProcessor;
            o.postProcessor = from.postProcessor;
            o.loadingImage = from.loadingImage;
            o.emptyUriImage = from.emptyUriImage;
            o.failImage = from.failImage;
            return this;
        }

        /** Processor run before the image goes into the memory cache. */
        public b_2 J(c.g.a.c.s.a processor) {
            o.preProcessor = processor;
            return this;
        }

        /** Processor run after the memory cache, before display. */
        public b_2 I(c.g.a.c.s.a processor) {
            o.postProcessor = processor;
            return this;
        }

        /** Image shown while loading. */
        public b_2 M(int resId) {
            o.loadingImage = resId;
            return this;
        }

        /** Image shown for an empty uri. */
        public b_2 O(int resId) {
            o.emptyUriImage = resId;
            return this;
        }

        /** Image shown when loading fails. */
        public b_2 Q(int resId) {
            o.failImage = resId;
            return this;
        }

        public d_2 u() {
            return new b_2().A(o).o;
        }
    }
}
