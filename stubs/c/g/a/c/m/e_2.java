// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the target size of an image (0 means no limit on that side).
package c.g.a.c.m;

public class e_2 {
    public final int width;
    public final int height;

    public e_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
