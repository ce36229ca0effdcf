// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a bitmap processor, run on a decoded image before or after it is cached.
package c.g.a.c.s;

import android.graphics.Bitmap;

public interface a {
    Bitmap a(Bitmap bitmap);
}
