/*
 * Builds the sign-in page around one presenter. onCreate wires the week strip, the expanded task
 * list, the lottery button and the two-column shop grid, sends each click to the presenter, then
 * asks it for the sign info. The presenter answers through the SignView methods: showSignInfo
 * fills the points, week, tasks and shop, showSignResult does the same and adds the result dialog,
 * and the gift and exchange callbacks open their dialogs. The intent extras decide which first
 * request is made and whether the page jumps to the tasks.
 */
package com.tormelin.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.integral.exchange.ExchangeActivity;
import com.tormelin.integral.exchange.ExchangeAdapter;
import com.tormelin.integral.exchange.ExchangeDialog;
import com.tormelin.integral.exchange.ExchangeItemCallback;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sign.ui.SignPresenter;
import com.tormelin.sign.ui.SignPresenterImpl;
import com.tormelin.sign.ui.SignResultDialog;
import com.tormelin.sign.ui.SignView;
import com.tormelin.zone.style.view.ExpandableHeightListView;

import java.util.ArrayList;

/**
 * Daily sign-in and points centre: opening it signs in (3503), shows the week strip, the points
 * and the tasks that earn points, offers the lottery and the points shop's goods.
 */
public class NewSignActivity extends BaseMvpActivity<SignPresenter> implements SignView {

    /**
     * Extra keys written by launch; EXTRA_SHOW_RESULT is read in onCreate and
     * EXTRA_SCROLL_TO_TASKS in showSignInfo.
     */
    public static final String EXTRA_SCROLL_TO_TASKS = "scroll_to_tasks";
    public static final String EXTRA_SHOW_RESULT = "show_sign_result";
    public static final String EXTRA_TRACK_POSITION = "track_position";

    private TextView pointsView;
    private SignWeekAdapter weekAdapter;
    private CreditTaskAdapter taskAdapter;
    private ExpandableHeightListView taskList;
    private SignResultDialog resultDialog;
    private ExchangeDialog exchangeDialog;
    private ExchangeAdapter shopAdapter;

    public static void start(Activity activity, int requestCode) {
        // Plain entry: no scroll to the tasks, no result dialog, position 0.
        launch(activity, requestCode, false, false, 0L);
    }

    /**
     * @param scrollToTasks  open at the task list
     * @param showSignResult show the sign result dialog once the sign info is in
     */
    public static void launch(Activity activity, int requestCode, boolean scrollToTasks, boolean showSignResult, long trackPosition) {
        Intent intent = new Intent(activity, NewSignActivity.class);
        intent.putExtra(EXTRA_SCROLL_TO_TASKS, scrollToTasks);
        intent.putExtra(EXTRA_SHOW_RESULT, showSignResult);
        intent.putExtra(EXTRA_TRACK_POSITION, trackPosition);
        // Started for a result, so the caller's onActivityResult runs with requestCode when this
        // page finishes.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected SignPresenter createPresenter() {
        return new SignPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.sign_center));
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pointsView = (TextView) findViewById(R.id.sign_points);
        RecyclerView weekView = (RecyclerView) findViewById(R.id.sign_week);
        // Horizontal and not reversed, so the days run left to right in the order of
        // response.dateInfos.
        weekView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weekAdapter = new SignWeekAdapter(this);
        weekView.setAdapter(weekAdapter);
        taskList = (ExpandableHeightListView) findViewById(R.id.task_list);
        // The task list sits in the page's scroll view: it shows all its rows.
        taskList.setExpanded(true);
        taskAdapter = new CreditTaskAdapter(this);
        taskAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the clicked view's tag to hold that row's JiFenTaskItem.
                getPresenter().onTaskClick((ProtocolData.JiFenTaskItem) v.getTag());
            }
        });
        taskList.setAdapter(taskAdapter);
        findViewById(R.id.lottery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog is opened here; showSignGifts opens it when it is called with the gift
                // response.
                getPresenter().loadSignGifts();
            }
        });
        RecyclerView shopList = (RecyclerView) findViewById(R.id.shop_list);
        shopList.setLayoutManager(new GridLayoutManager(this, 2));
        shopAdapter = new ExchangeAdapter();
        shopAdapter.setItemClickListener(new ExchangeItemCallback() {
            @Override
            public void onItemChosen(int position, ProtocolData.JiFenShopItem item) {
                // The position is ignored; only the chosen item goes to the presenter.
                getPresenter().exchangeShopItem(item);
            }
        });
        shopList.setAdapter(shopAdapter);
        findViewById(R.id.exchange_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full points shop opens as its own page; the grid here shows only the shop
                // items of the sign info.
                ExchangeActivity.start(NewSignActivity.this);
            }
        });
        // With EXTRA_SHOW_RESULT set the first request is refreshSignInfo, otherwise loadSignInfo;
        // either way the page stays empty until a SignView method is called.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_RESULT, false))
            getPresenter().refreshSignInfo();
        else
            getPresenter().loadSignInfo();
    }

    /**
     * Brings the task list into view.
     */
    public void scrollToTasks() {
        // Focus and selection 0 put the list at its first row before the outer scroll view is
        // moved.
        taskList.requestFocus();
        taskList.setSelection(0);
        // getTop is the list's offset inside its parent, so the scroll lands on the list's top
        // edge when that parent is the scroll view's content.
        findViewById(R.id.sign_scroll).scrollTo(0, taskList.getTop());
    }

    @Override
    public void showSignInfo(ProtocolData.Response_3503 response) {
        // Each call replaces the data of the whole page, so a refresh never mixes old and new
        // tasks.
        pointsView.setText(String.valueOf(response.myJiFen));
        weekAdapter.setDataArray(response.dateInfos);
        // Base tasks come first, then the others; a null list is left out, so with both null the
        // task list is emptied.
        ArrayList<ProtocolData.JiFenTaskItem> tasks = new ArrayList<ProtocolData.JiFenTaskItem>();
        if (response.baseTaskItems != null)
            tasks.addAll(response.baseTaskItems);
        if (response.taskItems != null)
            tasks.addAll(response.taskItems);
        taskAdapter.setDataArray(tasks);
        // With no shop items, the grid keeps what it showed before rather than being cleared.
        if (response.shopItems != null)
            shopAdapter.replaceItems(response.shopItems);
        // Checked on every sign info, so each later refresh jumps to the tasks again too.
        if (getIntent().getBooleanExtra(EXTRA_SCROLL_TO_TASKS, false))
            scrollToTasks();
    }

    @Override
    public void showSignResult(ProtocolData.Response_3503 response) {
        // The page data is filled before the dialog, so both show the same response.
        showSignInfo(response);
        if (resultDialog == null)
            resultDialog = new SignResultDialog(this, getPresenter());
        resultDialog.bindSignInfo(response);
        resultDialog.show();
    }

    @Override
    public void showSignGifts(ProtocolData.Response_40048 response) {
        // A new dialog for each gift response; none is kept.
        new LotteryDialog(this, response).show();
    }

    @Override
    public void showExchangeDialog(ProtocolData.JiFenShopItem item, AddressInfo address) {
        // Created once and reused, so an address set earlier stays on it when a later call passes
        // null.
        if (exchangeDialog == null)
            exchangeDialog = new ExchangeDialog();
        if (address != null)
            exchangeDialog.setAddress(address);
        exchangeDialog.showExchangeDialog(this, item);
    }

    @Override
    public void showErrorMessage(int message) {
        showToastRes(R.string.network_error);
    }
}
