/*
 * Groups the interfaces of the message screen. IMessageView shows tabs, loading, empty, error and
 * vote states and the entry list; IReplyPresenter loads, refreshes and pages replies and submits
 * votes, comments, reports, edits and deletions. IReplyView holds the loaded entries, paging
 * state, loading flag and the selected and current entries, and IMessageView also takes plain
 * error text through ErrorCallback.
 */
package com.tormelin.bookshelf.usergrade;

import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.zone.personal.MessageMetaData;

import java.util.List;

public class MessageContract {
    interface IMessageView extends MvpView, ErrorCallback {
        void showTab(int position);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void showEntries(List<MessageMetaData.Entry> entries);

        void setLoadMoreEnabled(boolean enable);

        void replaceItem(MessageMetaData.Entry originEntry, MessageMetaData.Entry newEntry);

        void showError(int msgId);

        void showVoteState(MessageMetaData.Entry entry, boolean isHelp);

        void updateVote(MessageMetaData.Entry entry, MessageMetaData.Entry currentEntry, boolean isHelp);

        void showHostProblem(ProtocolData.GetHostProblemResponse response);
    }

    interface IReplyPresenter extends Presenter {
        void loadReplies();

        void toggleHelp(MessageMetaData.Entry item, boolean isHelp);

        void refreshList();

        void loadMore();

        void cancel();

        void submitComment();

        void reportEntry(int reason, String type, String content, String mail, MessageMetaData.Entry entry);

        void submitVote(MessageMetaData.Entry entry, boolean isOn);

        void onTagSelected(String query);

        void deleteEntry(MessageMetaData.Entry entry);

        void updateContent(String newQuery, MessageMetaData.Entry entry);

        void showMessage(String message);
    }

    /**
     * Extends Model rather than MvpView: it keeps list data and paging state, and onCommentsLoaded
     * delivers a loaded page of entries.
     */
    interface IReplyView extends Model {
        void onCommentsLoaded(UniformData<MessageMetaData.Entry> data);

        void setRefreshing(boolean refreshing);

        boolean isLoading();

        BaseNdData.Pagination getPagination();

        List<MessageMetaData.Entry> getEntries();

        void replaceEntry(MessageMetaData.Entry originEntry, MessageMetaData.Entry newEntry);

        MessageMetaData.Entry getSelectedEntry();

        MessageMetaData.Entry getCurrentEntry();
    }

    /**
     * Public, unlike the package-private interfaces above, and extended by IMessageView, so any
     * error sink can take a plain message string.
     */
    public static interface ErrorCallback {
        void onError(String errMsg);
    }
}
