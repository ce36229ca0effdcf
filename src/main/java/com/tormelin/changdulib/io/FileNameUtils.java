package com.tormelin.changdulib.io;

/**
 * File-name helpers.
 */
public class FileNameUtils {

    /**
     * Name without directory and extension: "a/b/cover.jpg" gives "cover".
     */
    public static String getBaseName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int dot = base.lastIndexOf('.');
        return dot >= 0 ? base.substring(0, dot) : base;
    }
}
