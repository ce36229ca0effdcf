/*
 * Lets the user pick a year and month and lists that month's purchase records page by page, with a
 * summary line of record count and amounts. The selection starts at the current calendar month.
 * Picking a date only updates the fields and labels; the query is sent again only by the search
 * button or a header refresh. loadData sends year, month, page index and page size 20. Its
 * callback replaces the adapter data for page 1 and appends it for later pages. It also switches
 * between the summary with the list and the empty view, and removes the scroll listener after a
 * short page.
 */
package com.tormelin.zone.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.YearMonthPickerDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.personal.adapter.PaymentHistoryAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.concurrent.Future;

public class PaymentSearchActivity extends BaseActivity implements View.OnClickListener {
    private RefreshGroup refreshGroup;
    private PaymentHistoryAdapter adapter;
    private ListView lv;
    private Future<?> future;

    TextView text_year;
    TextView text_month;
    TextView search;
    TextView tip;
    View panel_date;
    View no_record;
    /**
     * Read once when the activity is constructed; updateYearMonthText indexes it with month_value
     * - 1.
     */
    private String[] mMonths = ResourceUtil.getStringArray2(R.array.title_months);

    /**
     * Sent with every request; month_value is 1-based, 1 to 12.
     */
    private int year_value;
    private int month_value;

    private NetDataManager mDataPullover;
    private NavigationBar navigationBar;
    private final int DEFAUTPI = 1;
    /**
     * A page with fewer items ends paging, and the scroll check needs at least this many rows
     * before it loads more.
     */
    private final int PAGESIZE = 20;
    private int listPi = DEFAUTPI;
    /**
     * True from the start of loadData until onPulled or onError runs. While it is true the scroll
     * listener will not request another page.
     */
    private boolean isRefreshWork;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_search);
        initView();
        initData();
    }

    private void initData() {
        mDataPullover = new NetDataManager();
        loadData();
    }

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        refreshGroup = (RefreshGroup) findViewById(R.id.refresh_group);
        refreshGroup.setMode(0);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(headerRefreshListener);
        refreshGroup.setOnFooterViewRefreshListener(footerRefreshListener);

        text_year = (TextView) findViewById(R.id.year);
        text_month = (TextView) findViewById(R.id.month);
        search = (TextView) findViewById(R.id.search);
        tip = (TextView) findViewById(R.id.tip);
        panel_date = findViewById(R.id.panel_date);
        no_record = findViewById(R.id.no_record);

        search.setOnClickListener(this);
        panel_date.setOnClickListener(this);

        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12. For March the call returns 2 and
        // month_value becomes 3.
        Calendar c = Calendar.getInstance();
        year_value = c.get(Calendar.YEAR);
        month_value = c.get(Calendar.MONTH) + 1;
        updateYearMonthText();
        lv = (ListView)findViewById(R.id.lv_payment_search);
        // Each row holds a ProtocolData.BuyItem; a tap passes its actionUrl to executeNdAction.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                ProtocolData.BuyItem item = (ProtocolData.BuyItem) adapterView.getItemAtPosition(index);
                executeNdAction(item.actionUrl);
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, index);
            }
        });
        adapter = new PaymentHistoryAdapter(this);
        lv.setAdapter(adapter);
        setListScrollListener();
    }

    /**
     * Pull-down: cancels any running request, re-adds the scroll listener, and reloads page 1 for
     * the selected month.
     */
    private RefreshGroup.RefreshListener headerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int dy) {
        }
        @Override
        public void onRefresh() {
            if(future != null && !future.isDone()){
                future.cancel(true);
                future = null;
            }
            if(mDataPullover!=null){
                mDataPullover.cancel();
            }
            setListScrollListener();
            listPi = DEFAUTPI;
            loadData();
        }
    };

    private RefreshGroup.RefreshListener footerRefreshListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onScrollChanged(int dy) {
        }

        @Override
        public void onRefresh() {
            // The page index advances before the request and is rolled back if the request fails.
            listPi++;
            loadData();
        }
    };

    private void loadData() {
        isRefreshWork = true;
        // The waiting indicator appears only for page 1, so loading further pages does not cover
        // the screen; both callbacks hide it.
        if (listPi == DEFAUTPI) {
            showWaiting(0);
        }
        NetWriter netWriter = new NetWriter();
        // A failure while adding year or month is logged, and the request still goes out with pi
        // and ps.
        try {
            netWriter.append("year", year_value);
            netWriter.append("month", month_value);
        } catch (Throwable e) {
            Logger.printException(e);
        }

        netWriter.append("pi", listPi);
        netWriter.append("ps", PAGESIZE);
        int tag = 1026;
        String url = netWriter.url(tag);

        mDataPullover.pullData(DataSourceType.ACT, tag, url, ProtocolData.Response_1026.class, null, null,
                new DataListener<ProtocolData.Response_1026>() {
                    // Stops any running refresh indicator and rolls back the footer's page
                    // advance; for example, a failed page 3 returns listPi to 2. It then clears
                    // the busy flag and hides the waiting indicator.
                    @Override
                    public void onError(int iOptionTag, int iWhat, DataResult resultData) {
                        if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                            refreshGroup.stopHeaderRefresh();
                        }

                        if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                            refreshGroup.stopFooterRefresh();
                        }
                        if (listPi != DEFAUTPI) {
                            listPi--;
                        }
                        isRefreshWork = false;
                        hideWaiting();
                    }

                    @Override
                    public void onPulled(int iOptionTag, ProtocolData.Response_1026 data, DataResult resultData) {
                        if (data != null) {
                            if (data.resultState == 10000) {
                                // With zero records the summary and list are hidden and no_record
                                // is shown; with any records it is the other way round.
                                boolean has = data.pageinfo.recordNum > 0;
                                tip.setVisibility(has ? View.VISIBLE : View.GONE);

                                // payment_tips is filled with the record count, money amount and
                                // gift amount in that order, then passed through ContentFormatter
                                // before display.
                                String s = String.format(getResources().getString(R.string.payment_tips), data.pageinfo.recordNum, data.moneyAmount, data.giftAmount);
                                tip.setText(ContentFormatter.format(s));
                                refreshGroup.setVisibility(has ? View.VISIBLE : View.GONE);
                                no_record.setVisibility(has ? View.GONE : View.VISIBLE);

                                // Page 1 replaces the adapter data; later pages are appended.
                                if (listPi != DEFAUTPI) {
                                    adapter.addDataArray(data.items);
                                } else {
                                    adapter.setDataArray(data.items);
                                }
                                // Example: 27 records come as 20 and then 7. The 7-item page
                                // removes the scroll listener, so no third page is requested until
                                // search or pull-down adds it again.
                                if (data.items.size() < PAGESIZE) {// 没有下一页了
                                    removeOnScrollListener();
                                }
                                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                                    refreshGroup.stopHeaderRefresh();
                                }

                                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                                    refreshGroup.stopFooterRefresh();
                                }
                            } else {
                                // Any result state other than 10000 shows errMsg, rolls back a
                                // page advance and stops the refresh indicators, leaving the list
                                // unchanged.
                                ToastHelper.queueShortText(data.errMsg);
                                if (listPi != DEFAUTPI) {
                                    listPi--;
                                }
                                if (refreshGroup != null && refreshGroup.isHeaderRefreshing()) {
                                    refreshGroup.stopHeaderRefresh();
                                }
                                if (refreshGroup != null && refreshGroup.isFooterRefreshing()) {
                                    refreshGroup.stopFooterRefresh();
                                }
                            }
                        }
                        // onPulled and onError clear the busy flag, so scroll-triggered loading
                        // can start again.
                        isRefreshWork = false;
                        hideWaiting();
                    }

                    @Override
                    public void onException(int iOptionTag, int iWhat, DataResult resultData, Throwable err) {
                        DataListenerHelper.notifyException(this, iOptionTag, iWhat, resultData, err);
                    }
                }, true);
    }

    /**
     * Removing first lets search and pull-down call this repeatedly while the listener stays
     * registered only once.
     */
    public void setListScrollListener() {
        lv.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        lv.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Starts a footer refresh only when the list is at the bottom, no request is running and at
     * least one full page of 20 rows is shown.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {

            boolean isNeedJump = refreshGroup.isAtBottom(lv) && !isRefreshWork
                    && lv.getAdapter().getCount() >= PAGESIZE;
            if (isNeedJump) {
                refreshGroup.refreshFooter();
            }
        }
    };

    private void removeOnScrollListener() {
        removeOnScrollListener(false);
    }

    /**
     * Only the false form is used here, so the field survives for setListScrollListener to add
     * again.
     */
    private void removeOnScrollListener(boolean isFinishRelease) {
        if (scrollChangedListener != null) {
            lv.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            ;
            if (isFinishRelease) {
                scrollChangedListener = null;
            }
        }
    }

    /**
     * No extras are needed because the selection defaults to the current month.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,PaymentSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // The search button cancels the running request and restarts from page 1 for the chosen
        // year and month; the date panel only opens the picker.
        switch (v.getId()){
            case R.id.search:
                if(mDataPullover!=null){
                    mDataPullover.cancel();
                }
                listPi = DEFAUTPI;
                setListScrollListener();
                loadData();
                break;
            case R.id.panel_date:
                // The picker starts at the current selection; onPick stores the new values and
                // updates the labels without reloading.
                YearMonthPickerDialog dialog = new YearMonthPickerDialog(this, year_value, month_value, new YearMonthPickerDialog.OnDatePickListener() {
                    @Override
                    public void onPick(int year, int month, String date) {
                        year_value = year;
                        month_value = month;
                        updateYearMonthText();
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
        // Passes every click to the SensorsData auto-track helper, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * When a product flag resource is set, the month label shows a name from mMonths; month_value
     * 3 reads mMonths[2]. Otherwise the label shows the number.
     */
    private void updateYearMonthText(){
        text_year.setText(String.valueOf(year_value));
        text_month.setText(String.valueOf(year_value));
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)){
            text_month.setText(mMonths[month_value-1]);
        } else {
            text_month.setText(String.valueOf(month_value));
        }
    }
}
