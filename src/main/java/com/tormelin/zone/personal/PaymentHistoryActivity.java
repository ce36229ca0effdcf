/*
 * Shows a paged list of purchase records for one book, whose id arrives as the "bookId" intent
 * extra. onCreate builds the views first and then sends the first request. Each request carries
 * the book id, the page index listPi and the page size 20. The listener replaces the adapter data
 * for page 1 and appends it for later pages. A pull-down resets to page 1, while the footer
 * listener moves to the next page; that listener is started by the user or by the scroll check at
 * the bottom of the list. The flag isRefreshWork and listPi are shared by the refresh listeners,
 * the scroll check and the response callbacks.
 */
package com.tormelin.zone.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.adapter.PaymentHistoryAdapter;

import java.util.concurrent.Future;

public class PaymentHistoryActivity extends BaseActivity
{

    private NavigationBar navigationBar;

    /**
     * Sends the page requests; a pull-down cancels it before starting over from page 1.
     */
    private NetDataManager mDataPullover;

    private RefreshGroup refreshGroup;

    private PaymentHistoryAdapter adapter;

    private ListView lv;

    private Future<?> future;

    /**
     * Index of the first page. The callbacks compare listPi with it to choose between replacing
     * and appending, and to avoid rolling back below page 1.
     */
    private final int DEFAUTPI = 1;

    /**
     * A response with fewer items than this is taken as the last page. The scroll check also
     * requests more only once the list holds at least this many rows.
     */
    private final int PAGESIZE = 20;

    private int listPi = DEFAUTPI;

    /**
     * Defaults to 0 when the intent carries no "bookId" extra.
     */
    private long bookId;

    private boolean isRefreshWork; // 是否正在下拉刷新或者加载更多

    private void initData()
    {
        mDataPullover = new NetDataManager();
        // Read before loadChapterList because the request sends this id.
        bookId = getIntent().getLongExtra("bookId",0);
        loadChapterList();
    }

    /**
     * onCreate calls this before initData because the response callbacks use the adapter and
     * refreshGroup that are set here.
     */
    private void initView()
    {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTabTextSize(AppUtils.getFrameDpInt(18.0f));

        refreshGroup = (RefreshGroup) findViewById(R.id.refresh_group);
        refreshGroup.setMode(3);
        refreshGroup.hideErrorView();

        refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
        refreshGroup.setOnFooterViewRefreshListener(footerRefreshListener);

        lv = (ListView) findViewById(R.id.lv_payment_history);
        lv.setDividerHeight(0);
        lv.setSelector(getResources().getDrawable(R.color.transparent));
        lv.setFadingEdgeLength(0);
        lv.setCacheColorHint(0);
        lv.setFastScrollEnabled(true);
        lv.setFooterDividersEnabled(true);
        adapter = new PaymentHistoryAdapter(this);
        lv.setAdapter(adapter);
        setListScrollListener();
    }

    /**
     * Pull-down refresh: stops any running request, re-adds the scroll listener that a short last
     * page may have removed, and reloads page 1.
     */
    private RefreshGroup.RefreshListener headerRefreshListener = new RefreshGroup.RefreshListener()
    {

        @Override
        public void onScrollChanged(int dy)
        {

        }

        @Override
        public void onRefresh()
        {
            if (future != null && !future.isDone())
            {
                future.cancel(true);
                future = null;
            }
            if (mDataPullover != null)
            { // 停止上次数据请求
                mDataPullover.cancel();
            }
            // Removing before adding keeps the same listener from being registered twice on the
            // view tree observer.
            removeOnScrollListener();
            setListScrollListener();
            // 刷新
            listPi = DEFAUTPI;
            loadChapterList();
        }
    };

    /**
     * Load more: listPi is incremented before the request, so page 2 follows page 1; the failure
     * paths decrement it again.
     */
    private RefreshGroup.RefreshListener footerRefreshListener = new RefreshGroup.RefreshListener()
    {

        @Override
        public void onScrollChanged(int dy)
        {

        }

        @Override
        public void onRefresh()
        {
            // 加载更多
            listPi++;
            loadChapterList();
        }
    };

    /**
     * Builds the request for page listPi and hands it to the manager; results come back through
     * the listener below.
     */
    private void loadChapterList()
    {
        // Set before the null check, so a null manager leaves it true. Only onPulled and onError clear it,
        // and while it is true the scroll listener will not start another page.
        isRefreshWork = true;
        if (mDataPullover == null)
        {
            return;
        }

        NetWriter netWriter = new NetWriter();
        netWriter.append("BookId", bookId);
        netWriter.append("pi", listPi);
        netWriter.append("ps", PAGESIZE);

        // The same tag goes to the URL builder and to pullData.
        int tag = 1006;

        String url = netWriter.url(tag);

        mDataPullover.pullData(DataSourceType.ACT, tag, url, ProtocolData.GetBuyListResponse.class, null, null,
                new DataListener<ProtocolData.GetBuyListResponse>()
                {
                    // Stops whichever refresh indicator is running, undoes the page advance made
                    // by the footer, and clears the busy flag. Example: a failed load of page 3
                    // sets listPi back to 2, so the next attempt asks for page 3 again.
                    @Override
                    public void onError(int iOptionTag, int iWhat, DataResult resultData)
                    {
                        if (refreshGroup != null && refreshGroup.isHeaderRefreshing())
                        {
                            refreshGroup.stopHeaderRefresh();
                        }

                        if (refreshGroup != null && refreshGroup.isFooterRefreshing())
                        {
                            refreshGroup.stopFooterRefresh();
                        }
                        if (listPi != DEFAUTPI)
                        {
                            listPi--;
                        }
                        isRefreshWork = false;
                    }

                    @Override
                    public void onPulled(int iOptionTag, ProtocolData.GetBuyListResponse data, DataResult resultData)
                    {
                        if (data != null)
                        {
                            // Only resultState 10000 fills the list. Any
                            // other state only shows errMsg.
                            if (data.resultState == 10000)
                            {
                                // Page 1, from the first load or a pull-down, replaces the list;
                                // later pages are appended to it.
                                if (listPi != DEFAUTPI)
                                {
                                    adapter.addDataArray(data.items);
                                }
                                else
                                {
                                    adapter.setDataArray(data.items);
                                }

                                // Example: 45 records arrive as 20, 20 and 5. The 5-item third
                                // page removes the scroll listener, so no fourth page is requested
                                // until a pull-down adds the listener again.
                                if (data.items.size() < PAGESIZE)
                                { // 没有下一页了
                                    removeOnScrollListener();
                                }

                                if (refreshGroup != null && refreshGroup.isHeaderRefreshing())
                                {
                                    refreshGroup.stopHeaderRefresh();
                                }

                                if (refreshGroup != null && refreshGroup.isFooterRefreshing())
                                {
                                    refreshGroup.stopFooterRefresh();
                                }
                            }
                            else
                            {
                                ToastHelper.queueShortText(data.errMsg);
                            }
                        }
                        // Undoes the footer's page advance when the response is missing or its
                        // state is not 10000, as onError does.
                        if ((data == null || data.resultState != 10000) && listPi != DEFAUTPI)
                        {
                            listPi--;
                        }
                        if (refreshGroup != null && refreshGroup.isHeaderRefreshing())
                        {
                            refreshGroup.stopHeaderRefresh();
                        }
                        if (refreshGroup != null && refreshGroup.isFooterRefreshing())
                        {
                            refreshGroup.stopFooterRefresh();
                        }
                        isRefreshWork = false;
                    }

                    @Override
                    public void onException(int iOptionTag, int iWhat, DataResult resultData, Throwable err)
                    {
                        DataListenerHelper.notifyException(this, iOptionTag, iWhat, resultData, err);
                    }
                }, true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context,long bookId){
        Intent intent = new Intent(context,PaymentHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bookId",bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        initView();
        initData();
    }

    /**
     * Attaches the bottom-of-list check to the list's view tree observer; called at setup and on
     * every pull-down.
     */
    public void setListScrollListener()
    {
        if (lv != null)
        {
            lv.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * On each scroll, asks refreshGroup to refresh its footer when the list is at the bottom, no
     * request is running and at least one full page is shown. Example: a first page of 12 rows
     * never triggers it.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged()
        {
            boolean isNeedJump = refreshGroup.isAtBottom(lv) && !isRefreshWork && lv.getAdapter().getCount() >= PAGESIZE;
            if (isNeedJump)
            {
                refreshGroup.refreshFooter();
            }
        }
    };

    private void removeOnScrollListener()
    {
        removeOnScrollListener(false);
    }

    /**
     * Callers here pass false, which keeps the field so setListScrollListener can add it again.
     */
    private void removeOnScrollListener(boolean isFinishRelease)
    {
        if (scrollChangedListener != null)
        {
            lv.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);

            if (isFinishRelease)
            {
                scrollChangedListener = null;
            }

        }

    }

}
