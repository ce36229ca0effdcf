/*
 * Screen callbacks the comment presenter drives: book info, loading state, comment pages, end of
 * list, list redraws and opening a comment's replies.
 */
package com.tormelin.mvp.comment;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface CommentView extends MvpView {

    void showBookInfo(ProtocolData.Response_6660 response);

    void showLoading();

    void showComments(@CommentTabs.SortType int sortType, ProtocolData.Response_6799 response , boolean isFirstPage);

    void showNoMore();

    void openReply(ProtocolData.DataItemList item);

    void refreshComments();

}
