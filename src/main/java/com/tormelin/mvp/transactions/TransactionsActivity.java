/*
 * Shows the user's transaction records for one month, loaded page by page, and the coin balance,
 * acting as the view for TransactionsPresenter. onCreate builds the views and asks for a fresh
 * load. Pulling the header reloads from the first page, while the footer and list scrolling lead
 * to the next page. The presenter calls back into showRecords, showCoinState, finishLoading and
 * the load-more switches. A month picked in the date picker goes back to the presenter, which sets
 * the label and reloads.
 */
package com.tormelin.mvp.transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.view.YearMonthPickerDialog;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.List;

public class TransactionsActivity extends BaseMvpActivity<TransactionsContract.Presenter> implements TransactionsContract.View2, View.OnClickListener {

    private ListView listView;
    private RefreshGroup refreshGroup;
    private TextView yearMonthText;
    private TextView coinStateText;
    private TransactionsAdapter adapter;
    private String[] monthNames;
    private View noRecordView;

    public TransactionsActivity() {
        // Month names are read in the constructor, before onCreate, because formatYearMonth
        // indexes this array by a zero-based month.
        monthNames = ResourceUtil.getStringArray2(R.array.title_months);
    }

    /**
     * Footer listener: asks the presenter for the following page, which the presenter drops while
     * a load is still running.
     */
    private RefreshGroup.RefreshListener loadMoreListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onRefresh() {
            getPresenter().loadNextPage();
        }

        @Override
        public void onScrollChanged(int i) {

        }
    };

    private RefreshGroup.RefreshListener reloadListener = new RefreshGroup.RefreshListener() {
        @Override
        public void onRefresh() {
            getPresenter().loadRecords(true);
        }

        @Override
        public void onScrollChanged(int i) {

        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            getPresenter().onScrollChanged();
        }
    };

    private void initData() {
        getPresenter().loadRecords(true);
    }

    private void initView() {
        refreshGroup = findViewById(R.id.refresh_group);
        // Mode 2 is the value enableLoadMore sets, so load-more starts enabled; disableLoadMore
        // switches the group to 0.
        refreshGroup.setMode(2);
        refreshGroup.hideErrorView();
        refreshGroup.setOnHeaderViewRefreshListener(reloadListener);
        refreshGroup.setOnFooterViewRefreshListener(loadMoreListener);

        listView = findViewById(R.id.lv_payment);
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        adapter = new TransactionsAdapter(this);
        listView.setAdapter(adapter);

        yearMonthText = findViewById(R.id.year_month);
        // With no selection yet, the label shows the current month; in March, for example, that is
        // monthNames[2] followed by the year.
        yearMonthText.setText(formatYearMonth(null));

        findViewById(R.id.select_date).setOnClickListener(this);
        findViewById(R.id.go_recharege).setOnClickListener(this);

        coinStateText = findViewById(R.id.coin_state);
        noRecordView = findViewById(R.id.no_record);
    }

    /**
     * selectedDate holds {year, month} with a one-based month, hence the minus one: {y, 3} gives
     * monthNames[2], a space, then y. The null branch uses Calendar.MONTH, which is already
     * zero-based.
     */
    private String formatYearMonth(int[] selectedDate) {
        StringBuilder sb = new StringBuilder();
        if (selectedDate != null) {
            sb.append(monthNames[selectedDate[1] - 1]).append(" ").append(selectedDate[0]);
        } else {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            sb.append(monthNames[month]).append(" ").append(year);
        }
        return sb.toString();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TransactionsActivity.class));
    }

    @Override
    public void hideRefreshing() {
        // The presenter calls this when a request fails, and it puts the refresh group into its
        // error view.
        refreshGroup.showErrorView();
    }

    @Override
    public void showCoinState(int stockInGrade, int stockInFree) {
        String txt = String.format(getResources().getString(R.string.coin_state_string), stockInGrade, stockInFree);
        // The format string takes the two counts in this order, and the result passes through
        // ContentFormatter before it is set.
        coinStateText.setText(ContentFormatter.format(txt));
    }

    @Override
    public void showYearMonth(int year, int month) {
        String ym = formatYearMonth(new int[]{year, month});
        yearMonthText.setText(ym);
    }

    @Override
    public void finishLoading() {
        refreshGroup.stopFooterRefresh();
        refreshGroup.stopHeaderRefresh();
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public void checkLoadMore() {
        // A footer refresh starts only when the list is scrolled to its end; the footer listener
        // set in initView is loadMoreListener.
        if (refreshGroup.isAtBottom(listView)) {
            refreshGroup.refreshFooter();
        }
    }

    @Override
    public void showDatePicker(int year, int month) {
        YearMonthPickerDialog pickerDialog = new YearMonthPickerDialog(this, year, month, new YearMonthPickerDialog.OnDatePickListener() {
            @Override
            public void onPick(int selectedYear, int selectedMonth, String date) {
                // The picked month goes to the presenter, which updates the label and reloads; the
                // date string is not used.
                getPresenter().onDateSelected(selectedYear, selectedMonth);
            }
        });
        pickerDialog.show();
    }

    @Override
    protected TransactionsContract.Presenter createPresenter() {
        return new TransactionsPresenter(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date:
                getPresenter().onDatePickClicked();
                break;
            case R.id.go_recharege:
                NdActionDispatcher.create(this).payIfLoggedIn();
            default:
                break;

        }
        // Every clicked view is reported to the analytics helper after the click is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_layout);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The scroll listener is removed before the activity is destroyed, so the view tree stops
        // calling into the presenter.
        listView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroy();
    }

    @Override
    public void showRecords(boolean bReload, List<ProtocolData.Response_1028_Item> paymentList) {

        // A null list changes nothing. On a reload the adapter's data is replaced, and an empty
        // result swaps the list for the no-record view. Load-more pages are appended without
        // touching visibility.
        if (paymentList != null) {
            if (bReload) {
                adapter.setDataArray(paymentList);
                if (paymentList.isEmpty()) {
                    refreshGroup.setVisibility(View.GONE);
                    noRecordView.setVisibility(View.VISIBLE);
                } else {
                    refreshGroup.setVisibility(View.VISIBLE);
                    noRecordView.setVisibility(View.GONE);
                }
            } else {
                adapter.addDataArray(paymentList);
            }
        }
    }

    @Override
    public void enableLoadMore() {
        refreshGroup.setMode(2);
    }

    @Override
    public void disableLoadMore() {
        refreshGroup.setMode(0);
    }
}
