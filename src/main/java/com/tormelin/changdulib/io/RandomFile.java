/*
 * Keeps the path it was opened with, so code handed only the open file, such as the chapter
 * scanner, can reopen it by name.
 */
package com.tormelin.changdulib.io;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A random-access file that remembers its path.
 */
public class RandomFile extends RandomAccessFile {

    private final String path;

    public RandomFile(String path, String mode) throws FileNotFoundException {
        super(path, mode);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
