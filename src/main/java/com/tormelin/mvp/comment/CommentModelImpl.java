/*
 * Keeps the comment screen's state in memory: one comment response whose first list grows as pages
 * arrive, the active sort tab, and the book info that picks the tab after a comment is posted.
 * setCommentPage replaces or extends that response, and addComment and removeComment edit its
 * first list in place, so a response must be stored before either edit.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.EmptyModel;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

public class CommentModelImpl extends EmptyModel implements CommentModel {

    private @CommentTabs.SortType
    int sortType = CommentTabs.TAB_NEW;

    private ProtocolData.Response_6799 commentResponse;

    private ProtocolData.Response_6660 bookInfo;

    @Override
    public void addComment(ProtocolData.DataItemList comment) {
        // Counts the leading run of pinned items (isUp not 0) so the new comment lands right after
        // them; with isUp values 1, 1, 0, 0 the index is 2, and if every item is pinned it is
        // appended.
        int index = 0;
        for (ProtocolData.DataItemList list : commentResponse.commentDataList.get(0).dataItemList) {
            if (list.isUp == 0) {
                break;
            }
            index++;
        }
        commentResponse.commentDataList.get(0).dataItemList.add(index, comment);

        // With book info known, the book's author is switched to the writer tab and anyone else to
        // the newest tab; without it the tab is kept.
        if (bookInfo != null) {
            if (bookInfo.isAuthor) {
                sortType = CommentTabs.TAB_WRITER;
            } else {
                sortType = CommentTabs.TAB_NEW;
            }
        }
    }

    @Override
    public void setCommentPage(ProtocolData.Response_6799 response) {
        // A null response is ignored and the stored pages stay as they were.
        if (response == null) {
            return;
        }
        // The first response or any page 1 replaces everything; a later page appends its first
        // list's items and takes over pagination, replyNum and title, while other fields keep the
        // earlier values.
        if (commentResponse == null || response.pagination.pageIndex == 1) {
            commentResponse = response;
        } else {

            commentResponse.pagination = response.pagination;
            commentResponse.commentDataList.get(0).dataItemList.addAll(response.commentDataList.get(0).dataItemList);
            commentResponse.replyNum = response.replyNum;
            commentResponse.title = response.title;
        }
    }

    @Override
    public ProtocolData.Response_6799 getCommentResponse() {
        return commentResponse;
    }

    @Override
    public void setSortType(@CommentTabs.SortType int type) {
        this.sortType = type;
    }

    @Override
    public void setBookInfo(ProtocolData.Response_6660 response) {
        this.bookInfo = response;
    }

    @Override
    public void removeComment(ProtocolData.DataItemList comment) {
        // Any failure while removing is printed and swallowed, leaving the list as it was.
        try {
            this.commentResponse.commentDataList.get(0).dataItemList.remove(comment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public @CommentTabs.SortType
    int getSortType() {
        return sortType;
    }

    @Override
    public BaseNdData.Pagination getPagination() {
        return commentResponse == null ? null : commentResponse.pagination;
    }
}
