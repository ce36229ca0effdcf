// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// an ImageView as target.
package c.g.a.c.q;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class b_2 extends d_2 {
    public b_2(ImageView view) {
        super(view);
    }

    @Override
    protected void f(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void g(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
    }
}
