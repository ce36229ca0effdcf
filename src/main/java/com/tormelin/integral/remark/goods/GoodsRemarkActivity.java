/*
 * Shows a paged list of log items loaded by LogRecordLoader. The first page is requested with
 * isRefresh false, and footer refreshes request with isRefresh true. Each loaded batch is appended
 * to the adapter, and the empty panel or the list is shown depending on the total count. A scroll
 * listener on the list's ViewTreeObserver starts a footer refresh at the bottom of the list. It is
 * detached when a refresh-type batch arrives and cleared in onDestroy. Tapping an item's button
 * runs that item's btnUrl action, and debug builds add a navigation button to the points log page.
 */
package com.tormelin.integral.remark.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.integral.remark.jifen.JifenRemarkActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.usagelog.LogRecordLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class GoodsRemarkActivity extends BaseActivity {
    private ListView remarkList;
    private GoodsRemarkAdapter adapter;
    private LogRecordLoader dataLoader = new LogRecordLoader();
    private RefreshGroup refreshGroup;
    private View noDataPanel;
    private NavigationBar navigationBar;

    private void initData() {
        // The first load passes false, so the callback keeps the scroll listener attached and
        // leaves the group's mode at 2.
        dataLoader.loadLogs(false, loadCallback);
    }

    LogRecordLoader.LogItemsListener loadCallback = new LogRecordLoader.LogItemsListener() {

        @Override
        public void onLogItemsLoaded(List<ProtocolData.LogItem> items, boolean isRefresh) {
            // Appends rather than replaces, so the count below covers every batch loaded so far.
            adapter.addDataArray(items);
            // The empty panel and the list swap according to the number of items loaded so far.
            boolean isNoData = adapter.getCount() == 0;
            // A refresh-type batch sets the group to mode 0 and detaches the scroll listener while
            // keeping the field, so scrolling no longer starts footer loads.
            if (isRefresh) {
                refreshGroup.setMode(0);
                removeOnScrollListener(false);
            }
            // Runs for every batch, ending the footer refresh that isFooterRefreshing checks in
            // the scroll listener.
            refreshGroup.finishFooterRefresh();
            noDataPanel.setVisibility(isNoData ? View.VISIBLE : View.GONE);
            remarkList.setVisibility(isNoData ? View.GONE : View.VISIBLE);
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (refreshGroup.isAtBottom(remarkList)) {
                if (!refreshGroup.isFooterRefreshing()) {
                    // Loads more only when the list holds at least one page; for example, with a
                    // page size of 20 and 15 items, 15 − 20 = −5, so no footer refresh starts.
                    if (0 <= remarkList.getAdapter().getCount() - dataLoader.getLogPageSize())
                        refreshGroup.refreshFooter();
                }
            }
        }
    };

    private void initView() {
        adapter = new GoodsRemarkAdapter(this);
        noDataPanel = findViewById(R.id.panel_no_data);
        refreshGroup = (RefreshGroup) findViewById(R.id.refresh_group);
        // The group starts in mode 2 and switches to mode 0 after the first refresh-type batch.
        refreshGroup.setMode(2);
        refreshGroup.initFooter();
        refreshGroup.setOnFooterViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onRefresh() {
                // Footer loads pass true, which leads the callback to detach the scroll listener.
                dataLoader.loadLogs(true, loadCallback);
            }

            @Override
            public void onScrollChanged(int y) {

            }
        });
        adapter.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The adapter tags each button with its LogItem in bind, so the tag is the row's
                // item.
                ProtocolData.LogItem item = (ProtocolData.LogItem) v.getTag();
                GoodsRemarkActivity.this.executeNdAction(item.btnUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        remarkList = (ListView) findViewById(R.id.remark_list);
        remarkList.setAdapter(adapter);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // The link to the points log page is added only when AppConfig.debugLog is set.
        if (AppConfig.debugLog) {
            navigationBar.setRightText(getString(R.string.jifen_remark));
            navigationBar.setUpRightViewTextColor(getResources().getColor(R.color.uniform_text_1));
            navigationBar.setUpRightListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    reportTrackPositionRelative(100);
                    JifenRemarkActivity.start(GoodsRemarkActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        setListScrollListener();
    }

    /**
     * Passing false only detaches the listener so that setListScrollListener could add it again;
     * passing true also drops the reference.
     */
    private void removeOnScrollListener(boolean needSetNull) {
        if (null != scrollListener) {
            remarkList.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            if (needSetNull) {
                scrollListener = null;
            }
        }
    }

    public static void start(Activity context) {
        Intent it = new Intent(context, GoodsRemarkActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_remark_layout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener and nulls the field before the base class tears down.
        removeOnScrollListener(true);
        super.onDestroy();
    }

    public void setListScrollListener() {
        remarkList.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }
}
