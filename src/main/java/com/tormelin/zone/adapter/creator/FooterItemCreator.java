/*
 * Shows the load-more footer of a form list and fetches the next page through the item's
 * styleHelper. The fetch starts at once when an item arrives with expanded set, or later when the
 * button is tapped. bindData stores the item and holder as tags on the button so that one shared
 * click listener can reach them. FormLoadCallback holds both weakly. On success it appends the
 * page, updates paging and regroups the rows; on failure it brings the button back.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.adapter.FormDataMerger;
import com.tormelin.zone.adapter.FormItem;
import com.tormelin.zone.style.ExtendPagination;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.view.FormView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.List;

public class FooterItemCreator extends LayoutItemCreator<FooterItemCreator.FooterViewHolder, FormItem> {

    /**
     * The FormItem bound last. bindData compares against it by identity, so binding the same
     * instance again leaves the views and any load in flight untouched.
     */
    private FormItem lastItem;

    public FooterItemCreator() {
        super(R.layout.style_footer);
    }

    @Override
    protected FooterViewHolder createHolder(Context context, View view) {
        FooterViewHolder holder = new FooterViewHolder();

        holder.loadMoreButton = (TextView) view.findViewById(R.id.btn_load_more);
        holder.loadingBar = view.findViewById(R.id.bar_load_more);
        return holder;
    }

    @Override
    protected void bindData(FooterViewHolder holder, FormItem item, IDrawablePullover puller, Context context) {

        if (lastItem != item) {
            lastItem = item;
            // expanded picks the footer state: true shows the progress bar and starts loading
            // below, false shows the button and waits for a tap.
            holder.loadingBar.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
            holder.loadMoreButton.setVisibility(lastItem.expanded ? View.GONE : View.VISIBLE);

            // The tags are the shared listener's only link to this row; onFailure also compares
            // the first tag to tell whether the holder still shows this item.
            holder.loadMoreButton.setTag(lastItem);
            holder.loadMoreButton.setTag(R.id.style_view_holder, holder);
            holder.loadMoreButton.setOnClickListener(loadMoreClickListener);

            if (lastItem.expanded) {
                if (null != lastItem.styleDelegate) {
                    String navUrl = lastItem.styleDelegate.listButtonAction;
                    // The analytics event is sent only when the list action URL contains
                    // actionid=30005; the page load below runs either way.
                    if (null != navUrl && navUrl.contains("actionid=30005")) {
                        AnalyticsHelper.reportUmengEventWithLabel(context, "SJXQ-PL-002", "书籍详情-加载更多评论");
                    }
                }
                FormItem temp = lastItem;
                // Loads the next page at once for an expanded footer, with a new callback tied to
                // this item and holder.
                temp.styleHelper.load(temp.dataSource, temp.styleDelegate, new FormLoadCallback(temp, holder));
            }
        }
    }

    /**
     * One listener serves every footer. It swaps the button for the progress bar before the
     * request, and a GONE button takes no further taps; it does not set item.expanded.
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            FormItem item = (FormItem) view.getTag();
            FooterViewHolder holder = (FooterViewHolder) view.getTag(R.id.style_view_holder);

            holder.loadingBar.setVisibility(View.VISIBLE);
            holder.loadMoreButton.setVisibility(View.GONE);
            FormLoadCallback callback = new FormLoadCallback(item, holder);
            item.styleHelper.load(item.dataSource, item.styleDelegate, callback);

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    public class FooterViewHolder implements ViewHolder {
        public View loadingBar;
        public TextView loadMoreButton;
    }

    private class FormLoadCallback implements FormPageLoader.FormLoadListener {
        /**
         * Weak references let the list drop the item or holder while a request runs; onSuccess
         * then does nothing without its item, and onFailure needs both.
         */
        private WeakReference<FormItem> itemRef;

        private WeakReference<FooterViewHolder> holderRef;

        public FormLoadCallback(FormItem item, FooterViewHolder holder) {
            itemRef = new WeakReference<>(item);
            holderRef = new WeakReference<>(holder);
        }

        @Override
        public void onSuccess(ExtendPagination pagination, ProtocolData.PortalForm form) {
            if (null == itemRef.get()) {
                return;
            }
            FormItem item = itemRef.get();

            if (null != item) {
                // Appends the new page's rows after the rows already in the item's form.
                FormDataMerger.mergeForm(item.form, form, FormView.InsertPosition.END, false);
                // For WIN_MIX pages, every style4 row gets the search key from the item's layout,
                // and only when that key is non-empty.
                if (form != null && form.style == NdDataConst.FormStyle.WIN_MIX.value) {
                    String searchKey = item.styleLayout.getSearchKey();
                    if (!TextUtils.isEmpty(searchKey)) {
                        List<PortalItem_BaseStyle> items = form.dataItemList;
                        for (PortalItem_BaseStyle baseStyle : items) {
                            if (baseStyle instanceof PortalClientItem_style4) {
                                ((PortalClientItem_style4) baseStyle).setsearchKey(searchKey);
                            }
                        }
                    }
                }

                // Copies the returned paging onto the merged form so the next load continues from
                // it.
                item.form.pageIndex = pagination.pageIndex;
                item.form.pageSize = pagination.pageSize;

                // Regroups the item's rows so the merged page shows up in the list.
                item.itemListener.group();
            }
        }

        @Override
        public void onFailure(ExtendPagination pagination) {
            FormItem item = itemRef.get();
            FooterViewHolder holder = holderRef.get();
            // Show the load-more button again so the page can be retried. The rows are not
            // regrouped: that would rebuild an auto-loading footer and retry at once.
            if (null != item && null != holder && holder.loadMoreButton.getTag() == item) {
                // Clearing expanded makes a later bind of this item show the button rather than
                // load again. It runs only while the button's tag is still this item, so a holder
                // reused for another footer is left alone.
                item.expanded = false;
                holder.loadingBar.setVisibility(View.GONE);
                holder.loadMoreButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
