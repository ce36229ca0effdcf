/*
 * Shows a list of search filters and returns the user's choice to the calling screen. On creation
 * it reads a request URL and optional filter data from the intent extras. Data passed in is fed
 * straight into FilterResultCallback; otherwise the filters are requested through NetDataManager
 * with the same callback. The callback stops the loading indicators, then either shows an error
 * through a toast or the RefreshDispatcher, or binds the filters to SearchFilterAdapter inside the
 * RefreshListLayout. Reset clears selection flags in place on the stored searchFilterData, and
 * Confirm returns that same object with the keyword; both do nothing while the list header is
 * refreshing.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataCallbackAdapter;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshDispatcher;
import com.tormelin.common.view.RefreshListLayout;
import com.tormelin.download.UrlParamUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.zone.style.StyleHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchFilterActivity extends BaseActivity {

    /**
     * Extras key under which the caller passes the request URL; getUrlArg reads it.
     */
    public static final String URL_KEY = "url";

    public final static int REQUEST_CODE = 151486;

    private String url;

    /**
     * Taken from the "keyword" query parameter of url, matched case-insensitively, and handed back
     * unchanged on confirm.
     */
    private String keyword;

    /**
     * Last valid result, either passed in or loaded; null until then. resetSelection edits its
     * flags in place and confirmSelection returns it.
     */
    private NdSearchFilterData searchFilterData;

    private NetDataManager requestManager;

    private NavigationBar navigationBar;

    private View toolbar;

    private RefreshDispatcher refreshDispatcher;

    private RefreshListLayout refreshListLayout;

    private TextView footerView;

    /**
     * List currently bound to the adapter. showLoadError checks it to decide between a toast that
     * keeps the old list and the full dispatcher view.
     */
    private ArrayList<NdSearchFilterData.SearchFilter> searchFilters;

    private SearchFilterAdapter filterAdapter;

    /**
     * The navigation bar's left area is checked before the view id, so the back arrow closes the
     * screen whatever its id. The click is tracked on both paths before returning.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (navigationBar!=null&&navigationBar.isViewInLeftArea(v)){
                closeActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            switch (v.getId()){
                case R.id.btn_reset:
                    resetSelection();
                    break;
                case R.id.btn_confirm:
                    confirmSelection();
                    break;
                default:
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Retry from the dispatcher: it is disabled and shown while the request runs, and loading uses
     * rule 0 like the first load.
     */
    private RefreshDispatcher.ReloadListener dispatcherListener = new RefreshDispatcher.ReloadListener() {
        @Override
        public void onReload() {
            if (refreshDispatcher != null) {
                refreshDispatcher.setEnabledState(false);
                refreshDispatcher.setVisibility(View.VISIBLE);
            }
            loadFilters(0);
        }
    };

    /**
     * Only a pull refresh acts here, loading with rule 1. The load-more and scroll callbacks are
     * empty.
     */
    private RefreshListLayout.RefreshListListener listListener = new RefreshListLayout.RefreshListListener() {
        @Override
        public void onRefresh() {
            loadFilters(1);
        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public void onScrollChanged(int scrollState) {

        }
    };

    //---------------------private method--------------------
    private void closeActivity() {
        // Shared by the back arrow and the back key, so both finish without setting a result.
        this.finish();
    }


    /**
     * Ignored while the header is refreshing. With no data it finishes without setResult, so the
     * caller gets the default canceled result. The "args_filter" key matches the one
     * parseFilterArg reads, so a returned result can be passed into a later launch to skip the
     * request.
     */
    private void confirmSelection() {
        if (!isListLoading()) {
            if (searchFilterData != null) {
                Intent intent = new Intent();
                intent.putExtra("args_keyword", keyword);
                intent.putExtra("args_filter", searchFilterData);
                setResult(Activity.RESULT_OK, intent);
            }
            SearchFilterActivity.this.finish();
        }
    }

    /**
     * Three outcomes. When the dispatcher was pullable, the refresh is completed, the dispatcher
     * stays visible and a toast appears. When filters are already shown, only a toast appears and
     * the old list stays. Otherwise the dispatcher is shown in full so the user can retry.
     */
    private void showLoadError(boolean isRefreshing) {
        if (isRefreshing) {
            if (refreshDispatcher != null) {
                refreshDispatcher.completeRefresh();
                refreshDispatcher.setVisibility(View.VISIBLE);
            }
            ToastHelper.queueShortRes(R.string.network_error);
        } else {
            if (searchFilters != null
                    && !searchFilters.isEmpty()) {
                ToastHelper.queueShortRes(R.string.network_error);
            } else {
                if (refreshDispatcher != null) {
                    refreshDispatcher.show();
                    refreshDispatcher.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resets both the dispatcher and the list header. The callback calls it before handling any
     * result, so neither indicator is left running.
     */
    private void stopLoading() {
        if (refreshDispatcher != null) {
            refreshDispatcher.completeRefresh();
            refreshDispatcher.onLoadMore();
            refreshDispatcher.hide();
            refreshDispatcher.setVisibility(View.INVISIBLE);
        }

        if (refreshListLayout != null) {
            refreshListLayout.completeHeaderRefresh();
        }
    }

    private Bundle getIntentExtras() {
        Bundle bundle = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        return bundle;
    }

    /**
     * The instanceof check rejects any other Serializable stored under the key. A null value also
     * fails it.
     */
    private NdSearchFilterData parseFilterArg() {
        Bundle bundle = getIntentExtras();
        if (bundle != null) {
            Serializable dataFromBundle = bundle.getSerializable("args_filter");
            if (dataFromBundle != null && dataFromBundle instanceof NdSearchFilterData) {
                return (NdSearchFilterData) dataFromBundle;
            }
        }
        return null;
    }

    private String getUrlArg() {
        Bundle bundle = getIntentExtras();
        return bundle != null ? bundle.getString(URL_KEY) : null;
    }

    /**
     * Guard used by reset and confirm, so a selection is never changed or returned while the list
     * is being replaced.
     */
    private boolean isListLoading() {
        return (refreshListLayout != null && refreshListLayout.isHeaderRefreshing2());
    }


    //---------------------action------------------------------
    private void loadFilters(int type) {
        // Null after onDestroy, so a reload that arrives late does nothing.
        if (requestManager == null) {
            return;
        }

        // The action id parsed from the URL feeds both the cache name and the request. The URL is
        // signed before it is submitted.
        int actionId = StyleHelper.getActionId(url);
        DataSourceType dataSourceType = DataSourceType.ACT;
        String cacheName = requestManager.buildCacheName(dataSourceType, actionId,
                null, null, NdSearchFilterData.class);

        String signUrl = UrlUtils.signUrl(url);
        // The type (0 for first load or retry, 1 for pull refresh) travels inside the callback and
        // decides how onPulled binds the list.
        requestManager.submitPullIfExpired(dataSourceType, actionId, signUrl,
                NdSearchFilterData.class, null, cacheName, new FilterResultCallback(type), false);
    }

    /**
     * Clears every isSelected flag in place, then refreshes the adapter once.
     */
    private void resetSelection() {
        if (isListLoading()) {
            return;
        }

        if (searchFilterData != null && filterAdapter != null) {
            ArrayList<NdSearchFilterData.SearchFilter> filters = searchFilterData.searchFilters;
            if (filters != null && !filters.isEmpty()) {
                NdSearchFilterData.SearchFilter filter;
                NdSearchFilterData.SearchFilterInfo filterInfo;
                int count = filters.size(), infoCount;
                for (int i = 0; i < count; i++) {
                    filter = filters.get(i);
                    if (filter != null) {
                        ArrayList<NdSearchFilterData.SearchFilterInfo> searchFilterInfos = filter.searchFilterInfos;
                        if (searchFilterInfos != null && !searchFilterInfos.isEmpty()) {
                            infoCount = searchFilterInfos.size();
                            for (int j = 0; j < infoCount; j++) {
                                filterInfo = searchFilterInfos.get(j);
                                if (filterInfo != null && filterInfo.isSelected) {
                                    filterInfo.isSelected = false;
                                    // A radio filter stops after clearing its first selected item;
                                    // other modes clear every selected item. For example, a
                                    // multi-select filter with items 2 and 4 selected has both
                                    // cleared, while a radio filter stops at its first selected
                                    // item.
                                    if (filter.selectModel == NdDataConst.SelectModel.RADIO) {
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }
            filterAdapter.notifyDataSetChanged();
        }
    }


    private void initData() {
        requestManager = new NetDataManager();
        filterAdapter = new SearchFilterAdapter(this);
        // url must be set here before onCreate calls loadFilters or getActionId.
        url = getUrlArg();
        keyword = UrlParamUtils.getValueIgnoreCase("keyword",
                UrlParamUtils.parseUrl(url));
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.search_filter));
        navigationBar.setUpLeftListener(clickListener);
        toolbar = findViewById(R.id.toolbar);
        // Hidden until onPulled receives a non-empty filter list.
        toolbar.setVisibility(View.GONE);
        View resetView = findViewById(R.id.btn_reset);
        resetView.setOnClickListener(clickListener);

        View confirmView = findViewById(R.id.btn_confirm);
        confirmView.setOnClickListener(clickListener);


        footerView = (TextView) View.inflate(SearchFilterActivity.this,
                R.layout.layout_search_filter_footer, null);

        // Header the dispatcher shows when a valid result has no filters.
        View emptyHeader = View.inflate(this, R.layout.layout_none, null);
        TextView emptyTextView = (TextView) emptyHeader.findViewById(R.id.none);
        emptyTextView.setText(R.string.search_filter_none);

        refreshDispatcher = new RefreshDispatcher(this);
        refreshDispatcher.setOnDispatcherListener(dispatcherListener);
        refreshDispatcher.setVisibility(View.INVISIBLE);
        refreshDispatcher.setHeaderView(emptyHeader);

        refreshListLayout = (RefreshListLayout) findViewById(R.id.refreshListLayout);
        refreshListLayout.setDivider(null);
        refreshListLayout.setDividerHeight(0);
        refreshListLayout.setOnRefreshListListener(listListener);
        refreshListLayout.disableRefreshMode();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The dispatcher is added inside the list layout and fills it, so the error, retry and
        // empty views cover the list.
        refreshListLayout.addView(refreshDispatcher, lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search_filter);
        // initData runs before initView and before the extras are parsed, since loading needs url
        // and requestManager.
        initData();
        initView();

        // Filter data passed in is replayed through the callback with rule 0 and a null
        // DataResult, so it takes the same binding path as a network result without a request.
        searchFilterData = parseFilterArg();
        if (searchFilterData == null) {
            if (refreshDispatcher != null) {
                refreshDispatcher.setEnabledState(true);
                refreshDispatcher.setVisibility(View.VISIBLE);
            }
            loadFilters(0);
        } else {
            int actionId = StyleHelper.getActionId(url);
            new FilterResultCallback(0)
                    .onPulled(actionId, searchFilterData, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed and nulled so that loadFilters returns early after this point.
        if (requestManager != null) {
            requestManager.destroy();
            requestManager = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and the event is consumed without calling super. For
        // other keys, the result of super decides.
        boolean isNeedSuper = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                isNeedSuper = true;
                break;
            default:
                break;
        }
        if (isNeedSuper || super.onKeyDown(keyCode, event)) {
            return true;
        }
        return false;
    }


    /**
     * Handles both results for loadFilters and onCreate. The int given to the constructor goes to
     * DataCallbackAdapter, and onPulled branches on getPriority().
     */
    private class FilterResultCallback extends DataCallbackAdapter<NdSearchFilterData> {

        public FilterResultCallback(int rule) {
            super(rule);
        }

        @Override
        public void onPulled(int requestId, NdSearchFilterData filterData, DataResult dataResult) {
            // Read before stopLoading resets the dispatcher, so the error path still knows whether
            // a refresh was in progress.
            boolean isRefreshing = (refreshDispatcher != null) && refreshDispatcher.isPullable();
            stopLoading();

            // Only resultState 10000 counts as success; null data or any other state goes to the
            // error path.
            if (filterData == null
                    || filterData.resultState != 10000) {
                showLoadError(isRefreshing);
                return;
            }

            // A valid but empty result leaves the dispatcher visible with its empty header.
            // searchFilterData and the list keep their previous contents.
            if (filterData.searchFilters == null
                    || filterData.searchFilters.isEmpty()) {
                if (refreshDispatcher != null) {
                    refreshDispatcher.completeRefresh();
                    refreshDispatcher.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Stored only after validation, so reset and confirm always work on the last good
            // result.
            searchFilterData = filterData;
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }

            // Branch 1 empties the old list and reuses an adapter that is already attached. Branch
            // 0 always sets the adapter. Any other value only shows the toolbar.
            switch (getPriority()) {
                case 1:
                    if (searchFilters != null) {
                        searchFilters.clear();
                        searchFilters = null;
                    }
                    searchFilters = filterData.searchFilters;
                    if (filterAdapter == null
                            || refreshListLayout == null
                            || footerView == null) {
                        break;
                    }
                    // The tooltip footer is added when the text is non-empty and removed when it
                    // is empty. containsFooterView prevents adding it twice.
                    footerView.setText(filterData.toolTip);
                    if (TextUtils.isEmpty(filterData.toolTip)) {
                        if (refreshListLayout.containsFooterView(footerView)) {
                            refreshListLayout.removeFooterView(footerView);
                        }
                    } else {
                        if (!refreshListLayout.containsFooterView(footerView)) {
                            refreshListLayout.addFooterView(footerView);
                        }
                    }

                    filterAdapter.setSearchFilters(searchFilters);
                    if (refreshListLayout.getAdapter() != null) {
                        filterAdapter.notifyDataSetChanged();
                    } else {
                        refreshListLayout.setAdapter(filterAdapter);
                    }
                    refreshListLayout.removeFooter();
                    break;
                case 0:
                    searchFilters = filterData.searchFilters;
                    if (filterAdapter == null
                            || refreshListLayout == null
                            || footerView == null) {
                        break;
                    }
                    // Same footer handling as the refresh branch.
                    footerView.setText(filterData.toolTip);
                    if (TextUtils.isEmpty(filterData.toolTip)) {
                        if (refreshListLayout.containsFooterView(footerView)) {
                            refreshListLayout.removeFooterView(footerView);
                        }
                    } else {
                        if (!refreshListLayout.containsFooterView(footerView)) {
                            refreshListLayout.addFooterView(footerView);
                        }
                    }
                    filterAdapter.setSearchFilters(searchFilters);
                    refreshListLayout.setAdapter(filterAdapter);
                    refreshListLayout.removeFooter();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int requestId, int errorCode, DataResult dataResult) {
            // A failed request takes the same path as an invalid result: the pullable state is
            // captured, the indicators are stopped and the error is shown.
            boolean isRefreshing = (refreshDispatcher != null) && refreshDispatcher.isPullable();
            stopLoading();
            showLoadError(isRefreshing);
        }
    }
}
