/*
 * Shows three selectable grids of filter values for a style-61 portal item and reloads the item's
 * content when a value is picked. createHolder pairs each grid with its own ChildAdapter. bindData
 * fills the adapters from SelectCol1 to SelectCol3 with the stored indexes, sets the click
 * listeners, and requests data on the first bind if no sub-form is loaded yet. requestSelection
 * fills the action URL with the chosen values and fetches it through the item's data source. On
 * success it stores the indexes and the first returned form in the style, then asks the item
 * listener to regroup, so the style object holds the committed selection across binds.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Style61Creator extends LayoutItemCreator<Style61Creator.Style61Holder, FormChildItem> {

    /**
     * Holds the last item bound by this creator.
     */
    private FormChildItem item;

    /**
     * Passes the layout in which createHolder looks up the three grids.
     */
    public Style61Creator() {
        super(R.layout.item_form_style_61);
    }

    @Override
    protected Style61Holder createHolder(Context context, View view) {
        Style61Holder holder = new Style61Holder();

        // The three grids get the same setup, each with its own adapter, so their selections stay
        // independent.
        holder.adapter1 = new ChildAdapter(context);
        holder.condition1 = (ExpandableHeightGridView) view.findViewById(R.id.condition1);
        holder.condition1.setExpanded(true);
        holder.condition1.setTouchable(true);
        holder.condition1.setAdapter(holder.adapter1);

        holder.adapter2 = new ChildAdapter(context);
        holder.condition2 = (ExpandableHeightGridView) view.findViewById(R.id.condition2);
        holder.condition2.setExpanded(true);
        holder.condition2.setTouchable(true);
        holder.condition2.setAdapter(holder.adapter2);

        holder.adapter3 = new ChildAdapter(context);
        holder.condition3 = (ExpandableHeightGridView) view.findViewById(R.id.condition3);
        holder.condition3.setExpanded(true);
        holder.condition3.setTouchable(true);
        holder.condition3.setAdapter(holder.adapter3);

        // item is cleared when a new holder is made, and bindData sets it again.
        item = null;
        return holder;
    }

    @Override
    protected void bindData(final Style61Holder holder, final FormChildItem item, IDrawablePullover drawablePuller, Context context) {
        // Adapters and listeners are reset only when the holder gets a different item. Each
        // listener captures the `style` of the item bound here.
        if (holder.boundItem != item) {
            holder.boundItem = item;
            this.item = item;

            final ProtocolData.PortalItem_Style61 style = (ProtocolData.PortalItem_Style61) item.children.get(0);

            // Each adapter shows its column values and highlights the index stored in the style,
            // which changes only after a successful request.
            holder.adapter1.setDataArray(style.SelectCol1);
            holder.adapter1.setSelectedIndex(style.col1Index);

            holder.adapter2.setDataArray(style.SelectCol2);
            holder.adapter2.setSelectedIndex(style.col2Index);

            holder.adapter3.setDataArray(style.SelectCol3);
            holder.adapter3.setSelectedIndex(style.col3Index);

            holder.condition1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on column 1 requests with the tapped position and the other two
                    // columns' stored indexes, read from style at click time; the column 2 and 3
                    // listeners do the same for their own column.
                    requestSelection(position, style.col2Index, style.col3Index, style, item);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });

            holder.condition2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    requestSelection(style.col1Index, position, style.col3Index, style, item);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });

            holder.condition3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    requestSelection(style.col1Index, style.col2Index, position, style, item);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });

            // Once a response has stored subForm, rebinding makes no new request and the loaded
            // form is used as it is.
            if (style.subForm != null) return;

            // 请求数据
            requestSelection(style.col1Index, style.col2Index, style.col3Index, style, item);
        }
    }

    /**
     * Overload that uses the item most recently bound by this creator.
     */
    private void requestSelection(final int selectedCol1, final int selectedCol2, final int selectedCol3, final ProtocolData.PortalItem_Style61 style) {
        requestSelection(selectedCol1, selectedCol2, selectedCol3, style, item);
    }

    private void requestSelection(final int selectedCol1, final int selectedCol2, final int selectedCol3, final ProtocolData.PortalItem_Style61 style, final FormChildItem item) {
        // When the style's Action does not parse, nothing happens and no loading state is shown.
        NdAction.ActionData action = NdAction.ActionData.parse(style.Action);
        if (action != null) {
            // Out-of-range indexes fall back to 0. With SelectCol2 of size 3, position 5 becomes 0
            // and position 2 is kept.
            final int col1Index = selectedCol1 >= style.SelectCol1.size() ? 0 : selectedCol1;
            final int col2Index = selectedCol2 >= style.SelectCol2.size() ? 0 : selectedCol2;
            final int col3Index = selectedCol3 >= style.SelectCol3.size() ? 0 : selectedCol3;


            // Loading is shown before the request; onPulled and onError both switch back to the
            // list view.
            item.styleLayout.showLoading();

            String rankValue;
            // A column with no entry at the index gives an empty value, so its placeholder is
            // replaced by nothing.
            if (style.SelectCol1 != null && style.SelectCol1.size() > col1Index) {
                rankValue = style.SelectCol1.get(col1Index).Value;
            } else {
                rankValue = "";
            }

            ProtocolData.PortalItem_Style61_Child full = null;
            if (style.SelectCol2 != null && style.SelectCol2.size() > col2Index) {
                full = style.SelectCol2.get(col2Index);
            }

            ProtocolData.PortalItem_Style61_Child over = null;
            if (style.SelectCol3 != null && style.SelectCol3.size() > col3Index) {
                over = style.SelectCol3.get(col3Index);
            }

            String fullValue = "";
            if (full != null) {
                fullValue = full.Value;
            }

            String overValue = "";
            if (over != null) {
                overValue = over.Value;
            }

            // Each placeholder is replaced wherever it occurs: :rank by column 1, :full by column
            // 2 and :tid by column 3. A URL ending in rank=:rank&tid=:tid with values hot and 7
            // becomes rank=hot&tid=7.
            String url = action.getUrl();
            url = url.replace(":rank", rankValue);
            url = url.replace(":full", fullValue);
            url = url.replace(":tid", String.valueOf(overValue));

            // The signed URL is fetched through the item's data source and parsed as
            // Response_8001; the listener then updates the item's layout.
            item.dataSource.submitPullIfExpired(DataSourceType.ACT,
                    0,
                    UrlUtils.signUrlShort(url),
                    ProtocolData.Response_8001.class, null, null, new DataListener<ProtocolData.Response_8001>() {
                        @Override
                        public void onPulled(int nUsed, ProtocolData.Response_8001 rb, DataResult responseHeaders) {
                            item.styleLayout.showListView();

                            // Only result state 10000 commits the selection: the three clamped
                            // indexes and the first returned form are stored in the style, then
                            // group() lets the item listener rebuild. Any other state shows errMsg
                            // and keeps the previous selection.
                            if (rb.resultState == 10000) {
                                style.col1Index = col1Index;
                                style.col2Index = col2Index;
                                style.col3Index = col3Index;

                                style.subForm = rb.formList.get(0);;
                                item.itemListener.group();
                            } else {
                                ToastHelper.queueLongText(rb.errMsg);
                            }
                        }

                        @Override
                        public void onError(int nUsed, int errorCode, DataResult responseHeaders) {
                            item.styleLayout.showListView();
                            // The error code is appended to the service error string.
                            ToastHelper.queueLongText(ResourceUtil.getString(R.string.service_err) + errorCode);
                        }

                        @Override
                        public void onException(int nUsed, int errorCode, DataResult responseHeaders, Throwable error) {
                            // Exceptions are handed to DataListenerHelper along with this
                            // listener.
                            DataListenerHelper.notifyException(this, nUsed, errorCode, responseHeaders, error);
                        }
                    }
                    , false);
        }
    }

    /**
     * Holds the three grids, their adapters, and the last bound item, which bindData uses to skip
     * rebinding the same item.
     */
    public static class Style61Holder implements ViewHolder {
        public ExpandableHeightGridView condition1;
        public ExpandableHeightGridView condition2;
        public ExpandableHeightGridView condition3;

        public ChildAdapter adapter1;
        public ChildAdapter adapter2;
        public ChildAdapter adapter3;
        private FormChildItem boundItem;
    }

    private class ChildAdapter extends SelectableDataAdapter<ProtocolData.PortalItem_Style61_Child> {
        /**
         * Index of the highlighted entry; it stays 0 until setSelectedIndex is called.
         */
        private int selectedIndex = 0;

        public ChildAdapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            // Redraws the grid so the highlight moves to the new index.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            // A recycled view already carries its ChildHolder in its tag.
            if (convertView != null) {
                holder = (ChildHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.uniform_form_head_gridview_item, null);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind((ProtocolData.PortalItem_Style61_Child) getItem(position), position, selectedIndex);
            return convertView;
        }

        private class ChildHolder implements ViewHolder {

            TextView label;

            public ChildHolder(View convertView) {
                label = (TextView) convertView.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style61_Child item, int position, int selectedIndex) {
                // Only the entry at selectedIndex is marked selected; a null Name shows as empty
                // text.
                label.setSelected(selectedIndex == position);
                label.setText(item.Name == null ? "" : item.Name);
            }
        }
    }
}
