// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a decoder that makes a drawable (such as an animated GIF) from an image's stream.
package c.g.a.c;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

public interface e_2 {
    Drawable a(String uri, InputStream in) throws Throwable;
}
