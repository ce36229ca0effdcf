/*
 * Turns portal-form events into in-place edits of the comment and approval data already held by a
 * StyleAdapter, and asks the adapter to redraw when something changed. onPortalForm maps event
 * code 2 to a post and code 3 to a cancel, then hands the adapter to updateCommentList, which
 * walks every form of every style source. Approval-list forms get the current user's nickname and
 * head frame added or removed. Comment forms, including comment subforms hung under widget
 * buttons, go through applyCommentChange, which finds the comment by id and then either flips its
 * vote state or rewrites its supporter list.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.common.ActivityCallbackRegistry;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.Turnable;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.portal.PortalFormNotifier.PortalFormListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentVoteHandler implements PortalFormListener {

    /**
     * Set once by the constructor; its style sources are edited in place and it is the adapter
     * told to redraw in onPortalForm.
     */
    StyleAdapter adapter;

    public CommentVoteHandler(StyleAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Returns true when any form was touched. The approval branch runs only when the event carries
     * no form, and it sets changed for each approval form it visits even if no member was added or
     * removed. Comment forms report a change only when applyCommentChange matched the comment id
     * in actionMsg.
     */
    private boolean updateCommentList(StyleAdapter adapter, String actionMsg, boolean isPost, ProtocolData.PortalForm form) {
        Context context = adapter.getContext();
        boolean changed = false;
        for (StyleHelper.StyleFormSource styleFormSource : adapter.getStyleHelperList()) {
            for (ProtocolData.PortalForm f : styleFormSource.getForms()) {
                if (f.style == FormStyle.COMMENT_APPROVE.value
                        && form == null) {
                    int count = f.dataItemList.size();
                    for (int index = 0; index < count; index++) {
                        // Every item of an approval form is cast to a Style16 item, so any other
                        // item type in that list throws ClassCastException.
                        ProtocolData.PortalItem_Style16 style16 = (ProtocolData.PortalItem_Style16) f.dataItemList.get(index);
                        ArrayList<ProtocolData.PortalItem_Style16_Child> memberList = style16.childList;
                        // With no logged-in user the member list is left as it is, yet the form
                        // still counts as changed below.
                        if (null != UserSession.getUser()) {
                            String userName = UserSession.getUser().getNickName();
                            String userHeadUrl = UserSession.getUser().headFrameUrl;

                            if (isPost) {
                                boolean isFind = true;
                                // A member counts as present when its title is equal to the nickname.
                                for (int i = memberList.size() - 1; i >= 0; i--) {
                                    ProtocolData.PortalItem_Style16_Child child = memberList.get(i);
                                    if (TextUtils.equals(child.title, userName)) {
                                        isFind = false;
                                        break;
                                    }
                                }
                                // isFind stays true only when no member matched, so posting twice
                                // never adds the same nickname twice, and recordCount rises at
                                // most once per user.
                                if (isFind) {
                                    ProtocolData.PortalItem_Style16_Child child = new ProtocolData.PortalItem_Style16_Child();
                                    child.title = userName;
                                    child.headFrameUrl = userHeadUrl;
                                    memberList.add(child);
                                    style16.recordCount++;
                                }
                            } else {
                                // Cancel walks from the end, removes only the last member whose
                                // title equals the nickname and decrements recordCount once; a
                                // null or empty list is skipped.
                                if (memberList != null && memberList.size() > 0) {
                                    for (int i = memberList.size() - 1; i >= 0; i--) {
                                        ProtocolData.PortalItem_Style16_Child child = memberList.get(i);
                                        if (TextUtils.equals(child.title, userName)) {
                                            memberList.remove(child);
                                            style16.recordCount--;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    changed = true;
                } else if (f.style == FormStyle.OPT_WIDGET_BUTTON.value) {
                    for (ProtocolData.PortalItem_BaseStyle portalItem_style : f.dataItemList) {
                        ProtocolData.PortalItem_Style7 style = (ProtocolData.PortalItem_Style7) portalItem_style;
                        // Only widget items with the comment-reward mock type are inspected, and
                        // only a subform of the plain comment style is passed on.
                        if (style.mockType == MockType.DETAIL_COMMENT_REWARD.value) {
                            ProtocolData.PortalForm subForm = style.subForm;
                            if (null != subForm && subForm.style == FormStyle.COMMENT.value) {
                                if (applyCommentChange(subForm, actionMsg, context, isPost))
                                    changed = true;
                            }
                        }
                    }
                } else if (f.style == FormStyle.COMMENT.value) {
                    if (applyCommentChange(f, actionMsg, context, isPost)) changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Type-one and type-two items each swap the action id inside href between a pair of values,
     * set hasUpVote and move upCount by one. Type one clamps the count at zero, so a cancel on "0"
     * stays "0", and then broadcasts the change; type two does not clamp, so a cancel on "0" gives
     * "-1", and sends no event. Items of neither type are left untouched.
     */
    private void updateUpVoteState(ProtocolData.PortalItem_Style9 style9, boolean isPost) {
        if (StyleAdapter.isTypeOne(style9)) {
            if (isPost) {
                style9.href = style9.href.replace("actionid=30002", "actionid=30003");
                style9.hasUpVote = 1;
                style9.upCount = String.valueOf(Math.max(PortalFormUtils.parseIntOrZero(style9.upCount) + 1, 0));
            } else {
                style9.href = style9.href.replace("actionid=30003", "actionid=30002");
                style9.hasUpVote = 0;
                style9.upCount = String.valueOf(Math.max(0, PortalFormUtils.parseIntOrZero(style9.upCount) - 1));
            }

            // The bundle is built after the swap, so listeners of "input_event" receive the
            // updated href together with the new vote state.
            Bundle bundle = new Bundle();
            bundle.putInt("input_operation", 3);
            bundle.putString("input_vote", style9.href);
            bundle.putBoolean("input_vote_state", isPost);
            ActivityCallbackRegistry.getInstance().dispatch("input_event", bundle);
        } else if (StyleAdapter.isTypeTwo(style9)) {
            if (isPost) {
                style9.href = style9.href.replace("actionid=30015", "actionid=30016");
                style9.hasUpVote = 1;
                style9.upCount = String.valueOf(PortalFormUtils.parseIntOrZero(style9.upCount) + 1);
            } else {
                style9.href = style9.href.replace("actionid=30016", "actionid=30015");
                style9.hasUpVote = 0;
                style9.upCount = String.valueOf(PortalFormUtils.parseIntOrZero(style9.upCount) - 1);
            }
        }
    }

    /**
     * supportList holds user ids joined by divider. The method splits and trims it, adds or
     * removes the current user's id, and joins the result again. If the divider were a comma, list
     * "12, 34" with user 56 posting becomes "12,34,56", or "12, 34, 56" with the Spain product
     * flag set. It then flips the caption and href of each control item and moves upCount by one,
     * and finally calls turn() when the item is Turnable.
     */
    public void updateSupportList(Context context, ProtocolData.PortalItem_Style9 cellStyle9, boolean isPost) {
        List<String> names = Arrays.asList(cellStyle9.supportList.split(divider));
        List<String> tNames = new ArrayList<String>();
        boolean isSpain = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);

        for (String n : names) {
            tNames.add(n.trim());
        }

        // Splitting an empty supportList yields one empty string; removing it keeps the empty list
        // from being rejoined as a stray divider.
        if (TextUtils.isEmpty(tNames.get(0))) tNames.remove(0);

        String userId = UserSession.getUser() != null ? String.valueOf(UserSession.getUser().getUid()) : "";
        if (!isPost) {
            // remove(Object) drops only the first occurrence of the id, and the contains check
            // below keeps a post from listing the same id twice.
            tNames.remove(userId);
        } else {
            if (!tNames.contains(userId))
                tNames.add(userId);
        }

        if (tNames.size() == 0) {
            cellStyle9.supportList = "";
        } else if (tNames.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            int count = tNames.size();
            if (count > 0)
                buffer.append(tNames.get(0));

            for (int i = 1; i < count; i++) {
                String n = tNames.get(i);
                buffer.append(divider);
                // The first name is written without a divider; the Spain flag adds a space after
                // each divider that follows it.
                if (isSpain)
                    buffer.append(" ");
                buffer.append(n);
            }
            cellStyle9.supportList = buffer.toString();
        }

        List<ProtocolData.PortalItem_Style7> style7List = cellStyle9.controlList;
        // Captions are compared case-insensitively with the localized vote-up and cancel strings.
        // The count moves up or down according to the caption the item had before, and that
        // caption is then swapped for the other string.
        for (ProtocolData.PortalItem_Style7 item : style7List) {
            if (item.caption.equalsIgnoreCase(context.getString(R.string.vote_up))) {
                item.href = item.href.replace("actionid=30002", "actionid=30003");
                cellStyle9.hasUpVote = 1;
                cellStyle9.upCount = String.valueOf(PortalFormUtils.parseIntOrZero(cellStyle9.upCount) + 1);
                item.caption = context.getResources().getString(R.string.cancel);
            } else if (item.caption.equalsIgnoreCase(context.getString(R.string.cancel))) {
                item.href = item.href.replace("actionid=30003", "actionid=30002");
                cellStyle9.hasUpVote = 0;
                cellStyle9.upCount = String.valueOf(PortalFormUtils.parseIntOrZero(cellStyle9.upCount) - 1);
                item.caption = context.getResources().getString(R.string.vote_up);
            }
        }

        if (cellStyle9 instanceof Turnable) {
            ((Turnable) cellStyle9).turn();
        }
    }

    /**
     * When several Style9 items carry the same commentID, the last one wins. Comment-detail items
     * qualify only when they are of type one or two. Type one and two go to updateUpVoteState, and
     * the rest go to updateSupportList. Returns true only when a match was found.
     */
    public boolean applyCommentChange(ProtocolData.PortalForm f, String actionMsg, Context context, boolean isPost) {
        boolean changed = false;
        ProtocolData.PortalItem_Style9 style9 = null;
        for (ProtocolData.PortalItem_BaseStyle data : f.dataItemList) {
            if (data instanceof ProtocolData.PortalItem_Style9) {
                ProtocolData.PortalItem_Style9 temp = (ProtocolData.PortalItem_Style9) data;
                if (temp.commentID.equals(actionMsg) && (temp.isCommentDetail != 1 || StyleAdapter.isTypeOneOrTwo(temp))) {
                    style9 = temp;
                }
            }
        }
        if (null != style9) {
            if (StyleAdapter.isTypeOneOrTwo(style9)) {
                updateUpVoteState(style9, isPost);
            } else {
                updateSupportList(context, style9, isPost);
            }
            changed = true;
        }
        return changed;
    }

    @Override
    public void onPortalForm(int what, ProtocolData.PortalForm form, String actionMsg) {
        boolean changed = false;
        switch (what) {
            case 2:
                changed = updateCommentList(adapter, actionMsg, true, form);
                break;
            case 3:
                changed = updateCommentList(adapter, actionMsg, false, form);
                break;
        }
        if (changed)
            adapter.notifyDataSetChanged();
    }


    /**
     * Read from resources once when the class loads; both the split and the join in
     * updateSupportList use it, so rebuilt lists keep the same separator.
     */
    public static final String divider = ResourceUtil.getString(R.string.zan_divider);
}
