// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a target with no view: only a size, for loads whose result goes to a listener.
package c.g.a.c.q;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class c_2 implements a {
    private final c.g.a.c.m.e_2 size;
    private final c.g.a.c.m.h scaleType;

    public c_2(c.g.a.c.m.e_2 size, c.g.a.c.m.h scaleType) {
        this.size = size;
        this.scaleType = scaleType;
    }

    @Override
    public int width() {
        return size.width;
    }

    @Override
    public int height() {
        return size.height;
    }

    @Override
    public View view() {
        return null;
    }

    @Override
    public void set(Bitmap bitmap) {
    }

    @Override
    public void set(Drawable drawable) {
    }
}
