/*
 * A FileFilter that keeps directories and any file whose name ends with the suffix, ignoring case.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * 接受文件夹与以suffix结尾(不分大小写)的文件
 */
public class SuffixFileFilter implements FileFilter {

    private final String suffix;

    public SuffixFileFilter(String suffix) {
        // The suffix is lower-cased once here, so a suffix of ".TXT" accepts a file named "a.txt".
        this.suffix = suffix.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(suffix);
    }
}
