/*
 * Read-only chapter description: identity, location and its pages, typed by a PageInfo subtype.
 */
package com.tormelin.reader.model;

import java.util.List;

public interface ChapterData<T extends PageInfo> {

    String getId();
    String getUrl();
    String getName();
    String getFilePath();

    int getPageCount();

    T getPage(int index);

    List<T> getPages();
}
