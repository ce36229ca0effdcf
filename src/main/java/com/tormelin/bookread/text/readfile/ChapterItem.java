/*
 * Represents one text chapter tied to its ChapterInfo. The info's file path goes to the
 * TextChapter superclass, and each instance builds one ChapterEndItemBuilder over itself.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.changdulib.chapter.TextChapter;

public class ChapterItem extends TextChapter implements PageInfoProvider {
    ChapterInfo chapter;
    ChapterEndItemBuilder comments;

    public ChapterItem(String bookId, long length, String chapterId, String subId,
                       String chapterName, int chapterIndex, String chapterUrl) {
        // The ChapterInfo constructor takes subId, chapterName and chapterId in a different order
        // from this constructor's parameters.
        this(new ChapterInfo(bookId, subId, chapterName, chapterId, chapterIndex, chapterUrl),
                length);
    }

    public ChapterEndItemBuilder getCommentHolder() {
        return comments;
    }

    @Override
    public ChapterInfo getBookInfo() {
        return chapter;
    }

    public ChapterItem(ChapterInfo info, long length) {
        super(info.filePath, length);
        this.chapter = info;
        // Built after chapter is assigned, so the builder can already reach this chapter's info.
        comments = new ChapterEndItemBuilder(this);
    }
}
