package com.tormelin.changdulib.io;

import java.nio.charset.StandardCharsets;

/**
 * Byte-order and text helpers for the book parsers.
 */
public class ByteUtils {

    public static int swapEndian(int value) {
        return Integer.reverseBytes(value);
    }

    /**
     * Big-endian bytes of value: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Book text is UTF-16LE; a leading byte-order mark is dropped and a big-endian one honoured.
     */
    public static String decodeText(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        }
        if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        }
        return new String(data, StandardCharsets.UTF_16LE);
    }
}
