/*
 * Binds a three-level filter panel and loads a sub-form for the current choice. Two grids list the
 * first-column and second-column options, and a fixed-width third grid lists the children of the
 * selected second-column entry, collapsed to one row behind an expand cell when there are more
 * than fit. Every cell click ends in requestSelection, which fills the item's action URL with the
 * chosen values, fetches a form list, and on success stores the indices and first form on the
 * style object and asks the item listener to regroup. The sentinel cells, the display buffer and
 * currentItem belong to the creator, so every holder it binds shares them. bindData must run
 * before any request, because the request callbacks read currentItem.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class Style57Creator extends
        LayoutItemCreator<Style57Creator.Style57Holder, FormChildItem> {

    /**
     * Column count of the third grid. bindConditions uses it to decide when to collapse and how
     * much to pad, and Condition3Adapter uses it to pick each cell's text alignment.
     */
    private int columns = 4;

    /**
     * Filler cell for the third grid, recognised by reference in the click handler and ignored
     * there. One instance serves every padded slot.
     */
    ProtocolData.PortalItem_Style50_Child blankItem;
    /**
     * Expand or collapse cell appended after the padding. Its value holds the text of
     * style.expand, which Condition3Adapter parses to pick the arrow icon.
     */
    ProtocolData.PortalItem_Style50_Child expandItem;
    /**
     * Buffer rebuilt on each collapsible bindConditions call and handed to the third adapter. It
     * is one list per creator, not per holder.
     */
    List<ProtocolData.PortalItem_Style50_Child> displayList;


    /**
     * The item bound last. Request callbacks act
     * on whatever item is current when they fire.
     */
    private FormChildItem currentItem = null;

    /**
     * Both sentinels are built through the ProtocolData singleton because they are inner-class
     * instances.
     */
    public Style57Creator() {
        super(R.layout.item_form_style_57);
        blankItem = ProtocolData.getInstance().new PortalItem_Style50_Child();
        expandItem = ProtocolData.getInstance().new PortalItem_Style50_Child();
        displayList = new ArrayList<>();
    }

    /**
     * Builds the request URL from the style's action template and the three chosen indices, then
     * fetches the matching sub-form. The indices are written back to the style only when the
     * response succeeds.
     */
    private void requestSelection(int selectedIndex1, int selectedIndex2,
                                  int selectedIndex3, final ProtocolData.PortalItem_Style57 style) {
        final NdAction.ActionData action = NdAction.ActionData.parse(style.action);
        // An action that does not parse ends the call before the loading view is shown, so the
        // selection stays as it was.
        if (action == null) {
            return;
        }

        // An index past the end of its column falls back to the first entry. The third-column
        // check runs against the already clamped second index, so switching to a second entry with
        // fewer children resets the third choice to 0.
        if (selectedIndex1 >= style.selectCol1.size()) {
            selectedIndex1 = 0;
        }
        if (selectedIndex2 >= style.selectCol2.size()) {
            selectedIndex2 = 0;
        }
        if (selectedIndex3 >= style.selectCol2.get(selectedIndex2).child
                .size()) {
            selectedIndex3 = 0;
        }

        // Final copies of the clamped indices for the callback below.
        final int col1Index = selectedIndex1;
        final int col2Index = selectedIndex2;
        final int col3Index = selectedIndex3;

        // onError and onPulled switch back to the list view once the request ends.
        currentItem.styleLayout.showLoading();
        // id first holds the first-column value and is reused below for the finished URL.
        String id = style.selectCol1 == null
                || style.selectCol1.size() <= selectedIndex1 ? "" : style.selectCol1
                .get(selectedIndex1).value;
        ProtocolData.PortalItem_Style57_Child secondColItem = null;
        int channel = 0;
        String secondId = "";
        if (style.selectCol2 != null && style.selectCol2.size() > selectedIndex2) {
            secondColItem = style.selectCol2.get(selectedIndex2);
        }

        if (secondColItem != null) {
            channel = secondColItem.channel;
            secondId = secondColItem.child.size() <= selectedIndex3 ? ""
                    : secondColItem.child.get(selectedIndex3).value;
        }
        // The placeholders are replaced in order. For example, with first value "a", child value
        // "b" and channel 2, ":rank/:cid/:channel" becomes "a/b/2".
        id = action.getUrl().replace(":rank", id).replace(":cid", secondId)
                .replace(":channel", String.valueOf(channel));

        currentItem.dataSource.requestData(DataSourceType.ACT, 0,
                UrlUtils.signUrlShort(id),
                ProtocolData.Response_8001.class, null, null,
                new DataListener<ProtocolData.Response_8001>() {
                    @Override
                    public void onError(int requestCode, int errorCode, DataResult errorDescription) {
                        currentItem.styleLayout.showListView();
                        ToastHelper.queueLongText(ResourceUtil.getString(R.string.service_err) + errorCode);
                    }

                    @Override
                    public void onException(int requestCode, int errorCode, DataResult errorDescription, Throwable error) {
                        DataListenerHelper.notifyException(this, requestCode, errorCode, errorDescription, error);
                    }

                    @Override
                    public void onPulled(int requestCode, ProtocolData.Response_8001 response, DataResult errorDescription) {
                        currentItem.styleLayout.showListView();
                        // 10000 is the success state. Only then are the indices stored, so a
                        // failed request leaves the old selection in place and shows the server
                        // message instead.
                        if (response.resultState == 10000) {
                            style.col1Index = col1Index;
                            style.col2Index = col2Index;
                            style.col3Index = col3Index;
                            // Only the first form of the response is kept as the sub-form.
                            style.subForm = response.formList.get(0);
                            currentItem.itemListener.group();
                            return;
                        }
                        ToastHelper.queueLongText(response.errMsg);
                    }
                }, false);

    }

    /**
     * Fills the third grid from the children of the selected second-column entry. With 4 columns
     * and 10 children, the collapsed view shows the first 3 plus the expand cell, giving one row.
     * The expanded view shows 10 children, 3 - 10 % 4 = 1 blank and the expand cell, giving 12
     * cells in 3 rows. Four or fewer children are shown as they are, with no toggle.
     */
    private void bindConditions(Style57Holder holder, ProtocolData.PortalItem_Style57 style) {
        ArrayList<ProtocolData.PortalItem_Style50_Child> entity = style.selectCol2.get(style.col2Index).child;
        if (entity.size() > columns) {
            List<ProtocolData.PortalItem_Style50_Child> dataList = entity;
            if (!style.expand) {
                dataList = entity.subList(0, columns - 1);
            }

            expandItem.name = ResourceUtil.getString(style.expand ? R.string.unexpand : R.string.sign_expand);
            expandItem.value = String.valueOf(style.expand);

            displayList.clear();
            displayList.addAll(dataList);
            // Pads so that the expand cell always lands in the last column. For example, 8
            // expanded children give 3 - 0 = 3 blanks.
            int left = columns - 1 - displayList.size() % columns;
            for (int i = 0; i < left; i++) {
                displayList.add(blankItem);
            }
            displayList.add(expandItem);
            holder.adapter3.setDataArray(displayList);
        } else {
            holder.adapter3.setDataArray(entity);
        }
        // The selection is matched by position in the displayed list, so a selected child hidden
        // by the collapse gets no highlight.
        holder.adapter3.setSelectedIndex(style.col3Index);
    }

    @Override
    protected Style57Holder createHolder(Context context, View convertView) {
        // The first two grids keep the column count from the layout, and only the third is set
        // from columns.
        Style57Holder holder = new Style57Holder();
        holder.adapter1 = new Condition1Adapter(context);
        holder.grid1 = (ExpandableHeightGridView) convertView
                .findViewById(R.id.condition1);
        holder.grid1.setExpanded(true);
        holder.grid1.setTouchable(true);
        holder.grid1.setAdapter(holder.adapter1);

        holder.adapter2 = new Condition2Adapter(context);
        holder.grid2 = (ExpandableHeightGridView) convertView
                .findViewById(R.id.condition2);
        holder.grid2.setExpanded(true);
        holder.grid2.setTouchable(true);
        holder.grid2.setAdapter(holder.adapter2);

        holder.adapter3 = new Condition3Adapter(context);
        holder.grid3 = (ExpandableHeightGridView) convertView
                .findViewById(R.id.condition3);
        holder.grid3.setNumColumns(columns);
        holder.grid3.setExpanded(true);
        holder.grid3.setTouchable(true);
        holder.grid3.setAdapter(holder.adapter3);

        // bindData sets currentItem again before any request can use it.
        currentItem = null;
        return holder;
    }

    @Override
    protected void bindData(final Style57Holder holder, final FormChildItem item,
                            IDrawablePullover imagePuller, Context context) {

        // Listeners and adapter data are set only when the holder gets a different item. Binding
        // the same item into the same holder again changes nothing.
        if (holder.boundItem != item) {
            holder.boundItem = item;
            // The request callbacks read this shared field, so they act on the last item bound by
            // this creator.
            currentItem = item;
            // Only the first child of the item is used, and it must be a Style57 portal item.
            final ProtocolData.PortalItem_Style57 style = (ProtocolData.PortalItem_Style57) item.children.get(0);

            holder.adapter1.setDataArray(style.selectCol1);
            holder.adapter1.setSelectedIndex(style.col1Index);

            holder.adapter2.setDataArray(style.selectCol2);
            holder.adapter2.setSelectedIndex(style.col2Index);

            bindConditions(holder, style);

            // A first-column click keeps the other two indices, and requestSelection clamps them
            // if needed.
            holder.grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    requestSelection(position, style.col2Index, style.col3Index, style);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }

            });
            holder.grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    requestSelection(style.col1Index, position, style.col3Index, style);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
            // The third grid sees padding and toggle cells too, so they are told apart by
            // reference before a child position is used as an index.
            holder.grid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Object obj = parent.getItemAtPosition(position);
                    if (blankItem == obj) {
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }

                    if (expandItem == obj) {
                        // Expanding only rebuilds the grid locally, with no request.
                        style.expand = !style.expand;
                        bindConditions(holder, style);
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }

                    // The children lead the displayed list, so a position here is also the child's
                    // index in the entry.
                    requestSelection(style.col1Index, style.col2Index, position, style);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });

            // An item that already holds a sub-form is not fetched again, so binding a cached item
            // into a new holder costs no request.
            if (style.subForm != null) {
                return;
            }

            requestSelection(style.col1Index, style.col2Index, style.col3Index, style);
        }
    }

    public static class Style57Holder implements ViewHolder {
        public ExpandableHeightGridView grid1;
        public ExpandableHeightGridView grid2;
        public ExpandableHeightGridView grid3;

        public Condition1Adapter adapter1;
        public Condition2Adapter adapter2;
        public Condition3Adapter adapter3;
        /**
         * Item last bound into this holder. bindData compares it to skip rebinding the same item.
         */
        private FormChildItem boundItem;
    }

    /**
     * Grid adapter for the first column, highlighting the cell whose position equals
     * selectedIndex.
     */
    private class Condition1Adapter extends
            SelectableDataAdapter<ProtocolData.PortalItem_Style50_Child> {
        private int selectedIndex = 0;

        public Condition1Adapter(Context context) {
            super(context);
        }

        /**
         * Redraws the grid so the highlight moves at once.
         */
        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;

            // Recycled views carry their ItemHolder in the tag, so lookups happen only when a view
            // is inflated.
            if (convertView != null) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.uniform_form_head_gridview_item, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind((ProtocolData.PortalItem_Style50_Child) getItem(position), position, selectedIndex);
            return convertView;
        }

        private class ItemHolder implements ViewHolder {
            TextView label;

            public ItemHolder(View root) {
                this.label = (TextView) root.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style50_Child entity, int position, int selectedIndex) {

                label.setSelected(selectedIndex == position);
                label.setText(entity.name == null ? "" : entity.name);
            }
        }

    }

    /**
     * Same as the first-column adapter but over second-column entries, which carry a channel and
     * their own child list.
     */
    private class Condition2Adapter extends
            SelectableDataAdapter<ProtocolData.PortalItem_Style57_Child> {
        private int selectedIndex = 0;

        public Condition2Adapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;

            if (convertView != null) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.uniform_form_head_gridview_item, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind((ProtocolData.PortalItem_Style57_Child) getItem(position), position, selectedIndex);
            return convertView;
        }

        private class ItemHolder implements ViewHolder {
            TextView label;

            public ItemHolder(View root) {
                this.label = (TextView) root.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style57_Child entity, int position, int selectedIndex) {

                label.setSelected(selectedIndex == position);
                label.setText(entity.name == null ? "" : entity.name);
            }
        }

    }

    /**
     * Adapter for the third grid. It uses its own cell layout, aligns text by column and gives the
     * expand cell an arrow icon.
     */
    private class Condition3Adapter extends
            SelectableDataAdapter<ProtocolData.PortalItem_Style50_Child> {
        private int selectedIndex = 0;

        public Condition3Adapter(Context context) {
            super(context);
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ItemHolder holder = null;

            if (convertView != null) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_form_style_57_condition_item, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            holder.bind((ProtocolData.PortalItem_Style50_Child) getItem(position), position, selectedIndex);
            return convertView;
        }

        private class ItemHolder implements ViewHolder {
            TextView label;

            public ItemHolder(View root) {
                this.label = (TextView) root.findViewById(R.id.text);
            }

            public void bind(ProtocolData.PortalItem_Style50_Child entity, int position, int selectedIndex) {

                // The expand cell is never highlighted, even when its position equals
                // selectedIndex.
                label.setSelected(entity != expandItem && selectedIndex == position);
                label.setText(entity.name == null ? "" : entity.name);
                int gravity = Gravity.CENTER;
                // For example, with 4 columns position 5 is column 1 and stays centred, while
                // position 7 is column 3 and is right-aligned.
                int currentColumn = position % columns;
                if (currentColumn == 0) { // 第一列
                    gravity = Gravity.LEFT;
                } else if (currentColumn == columns - 1) {// 最后一列
                    gravity = Gravity.RIGHT;
                }
                label.setGravity(gravity);
                // Zero clears the icon, so a recycled view that once showed the expand cell loses
                // its arrow.
                int drawable = 0;
                if (entity == expandItem) { // 展开操作时
                    boolean expanded = false;
                    try {
                        // Boolean.valueOf gives true only for "true" in any case, and false for
                        // anything else, including null.
                        expanded = Boolean.valueOf(entity.value);
                    } catch (Throwable e) {
                    }
                    if (expanded) { // 是否已经展开
                        drawable = R.drawable.style57_condition_expand;
                    } else {
                        drawable = R.drawable.style57_condition_collapse;
                    }
                }
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            }
        }

    }
}
