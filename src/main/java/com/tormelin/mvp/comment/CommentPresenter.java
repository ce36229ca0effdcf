/*
 * Operations the comment screen calls on its presenter: loading book info and comment pages,
 * voting, deleting, opening replies and applying events sent from other screens.
 */
package com.tormelin.mvp.comment;

import android.os.Bundle;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface CommentPresenter extends Presenter {

    /**
     * Page size used for every first-page request.
     */
    public static final int PAGE_SIZE = 20;

    void reloadComments(boolean refresh);

    void loadNextPage();

    void upvoteComment(ProtocolData.DataItemList item);

    void handleEvent(Bundle data);

    void deleteComment(ProtocolData.DataItemList item);

    void setBookId(String bookId);

    void loadBookInfo();

    void setSortType(@CommentTabs.SortType int type);

    void cancelUpvote(ProtocolData.DataItemList item);

    void refresh();

    void openComment(ProtocolData.DataItemList item);
}
