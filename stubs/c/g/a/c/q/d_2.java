// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a target view; subclasses say how a bitmap (f) or drawable (g) is put into it.
package c.g.a.c.q;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class d_2 implements a {
    protected final View view;

    public d_2(View view) {
        this.view = view;
    }

    @Override
    public int width() {
        return Math.max(view.getWidth(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().width);
    }

    @Override
    public int height() {
        return Math.max(view.getHeight(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().height);
    }

    @Override
    public View view() {
        return view;
    }

    @Override
    public void set(Bitmap bitmap) {
        f(bitmap, view);
    }

    @Override
    public void set(Drawable drawable) {
        g(drawable, view);
    }

    protected abstract void f(Bitmap bitmap, View view);

    protected abstract void g(Drawable drawable, View view);
}
