/*
 * Immutable name and size pair for one archive entry, which only code in the unrar package can
 * create.
 */
package com.tormelin.unrar;

public class FileEntry {

    private String fileName;
    private long size;

    FileEntry(String _fileName, long _size) {
        this.fileName = _fileName;
        this.size = _size;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

}
