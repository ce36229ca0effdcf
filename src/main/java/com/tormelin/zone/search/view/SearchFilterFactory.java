/*
 * Builds clickable filter chips inside a FlowLayout and keeps each chip's selected state in step
 * with its SearchFilterInfo. createStrategy picks a single-select or multi-select strategy from
 * the SelectModel. The shared base class inflates one TextView per info, tags the view with that
 * info, and replays any stored selection by performing a click. The click handlers flip the view's
 * selected state, write it back to isSelected, and then report the click to the Sensors Data
 * tracking helper.
 */
package com.tormelin.zone.search.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.FlowLayout;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 书库筛选页的工厂类
 */

public class SearchFilterFactory {

    interface FilterStrategy {
        /**
         * 绑定过滤选项数据
         *
         * @param filterFlow  容器
         * @param displayModel  显示方式
         * @param searchFilterInfos 过滤列表数据
         */
        void bind(FlowLayout filterFlow, NdDataConst.DisplayModel displayModel, List<NdSearchFilterData.SearchFilterInfo> searchFilterInfos);

        /**
         * 释放资源
         */
        void release();

        void applyColorFilter(ColorFilter colorFilter);
    }

    /**
     * Instantiates the chosen nested class by reflection. Any other SelectModel, or a failed
     * construction, returns null, which callers must check.
     */
    public static FilterStrategy createStrategy(NdDataConst.SelectModel selectModel) {
        Class<? extends FilterStrategy> strategy = null;
        switch (selectModel) {
            case RADIO:
                strategy = SingleSelectStrategy.class;
                break;
            case MULTI:
                strategy = MultiSelectStrategy.class;
                break;
        }

        if (strategy != null) {
            try {
                return strategy.newInstance();
            } catch (Exception e) {
                Logger.d(e);
            }
        }
        return null;
    }

    /**
     * Subclasses supply onClick and release. The strategy registers itself as the click listener
     * of every chip it creates, so its state covers the chips from its binds.
     */
    abstract static class BaseFilterStrategy implements FilterStrategy, View.OnClickListener {
        @Override
        public void bind(FlowLayout filterFlow, NdDataConst.DisplayModel displayModel, List<NdSearchFilterData.SearchFilterInfo> searchFilterInfos) {
            if (filterFlow != null) {
                // Views are cleared first, so binding again replaces the chips instead of
                // appending to them.
                filterFlow.removeAllViews();
                Context context = filterFlow.getContext();
                if (searchFilterInfos != null && !searchFilterInfos.isEmpty()) {
                    int len = searchFilterInfos.size();
                    for (int i = 0; i < len; ++i) {
                        NdSearchFilterData.SearchFilterInfo filterInfo = searchFilterInfos.get(i);
                        View chipView = createChipView(context, filterInfo);
                        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // breakLine is set to true on every chip only in BLOCK display mode.
                        params.breakLine = (displayModel == NdDataConst.DisplayModel.BLOCK);
                        filterFlow.addView(chipView, params);
                    }
                }
            }
        }

        private View createChipView(Context context, NdSearchFilterData.SearchFilterInfo filterInfo) {
            TextView view = null;
            if (context != null && filterInfo != null) {
                // Returns null when context or filterInfo is null or the inflated root is not a
                // TextView.
                View child = View.inflate(context, R.layout.layout_search_filter_view, null);
                if (child != null && child instanceof TextView) {
                    view = (TextView) child;
                    // The label is built from the info's name and count through the
                    // search_filter_format string.
                    view.setText(context.getString(R.string.search_filter_format, filterInfo.name, filterInfo.count));
                    view.setDuplicateParentStateEnabled(false);
                    view.setOnClickListener(this);

                    // The tag carries the info so that onClick can write the new state back into
                    // it.
                    view.setTag(filterInfo);

                    // The click runs after the listener is set, so a stored selection passes
                    // through the strategy's own onClick. In single mode this also records
                    // selectedView, and the toggle turns the view on and keeps isSelected true.
                    if (filterInfo.isSelected) {
                        view.performClick();
                    }
                }
            }

            return view;
        }

        /**
         * No-op here; the color filter is ignored.
         */
        @Override
        public void applyColorFilter(ColorFilter colorFilter) {
        }
    }

    static class SingleSelectStrategy extends BaseFilterStrategy {

        /**
         * The chip chosen in single mode, or null when none is chosen.
         */
        private View selectedView;

        @Override
        public void release() {
            this.selectedView = null;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The earlier choice is toggled first, which normally turns it off.
            if (selectedView != null) {
                Object tag = selectedView.getTag();
                if (tag != null && tag instanceof NdSearchFilterData.SearchFilterInfo) {
                    NdSearchFilterData.SearchFilterInfo filterInfo = (NdSearchFilterData.SearchFilterInfo)tag;
                    boolean selected = !selectedView.isSelected();
                    selectedView.setSelected(selected);
                    filterInfo.isSelected = selected;
                }
            }

            // With A chosen, a click on B turns A off, turns B on and records B. A second click on
            // B only turns B off and leaves no chip chosen.
            if (selectedView != v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof NdSearchFilterData.SearchFilterInfo) {
                    NdSearchFilterData.SearchFilterInfo filterInfo = (NdSearchFilterData.SearchFilterInfo)tag;
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    filterInfo.isSelected = selected;
                }

                selectedView = v;
            } else {
                selectedView = null;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    static class MultiSelectStrategy extends BaseFilterStrategy {
        @Override
        public void release() {

        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // In multi mode each chip toggles on its own, with no link to the others.
            Object tag = v.getTag();
            if (tag != null && tag instanceof NdSearchFilterData.SearchFilterInfo) {
                NdSearchFilterData.SearchFilterInfo filterInfo = (NdSearchFilterData.SearchFilterInfo)tag;
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                filterInfo.isSelected = selected;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
