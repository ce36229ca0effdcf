/*
 * An ArrayList that also carries a fixed title, so that one group of file items can be shown under
 * its own heading.
 */
package com.tormelin.browser.filebrowser;

import java.util.ArrayList;

/**
 * 带标题的文件分组(智能导入中的"一天内"、"一周内"...)
 */
public class FileItemList<E> extends ArrayList<E> {

    private final String title;

    public FileItemList(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
