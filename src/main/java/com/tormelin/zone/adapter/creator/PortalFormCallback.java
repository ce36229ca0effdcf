/*
 * Handles the result of a ReaduserdoNdAction request for a StyleLayout. On failure it reports a
 * load error. On success it either asks the layout to refresh, or merges the returned comments
 * into the comment form already held in the layout's response and then refreshes the adapter.
 */
package com.tormelin.zone.adapter.creator;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.view.StyleLayout;

import java.util.ArrayList;

public class PortalFormCallback implements ReaduserdoNdAction.ReadUserDoListener {
    public int position;
    StyleLayout layout;
    //用于评论刷新
    public PortalFormCallback(StyleLayout layout ) {
        this.layout = layout;
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
        // Reports the error with zeros and no data.
        layout.onLoadError(0, 0, null);
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 response) {
        if (response != null) {
            if (response.formList != null && !response.formList.isEmpty()) {
                ProtocolData.PortalForm form = response.formList.get(0);
                boolean isCached = false;
                // Only the first data item of the first form is checked; a PortalItem_Style9_Child
                // there sends the layout to refresh2 instead of merging.
                if (form.dataItemList != null && !form.dataItemList.isEmpty()) {
                    ProtocolData.PortalItem_BaseStyle baseStyle = form.dataItemList.get(0);
                    isCached = baseStyle instanceof ProtocolData.PortalItem_Style9_Child;
                }
                if(isCached){
                    layout.refresh2(false, true);
                }else {
                    ProtocolData.PortalForm commentForm = null, firstForm = null;
                    int i = response.formList.size();
                    // With one form, that form holds the comments. With two forms, the second
                    // holds them and the first is only held in firstForm. With more than two forms,
                    // both stay null and nothing is merged.
                    if (i == 1) {
                        //有可能是下一页评论数据
                        commentForm = response.formList.get(0);
                    } else if (i == 2) {
                        //有可能是下一页评论数据
                        firstForm = response.formList.get(0);
                        commentForm = response.formList.get(1);
                    }
                    if(firstForm==null&&commentForm==null){
                        return;
                    }
                    // Searches the layout's forms from the end, so the last COMMENT form gets the
                    // data; the break stops the search after that one form.
                    ArrayList<ProtocolData.PortalForm> formList = layout.getResponse().formList;
                    for(i = formList.size()-1; i>=0; --i){
                        ProtocolData.PortalForm item = formList.get(i);
                        if(item==null){
                            continue;
                        }
                        if(item.style==NdDataConst.FormStyle.COMMENT.value){
                            // The new items go ahead of the existing ones, and the caption is
                            // replaced by the returned one.
                            item.dataItemList.addAll(0, commentForm.dataItemList);
                            item.caption = commentForm.caption;
                            int capacity = item.dataItemList.size();
                            if (capacity > 0) {
                                // Each item in a comment form is expected to be a
                                // PortalItem_Style9. When the last one has an empty commentID it
                                // is dropped, so 11 items with an empty-ID tail leave 10.
                                ProtocolData.PortalItem_Style9 style9 = (ProtocolData.PortalItem_Style9) item.dataItemList.get(capacity-1);
                                if(style9!=null&& StringUtil.isEmpty(style9.commentID)){
                                    item.dataItemList.remove(capacity-1);
                                }
                            }
                            break;
                        }
                    }
                    // Runs even when no COMMENT form was found.
                    layout.refreshAdapter();
                }
            }
        }
    }
}
