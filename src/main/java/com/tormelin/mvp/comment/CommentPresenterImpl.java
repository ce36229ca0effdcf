/*
 * Drives the comment screen: it builds requests with NetWriter, sends them through one
 * NetDataManager, writes the answers into the model and tells the view what to redraw.
 * loadBookInfo fetches the book first and then loads the first comment page, and every request
 * reads the stored book id, so setBookId must come first. Later pages extend the model's list,
 * while votes, deletes and events from other screens edit items already loaded; vote and delete
 * changes are also broadcast as "input_event" bundles through ActivityCallbackRegistry.
 */
package com.tormelin.mvp.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.BaseDataListener;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentPresenterImpl extends BasePresenter<CommentView, CommentModel> implements CommentPresenter {

    NetDataManager dataLoader = new NetDataManager();
    private String bookId;

    public CommentPresenterImpl(CommentView view) {
        super(view);
    }

    /**
     * Passes the model's current sort tab and the whole accumulated response; isFirstPage tells
     * the view whether the list starts over.
     */
    private void refreshView(final boolean isFirstPage) {
        int sortType = getModel().getSortType();
        getView().showComments(sortType, getModel().getCommentResponse(), isFirstPage);
    }

    @Override
    public void reloadComments(boolean showWaiting) {
        // The first page always uses PAGE_SIZE (20), whatever size earlier pages had.
        requestComments(showWaiting, 1, PAGE_SIZE);
    }

    @Override
    public void loadNextPage() {
        BaseNdData.Pagination pagination = getModel().getPagination();
        // Asks for the page after the stored one at the server's page size, so page 2 of 5 leads
        // to a request for page 3; with nothing loaded yet or the last page reached, only
        // showNoMore is called.
        if (pagination != null && pagination.pageIndex < pagination.pageNum) {
            requestComments(false, pagination.pageIndex + 1, pagination.pageSize);
        } else {
            getView().showNoMore();
        }
    }

    @Override
    public CommentModel createModel() {
        return new CommentModelImpl();
    }

    /**
     * Copies a posted top-level comment into a list item; isParagraph becomes 1 when the posted
     * item names a chapter and 0 otherwise.
     */
    private ProtocolData.DataItemList createCommentItem(ProtocolData.PortalItem_Style9 style9) {
        ProtocolData.DataItemList item = ProtocolData.getInstance().new DataItemList();
        item.commentID = style9.commentID;
        item.commentTitle = style9.commentTitle;
        item.content = style9.content;
        item.subTitle = style9.subTitle;
        item.statInfo = style9.statInfo;
        item.score = style9.score;
        item.userName = style9.userName;
        item.img = style9.img;
        item.userNameHref = style9.userNameHref;
        item.levelImgUrl = style9.levelImgUrl;
        item.supportList = style9.supportList;
        item.hasUpVote = style9.hasUpVote;
        item.isVip = style9.isVip;
        item.headFrameUrl = style9.headFrameUrl;
        item.upCount = style9.upCount;
        item.isParagraph = StringUtil.isEmpty(style9.chapterName) ? 0 : 1;
        item.chapterName = style9.chapterName;

        return item;
    }

    /**
     * Requests one page of protocol 6661 for the stored book id, sending page index, page size and
     * the model's sort tab as type, so the tab must be set before calling.
     */
    public void requestComments(final boolean showWaiting, final int pageIndex, int pageSize) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookId", this.bookId);
        netWriter.append("pi", pageIndex);
        netWriter.append("ps", pageSize);
        netWriter.append("type", getModel().getSortType());
        String url = netWriter.url(6661);
        if (showWaiting) {
            getView().showDefaultWaiting();
        }

        this.dataLoader.submitPullIfExpired(DataSourceType.ACT, 6661, url, ProtocolData.Response_6799.class, null,
                null, new DataListener<ProtocolData.Response_6799>() {
                    @Override
                    public void onPulled(int seq, ProtocolData.Response_6799 result, DataResult dataResult) {
                        // When a waiting dialog was shown it is only hidden; otherwise a later
                        // page ends with showNoMore and the first page with showLoading, both
                        // before the result is checked.
                        if (showWaiting) {
                            getView().hideWaiting();
                        } else {
                            if (pageIndex > 1) {
                                getView().showNoMore();
                            } else {
                                getView().showLoading();
                            }
                        }

                        if (result == null) {
                            return;
                        }

                        // Only a result state of 10000 is stored and drawn; any other state shows
                        // the server's errMsg and leaves the model unchanged.
                        if (10000 == result.resultState) {
                            getModel().setCommentPage(result);

                            // A result without pagination is drawn as a first page.
                            refreshView(result != null && result.pagination!=null?result.pagination.pageIndex ==1:true);
                        } else {
                            getView().showMessage(result.errMsg);
                        }
                    }

                    @Override
                    public void onError(int seq, int errorCode, DataResult dataResult) {
                        if (showWaiting) {
                            getView().hideWaiting();
                        } else {
                            if (pageIndex > 1) {
                                getView().showNoMore();
                            } else {
                                getView().showLoading();
                            }
                        }
                        // Errors reset the same indicators as a normal answer, then show the error
                        // code.
                        getView().showErrorMessage(errorCode);
                    }

                    @Override
                    public void onException(int seq, int errorCode, DataResult dataResult, Throwable throwable) {
                        // Exceptions are handed to DataListenerHelper together with this listener.
                        DataListenerHelper.notifyException(this, seq, errorCode, dataResult, throwable);
                    }
                }, true);
    }

    @Override
    public void upvoteComment(final ProtocolData.DataItemList item) {

        // StateType 0 asks protocol 6663 to add a vote; cancelUpvote sends 1 with the same other
        // fields.
        NetWriter writer = new NetWriter();
        writer.append("CommentId", item.commentID);
        writer.append("StateType", 0);
        writer.append("IsParagraph", item.isParagraph);
        writer.append("SupportType", 0);
        String url = writer.url(6663);

        getView().showDefaultWaiting();
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 6663, url, ProtocolData.Response_7701.class,
                null, null, new BaseDataListener<ProtocolData.Response_7701>(getView()) {
                    @Override
                    public void onSuccess(ProtocolData.Response_7701 result) {
                        // The server's new count string replaces upCount, the current user joins
                        // the supporter list, and the list is redrawn.
                        item.upCount = result.actionNewCountString;
                        updateVoteState(item, Boolean.TRUE, item.commentID);
                        getView().refreshComments();
                    }
                }, true);
    }

    /**
     * Rebuilds an item's supporter names around the current user's nickname. The stored string is
     * split on the zan_divider resource (String.split reads it as a regular expression), trimmed
     * and cleared of blanks; a vote puts the nickname first, an unvote removes its first
     * occurrence. With divider ",", "A, B" gives A and B, and a vote by C yields "C,A,B". The new
     * state is then dispatched as input_operation 4 with the comment id.
     */
    private void updateVoteState(ProtocolData.DataItemList item, boolean isVoted, String id) {
        String uid = com.tormelin.zone.sessionmanage.UserSession.getUser().getNickName();
        String div = ResourceUtil.getString(R.string.zan_divider);
        String supportList = item.supportList;

        List<String> temps = Arrays.asList(supportList.split(div));
        ArrayList<String> items = new ArrayList<>();
        for (String s : temps) {
            if (!TextUtils.isEmpty(s.trim())) {
                items.add(s.trim());
            }
        }
        if (isVoted) {
            item.hasUpVote = 1;
            items.add(0, uid);
        } else {
            item.hasUpVote = 0;
            items.remove(uid);
        }

        item.supportList = joinSupporters(items);

        Bundle eventData = new Bundle();
        eventData.putInt("input_operation", 4);
        eventData.putString("input_vote_comment_id", id);
        eventData.putBoolean("input_vote_state", isVoted);
        ActivityCallbackRegistry.getInstance().dispatch("input_event", eventData);
    }


    @Override
    public void handleEvent(Bundle bundle) {
        String commandId = bundle.getString("command_id");

        String actionId = bundle.getString("key_action_id");
        ProtocolData.Response_6799 responseXListViewData = getModel().getCommentResponse();
        // Action ids 30002, 30015, 30003 and 30016 count as vote changes; any other or missing id
        // is handled as a posted comment or reply.
        boolean isVote = actionId != null && (actionId.equalsIgnoreCase("30002") ||
                actionId.equalsIgnoreCase("30015") ||
                actionId.equalsIgnoreCase("30003") ||
                actionId.equalsIgnoreCase("30016"));

        if (!isVote) {

            Serializable actionData = bundle.getSerializable("action_data");
            ProtocolData.PortalItem_Style9 portalItem = null;
            ProtocolData.PortalItem_Style9_Child portalChildItem = null;
            // Only a Response_7001 payload is read, and only the first item of its first form; any
            // other payload ends the call with no change.
            if (actionData != null && (actionData instanceof ProtocolData.Response_7001)) {
                ProtocolData.Response_7001 responseListViewData = (ProtocolData.Response_7001) actionData;
                ProtocolData.PortalItem_BaseStyle baseStyle = responseListViewData.formList.get(0).dataItemList.get(0);
                if (baseStyle instanceof ProtocolData.PortalItem_Style9) {
                    portalItem = (ProtocolData.PortalItem_Style9) baseStyle;
                } else if (baseStyle instanceof ProtocolData.PortalItem_Style9_Child) {
                    portalChildItem = (ProtocolData.PortalItem_Style9_Child) baseStyle;
                }
            }
            if (portalItem == null && portalChildItem == null)
                return;

            // An empty command_id means a new top-level comment, which is added only for a Style9
            // payload and redraws the list as a first page.
            if (StringUtil.isEmpty(commandId)) {
                if (portalItem != null) {
                    ProtocolData.DataItemList item = createCommentItem(portalItem);
                    this.getModel().addComment(item);
                    this.refreshView(true);
                }
            } else {
                // Otherwise command_id names the comment replied to: every item with that id gets
                // the reply at the top of its reply list and its message count raised by one.
                boolean hasUpdate = false;
                List<ProtocolData.DataItemList> itemLists = responseXListViewData.commentDataList.get(0).dataItemList;
                for (ProtocolData.DataItemList comment : itemLists) {
                    if (comment.commentID.equals(commandId)) {
                        ProtocolData.CommentsReplyItem replyItem = ProtocolData.getInstance().new CommentsReplyItem();
                        // Each reply field comes from whichever of the two payload types was
                        // found.
                        replyItem.userName = portalItem != null ? portalItem.userName : portalChildItem.userName;
                        replyItem.content = portalItem != null ? portalItem.content : portalChildItem.content;
                        replyItem.toName = portalItem != null ? portalItem.toName : portalChildItem.toName;
                        replyItem.score = portalItem != null ? portalItem.score : portalChildItem.score;
                        replyItem.replyHref = portalItem != null ? portalItem.replyHref : portalChildItem.replyHref;
                        comment.replyList.add(0, replyItem);
                        int count = 0;
                        // A count that does not parse is taken as 0, so "abc" becomes "1".
                        try {
                            count = Integer.valueOf(comment.msgCount);
                        } catch (Throwable e) {
                        }
                        comment.msgCount = String.valueOf(count + 1);
                        hasUpdate = true;
                    }
                }

                if (hasUpdate) {
                    this.getView().refreshComments();
                }
            }
        } else {
            // Vote events set or clear the current user's vote on each item whose id equals
            // command_id, through updateVoteState, which also redispatches the change.
            boolean hasUpdate = false;
            List<ProtocolData.DataItemList> itemLists = responseXListViewData.commentDataList.get(0).dataItemList;
            for (ProtocolData.DataItemList item : itemLists) {
                if (item.commentID.equals(commandId)) {
                    if (actionId.equalsIgnoreCase("30002") ||
                            actionId.equalsIgnoreCase("30015")) {
                        updateVoteState(item, true, item.commentID);
                        hasUpdate = true;
                    } else if (actionId.equalsIgnoreCase("30003") ||
                            actionId.equalsIgnoreCase("30016")) {
                        updateVoteState(item, false, item.commentID);
                        hasUpdate = true;
                    }
                }
            }
            if (hasUpdate) {
                this.getView().refreshComments();
            }
        }
    }

    @Override
    public void deleteComment(ProtocolData.DataItemList item) {
        // Sends protocol 30022 with the comment id and paragraph flag.
        NetWriter writer = new NetWriter();
        writer.append("CommentId", item.commentID);
        writer.append("IsParagraph", item.isParagraph);
        String url = writer.url(30022);
        getView().showDefaultWaiting();
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 30022, url, ProtocolData.Response_7701.class,
                null, null, new BaseDataListener<ProtocolData.Response_7701>(getView()) {
                    @Override
                    public void onSuccess(ProtocolData.Response_7701 result) {
                        if (result == null) {
                            return;
                        }

                        // On state 10000 the item leaves the model, the deletion is dispatched as
                        // input_operation 5 and the list is redrawn without starting over; the
                        // server message is toasted for any non-null result.
                        if (result.resultState == 10000) {
                            getModel().removeComment(item);
                            Bundle eventData = new Bundle();
                            eventData.putInt("input_operation", 5);
                            eventData.putString("input_vote_comment_id", item.commentID);
                            ActivityCallbackRegistry.getInstance().dispatch("input_event", eventData);
                            refreshView(false);
                        }
                        ToastHelper.queueLongText(result.message);
                    }
                }, true);
    }

    /**
     * Joins names with the zan_divider resource, adding one space after each divider when the
     * is_ereader_spain_product flag is true; with divider ",", A and B become "A,B" or "A, B".
     */
    private String joinSupporters(ArrayList<String> items) {
        boolean isSpain = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
        String divide = ResourceUtil.getString(R.string.zan_divider);
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                content.append(divide);
                if (isSpain) {
                    content.append(" ");
                }
            }
            content.append(items.get(i));
        }
        return content.toString();
    }

    @Override
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public void loadBookInfo() {
        // Fetches book info through protocol 6660; once it arrives it is stored for addComment's
        // tab choice, shown, and the first comment page is loaded with a waiting dialog.
        NetWriter netWriter = new NetWriter();
        netWriter.append("bookId", this.bookId);
        String url = netWriter.url(6660);

        getView().showDefaultWaiting();
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 6660, url, ProtocolData.Response_6660.class, null,
                null, new BaseDataListener<ProtocolData.Response_6660>(getView()) {
                    @Override
                    public void onSuccess(ProtocolData.Response_6660 response_6660) {
                        getModel().setBookInfo(response_6660);
                        getView().showBookInfo(response_6660);
                        reloadComments(true);
                    }
                }, true);
    }

    @Override
    public void setSortType(@CommentTabs.SortType int type) {
        // Only stores the tab; requests use it from the next reload on.
        getModel().setSortType(type);
    }

    @Override
    public void cancelUpvote(final ProtocolData.DataItemList item) {
        NetWriter writer = new NetWriter();
        writer.append("CommentId", item.commentID);
        writer.append("StateType", 1);
        writer.append("IsParagraph", item.isParagraph);
        writer.append("SupportType", 0);
        String url = writer.url(6663);

        getView().showDefaultWaiting();
        dataLoader.submitPullIfExpired(DataSourceType.ACT, 6663, url, ProtocolData.Response_7701.class,
                null, null, new BaseDataListener<ProtocolData.Response_7701>(getView()) {
                    @Override
                    public void onSuccess(ProtocolData.Response_7701 result) {
                        item.upCount = result.actionNewCountString;
                        updateVoteState(item, false, item.commentID);
                        getView().refreshComments();
                    }
                }, true);
    }

    @Override
    public void refresh() {
        // Reloads the first page without a waiting dialog, so the answer path calls showLoading.
        reloadComments(false);
    }

    @Override
    public void openComment(ProtocolData.DataItemList item) {
        // Hands the item to the view unchanged.
        getView().openReply(item);
    }
}
