// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a load listener that ignores every event; subclasses take the ones they need.
package c.g.a.c.r;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class e_2 implements b_2 {
    @Override
    public void a(String uri, View view, c.g.a.c.m.b_2 failReason) {
    }

    @Override
    public void b(String uri, View view) {
    }

    @Override
    public void c(String uri, View view, Drawable drawable) {
    }

    @Override
    public void d(String uri, View view, Bitmap bitmap) {
    }

    @Override
    public void e(String uri, View view) {
    }
}
