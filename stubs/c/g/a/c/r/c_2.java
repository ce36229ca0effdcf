// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the listener of a download's progress, in bytes.
package c.g.a.c.r;

import android.view.View;

public interface c_2 {
    void a(String uri, View view, int current, int total);
}
