// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// why a load failed: the kind of failure (b) and its cause (a).
package c.g.a.c.m;

public class b_2 {
    public enum a_2 {
        IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
    }

    private final a_2 type;
    private final Throwable cause;

    public b_2(a_2 type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public a_2 b() {
        return type;
    }

    public Throwable a() {
        return cause;
    }
}
