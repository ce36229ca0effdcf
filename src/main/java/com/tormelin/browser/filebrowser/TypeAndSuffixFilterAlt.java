/*
 * Applies the same type and size rules, but tests the keyword against the whole lower-cased
 * absolute path.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;

/**
 * 同 TypeAndSuffixFilter，但关键字匹配整个路径
 */
public class TypeAndSuffixFilterAlt extends TypeAndSuffixFilter {

    private final String keyword;

    public TypeAndSuffixFilterAlt(int typeIndex, int sizeIndex, String keyword) {
        // The parent gets "" so its name test always passes; a keyword such as "novel" then
        // matches /sdcard/novel/a.txt.
        super(typeIndex, sizeIndex, "");
        this.keyword = keyword == null ? "" : keyword.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return super.accept(file) && (file.isDirectory() || file.getAbsolutePath().toLowerCase().contains(keyword));
    }
}
