// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the image decoder: decodes a bitmap from the image's stream, sampled down to its target size.
package c.g.a.c.n;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class a {
    protected final boolean logging;

    public a(boolean logging) {
        this.logging = logging;
    }

    public Bitmap a(c_2 info) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = f(info)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = info.options.config;
        opts.inSampleSize = 1;
        int w = info.targetSize.width;
        int h = info.targetSize.height;
        while (w > 0 && h > 0 && bounds.outWidth / (opts.inSampleSize * 2) >= w
                && bounds.outHeight / (opts.inSampleSize * 2) >= h) {
            opts.inSampleSize *= 2;
        }
        try (InputStream in = f(info)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            if (bitmap == null && logging) {
                c.g.a.d.d_2.c("Image can't be decoded [%s]", info.g());
            }
            return bitmap;
        }
    }

    protected InputStream f(c_2 info) throws IOException {
        return info.open();
    }
}
