/*
 * Mutable chapter, page and section indices locating a page; toString leaves out the section.
 */
package com.tormelin.reader.model;

public class PagePosition {

    public int chapterIndex;
    public int pageIndex;
    public int sectionIndex;

    @Override
    public String toString() {
        return "chapterIndex:" + chapterIndex + ",pageIndex:" + pageIndex;
    }
}
