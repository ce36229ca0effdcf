/*
 * Null-object ChapterDataSource: every count and code is 0, every flag false, and every text, list
 * and URL null, so it reports a book with nothing loaded and nothing to page through.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class EmptyChapterDataSource implements ChapterDataSource {
    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getChapterCount() {
        return 0;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public String buildRequestUrl(String prefix, String bookId, String token, int position, int size, String sourceId, String token2) {
        return null;
    }

    @Override
    public ChapterItem[] fetchChapters(String url, String token, String magic, int pageIndex, int size) throws Exception {
        // An empty array rather than null, so a caller looping over fetched chapters runs zero
        // times without a null check; it never throws despite the declared Exception.
        return new ChapterItem[0];
    }

    @Override
    public ArrayList<ProtocolData.MulityWMLInfo> getWmlInfoList() {
        // Unlike fetchChapters, this returns null rather than an empty list, so iterating it
        // without a check throws NullPointerException.
        return null;
    }

    @Override
    public String getNextToken() {
        return null;
    }

    @Override
    public String getPrevToken() {
        return null;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }
}
