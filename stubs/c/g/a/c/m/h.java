// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// how an image is scaled into its target.
package c.g.a.c.m;

public enum h {
    FIT_INSIDE, CROP
}
