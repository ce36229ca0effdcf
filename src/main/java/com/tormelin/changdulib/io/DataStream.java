/*
 * Wraps a read-only RandomAccessFile for sequential and random reads of a book file, and open is
 * the only way to build one, giving null instead of throwing. Multi-byte values are assembled
 * lowest byte first. Every read, seek and skip moves one shared position, so callers must seek
 * before reading a field at a known offset.
 */
package com.tormelin.changdulib.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access reader over a book file; shorts and ints are little-endian.
 */
public class DataStream {

    private final RandomAccessFile file;
    private final String path;

    private DataStream(String path) throws IOException {
        this.path = path;
        this.file = new RandomAccessFile(path, "r");
    }

    /**
     * Returns null when the file cannot be opened.
     */
    public static DataStream open(String path) {
        try {
            return new DataStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    public long length() throws IOException {
        return file.length();
    }

    /**
     * Current offset; 0 once the file is closed.
     */
    public long getPosition() {
        try {
            return file.getFilePointer();
        } catch (IOException e) {
            return 0;
        }
    }

    public boolean isEof() throws IOException {
        return file.getFilePointer() >= file.length();
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    /**
     * Moves by count from the current offset without checking the file length; seeking past the
     * end only shows up as end of file on the next read.
     */
    public void skip(int count) throws IOException {
        file.seek(file.getFilePointer() + count);
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] buffer) throws IOException {
        // Unlike readShort and readInt, these pass RandomAccessFile's partial reads through: the
        // count may be smaller than asked, and -1 means end of file.
        return file.read(buffer);
    }

    public int read(byte[] buffer, int offset, int count) throws IOException {
        return file.read(buffer, offset, count);
    }

    public byte readByte() throws IOException {
        return file.readByte();
    }

    public short readShort() throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        // read() returns -1 at end of file, so the OR of the two results is negative exactly when
        // either byte was missing, and a short file throws instead of giving a wrong value.
        if ((b0 | b1) < 0) {
            throw new java.io.EOFException();
        }
        // Bytes 0x34 then 0x12 give 0x1234; the cast keeps the sign, so 0xFF 0xFF gives -1.
        return (short) (b0 | (b1 << 8));
    }

    public int readInt() throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        int b2 = file.read();
        int b3 = file.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new java.io.EOFException();
        }
        // Shifting b3 by 24 fills the sign bit, so bytes 0, 0, 0, 0x80 give Integer.MIN_VALUE; no
        // masking is needed because read() already returns 0 to 255.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    public void close() throws IOException {
        file.close();
    }
}
