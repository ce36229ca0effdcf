/*
 * Describes one entry of a user action menu as a type code with a title string resource and an
 * icon drawable resource. It also builds a list of such entries from type codes, and
 * UserActionPopUpWindow shows that list and returns the chosen entry.
 */
package com.tormelin.comment;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import changdu.android.support.v7.widget.d_2;

import com.tormelin.R;

import java.util.ArrayList;
import java.util.List;

public class ActionItem {
    public static final int TYPE_VOTE_UP = 0;
    public static final int TYPE_REPLY = 2;
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_REPORT = 5;
    public static final int TYPE_CANCEL = 3;


    @ActionType
    public int type;

    @StringRes
    public int titleRes;

    @DrawableRes
    public int iconRes;

    @d_2({TYPE_VOTE_UP, TYPE_OTHER, TYPE_REPLY})
    @interface ActionType {
    }

    /**
     * Returns one item per argument, in argument order, including duplicates. Vote-up, reply,
     * cancel and report codes get their title and icon, while TYPE_OTHER or any unmatched code
     * keeps titleRes and iconRes at 0. For example, buildActions(TYPE_REPLY, TYPE_REPORT) gives
     * two items: reply first, then report.
     */
    public static List<ActionItem> buildActions(@ActionType int... types) {
        List<ActionItem> list = new ArrayList<>();
        for (@ActionType int type : types) {
            ActionItem item = new ActionItem();
            item.type = type;
            switch (type) {
                case ActionItem.TYPE_VOTE_UP:
                    item.titleRes = R.string.vote_up;
                    item.iconRes = R.drawable.zan_selector;
                    break;
                case ActionItem.TYPE_REPLY:
                    item.titleRes = R.string.user_do_reply;
                    item.iconRes = R.drawable.comment_selector;
                    break;
                case ActionItem.TYPE_CANCEL:
                    item.titleRes = R.string.cancel;
                    item.iconRes = R.drawable.quick_unlike;
                    break;
                case ActionItem.TYPE_REPORT:
                    item.titleRes = R.string.user_do_report;
                    item.iconRes = R.drawable.quick_report;
                    break;
            }
            list.add(item);
        }
        return list;
    }
}
