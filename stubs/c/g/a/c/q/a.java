// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// where a loaded image goes: its size, the view it stands for (if any) and how the image is set.
package c.g.a.c.q;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface a {
    int width();

    int height();

    View view();

    void set(Bitmap bitmap);

    void set(Drawable drawable);
}
