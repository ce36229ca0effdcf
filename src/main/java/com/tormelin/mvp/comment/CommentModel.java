/*
 * Contract for the comment screen's state: the loaded comment pages, the chosen sort tab and the
 * book's info, plus inserting, removing and paging through comments.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;

interface CommentModel extends Model {
    void addComment(ProtocolData.DataItemList comment);

    void setCommentPage(ProtocolData.Response_6799 response);

    ProtocolData.Response_6799 getCommentResponse();

    void setSortType(@CommentTabs.SortType int type);

    void setBookInfo(ProtocolData.Response_6660 response);

    void removeComment(ProtocolData.DataItemList comment);

    @CommentTabs.SortType
    int getSortType();

    BaseNdData.Pagination getPagination();
}
