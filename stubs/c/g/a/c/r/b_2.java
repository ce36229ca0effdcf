// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the listener of an image load: failed (a), started (b), drawable loaded (c), bitmap loaded (d),
// cancelled (e).
package c.g.a.c.r;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface b_2 {
    void a(String uri, View view, c.g.a.c.m.b_2 failReason);

    void b(String uri, View view);

    void c(String uri, View view, Drawable drawable);

    void d(String uri, View view, Bitmap bitmap);

    void e(String uri, View view);
}
