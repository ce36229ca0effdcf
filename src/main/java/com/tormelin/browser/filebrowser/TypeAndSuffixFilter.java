/*
 * Filters a file search: non-hidden directories pass so the search can go deeper, and a file
 * passes only when its type, size and name all match the choices given to the constructor.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件搜索的过滤：文件夹都接受(以便继续查找)；文件须为所选类型(R.array.list_file 的序号，0为全部)、
 * 不小于所选大小档(R.array.search_file_size_tip 的序号)且名字含有关键字(不分大小写)
 */
public class TypeAndSuffixFilter implements FileFilter {

    /**
     * 大小档的下限：不限、100KB、1MB
     */
    private static final long[] MIN_SIZES = {0L, 100 * 1024L, 1024 * 1024L};

    private final String suffix;
    private final long minSize;
    private final String keyword;

    public TypeAndSuffixFilter(int typeIndex, int sizeIndex, String keyword) {
        String[] types = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
        // An index of 0, or one outside the array, leaves suffix null, and then any name that
        // FileBrowserHelper.isBookFileName accepts will pass.
        this.suffix = typeIndex > 0 && typeIndex < types.length ? types[typeIndex] : null;
        // For example, sizeIndex 2 gives 1048576 bytes, while 0 or an out-of-range index gives no
        // lower bound.
        this.minSize = sizeIndex > 0 && sizeIndex < MIN_SIZES.length ? MIN_SIZES[sizeIndex] : 0L;
        // A null keyword becomes "", which every name contains.
        this.keyword = keyword == null ? "" : keyword.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return !file.isHidden();
        }
        String name = file.getName().toLowerCase();
        if (suffix != null ? !name.endsWith(suffix) : !FileBrowserHelper.isBookFileName(name)) {
            return false;
        }
        return file.length() >= minSize && name.contains(keyword);
    }
}
