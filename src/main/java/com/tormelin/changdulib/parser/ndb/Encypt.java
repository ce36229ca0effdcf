/*
 * XORs byte arrays with an int key, preferring a native routine from a bundled library and falling
 * back to a Java loop. loadEncyptLibrary makes the native routine available in up to three steps.
 * It returns early if native and Java results already match. Otherwise it loads a copy from the
 * app's files directory, and if the results still don't match, it copies the library from assets
 * and loads that.
 */
package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.util.Log;

import com.tormelin.changdulib.io.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Encypt {

    private final static String LOG_TAG = BitmapUtils.classTag(Encypt.class);

    private static final String LIB_NAME = "encypt.so";

    /**
     * Any Throwable, such as UnsatisfiedLinkError while no library is loaded, counts as not
     * verified.
     */
    private static boolean isNativeVerified() {
        // 校验native xor与Java实现的结果是否一致
        byte key[] = ByteUtils.toBytes(12345678);
        try {
            byte checkKey1[] = Encypt.xor(key, key.length, 987654);
            byte checkKey2[] = Encypt.xorBytesFallback(key, 987654);
            return bytesEqual(checkKey1, checkKey2);
        } catch (Throwable e) {
            return false;
        }
    }

    private native static byte[] xor(byte data[], int length, int key);

    /**
     * Changes data in place in groups of four: byte i is XORed with keys[3], down to byte i+3 with
     * keys[0]. A shorter tail is left unchanged: 10 bytes give count 2, so bytes 0–7 change and
     * bytes 8–9 do not.
     */
    private static byte[] xorBytesFallback(byte[] data, int key) {
        byte[] keys = ByteUtils.toBytes(key);
        int count = data.length / 4;
        for (int i = 0; i < count * 4; i += 4) {
            data[i] = (byte) (data[i] ^ keys[3]);
            data[i + 1] = (byte) (data[i + 1] ^ keys[2]);
            data[i + 2] = (byte) (data[i + 2] ^ keys[1]);
            data[i + 3] = (byte) (data[i + 3] ^ keys[0]);
        }
        return data;
    }

    public static byte[] decrypt(byte[] data, int key) {
        int length = data == null ? 0 : data.length;
        return decryptWithLength(data, key, length);
    }

    /**
     * A zero key, null data or zero length returns data untouched without calling native code. Any
     * Throwable from the native call switches to the Java loop.
     */
    public static byte[] decryptWithLength(byte[] data, int key, int length) {
        if (key == 0 || data == null || length == 0) {
            return data;
        }
        try {
            return xor(data, length, key);
        } catch (Throwable e) {
            return xorBytesFallback(data, key);
        }
    }

    private static boolean bytesEqual(byte[] left, byte[] right) {
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Load errors are swallowed, so callers judge success by calling isNativeVerified afterwards.
     */
    private static void loadNativeLibrary(String path) {
        try {
            System.load(path);
        } catch (Throwable e) {
        }
    }


    /**
     * All errors, including I/O errors during extraction, are swallowed; decryption then keeps
     * using the Java loop.
     */
    public static void loadEncyptLibrary(Context context) {
        try {
            extractAndLoad(context);
        } catch (Throwable e) {

        }
    }

    private static void extractAndLoad(Context context) throws IOException {
        if (isNativeVerified()) {
            return;
        }

        File internalDir = context.getFilesDir();
        if (!internalDir.exists()) {
            internalDir.mkdirs();
        }
        String destPath = internalDir.getAbsolutePath() + File.separator + LIB_NAME;
        File destFile = new File(destPath);

        if (destFile.exists()) {
            loadNativeLibrary(destPath);
            if (isNativeVerified()) {
                return;
            }
        }

        // Copying overwrites destPath, replacing a copy that failed verification; both streams are
        // closed in finally even if copying throws.
        String assetPath = "jni" + File.separator + LIB_NAME;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(destFile);
            BitmapUtils.copyStream(in, out);
            loadNativeLibrary(destPath);
            Log.i(LOG_TAG, "[loadLibrary]" + destPath);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
