/*
 * Adds a newly posted paragraph comment to a chapter's list of per-paragraph comment groups,
 * creating the group for that paragraph index if it is absent. currentComment is a static slot
 * that this method does not use.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class CommentListHelper {
    public static ProtocolData.PCommentEntity currentComment;

    public static void addComment(List<ProtocolData.Response_31002_Item>
                                          list, int pIndex, ProtocolData.PCommentEntity entity) {
        ProtocolData.Response_31002_Item item = null;

        // Linear search; the first group with a matching paragraph index wins.
        for (ProtocolData.Response_31002_Item item1 : list) {
            if (item1.pIndex == pIndex) {
                item = item1;
                break;
            }
        }
        if (item == null) {
            item = ProtocolData.getInstance().new Response_31002_Item();
            item.pIndex = pIndex;
            list.add(item);
        }
        if (item.commentData == null) {
            item.commentData = new ArrayList<ProtocolData.PCommentEntity>();
        }
        // The secret flag is only ever raised to 1 here, never cleared.
        if (item.HasSecret == 0 && entity.IsSecret == 1) {
            item.HasSecret = 1;
        }
        // The count is incremented separately from the list, so it can differ from commentData's
        // size if the group arrived with a count.
        item.commentCount += 1;
        // Inserted at index 0, so the newest comment comes first.
        item.commentData.add(0, entity);
    }
}
