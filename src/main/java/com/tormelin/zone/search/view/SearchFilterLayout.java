/*
 * A vertical filter section: a header row with a colored bar and a title, a FlowLayout of filter
 * chips, then a divider. setSearchFilter releases the previous strategy, sets the title, and asks
 * SearchFilterFactory for a strategy that fills the flow with chips. Detaching from the window
 * releases that strategy. A touch listener consumes every touch delivered to the layout itself.
 */
package com.tormelin.zone.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.FlowLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdSearchFilterData;

/**
 * 书库搜索筛选框视图
 */
public class SearchFilterLayout extends LinearLayout {
    /**
     * Handles chip clicks. It is null when no filter is bound, or after detach or release.
     */
    private SearchFilterFactory.FilterStrategy strategy;
    private TextView titleView;
    private TextView topIcon;
    private FlowLayout filterFlow;
    private LinearLayout headerRow;

    public SearchFilterLayout(Context context) {
        this(context, null);
    }

    public SearchFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the header, chips and divider stack in the order initViews adds them.
        super.setOrientation(LinearLayout.VERTICAL);
        // touchBlocker returns true, so touches that reach this layout are handled here and not
        // passed on to its parent.
        super.setOnTouchListener(touchBlocker);
        initReserved();
        initViews();
    }

    /**
     * Empty hook that runs before initViews.
     */
    private void initReserved() {

    }

    private void addFlowLayout() {
        filterFlow = new FlowLayout(getContext());
        int padding = AppUtils.getDimensionPixel(R.dimen.search_filter_content_padding_lr);
        filterFlow.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.getDimensionPixel(R.dimen.search_filter_content_margin_top);
        addView(filterFlow, params);
    }

    private void addDividerView() {
        LinearLayout dividerLayout = new LinearLayout(getContext());
        dividerLayout.setBackgroundResource(R.drawable.line_rank_style_repeat);
        dividerLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.getDimensionPixel(R.dimen.search_filter_top_padding_lr);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.getDimensionPixel(R.dimen.search_filter_divider_margin_lr);
        params.leftMargin = padding;
        params.rightMargin = padding;
        addView(dividerLayout, params);
    }

    private void addHeaderRow() {
        // 顶部标题栏
        headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        int padding = AppUtils.getDimensionPixel(R.dimen.search_filter_top_padding_lr);
        headerRow.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.getDimensionPixel(R.dimen.search_filter_top_margin_top);
        addView(headerRow, params);

        // 图标
        topIcon = new TextView(getContext());
        // Text size 0 leaves only the red background, drawn as a bar sized by the icon width and
        // height dimensions.
        topIcon.setTextSize(0);
        topIcon.setBackgroundColor(getResources().getColor(R.color.uniform_red));
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.width = AppUtils.getDimensionPixel(R.dimen.search_filter_top_icon_width);
        iconParams.height = AppUtils.getDimensionPixel(R.dimen.search_filter_top_icon_height);
        headerRow.addView(topIcon, iconParams);

        // 标题
        titleView = new TextView(getContext());
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The pixel unit is used because getDimensionPixel already returns pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixel(R.dimen.search_filter_top_label_textsize));
        titleView.setTextColor(getResources().getColor(R.color.uniform_black));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = AppUtils.getDimensionPixel(R.dimen.search_filter_top_label_margin_left);
        headerRow.addView(titleView, titleParams);
    }

    /**
     * The order of these calls sets the vertical order of the sections.
     */
    private void initViews() {
        addHeaderRow();
        addFlowLayout();
        addDividerView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing drops the single-select view reference. Reattaching does not rebind, so
        // setSearchFilter must be called again.
        if (strategy != null) {
            strategy.release();
            strategy = null;
        }
    }

    public void setSearchFilter(NdSearchFilterData.SearchFilter filter) {
        // The old strategy is released before a new bind. A null filter leaves the existing chips
        // and title in place.
        if (strategy != null) {
            strategy.release();
            strategy = null;
        }

        if (filter != null && titleView != null && filterFlow != null) {
            titleView.setText(filter.title);
            // For an unsupported select model this is null and the chips are not rebuilt.
            strategy = SearchFilterFactory.createStrategy(filter.selectModel);
            if (strategy != null) {
                strategy.bind(filterFlow, filter.displayModel, filter.searchFilterInfos);
            }
        }
    }

    private View.OnTouchListener touchBlocker = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

}
