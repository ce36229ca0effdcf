/*
 * Runs a favorites screen with four paged lists of favorite entries, each tied to one resType flag
 * (5, 8, 11 or 6) and one tab number (1 to 4). onCreate calls initData to build each list's
 * pagination, entry list and adapter, then initView to inflate the views and wire pull-to-refresh,
 * then showFirstTab to show tab 1 and start a pull when its list is empty. Every list pull uses
 * action 1003 through mMetaDetailPullover, and its response lands in retractListener, which picks
 * the list by the FavoriteFlag it carries. Long-pressing an entry opens an action dialog for
 * opening it, deleting it or clearing the whole list, and each delete response also removes the
 * cached first-page file. A single future field holds the pending list load for all four lists, so
 * a new load or refresh cancels or waits for the previous one.
 */
package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.personal.adapter.FavoriteAdapter;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 收藏
 */
public class FavoriteMetaDetail extends MetaDetail {
    /**
     * Four tab constants numbered 0 to 3, matching the positions that tabChangeListener turns into
     * tab values 1 to 4.
     */
    public static final int TAG_TAB_FRIST = 0;
    public static final int TAG_TAB_SECOND = 1;
    public static final int TAG_TAB_THIRD = 2;
    public static final int TAG_TAB_FORTH = 3;

    /**
     * Root view inflated from usergrade_type_5 in initView; getView returns it, and it stays null
     * until onCreate has run.
     */
    protected View panelMetaDetail;

    /**
     * initView hides this group, so the four panels are switched only through the tab field and
     * resetTabPanel.
     */
    private TabGroup tabGroup;

    /**
     * Pagination state for the flag-5 list. pageIndex starts at 1 and setPageInfo copies the
     * server's page info into it, and onScroll asks for another page while pageIndex < pageNum.
     */
    private BaseNdData.Pagination pageInfo_first;
    private BaseNdData.Pagination pageInfo_second;
    private BaseNdData.Pagination pageInfo_third;
    private BaseNdData.Pagination pageInfo_forth;

    /**
     * Latest successful list response, kept while retractListener reads it. It is set to null on
     * init and on every tab change.
     */
    private ProtocolData.GetUserFavoriteResponse ndFavoriteData;

    /**
     * Entry lists, one per flag, each handed to its adapter through setEntryList. The code changes
     * these lists in place and then calls notifyDataSetChanged, so they are never replaced after
     * initData.
     */
    private ArrayList<ProtocolData.Favorite> entryList_first;
    private ArrayList<ProtocolData.Favorite> entryList_second;
    private ArrayList<ProtocolData.Favorite> entryList_third;
    private ArrayList<ProtocolData.Favorite> entryList_forth;

    /**
     * Which confirm action the dialog chain is running: 1 deletes the long-pressed entry, 2 clears
     * the whole list, and 0 opens the entry. showDialog sets it before showConfirmDialog reads it.
     */
    public int whichDelete;

    /**
     * One adapter per list. Each is created in initData but only attached to its ListView by
     * retractListener once data has arrived.
     */
    private FavoriteAdapter adapter_first;
    private FavoriteAdapter adapter_second;
    private FavoriteAdapter adapter_third;
    private FavoriteAdapter adapter_forth;

    /**
     * One list view per flag. initView starts each one GONE, and it becomes VISIBLE only when a
     * non-empty page arrives.
     */
    private ListView lv_first;
    private ListView lv_second;
    private ListView lv_third;
    private ListView lv_forth;

    /**
     * Load-more footers inflated in initView. retractListener shows one while its list has more
     * pages and hides it on the last page.
     */
    private LinearLayout footer_first;
    private LinearLayout footer_second;
    private LinearLayout footer_third;
    private LinearLayout footer_forth;

    /**
     * Views shown when a list has no entries. showEmptyView and showErrorView make them VISIBLE,
     * and a non-empty response hides them again.
     */
    private View none_first;
    private View none_second;
    private View none_third;
    private View none_forth;

    /**
     * Containers for the empty views. resetTabPanel makes only the current tab's container
     * visible.
     */
    private View panel_none_first;
    private View panel_none_second;
    private View panel_none_third;
    private View panel_none_forth;

    /**
     * Pull-to-refresh wrappers, one per list. Their onRefresh reloads page 1, and
     * refreshViewComplete stops their header spinner when the pull finishes.
     */
    private RefreshGroup rg_first;
    private RefreshGroup rg_second;
    private RefreshGroup rg_third;
    private RefreshGroup rg_forth;

    // 是否加载过期数据
    private boolean isOverdue_first;
    private boolean isOverdue_second;
    private boolean isOverdue_third;
    private boolean isOverdue_forth;

    // 加载任务
    private Future<?> future;

    private TextView rightView;

    /**
     * Holder of the last long-pressed row. onItemLongClickListener sets it and
     * requestDeleteCurrentItem reads its entry, so a single-item delete only works after a long
     * press.
     */
    private FavoriteAdapter.FavoriteViewHolder holder;

    /**
     * Panels that hold each list. Only the panel for the current tab is VISIBLE after
     * resetTabPanel.
     */
    private View panel_first;
    private View panel_second;
    private View panel_third;
    private View panel_forth;

    /**
     * Current tab from 1 to 4, which maps to flag 5, 8, 11 or 6 in that order. resetTabPanel,
     * forceRefreshComplete, prepareOptionsMenu and the long-click handler all branch on it.
     */
    private int tab;

    /**
     * Menu item id checked by optionsItemSelected and prepareOptionsMenu. This class only looks
     * the item up and does not add it to the menu.
     */
    private static final int MENU_CLEAR = 1000;

    /**
     * 清空收藏数据操作
     */
    private void excuteDeleteAllFavorite(FavoriteFlag flag) {
        // Each case does the same three steps for its flag: it deletes the cached first-page file,
        // empties the in-memory list and refreshes the adapter, then shows the empty view. Flags
        // other than 5, 8, 11 and 6 do nothing.
        switch (flag.flag) {
            case 5:
                // Only the page-1 cache name is rebuilt, because only first-page pulls are given a
                // cache name (later pages pass null in onScroll). Example: getContentValues(1, 5)
                // gives resType=5, pi=1, ps=20.
                ContentValues values5 = getContentValues(1, 5);
                String mCacheName5 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                        1003, flag, values5,
                        ProtocolData.GetUserFavoriteResponse.class);
                File file5 = new File(mCacheName5);
                if (file5.exists() && file5.isFile()) {
                    // The file is removed only when it exists as a plain file, so a missing cache
                    // causes no error.
                    FileUtils.deleteByRename(file5);
                }

                if (entryList_first != null) {
                    entryList_first.clear();
                }
                // The footer is hidden because an empty list has no further pages to load.
                hideFooterView(lv_first, footer_first);
                if (adapter_first != null) {
                    adapter_first.notifyDataSetChanged();
                }
                // This runs after clear(), so the emptiness check inside showEmptyView always
                // passes and the empty view and error view of rg_first appear.
                showEmptyView(5);
                break;
            case 8:
                ContentValues values6 = getContentValues(1, 8);
                String mCacheName6 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                        1003, flag, values6,
                        ProtocolData.GetUserFavoriteResponse.class);
                File file6 = new File(mCacheName6);
                if (file6.exists() && file6.isFile()) {
                    FileUtils.deleteByRename(file6);
                }

                if (entryList_second != null) {
                    entryList_second.clear();
                }
                hideFooterView(lv_second, footer_second);
                if (adapter_second != null) {
                    adapter_second.notifyDataSetChanged();
                }
                showEmptyView(8);
                break;
            case 11:
                ContentValues values7 = getContentValues(1, 11);
                String mCacheName7 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                        1003, flag, values7,
                        ProtocolData.GetUserFavoriteResponse.class);
                File file7 = new File(mCacheName7);
                if (file7.exists() && file7.isFile()) {
                    FileUtils.deleteByRename(file7);
                }

                if (entryList_third != null) {
                    entryList_third.clear();
                }
                hideFooterView(lv_third, footer_third);
                if (adapter_third != null) {
                    adapter_third.notifyDataSetChanged();
                }
                showEmptyView(11);
                break;
            case 6:
                ContentValues values8 = getContentValues(1, 6);
                String mCacheName8 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                        1003, flag, values8,
                        ProtocolData.GetUserFavoriteResponse.class);
                File file8 = new File(mCacheName8);
                if (file8.exists() && file8.isFile()) {
                    FileUtils.deleteByRename(file8);
                }

                if (entryList_forth != null) {
                    entryList_forth.clear();
                }
                hideFooterView(lv_forth, footer_forth);
                if (adapter_forth != null) {
                    adapter_forth.notifyDataSetChanged();
                }
                showEmptyView(6);
                break;
        }
    }

    /**
     * Stops a running header refresh on every list except the one for the current tab.
     * resetTabPanel calls it after cancelling loads, so hidden tabs never keep spinning. Example:
     * with tab == 2, rg_first, rg_third and rg_forth are stopped but rg_second is left alone.
     */
    private void forceRefreshComplete() {
        if (rg_first != null && rg_first.isHeaderRefreshing() && tab != 1) {
            rg_first.stopHeaderRefresh();
        }

        if (rg_second != null && rg_second.isHeaderRefreshing() && tab != 2) {
            rg_second.stopHeaderRefresh();
        }

        if (rg_third != null && rg_third.isHeaderRefreshing() && tab != 3) {
            rg_third.stopHeaderRefresh();
        }

        if (rg_forth != null && rg_forth.isHeaderRefreshing() && tab != 4) {
            rg_forth.stopHeaderRefresh();
        }
    }

    /**
     * Builds the request parameters shared by list pulls and cache names. The page size is fixed
     * at 20, which the single-item delete relies on when it decides whether an entry sits on the
     * cached first page. Example: getContentValues(3, 11) gives resType=11, pi=3, ps=20.
     */
    private ContentValues getContentValues(int pageIndex, int resType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("resType", resType);
        contentValues.put("pi", pageIndex);// 取页数
        contentValues.put("ps", 20);               // 数量
        return contentValues;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Clears the last response so nothing from an earlier load is read before the first pull
        // returns.
        ndFavoriteData = null;
        // One image puller is shared by all four adapters and released in destroy.
        mDrawablePullover = DrawablePulloverHolder.getPuller();
        pageInfo_first = new BaseNdData.Pagination();
        // Pages count from 1, so the first pull built from pageIndex asks for pi=1, the page that
        // is cached.
        pageInfo_first.pageIndex = 1;
        entryList_first = new ArrayList<>();
        adapter_first = new FavoriteAdapter(activity);
        adapter_first.setDrawablePullover(mDrawablePullover);
        // The adapter gets this list object itself, so later clear, addAll and remove calls on
        // entryList_first are what the adapter shows after notifyDataSetChanged.
        adapter_first.setEntryList(entryList_first); // 数据List
        // Starts false, so the first response appends to the empty list instead of clearing it
        // first.
        isOverdue_first = false;

        pageInfo_second = new BaseNdData.Pagination();
        pageInfo_second.pageIndex = 1;
        entryList_second = new ArrayList<>();
        adapter_second = new FavoriteAdapter(activity);
        adapter_second.setDrawablePullover(mDrawablePullover);
        adapter_second.setEntryList(entryList_second); // 数据List
        isOverdue_second = false;

        pageInfo_third = new BaseNdData.Pagination();
        pageInfo_third.pageIndex = 1;
        entryList_third = new ArrayList<>();
        adapter_third = new FavoriteAdapter(activity);
        adapter_third.setDrawablePullover(mDrawablePullover);
        adapter_third.setEntryList(entryList_third); // 数据List
        isOverdue_third = false;

        pageInfo_forth = new BaseNdData.Pagination();
        pageInfo_forth.pageIndex = 1;
        entryList_forth = new ArrayList<>();
        adapter_forth = new FavoriteAdapter(activity);
        adapter_forth.setDrawablePullover(mDrawablePullover);
        adapter_forth.setEntryList(entryList_forth); // 数据List
        isOverdue_forth = false;
        // No row is selected for deletion until a long press stores one.
        holder = null;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 创建界面
        panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_5, null);
        // The tab group is hidden, so the user never switches tabs through it.
        tabGroup = ((TabGroup) panelMetaDetail.findViewById(R.id.tabGroup));
        tabGroup.setVisibility(View.GONE);

        // Panel 1 starts visible because showFirstTab selects tab 1 right after initView. The
        // other three panels start INVISIBLE.
        panel_first = panelMetaDetail.findViewById(R.id.panel_first);
        panel_first.setVisibility(View.VISIBLE);

        lv_first = (ListView) panelMetaDetail.findViewById(R.id.lv_first);
        // A transparent selector and divider, no divider height and no fading edge leave all row
        // drawing to the adapter's layout.
        lv_first.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_first.setDividerHeight(0);
        lv_first.setFadingEdgeLength(0);
        lv_first.setCacheColorHint(0);
        lv_first.setFastScrollEnabled(true);
        // Each list has its own scroll listener so that paging advances that list's own pageInfo
        // and flag.
        lv_first.setOnScrollListener(onScrollListener_first);
        // Click and long-click listeners are shared by all four lists. They read the row from the
        // view tag and the flag from the tab field.
        lv_first.setOnItemClickListener(onItemClickListener);
        lv_first.setFooterDividersEnabled(true);
        lv_first.setOnItemLongClickListener(onItemLongClickListener);
        // Hidden until retractListener receives a non-empty page for this list.
        lv_first.setVisibility(View.GONE);

        // The footer is only inflated here. showFooterView and hideFooterView add or remove it
        // depending on whether more pages remain.
        footer_first = (LinearLayout) (View.inflate(activity, R.layout.meta_footer, null));

        // 空数据
        panel_none_first = panelMetaDetail.findViewById(R.id.panel_none_first);
        // INVISIBLE keeps its layout space. resetTabPanel makes it VISIBLE only for the current
        // tab.
        panel_none_first.setVisibility(View.INVISIBLE);

        none_first = panelMetaDetail.findViewById(R.id.none_first);
        none_first.setVisibility(View.GONE);

        rg_first = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_first);
        rg_first.setMode(3);
        rg_first.setErrorImage(R.drawable.blank);
        // An empty message, so showErrorView on this group shows only the blank image.
        rg_first.setErrorMessage("");
        rg_first.hideErrorView();
        rg_first.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onScrollChanged(int t) {
                // Moves the empty view with the pull distance t so it follows the header while the
                // user drags.
                if (none_first != null) {
                    none_first.scrollTo(0, t);
                }
            }

            @Override
            public void onRefresh() {
                // Without a puller there is no way to load, so the refresh is dropped.
                if (mMetaDetailPullover == null) {
                    return;
                }
                // Cancels any running pull and the shared future first, so a load for another list
                // cannot finish after this refresh and overwrite the current state.
                mMetaDetailPullover.cancel();
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
                // A fresh Pagination drops the old pageNum, so onScroll cannot ask for page 2
                // before the new page-1 response sets it again.
                pageInfo_first = new BaseNdData.Pagination();
                pageInfo_first.pageIndex = 1;
                // Marks the list as outdated so retractListener clears it before adding the new
                // page instead of merging. Without this, entries removed elsewhere would stay in
                // the list.
                isOverdue_first = true;
                FavoriteFlag flag = new FavoriteFlag(5);

                // The cache name comes from the same values used for the request URL, so the
                // page-1 pull and any later cache deletion refer to the same file.
                ContentValues values = getContentValues(pageInfo_first.pageIndex, 5);
                String mCacheName = mMetaDetailPullover
                        .buildCacheName(DataSourceType.QT,
                                1003, flag, values,
                                ProtocolData.GetUserFavoriteResponse.class);
                String mMetaName = MetaDetailHelper
                        .getUrl(1003, values);
                // The cache name is passed so this page-1 response can be cached. The result
                // reaches retractListener with flag 5, and the returned future lets later calls
                // cancel it.
                future = mMetaDetailPullover.submitPullIfExpired(
                        DataSourceType.QT,
                        1003,
                        mMetaName,
                        ProtocolData.GetUserFavoriteResponse.class, flag,
                        mCacheName, retractListener, true);
            }
        });

        // The second panel starts INVISIBLE because tab 1 is shown first.
        panel_second = panelMetaDetail.findViewById(R.id.panel_second);
        panel_second.setVisibility(View.INVISIBLE);

        lv_second = (ListView) panelMetaDetail.findViewById(R.id.lv_second);
        lv_second.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_second.setDividerHeight(0);
        lv_second.setFadingEdgeLength(0);
        lv_second.setCacheColorHint(0);
        lv_second.setFastScrollEnabled(true);
        // Paging for this list goes through onScrollListener_second, which requests flag 8.
        lv_second.setOnScrollListener(onScrollListener_second);
        lv_second.setOnItemClickListener(onItemClickListener);
        lv_second.setFooterDividersEnabled(true);
        lv_second.setOnItemLongClickListener(onItemLongClickListener);
        lv_second.setVisibility(View.GONE);

        footer_second = (LinearLayout) (View.inflate(activity, R.layout.meta_footer, null));

        // 空数据
        panel_none_second = panelMetaDetail.findViewById(R.id.panel_none_second);
        panel_none_second.setVisibility(View.INVISIBLE);

        none_second = panelMetaDetail.findViewById(R.id.none_second);
        none_second.setVisibility(View.GONE);

        // Set up the same way as rg_first, but a pull here reloads page 1 of the flag-8 list.
        rg_second = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_second);
        rg_second.setMode(3);
        rg_second.setErrorImage(R.drawable.blank);
        rg_second.setErrorMessage("");
        rg_second.hideErrorView();
        rg_second.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onScrollChanged(int t) {
                if (none_second != null) {
                    none_second.scrollTo(0, t);
                }
            }

            @Override
            public void onRefresh() {
                if (mMetaDetailPullover == null) {
                    return;
                }
                // Cancels the shared load, as in the first list's refresh, because any list may
                // own the future.
                mMetaDetailPullover.cancel();
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
                pageInfo_second = new BaseNdData.Pagination();
                pageInfo_second.pageIndex = 1;
                // Outdated, so the next flag-8 response replaces the list instead of merging into
                // it.
                isOverdue_second = true;
                FavoriteFlag flag = new FavoriteFlag(8);

                ContentValues values = getContentValues(pageInfo_second.pageIndex, 8);
                String mCacheName = mMetaDetailPullover
                        .buildCacheName(DataSourceType.QT,
                                1003, flag, values,
                                ProtocolData.GetUserFavoriteResponse.class);
                String mMetaName = MetaDetailHelper
                        .getUrl(1003, values);

                // The page-1 request for flag 8 carries a cache name, so its response can be
                // cached.
                future = mMetaDetailPullover.submitPullIfExpired(
                        DataSourceType.QT,
                        1003,
                        mMetaName,
                        ProtocolData.GetUserFavoriteResponse.class, flag,
                        mCacheName, retractListener, true);
            }
        });

        // Third panel, hidden until tab 3 is chosen in resetTabPanel.
        panel_third = panelMetaDetail.findViewById(R.id.panel_third);
        panel_third.setVisibility(View.INVISIBLE);

        lv_third = (ListView) panelMetaDetail.findViewById(R.id.lv_third);
        lv_third.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_third.setDividerHeight(0);
        lv_third.setFadingEdgeLength(0);
        lv_third.setCacheColorHint(0);
        lv_third.setFastScrollEnabled(true);
        lv_third.setOnScrollListener(onScrollListener_third);
        lv_third.setOnItemClickListener(onItemClickListener);
        lv_third.setFooterDividersEnabled(true);
        lv_third.setOnItemLongClickListener(onItemLongClickListener);
        lv_third.setVisibility(View.GONE);

        footer_third = (LinearLayout) (View.inflate(activity, R.layout.meta_footer, null));

        // 空数据
        panel_none_third = panelMetaDetail.findViewById(R.id.panel_none_third);
        panel_none_third.setVisibility(View.INVISIBLE);

        none_third = panelMetaDetail.findViewById(R.id.none_third);
        none_third.setVisibility(View.GONE);

        // Pull-to-refresh for the flag-11 list. Note that refreshViewComplete for flag 11 also
        // stops the fourth group's spinner.
        rg_third = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_third);
        rg_third.setMode(3);
        rg_third.setErrorImage(R.drawable.blank);
        rg_third.setErrorMessage("");
        rg_third.hideErrorView();
        rg_third.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onScrollChanged(int t) {
                if (none_third != null) {
                    none_third.scrollTo(0, t);
                }
            }

            @Override
            public void onRefresh() {
                if (mMetaDetailPullover == null) {
                    return;
                }
                mMetaDetailPullover.cancel();
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
                pageInfo_third = new BaseNdData.Pagination();
                pageInfo_third.pageIndex = 1;
                // The next flag-11 response clears the list before adding the new page.
                isOverdue_third = true;
                FavoriteFlag flag = new FavoriteFlag(11);

                ContentValues values = getContentValues(pageInfo_third.pageIndex, 11);
                String mCacheName = mMetaDetailPullover
                        .buildCacheName(DataSourceType.QT,
                                1003, flag, values,
                                ProtocolData.GetUserFavoriteResponse.class);
                String mMetaName = MetaDetailHelper
                        .getUrl(1003, values);

                // The page-1 pull for flag 11. Its response goes to retractListener with a
                // FavoriteFlag of 11.
                future = mMetaDetailPullover.submitPullIfExpired(
                        DataSourceType.QT,
                        1003,
                        mMetaName,
                        ProtocolData.GetUserFavoriteResponse.class, flag,
                        mCacheName, retractListener, true);
            }
        });

        // Fourth panel, tied to tab 4 and flag 6.
        panel_forth = panelMetaDetail.findViewById(R.id.panel_forth);
        panel_forth.setVisibility(View.INVISIBLE);

        lv_forth = (ListView) panelMetaDetail.findViewById(R.id.lv_forth);
        lv_forth.setSelector(activity.getResources().getDrawable(R.color.transparent));
        lv_forth.setDivider(activity.getResources().getDrawable(R.color.transparent));
        lv_forth.setDividerHeight(0);
        lv_forth.setFadingEdgeLength(0);
        lv_forth.setCacheColorHint(0);
        lv_forth.setFastScrollEnabled(true);
        lv_forth.setOnScrollListener(onScrollListener_forth);
        lv_forth.setOnItemClickListener(onItemClickListener);
        lv_forth.setFooterDividersEnabled(true);
        lv_forth.setOnItemLongClickListener(onItemLongClickListener);
        lv_forth.setVisibility(View.GONE);

        footer_forth = (LinearLayout) (View.inflate(activity, R.layout.meta_footer, null));

        // 空数据
        panel_none_forth = panelMetaDetail.findViewById(R.id.panel_none_forth);
        panel_none_forth.setVisibility(View.INVISIBLE);

        none_forth = panelMetaDetail.findViewById(R.id.none_forth);
        none_forth.setVisibility(View.GONE);

        // Pull-to-refresh for the flag-6 list, set up the same way as the other three.
        rg_forth = (RefreshGroup) panelMetaDetail.findViewById(R.id.rg_forth);
        rg_forth.setMode(3);
        rg_forth.setErrorImage(R.drawable.blank);
        rg_forth.setErrorMessage("");
        rg_forth.hideErrorView();
        rg_forth.setOnHeaderViewRefreshListener(new RefreshGroup.RefreshListener() {
            @Override
            public void onScrollChanged(int t) {
                if (none_forth != null) {
                    none_forth.scrollTo(0, t);
                }
            }

            @Override
            public void onRefresh() {
                if (mMetaDetailPullover == null) {
                    return;
                }
                mMetaDetailPullover.cancel();
                if (future != null) {
                    future.cancel(true);
                    future = null;
                }
                pageInfo_forth = new BaseNdData.Pagination();
                pageInfo_forth.pageIndex = 1;
                // The next flag-6 response replaces the list instead of appending to it.
                isOverdue_forth = true;
                FavoriteFlag flag = new FavoriteFlag(6);

                ContentValues values = getContentValues(pageInfo_forth.pageIndex, 6);
                String mCacheName = mMetaDetailPullover
                        .buildCacheName(DataSourceType.QT,
                                1003, flag, values,
                                ProtocolData.GetUserFavoriteResponse.class);
                String mMetaName = MetaDetailHelper
                        .getUrl(1003, values);

                // The page-1 pull for flag 6, with a cache name so the response can be cached.
                future = mMetaDetailPullover.submitPullIfExpired(
                        DataSourceType.QT,
                        1003,
                        mMetaName,
                        ProtocolData.GetUserFavoriteResponse.class, flag,
                        mCacheName, retractListener, true);
            }
        });
    }

    /**
     * 删除全部收藏数据的回调处理
     */
    private void onDeleteAllResponse(int actionId, ProtocolData.BaseResponse response, DataResult result, int tabFlag) {
        // A response counts only if it is for action 3005, the puller still exists and the result
        // is a FavoriteFlag. Anything else, a null response included, gives the network-error
        // toast.
        if (actionId == 3005 && mMetaDetailPullover != null
                && response != null && result != null && result instanceof FavoriteFlag) {
            final FavoriteFlag favoriteFlag = (FavoriteFlag) result;
            // The list is cleared only when the state is 10000 and the flag matches the requested
            // one. requestDeleteAllFavorite passes the same value as both, so in practice only
            // resultState decides.
            if (response.resultState == 10000 && favoriteFlag.flag == tabFlag) {
                excuteDeleteAllFavorite(favoriteFlag);

                // A server message that is empty or the literal "true" is replaced by the local
                // success text. Example: errMsg "true" shows usergrade_favorite_del_success, while
                // errMsg "done" is shown as it is.
                if (!TextUtils.isEmpty(response.errMsg)) {
                    if (response.errMsg.equals(Boolean.toString(true))) {
                        response.errMsg = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
                    }
                } else {
                    response.errMsg = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
                }
                ToastHelper.queueShortText(response.errMsg);
            } else {
                // On failure, the server's message is preferred, and usergrade_favorite_del_fail
                // is shown only when the message is empty.
                ToastHelper.queueShortText(!TextUtils.isEmpty(response.errMsg) ? response.errMsg : ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
            }
        } else {
            ToastHelper.queueShortRes(R.string.network_error);
        }
    }

    /**
     * 删除某一条数据的回调处理
     */
    private void onDeleteItemResponse(int actionId, ProtocolData.BaseResponse response, DataResult result, final ProtocolData.Favorite favorite, int tabFlag) {
        // Same checks as onDeleteAllResponse but for action 3004. It removes just the given
        // favorite from the list its flag points to.
        if (actionId == 3004 && mMetaDetailPullover != null
                && response != null && result != null && result instanceof FavoriteFlag) {
            Logger.debug(response);
            final FavoriteFlag favoriteFlag = (FavoriteFlag) result;
            if (response.resultState == 10000) {
                switch (favoriteFlag.flag) {
                    case 5:
                        if (entryList_first != null) {
                            int index = entryList_first.indexOf(favorite);
                            // Only the first 20 entries came from the cached page-1 response (page
                            // size 20), so the cache file is deleted only when the removed entry
                            // was among them. Example: index 7 deletes the cache, and index 25
                            // leaves it.
                            if (index > -1 && index < 20) {// 位于首页时删除首页缓存
                                ContentValues values5 = getContentValues(1, 5);
                                String mCacheName5 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                                        1003, favoriteFlag, values5,
                                        ProtocolData.GetUserFavoriteResponse.class);
                                File file5 = new File(mCacheName5);
                                if (file5.exists() && file5.isFile()) {
                                    FileUtils.deleteByRename(file5);
                                }
                            }
                            // indexOf and remove use the Favorite's equals. When the entry is no
                            // longer in the list, both the removal and the adapter refresh are
                            // skipped.
                            if (index > -1) {
                                entryList_first.remove(favorite);
                                if (adapter_first != null) {
                                    adapter_first.notifyDataSetChanged();
                                }
                            }
                        }
                        // Called even when nothing was removed. It only shows the empty state if
                        // the list is now empty.
                        showEmptyView(5);
                        break;
                    case 8:
                        if (entryList_second != null) {
                            int index = entryList_second.indexOf(favorite);
                            if (index > -1 && index < 20) {// 位于首页时删除首页缓存
                                ContentValues values6 = getContentValues(1, 8);
                                String mCacheName6 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                                        1003, favoriteFlag, values6,
                                        ProtocolData.GetUserFavoriteResponse.class);
                                File file6 = new File(mCacheName6);
                                if (file6.exists() && file6.isFile()) {
                                    FileUtils.deleteByRename(file6);
                                }
                            }
                            if (index > -1) {
                                entryList_second.remove(favorite);
                                if (adapter_second != null) {
                                    adapter_second.notifyDataSetChanged();
                                }
                            }
                        }
                        showEmptyView(8);
                        break;
                    case 11:
                        if (entryList_third != null) {
                            int index = entryList_third.indexOf(favorite);
                            if (index > -1 && index < 20) {// 位于首页时删除首页缓存
                                ContentValues values7 = getContentValues(1, 11);
                                String mCacheName7 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                                        1003, favoriteFlag, values7,
                                        ProtocolData.GetUserFavoriteResponse.class);
                                File file7 = new File(mCacheName7);
                                if (file7.exists() && file7.isFile()) {
                                    FileUtils.deleteByRename(file7);
                                }
                            }
                            if (index > -1) {
                                entryList_third.remove(favorite);
                                if (adapter_third != null) {
                                    adapter_third.notifyDataSetChanged();
                                }
                            }
                        }
                        showEmptyView(11);
                        break;
                    case 6:
                        if (entryList_forth != null) {
                            int index = entryList_forth.indexOf(favorite);
                            if (index > -1 && index < 20) {// 位于首页时删除首页缓存
                                ContentValues values8 = getContentValues(1, 6);
                                String mCacheName8 = mMetaDetailPullover.buildCacheName(DataSourceType.QT,
                                        1003, favoriteFlag, values8,
                                        ProtocolData.GetUserFavoriteResponse.class);
                                File file8 = new File(mCacheName8);
                                if (file8.exists() && file8.isFile()) {
                                    FileUtils.deleteByRename(file8);
                                }
                            }
                            if (index > -1) {
                                entryList_forth.remove(favorite);
                                if (adapter_forth != null) {
                                    adapter_forth.notifyDataSetChanged();
                                }
                            }
                        }
                        showEmptyView(6);
                        break;
                }

                // Same message handling as the clear-all response: an empty or "true" message
                // becomes the local success text.
                if (!TextUtils.isEmpty(response.errMsg)) {
                    if (response.errMsg.equals(Boolean.toString(true))) {
                        response.errMsg = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
                    }
                } else {
                    response.errMsg = ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_success);
                }
                ToastHelper.queueShortText(response.errMsg);
            } else {
                ToastHelper.queueShortText(!TextUtils.isEmpty(response.errMsg) ? response.errMsg : ApplicationInit.appContext.getString(R.string.usergrade_favorite_del_fail));
            }
        } else {
            ToastHelper.queueShortRes(R.string.network_error);
        }
    }

    /**
     * 按类型设置刷新控件完成刷新的状态
     */
    private void refreshViewComplete(int flag) {
        // Stops the header spinner for the given flag and clears its outdated mark. Both listener
        // paths in retractListener call it after handling a response.
        switch (flag) {
            case 5:
                if (rg_first != null && rg_first.isHeaderRefreshing()) {
                    rg_first.stopHeaderRefresh();
                }
                isOverdue_first = false;
                break;
            case 8:
                if (rg_second != null && rg_second.isHeaderRefreshing()) {
                    rg_second.stopHeaderRefresh();
                }
                isOverdue_second = false;
                break;
            // Flag 11 has no break, so it also stops rg_forth and clears isOverdue_forth, as the
            // existing comment notes.
            case 11:
                if (rg_third != null && rg_third.isHeaderRefreshing()) {
                    rg_third.stopHeaderRefresh();
                }
                isOverdue_third = false;
                // 继续执行 case 6
            case 6:
                if (rg_forth != null && rg_forth.isHeaderRefreshing()) {
                    rg_forth.stopHeaderRefresh();
                }
                isOverdue_forth = false;
                break;
        }
    }

    /**
     * Sends the clear-all request through MetaDetailHelper. The flag rides along as the DataResult
     * so onDeleteAllResponse can check which list it concerns.
     */
    private void requestDeleteAllFavorite(final int dataSource) {
        FavoriteFlag flag = new FavoriteFlag(dataSource);
        MetaDetailHelper.removeAllFavorite(mMetaDetailPullover, dataSource, flag, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onError(int errorCode, int subCode, DataResult errorResult) {
                ToastHelper.queueShortRes(R.string.network_error);
            }

            @Override
            public void onPulled(int actionId, ProtocolData.BaseResponse response, DataResult result) {
                // dataSource is passed as tabFlag, which is the value onDeleteAllResponse compares
                // against the returned flag.
                onDeleteAllResponse(actionId, response, result, dataSource);
            }

            @Override
            public void onException(int errorCode, int subCode, DataResult errorResult, Throwable e) {
                // Exceptions are handed to DataListenerHelper together with this listener, and
                // nothing on the screen changes here.
                DataListenerHelper.notifyException(this, errorCode, subCode, errorResult, e);
            }
        });
    }

    /**
     * 删除某一条记录
     */
    private void requestDeleteCurrentItem(final int dataSource) {
        // Reads the row stored by the last long press. The holder must be non-null here, which
        // showDialog's caller checks before the dialog opens.
        final ProtocolData.Favorite favorite = holder.entry;
        FavoriteFlag flag = new FavoriteFlag(dataSource);

        // The favorite object is captured so the response handler can find and remove the same
        // entry even if holder changes meanwhile.
        MetaDetailHelper.removeFavorite(mMetaDetailPullover, favorite.bookID, dataSource,
                flag, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onError(int errorCode, int subCode, DataResult errorResult) {
                        ToastHelper.queueShortRes(R.string.network_error);
                    }

                    @Override
                    public void onPulled(int actionId, ProtocolData.BaseResponse response, DataResult result) {
                        onDeleteItemResponse(actionId, response, result, favorite,
                                dataSource);
                    }

                    @Override
                    public void onException(int errorCode, int subCode, DataResult errorResult, Throwable e) {
                        DataListenerHelper.notifyException(this, errorCode, subCode, errorResult, e);
                    }
                });
    }

    /**
     * 重置当前显示界面
     */
    private void resetTabPanel() {
        // Switches the screen to the tab in the tab field. It first stops the wait indicator and
        // every running load, so a response for the old tab cannot arrive during the switch.
        hideWaitting();// 取消中间等待提示
        if (mMetaDetailPullover != null) {
            mMetaDetailPullover.cancel();
        }

        // Cancelling with interruption and then clearing the field lets onScroll start a new page
        // load right away, since it only pages when future is null or done.
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        // All panels are hidden first, and the switch below shows only the current one.
        panel_first.setVisibility(View.INVISIBLE);
        panel_none_first.setVisibility(View.INVISIBLE);

        panel_second.setVisibility(View.INVISIBLE);
        panel_none_second.setVisibility(View.INVISIBLE);

        panel_third.setVisibility(View.INVISIBLE);
        panel_none_third.setVisibility(View.INVISIBLE);

        panel_forth.setVisibility(View.INVISIBLE);
        panel_none_forth.setVisibility(View.INVISIBLE);

        // Stops header spinners on the other tabs, whose loads were just cancelled.
        forceRefreshComplete();
        switch (tab) {
            case 1:
                panel_first.setVisibility(View.VISIBLE);
                panel_none_first.setVisibility(View.VISIBLE);
                // A new load starts only when the list is empty and its error view is not up.
                // Returning to a tab that already has entries or shows an empty state triggers no
                // request.
                if (entryList_first != null && entryList_first.isEmpty() && !rg_first.isErrorViewShown()) {
                    FavoriteFlag flag = new FavoriteFlag(5);

                    ContentValues values = getContentValues(pageInfo_first.pageIndex, 5);
                    String mCacheName = mMetaDetailPullover
                            .buildCacheName(DataSourceType.QT,
                                    1003, flag, values,
                                    ProtocolData.GetUserFavoriteResponse.class);
                    String mMetaName = MetaDetailHelper
                            .getUrl(1003, values);
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT,
                            1003,
                            mMetaName,
                            ProtocolData.GetUserFavoriteResponse.class, flag,
                            pageInfo_second.pageIndex == 1 ? mCacheName : null, retractListener, true);
                    // The wait indicator shows after submitting the pull, and retractListener
                    // hides it on response or error.
                    showWaitting();
                }
                break;
            case 2:
                panel_second.setVisibility(View.VISIBLE);
                panel_none_second.setVisibility(View.VISIBLE);
                if (entryList_second != null && entryList_second.isEmpty() && !rg_second.isErrorViewShown()) {
                    FavoriteFlag flag = new FavoriteFlag(8);

                    ContentValues values = getContentValues(pageInfo_second.pageIndex, 8);
                    String mCacheName = mMetaDetailPullover
                            .buildCacheName(DataSourceType.QT,
                                    1003, flag, values,
                                    ProtocolData.GetUserFavoriteResponse.class);
                    String mMetaName = MetaDetailHelper
                            .getUrl(1003, values);
                    // The cache name is passed only when this list is on page 1. Later pages pull
                    // with a null name and are not cached.
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT,
                            1003,
                            mMetaName,
                            ProtocolData.GetUserFavoriteResponse.class, flag,
                            pageInfo_second.pageIndex == 1 ? mCacheName : null, retractListener, true);
                    showWaitting();
                }
                break;
            case 3:
                panel_third.setVisibility(View.VISIBLE);
                panel_none_third.setVisibility(View.VISIBLE);
                if (entryList_third != null && entryList_third.isEmpty() && !rg_third.isErrorViewShown()) {
                    FavoriteFlag flag = new FavoriteFlag(11);

                    ContentValues values = getContentValues(pageInfo_third.pageIndex, 11);
                    String mCacheName = mMetaDetailPullover
                            .buildCacheName(DataSourceType.QT,
                                    1003, flag, values,
                                    ProtocolData.GetUserFavoriteResponse.class);
                    String mMetaName = MetaDetailHelper
                            .getUrl(1003, values);
                    // The flag-11 load for tab 3 follows the same steps as the other tabs.
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT,
                            1003,
                            mMetaName,
                            ProtocolData.GetUserFavoriteResponse.class, flag,
                            pageInfo_third.pageIndex == 1 ? mCacheName : null, retractListener, true);
                    showWaitting();
                }
                break;
            case 4:
                panel_forth.setVisibility(View.VISIBLE);
                panel_none_forth.setVisibility(View.VISIBLE);
                if (entryList_forth != null && entryList_forth.isEmpty() && !rg_forth.isErrorViewShown()) {
                    FavoriteFlag flag = new FavoriteFlag(6);

                    ContentValues values = getContentValues(pageInfo_forth.pageIndex, 6);
                    String mCacheName = mMetaDetailPullover
                            .buildCacheName(DataSourceType.QT,
                                    1003, flag, values,
                                    ProtocolData.GetUserFavoriteResponse.class);
                    String mMetaName = MetaDetailHelper
                            .getUrl(1003, values);
                    // The flag-6 load for tab 4, cached only when pageIndex is 1.
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT,
                            1003,
                            mMetaName,
                            ProtocolData.GetUserFavoriteResponse.class, flag,
                            pageInfo_forth.pageIndex == 1 ? mCacheName : null, retractListener, true);
                    showWaitting();
                }
                break;
        }
    }

    /**
     * 是否继续删除收藏提示
     */
    private void showConfirmDialog(int flag) {
        // whichDelete picks the message: 2 (clear all) asks with clear_favorite_hint, and any
        // other value uses the generic delete message.
        int messageResId;
        if (whichDelete == 1) {
            messageResId = R.string.common_dialog_delMsg;
        } else if (whichDelete == 2) {
            messageResId = R.string.clear_favorite_hint;
        } else {
            messageResId = R.string.common_dialog_delMsg;
        }
        // The dialog is shown before its listener is set, so the callbacks only take effect from
        // setListener on.
        final CustomDialog dialogUtil = new CustomDialog(activity, 0, messageResId, R.string.cancel, R.string.common_btn_confirm);
        dialogUtil.show();

        dialogUtil.setListener(new CustomDialog.ButtonCallback() {
            @Override
            public void doButton1() {
                // 取消按钮之后执行的方法
                dialogUtil.dismiss();
            }

            @Override
            public void doButton2() {// 确定按钮之后执行的方法
                // The flag passed in from showDialog selects the list the delete request concerns.
                if (whichDelete == 1) {// 删除单条纪录
                    requestDeleteCurrentItem(flag);
                } else if (whichDelete == 2) {
                    requestDeleteAllFavorite(flag);
                }
            }
        });

        dialogUtil.setCanceledOnTouchOutside(true);
    }

    /**
     * 弹出操作对话框
     */
    private void showDialog(final View parentView, final int flag) {
        // Builds a list dialog from the history_operation_2 string array. The selected index
        // decides whether to open or delete.
        final BaseDialog.ActionListDialog mActionListDialog = new BaseDialog.ActionListDialog(activity, R.style.new_dialog, true);
        mActionListDialog.setItems(ApplicationInit.appContext.getResources().getStringArray(R.array.history_operation_2),
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which + 1 maps item 0 to case 1 (delete the entry) and item 1 to case 2
                        // (clear the list). Case 0, the open branch, matches only a which of -1.
                        switch (which + 1) {
                            case 0:
                                whichDelete = 0;
                                Object object = parentView.getTag();
                                if (object != null && object instanceof FavoriteAdapter.FavoriteViewHolder) {
                                    FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) object;
                                    if (holder != null) {
                                        ProtocolData.Favorite mOptTag = holder.entry;
                                        if (mOptTag != null && !TextUtils.isEmpty(mOptTag.actionUrl)) {
                                            metaAction(activity, holder.entry.actionUrl, true);
                                        }
                                    }
                                }
                                break;
                            case 1:
                                whichDelete = 1;
                                break;
                            case 2:
                                whichDelete = 2;
                                break;
                        }
                        // Only the two delete choices lead to a confirmation, and it is skipped
                        // once the activity is null.
                        if (activity != null) {
                            if (whichDelete == 1 || whichDelete == 2) {
                                showConfirmDialog(flag);
                            }
                        }
                        // Reports the dialog click to the Sensors analytics helper after the
                        // choice is handled.
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        mActionListDialog.create().show();
    }

    /**
     * Shows the empty state for one flag only if its list is null or empty. The list is hidden,
     * the none view is shown, and the refresh group's error view is shown.
     */
    private void showEmptyView(int flag) {
        switch (flag) {
            case 5:
                if (entryList_first == null || entryList_first.isEmpty()) {
                    if (lv_first != null) {
                        lv_first.setVisibility(View.GONE);
                    }

                    if (none_first != null) {
                        none_first.setVisibility(View.VISIBLE);
                    }

                    if (rg_first != null) {
                        rg_first.showErrorView();
                    }
                }
                break;
            case 8:
                if (entryList_second == null || entryList_second.isEmpty()) {
                    if (lv_second != null) {
                        lv_second.setVisibility(View.GONE);
                    }

                    if (none_second != null) {
                        none_second.setVisibility(View.VISIBLE);
                    }

                    if (rg_second != null) {
                        rg_second.showErrorView();
                    }
                }
                break;
            case 11:
                if (entryList_third == null || entryList_third.isEmpty()) {
                    if (lv_third != null) {
                        lv_third.setVisibility(View.GONE);
                    }

                    if (none_third != null) {
                        none_third.setVisibility(View.VISIBLE);
                    }

                    if (rg_third != null) {
                        rg_third.showErrorView();
                    }
                }
                break;
            case 6:
                if (entryList_forth == null || entryList_forth.isEmpty()) {
                    if (lv_forth != null) {
                        lv_forth.setVisibility(View.GONE);
                    }

                    if (none_forth != null) {
                        none_forth.setVisibility(View.VISIBLE);
                    }

                    if (rg_forth != null) {
                        rg_forth.showErrorView();
                    }
                }
                break;
        }
    }

    /**
     * Same view changes as showEmptyView, plus a network-error toast that is queued even when the
     * list still has entries.
     */
    private void showErrorView(int flag) {
        switch (flag) {
            case 5:
                if (entryList_first == null || entryList_first.isEmpty()) {
                    if (lv_first != null) {
                        lv_first.setVisibility(View.GONE);
                    }

                    if (none_first != null) {
                        none_first.setVisibility(View.VISIBLE);
                    }

                    if (rg_first != null) {
                        rg_first.showErrorView();
                    }
                }
                ToastHelper.queueShortRes(R.string.meta_network_error);
                break;
            case 8:
                if (entryList_second == null || entryList_second.isEmpty()) {
                    if (lv_second != null) {
                        lv_second.setVisibility(View.GONE);
                    }

                    if (none_second != null) {
                        none_second.setVisibility(View.VISIBLE);
                    }

                    if (rg_second != null) {
                        rg_second.showErrorView();
                    }
                }
                ToastHelper.queueShortRes(R.string.meta_network_error);
                break;
            case 11:
                if (entryList_third == null || entryList_third.isEmpty()) {
                    if (lv_third != null) {
                        lv_third.setVisibility(View.GONE);
                    }

                    if (none_third != null) {
                        none_third.setVisibility(View.VISIBLE);
                    }

                    if (rg_third != null) {
                        rg_third.showErrorView();
                    }
                }
                ToastHelper.queueShortRes(R.string.meta_network_error);
                break;
            case 6:
                if (entryList_forth == null || entryList_forth.isEmpty()) {
                    if (lv_forth != null) {
                        lv_forth.setVisibility(View.GONE);
                    }

                    if (none_forth != null) {
                        none_forth.setVisibility(View.VISIBLE);
                    }

                    if (rg_forth != null) {
                        rg_forth.showErrorView();
                    }
                }
                ToastHelper.queueShortRes(R.string.meta_network_error);
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Interrupts only a load that is still running. A finished future needs no cancel.
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
        // The list puller is released and destroyed, but the field stays set, which is why other
        // methods still null-check it.
        if (mMetaDetailPullover != null) {
            mMetaDetailPullover.release();
            mMetaDetailPullover.destroy();
        }
        // The image puller is set to null after release so adapters cannot reach it again through
        // this class.
        if (mDrawablePullover != null) {
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.releaseResource();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Meta getMeta() {
        // Tells the host which kind of detail page this is: the favorites entry of Meta.
        return Meta.favorite;
    }

    @Override
    public View getView() {
        return panelMetaDetail;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The order matters. resetTabPanel (through showFirstTab) reads the lists and pagination
        // from initData and the panels from initView.
        initData();
        initView();
        showFirstTab();
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clear from the options menu asks for confirmation, then always clears flag 5, the
            // first list, whatever tab is current.
            case MENU_CLEAR:
                final CustomDialog dialogUtil = new CustomDialog(activity, 0, R.string.clear_favorite_hint, R.string.cancel, R.string.common_btn_confirm);
                dialogUtil.show();

                dialogUtil.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        // 取消按钮之后执行的方法
                        dialogUtil.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialogUtil.dismiss();
                        // The dialog is dismissed before the request, and the result arrives later
                        // through onDeleteAllResponse.
                        requestDeleteAllFavorite(5);
                    }
                });

                dialogUtil.setCanceledOnTouchOutside(true);
                break;
        }
        // The super method runs for every item, MENU_CLEAR included.
        return super.optionsItemSelected(item);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public boolean prepareOptionsMenu(Menu menu) {
        // Enables Clear only when the current tab's list has entries. When the item is present,
        // the method returns true without calling super.
        MenuItem mClearMenu = menu.findItem(MENU_CLEAR);
        if (mClearMenu != null) {
            switch (tab) {
                case 1:
                    mClearMenu.setEnabled(entryList_first != null && !entryList_first.isEmpty());
                    break;
                case 2:
                    mClearMenu.setEnabled(entryList_second != null && !entryList_second.isEmpty());
                    break;
                case 3:
                    mClearMenu.setEnabled(entryList_third != null && !entryList_third.isEmpty());
                    break;
                case 4:
                    mClearMenu.setEnabled(entryList_forth != null && !entryList_forth.isEmpty());
                    break;
            }

            return true;
        }

        return super.prepareOptionsMenu(menu);
    }

    @Override
    public void remuse() {
        super.remuse();
    }

    @Override
    public void saveInstanceState(Bundle cache) {
        super.saveInstanceState(cache);
    }

    /**
     * Selects tab 1 and runs the tab reset, which starts the first pull when the flag-5 list is
     * empty.
     */
    public void showFirstTab() {
        tab = 1;
        resetTabPanel();
    }

    @Override
    public void skinChanged() {
        super.skinChanged();
    }

    /**
     * DataResult subclass that carries a list flag (5, 8, 11 or 6) through each request, so the
     * listeners know which list a response belongs to.
     */
    private class FavoriteFlag extends DataResult {
        public FavoriteFlag(int flag) {
            super(flag);
        }
    }

    /**
     * Maps group positions 0 to 3 to tabs 1 to 4. It clears the stored response and runs
     * resetTabPanel to show that tab and load it if empty.
     */
    private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener() {

        @Override
        public void onTabChanged(TabGroup group, int position) {
            switch (position) {
                case 0:
                    tab = 1;
                    ndFavoriteData = null;
                    resetTabPanel();
                    break;
                case 1:
                    tab = 2;
                    ndFavoriteData = null;
                    resetTabPanel();
                    break;
                case 2:
                    tab = 3;
                    ndFavoriteData = null;
                    resetTabPanel();
                    break;
                case 3:
                    tab = 4;
                    ndFavoriteData = null;
                    resetTabPanel();
                    break;
            }
        }

    };

    private AbsListView.OnScrollListener onScrollListener_first = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pages only when the list has rows, no load is pending on the shared future, and more
            // pages remain. Example: pageIndex 2 with pageNum 3 allows one more load, and 3 of 3
            // stops.
            if (totalItemCount > 0 && (future == null || future.isDone()) && pageInfo_first != null && pageInfo_first.pageIndex < pageInfo_first.pageNum) {
                // getTotalCount adjusts the adapter count for this list's footer. Reaching that
                // count with the last visible row means the bottom is in view.
                if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_first, footer_first)) {
                    FavoriteFlag flag = new FavoriteFlag(5);

                    // pageIndex is advanced before building the request. Example: from 1 it asks
                    // for pi=2, and the new value blocks repeated loads of the same page.
                    ContentValues values = getContentValues(++pageInfo_first.pageIndex, 5);
                    // Pages after the first are not cached, so the cache name is null.
                    String mCacheName = null;
                    String mMetaName = MetaDetailHelper.getUrl(1003, values);
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT, 1003,
                            mMetaName, ProtocolData.GetUserFavoriteResponse.class, flag,
                            mCacheName, retractListener, true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Passes the scroll state to the adapter on every change.
            if (adapter_first != null) {
                adapter_first.setScrollState(scrollState);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener_second = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same paging rule for the flag-8 list, sharing one future with the other lists.
            if (totalItemCount > 0 && (future == null || future.isDone()) && pageInfo_second != null && pageInfo_second.pageIndex < pageInfo_second.pageNum) {
                if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_second, footer_second)) {
                    FavoriteFlag flag = new FavoriteFlag(8);

                    // Pre-increment: pageInfo_second moves to the requested page before the pull
                    // returns.
                    ContentValues values = getContentValues(++pageInfo_second.pageIndex, 8);
                    String mCacheName = null;
                    String mMetaName = MetaDetailHelper.getUrl(1003, values);
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT, 1003,
                            mMetaName, ProtocolData.GetUserFavoriteResponse.class, flag,
                            mCacheName, retractListener, true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter_second != null) {
                adapter_second.setScrollState(scrollState);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener_third = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same paging rule for the flag-11 list.
            if (totalItemCount > 0 && (future == null || future.isDone()) && pageInfo_third != null && pageInfo_third.pageIndex < pageInfo_third.pageNum) {
                if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_third, footer_third)) {
                    FavoriteFlag flag = new FavoriteFlag(11);

                    // Requests the next flag-11 page with no cache name.
                    ContentValues values = getContentValues(++pageInfo_third.pageIndex, 11);
                    String mCacheName = null;
                    String mMetaName = MetaDetailHelper.getUrl(1003, values);
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT, 1003,
                            mMetaName, ProtocolData.GetUserFavoriteResponse.class, flag,
                            mCacheName, retractListener, true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter_third != null) {
                adapter_third.setScrollState(scrollState);
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener_forth = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same paging rule for the flag-6 list.
            if (totalItemCount > 0 && (future == null || future.isDone()) && pageInfo_forth != null && pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
                if (firstVisibleItem + visibleItemCount >= getTotalCount(totalItemCount, lv_forth, footer_forth)) {
                    FavoriteFlag flag = new FavoriteFlag(6);

                    // Advances pageInfo_forth and asks for that page of flag 6.
                    ContentValues values = getContentValues(++pageInfo_forth.pageIndex, 6);
                    String mCacheName = null;
                    String mMetaName = MetaDetailHelper.getUrl(1003, values);
                    future = mMetaDetailPullover.submitPullIfExpired(
                            DataSourceType.QT, 1003,
                            mMetaName, ProtocolData.GetUserFavoriteResponse.class, flag,
                            mCacheName, retractListener, true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (adapter_forth != null) {
                adapter_forth.setScrollState(scrollState);
            }
        }
    };

    /**
     * Receives every list pull. It picks the list by the flag, merges or replaces entries, updates
     * footer and adapter, then always finishes the refresh state and clears the future.
     */
    private DataListener<ProtocolData.GetUserFavoriteResponse> retractListener = new DataListener<ProtocolData.GetUserFavoriteResponse>() {
        @Override
        public void onPulled(int actionId, ProtocolData.GetUserFavoriteResponse response, DataResult result) {
            // The wait indicator is hidden on every response, before any checks.
            hideWaitting();
            // Only action 1003 with a FavoriteFlag result is handled. Other or null responses take
            // the error path at the bottom.
            if (actionId == 1003 && response != null && result != null && result instanceof FavoriteFlag) {
                ndFavoriteData = response;
                Logger.debug("$$  " + ndFavoriteData);
                FavoriteFlag favoriteFlag = (FavoriteFlag) result;
                // 10000 is the only state that fills the list. 10003 opens login, and any other
                // state shows the error view.
                if (ndFavoriteData.resultState == 10000) {
                    // A null or empty content list goes to the no-data branch below instead.
                    if (ndFavoriteData.content != null && !ndFavoriteData.content.isEmpty()) {
                        switch (favoriteFlag.flag) {
                            case 5:
                                // Undoes any earlier empty or error state before showing data.
                                if (rg_first != null && rg_first.isErrorViewShown()) {
                                    rg_first.hideErrorView();
                                }
                                if (none_first != null) {
                                    none_first.setVisibility(View.GONE);
                                }
                                if (lv_first != null) {
                                    lv_first.setVisibility(View.VISIBLE);
                                }

                                // Copies the server page info, whose pageNum later decides the
                                // footer and whether onScroll may load more.
                                pageInfo_first.setPageInfo(ndFavoriteData.pageinfo);
                                if (entryList_first != null) {
                                    // A list marked outdated by pull-to-refresh starts over with
                                    // this page.
                                    if (isOverdue_first) {
                                        entryList_first.clear();
                                    }

                                    // Duplicate removal is only needed when entries already exist.
                                    // Example: the list holds A and B, the page brings B and C, so
                                    // B is dropped and the list becomes A, B, C.
                                    if (!entryList_first.isEmpty()) {
                                        ArrayList<ProtocolData.Favorite> removeList = new ArrayList<>();
                                        for (ProtocolData.Favorite child : ndFavoriteData.content) {
                                            if (child == null) {
                                                continue;
                                            }
                                            if (entryList_first.contains(child)) {
                                                removeList.add(child);
                                            }
                                        }
                                        // This edits the response's own content list, which
                                        // ndFavoriteData also points to.
                                        ndFavoriteData.content.removeAll(removeList);
                                    }
                                    entryList_first.addAll(ndFavoriteData.content);
                                }

                                // A footer appears while more pages remain. On the last page it is
                                // removed.
                                if (pageInfo_first != null) {
                                    if (pageInfo_first.pageIndex < pageInfo_first.pageNum) {
                                        showFooterView(lv_first, footer_first);
                                    } else {
                                        hideFooterView(lv_first, footer_first);
                                    }
                                }

                                // After a refresh the adapter is set again, which also moves the
                                // list back to its top.
                                if (isOverdue_first && lv_first != null && adapter_first != null) {
                                    lv_first.setAdapter(adapter_first);
                                }

                                // On the first non-empty load, the adapter is attached if none is
                                // set yet.
                                if (lv_first != null && lv_first.getAdapter() == null && adapter_first != null && !adapter_first.isEmpty()) {
                                    lv_first.setAdapter(adapter_first);
                                }

                                if (adapter_first != null) {
                                    adapter_first.notifyDataSetChanged();
                                }
                                // Cleared so later pages append instead of clearing.
                                isOverdue_first = false;
                                break;
                            case 8:
                                if (rg_second != null && rg_second.isErrorViewShown()) {
                                    rg_second.hideErrorView();
                                }
                                if (none_second != null) {
                                    none_second.setVisibility(View.GONE);
                                }
                                if (lv_second != null) {
                                    lv_second.setVisibility(View.VISIBLE);
                                }

                                // Flag 8 follows the same merge steps, starting with the server
                                // page info.
                                pageInfo_second.setPageInfo(ndFavoriteData.pageinfo);
                                if (entryList_second != null) {
                                    // A refreshed flag-8 list starts over with this page.
                                    if (isOverdue_second) {
                                        entryList_second.clear();
                                    }

                                    if (!entryList_second.isEmpty()) {
                                        ArrayList<ProtocolData.Favorite> removeList = new ArrayList<>();
                                        for (ProtocolData.Favorite child : ndFavoriteData.content) {
                                            if (child == null) {
                                                continue;
                                            }
                                            if (entryList_second.contains(child)) {
                                                removeList.add(child);
                                            }
                                        }
                                        // Drops incoming entries already present in
                                        // entryList_second.
                                        ndFavoriteData.content.removeAll(removeList);
                                    }
                                    entryList_second.addAll(ndFavoriteData.content);
                                }

                                if (pageInfo_second != null) {
                                    if (pageInfo_second.pageIndex < pageInfo_second.pageNum) {
                                        showFooterView(lv_second, footer_second);
                                    } else {
                                        hideFooterView(lv_second, footer_second);
                                    }
                                }

                                // After a refresh, the flag-8 adapter is set again.
                                if (isOverdue_second && lv_second != null && adapter_second != null) {
                                    lv_second.setAdapter(adapter_second);
                                }

                                if (lv_second != null && lv_second.getAdapter() == null && adapter_second != null && !adapter_second.isEmpty()) {
                                    lv_second.setAdapter(adapter_second);
                                }
                                if (adapter_second != null) {
                                    adapter_second.notifyDataSetChanged();
                                }
                                isOverdue_second = false;
                                break;
                            case 11:
                                if (rg_third != null && rg_third.isErrorViewShown()) {
                                    rg_third.hideErrorView();
                                }
                                if (none_third != null) {
                                    none_third.setVisibility(View.GONE);
                                }
                                if (lv_third != null) {
                                    lv_third.setVisibility(View.VISIBLE);
                                }

                                // Flag 11 takes the same merge path.
                                pageInfo_third.setPageInfo(ndFavoriteData.pageinfo);
                                if (entryList_third != null) {
                                    if (isOverdue_third) {
                                        entryList_third.clear();
                                    }

                                    if (!entryList_third.isEmpty()) {
                                        ArrayList<ProtocolData.Favorite> removeList = new ArrayList<>();
                                        for (ProtocolData.Favorite child : ndFavoriteData.content) {
                                            if (child == null) {
                                                continue;
                                            }
                                            if (entryList_third.contains(child)) {
                                                removeList.add(child);
                                            }
                                        }
                                        // Drops duplicates from the incoming flag-11 page.
                                        ndFavoriteData.content.removeAll(removeList);
                                    }
                                    entryList_third.addAll(ndFavoriteData.content);
                                }

                                if (pageInfo_third != null) {
                                    if (pageInfo_third.pageIndex < pageInfo_third.pageNum) {
                                        showFooterView(lv_third, footer_third);
                                    } else {
                                        hideFooterView(lv_third, footer_third);
                                    }
                                }
                                // Sets the adapter again after a refresh of the flag-11 list.
                                if (isOverdue_third && lv_third != null && adapter_third != null) {
                                    lv_third.setAdapter(adapter_third);
                                }
                                if (lv_third != null && lv_third.getAdapter() == null && adapter_third != null && !adapter_third.isEmpty()) {
                                    lv_third.setAdapter(adapter_third);
                                }

                                if (adapter_third != null) {
                                    adapter_third.notifyDataSetChanged();
                                }
                                isOverdue_third = false;
                                break;

                            case 6:
                                if (rg_forth != null && rg_forth.isErrorViewShown()) {
                                    rg_forth.hideErrorView();
                                }
                                if (none_forth != null) {
                                    none_forth.setVisibility(View.GONE);
                                }
                                if (lv_forth != null) {
                                    lv_forth.setVisibility(View.VISIBLE);
                                }

                                // Flag 6 takes the same merge path.
                                pageInfo_forth.setPageInfo(ndFavoriteData.pageinfo);
                                if (entryList_forth != null) {
                                    if (isOverdue_forth) {
                                        entryList_forth.clear();
                                    }

                                    if (!entryList_forth.isEmpty()) {
                                        ArrayList<ProtocolData.Favorite> removeList = new ArrayList<>();
                                        for (ProtocolData.Favorite child : ndFavoriteData.content) {
                                            if (child == null) {
                                                continue;
                                            }
                                            if (entryList_forth.contains(child)) {
                                                removeList.add(child);
                                            }
                                        }
                                        // Drops duplicates from the incoming flag-6 page.
                                        ndFavoriteData.content.removeAll(removeList);
                                    }
                                    entryList_forth.addAll(ndFavoriteData.content);
                                }

                                if (pageInfo_forth != null) {
                                    if (pageInfo_forth.pageIndex < pageInfo_forth.pageNum) {
                                        showFooterView(lv_forth, footer_forth);
                                    } else {
                                        hideFooterView(lv_forth, footer_forth);
                                    }
                                }

                                // Sets the adapter again after a refresh of the flag-6 list.
                                if (isOverdue_forth && lv_forth != null && adapter_forth != null) {
                                    lv_forth.setAdapter(adapter_forth);
                                }

                                if (lv_forth != null && lv_forth.getAdapter() == null && adapter_forth != null && !adapter_forth.isEmpty()) {
                                    lv_forth.setAdapter(adapter_forth);
                                }
                                if (adapter_forth != null) {
                                    adapter_forth.notifyDataSetChanged();
                                }
                                isOverdue_forth = false;
                                break;
                        }
                    } else { // 没有数据的情况处理
                        // An empty page clears the list only when it was marked outdated.
                        // Otherwise the existing entries stay and only the footer goes.
                        switch (favoriteFlag.flag) {
                            case 5:
                                if (isOverdue_first && entryList_first != null) {
                                    entryList_first.clear();
                                }
                                hideFooterView(lv_first, footer_first);
                                if (adapter_first != null) {
                                    adapter_first.notifyDataSetChanged();
                                }
                                isOverdue_first = false;
                                break;
                            case 8:
                                if (isOverdue_second && entryList_second != null) {
                                    entryList_second.clear();
                                }
                                hideFooterView(lv_second, footer_second);
                                if (adapter_second != null) {
                                    adapter_second.notifyDataSetChanged();
                                }
                                isOverdue_second = false;
                                break;
                            case 11:
                                if (isOverdue_third && entryList_third != null) {
                                    entryList_third.clear();
                                }
                                hideFooterView(lv_third, footer_third);
                                if (adapter_third != null) {
                                    adapter_third.notifyDataSetChanged();
                                }
                                isOverdue_third = false;
                                break;
                            case 6:
                                if (isOverdue_forth && entryList_forth != null) {
                                    entryList_forth.clear();
                                }
                                hideFooterView(lv_forth, footer_forth);
                                if (adapter_forth != null) {
                                    adapter_forth.notifyDataSetChanged();
                                }
                                isOverdue_forth = false;
                                break;
                        }

                        // Afterwards the empty state appears only if the list really has no
                        // entries.
                        showEmptyView(favoriteFlag.flag);
                    }
                } else if (ndFavoriteData.resultState == 10003) { // 未登录，跳转登录界面
                    // Starts the login screen for state 10003, leaving the list views unchanged.
                    Intent login = new Intent(activity, UserLoginActivity.class);
                    activity.startActivity(login);
                } else { // 失败
                    // Any other state shows the error view and a network-error toast for the flag.
                    if (result != null && result instanceof FavoriteFlag) {
                        FavoriteFlag error = (FavoriteFlag) result;
                        showErrorView(error.flag);
                    }
                }
            } else {
                // A wrong action id or null response is reported as an error for the flag it
                // carried.
                if (result != null && result instanceof FavoriteFlag) {
                    FavoriteFlag error = (FavoriteFlag) result;
                    showErrorView(error.flag);
                }
            }

            // Runs on every path, so the header spinner stops and the outdated mark is cleared
            // even after an error.
            if (result != null && result instanceof FavoriteFlag) {
                FavoriteFlag error = (FavoriteFlag) result;
                refreshViewComplete(error.flag);
            }

            // Clearing the future lets onScroll start the next page load.
            future = null;
        }

        // The future is not cleared here, but a done future still lets onScroll page.
        @Override
        public void onError(int actionId, int erroCode, DataResult result) {
            hideWaitting();
            if (result != null && result instanceof FavoriteFlag) {
                FavoriteFlag error = (FavoriteFlag) result;
                refreshViewComplete(error.flag);
                showErrorView(error.flag);
            }
        }

        @Override
        public void onException(int errorCode, int subCode, DataResult errorResult, Throwable e) {
            // Passes exceptions to DataListenerHelper with this listener, with no change to the
            // views.
            DataListenerHelper.notifyException(this, errorCode, subCode, errorResult, e);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // 点击不同模块的收藏，跳转到不同的界面
            Object object = v.getTag();
            // The row's view tag must be a FavoriteViewHolder. Footers and other views without one
            // are ignored.
            if (object != null && object instanceof FavoriteAdapter.FavoriteViewHolder) {
                FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) object;
                if (holder != null) {
                    ProtocolData.Favorite mOptTag = holder.entry;
                    if (mOptTag != null) {
                        // 跳转
                        metaAction(activity, mOptTag.actionUrl, true);
                    }
                }
            }
            // Reports every row click to the analytics helper, whether or not it navigated.
            SensorsDataAutoTrackHelper.trackListView(av, v, position);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
            Object object = v.getTag();
            if (object != null && object instanceof FavoriteAdapter.FavoriteViewHolder) {
                // Keeps the holder in the field so a later confirmed delete can read its entry.
                holder = (FavoriteAdapter.FavoriteViewHolder) object;
            }

            int flag;
            // Turns the current tab into its flag: 2 gives 8, 3 gives 11, 4 gives 6, and anything
            // else gives 5.
            switch (tab) {
                case 2:
                    flag = 8;
                    break;
                case 3:
                    flag = 11;
                    break;
                case 4:
                    flag = 6;
                    break;
                default:
                    flag = 5;
                    break;
            }

            // 要操作的标记不为空
            if (holder != null && holder.entry != null) {
                // 弹出操作对话框
                showDialog(v, flag);
            }
            // Returning true consumes the long press so the normal click does not also fire.
            return true;
        }
    };


}
