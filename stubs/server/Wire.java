// Stand-in for the app's own server: the writer of its binary answer format, the counterpart of
// the app's NetReader (little-endian ints, UTF-8 strings after their byte count, records that
// start with their own length, a header of length, result, rmId, message, ActionID and session).
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class Wire {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Wire i(int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
        return this;
    }

    public Wire l(long v) {
        i((int) v);
        return i((int) (v >> 32));
    }

    public Wire b(boolean v) {
        out.write(v ? 1 : 0);
        return this;
    }

    public Wire f(float v) {
        return i(Float.floatToIntBits(v));
    }

    public Wire s(String v) {
        byte[] bytes = v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8);
        i(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /** Strings in a row, for the many string fields that follow one another. */
    public Wire s(String... values) {
        for (String v : values) {
            s(v);
        }
        return this;
    }

    /** A record: its length (counting the 4 length bytes), then its fields. */
    public Wire rec(Consumer<Wire> body) {
        Wire inner = new Wire();
        body.accept(inner);
        byte[] bytes = inner.out.toByteArray();
        i(bytes.length + 4);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /** An optional record: 1 and the record, or 0 when there is none. */
    public Wire obj(Consumer<Wire> body) {
        if (body == null) {
            return i(0);
        }
        return i(1).rec(body);
    }

    /** A list: the count, then one record per item. */
    public <T> Wire list(Collection<T> items, BiConsumer<Wire, T> each) {
        i(items.size());
        for (T item : items) {
            rec(w -> each.accept(w, item));
        }
        return this;
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    /**
     * A whole answer: header (total length, result, rmId, message, ActionID, session), then the
     * body as an optional record. result 10000 is success.
     */
    public static byte[] answer(int actionId, int result, String message, Consumer<Wire> body) {
        return answer(actionId, result, message, "", body);
    }

    /** An answer that hands the app a session id in its header (the app keeps it for later requests). */
    public static byte[] answer(int actionId, int result, String message, String session, Consumer<Wire> body) {
        Wire rest = new Wire();
        rest.i(result).i(0).s(message).i(actionId).s(session).obj(body);
        byte[] tail = rest.bytes();
        Wire all = new Wire().i(tail.length + 4);
        all.out.write(tail, 0, tail.length);
        return all.bytes();
    }
}
