/*
 * Rejects a file whose exact absolute-path string is in the set. A path stored in another form is
 * not excluded, and a null set leaves only the shelf filter deciding.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.bookshelf.BookshelfManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

/**
 * 导入用：接受书架可显示的文件(BookshelfManager.getShelfFilter)，已在书架上的路径除外
 */
public class BookshelfFileFilter implements FileFilter {

    private HashSet<String> bookshelfs;

    public void setBookshelfs(HashSet<String> bookshelfs) {
        this.bookshelfs = bookshelfs;
    }

    @Override
    public boolean accept(File file) {
        if (bookshelfs != null && bookshelfs.contains(file.getAbsolutePath())) {
            return false;
        }
        return BookshelfManager.getShelfFilter().accept(file);
    }
}
