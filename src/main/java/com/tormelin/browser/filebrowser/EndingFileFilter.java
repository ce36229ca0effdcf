/*
 * Lowercases the ending list and each file name and trims each ending, so " .TXT" matches "a.txt".
 * Directories pass without a check.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * 接受文件夹与以任一后缀结尾的文件；endings以逗号分隔，例如 ".txt,.epub"
 */
public class EndingFileFilter implements FileFilter {

    private final String[] endings;

    public EndingFileFilter(String endings) {
        this.endings = endings.toLowerCase().split(",");
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String ending : endings) {
            if (name.endsWith(ending.trim())) {
                return true;
            }
        }
        return false;
    }
}
