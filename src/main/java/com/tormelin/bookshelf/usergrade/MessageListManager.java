/*
 * Holds the paged message list and the current and selected entries for the reply screen, meeting
 * the IReplyView contract without drawing anything. onCommentsLoaded replaces the list on the
 * first load or on page 0 and appends later pages, then works out which entries show a timestamp.
 * replaceEntry sets the pair that getCurrentEntry and getSelectedEntry return. setRefreshing only
 * stores the flag that isLoading reports.
 */
package com.tormelin.bookshelf.usergrade;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.UniformData;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;

import java.util.ArrayList;
import java.util.List;

public class MessageListManager implements MessageContract.IReplyView {
    /**
     * 5 * 60 * 1000 = 300000 ms, the gap two neighbouring messages need before the earlier one
     * gets its own time label.
     */
    public static final int MESSAGE_GAP_MS = 5 * 60 * 1000;
    private UniformData<MessageMetaData.Entry> response;
    private MessageMetaData.Entry topEntry;
    private MessageMetaData.Entry bottomEntry;
    /**
     * Taken from the first entry of the first non-empty load; nothing in this class resets it.
     */
    long firstMsgId = -1;
    private boolean loading;


    /**
     * Returned while nothing is loaded, so getEntries never returns null.
     */
    private List<MessageMetaData.Entry> emptyList = new ArrayList<>();

    /**
     * The last element always shows its time. Walking down from it, each earlier entry shows its
     * time only when it is at least MESSAGE_GAP_MS away from the next one: entries 3 minutes apart
     * hide the earlier label, and entries 6 minutes apart show it. The adapter reverses the list,
     * so the last element is the top row.
     */
    private void updateShowTimeFlags() {
        if (response == null) {
            return;
        }
        if (response.content == null)
            return;

        int size = response.content.size();
        if (size > 0) {
            response.content.get(size - 1).showTime = true;

            for (int i = size - 1; i > 0; --i) {
                MessageMetaData.Entry preEntry = response.content.get(i);
                MessageMetaData.Entry tailEntry = response.content.get(i - 1);

                long preTime = AppUtils.parseTimeMillis(tailEntry.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);
                long tailTime = AppUtils.parseTimeMillis(preEntry.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT);

                tailEntry.showTime = Math.abs(preTime - tailTime) >= MESSAGE_GAP_MS;
            }
        }
    }

    @Override
    public void onCommentsLoaded(UniformData<MessageMetaData.Entry> response) {
        // A later page is merged into the existing list and pagination; page 0 or the first
        // response replaces everything.
        boolean notProcess = this.response != null && response.pagination.pageIndex != 0;
        if (notProcess) {
            this.response.content.addAll(response.content);
            this.response.pagination.setPageInfo(response.pagination);
        } else {
            this.response = response;
        }
        if (firstMsgId == -1 && this.response.content.size() > 0) {
            firstMsgId = this.response.content.get(0).msgId;
        }
        updateShowTimeFlags();
    }

    @Override
    public void setRefreshing(boolean loading) {
        this.loading = loading;
    }

    @Override
    public BaseNdData.Pagination getPagination() {
        if (response == null) {
            return null;
        } else {
            return response.pagination;
        }
    }

    @Override
    public MessageMetaData.Entry getCurrentEntry() {
        return topEntry;
    }

    @Override
    public List<MessageMetaData.Entry> getEntries() {
        if (this.response != null && this.response.content != null) {
            return this.response.content;
        }

        return emptyList;
    }

    @Override
    public void replaceEntry(MessageMetaData.Entry oldEntry, MessageMetaData.Entry newEntry) {
        // topEntry and bottomEntry are set only here, and always together.
        this.topEntry = oldEntry;
        this.bottomEntry = newEntry;
    }

    @Override
    public MessageMetaData.Entry getSelectedEntry() {
        return bottomEntry;
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }
}
