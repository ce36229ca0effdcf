package com.tormelin.mainutil;

import com.tormelin.changdulib.util.BufferPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {

    /**
     * Decodes as UTF-8.
     */
    public static String readStream(InputStream instream) {
        return readStreamWithCharset(instream, "UTF-8");
    }

    /**
     * Reads until end of stream without closing it. An IOException ends reading and returns the
     * text gathered so far; an unsupported encoding name returns empty text.
     */
    public static String readStreamWithCharset(InputStream instream, String strEncoding) {
        StringBuilder sb = new StringBuilder();
        byte[] buffer = BufferPool.getInstance().acquire(1024);
        int length = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            while ((length = instream.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            sb.append(bytes.toString(strEncoding));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pooled buffer is released on both the normal and the exception path.
        BufferPool.getInstance().release(buffer);

        return sb.toString();
    }
}
