/*
 * Declares the contract for a source of a book's chapter list: book metadata and paging figures, a
 * request URL builder, a fetch that returns ChapterItem objects and may throw, next and previous
 * tokens, WML info entries and an error code; EmptyChapterDataSource implements it with neutral
 * values.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public interface ChapterDataSource {
    public int getTotalCount();

    public int getCurrentPage();

    public boolean isLoaded();

    public String getTitle();

    public int getChapterCount();

    public String getAuthor();

    public int getStatus();

    public int getPageSize();

    public String getCoverUrl();

    public int getVersion();

    public boolean isFinished();

    public String buildRequestUrl(String url, String token, String magic, int size, int margin, String bookId, String chapterId);

    public ChapterItem[] fetchChapters(String url, String token, String magic, int size, int margin) throws Exception;

    public ArrayList<ProtocolData.MulityWMLInfo> getWmlInfoList();

    public String getNextToken();

    public String getPrevToken();

    public int getPriority();

    public String getSource();

    public int getErrorCode();
}
