/*
 * Shows the points-exchange goods in a two-column grid with load-more paging. One itemsCallback
 * receives the first page, later pages and reloads from ExchangeRepository and appends them to
 * ExchangeAdapter. Tapping an item reports its id and opens ExchangeDialog's confirmation. The
 * dialog's address is filled at start from the repository and replaced by the AddressInfo returned
 * from ExchangeAddressActivity. When the detail screen returns RESULT_OK, the repository is
 * recreated and the list is emptied and loaded again.
 */
package com.tormelin.integral.exchange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.DisplayUtil;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.integral.address.ExchangeAddressActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView exchangeList;
    /**
     * Request code whose result carries an AddressInfo under
     * ExchangeAddressActivity.EXTRA_ADDRESS.
     */
    public static final int REQUEST_CODE_ADDRESS = 10001;

    private ExchangeRepository dataSource = new ExchangeRepository();
    private ExchangeAdapter adapter;
    /**
     * Receives the address both from the start-up load and from onActivityResult.
     */
    private ExchangeDialog confirmHelper = new ExchangeDialog();

    private void initData() {
        dataSource.loadItems(itemsCallback);
        dataSource.loadAddress(new ExchangeRepository.AddressLoadListener() {
            @Override
            public void onAddressLoaded(AddressInfo address) {
                if (confirmHelper != null) {
                    confirmHelper.setAddress(address);
                }
            }

            // A failed address load is ignored; nothing is shown to the user.
            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_group);
        refreshLayout.Z(false);
        refreshLayout.I(true);
        refreshLayout.z(true);
        refreshLayout.c(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Paging uses the same callback, so new items are appended after those already
                // shown.
                dataSource.loadNextPage(itemsCallback);
            }
        });
        adapter = new ExchangeAdapter();
        exchangeList = findViewById(R.id.exchange_list);
        setupGrid(exchangeList);
        exchangeList.setAdapter(adapter);
        adapter.setItemClickListener(new ExchangeItemCallback() {
            @Override
            public void onItemChosen(int position, ProtocolData.JiFenShopItem item) {
                ReportSender.report("JiFenExChangeConfirm", "点击积分兑换--确认兑换的弹窗", null, String.valueOf(item.id));
                confirmHelper.showExchangeDialog(ExchangeActivity.this, item);
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ExchangeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The address is taken whenever data is present, without checking resultCode; a missing
        // extra or one of another type is ignored.
        if (requestCode == REQUEST_CODE_ADDRESS && data != null) {
            Serializable serializableExtra = data.getSerializableExtra(ExchangeAddressActivity.EXTRA_ADDRESS);
            if (serializableExtra instanceof AddressInfo) {
                confirmHelper.setAddress((AddressInfo) serializableExtra);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // After the detail screen started by confirmHelper returns RESULT_OK, the list is
            // loaded again from its first page.
            if (requestCode == ExchangeDialog.REQUEST_CODE_DETAIL) {
                // 返回成功后重新加载列表
                dataSource = new ExchangeRepository();
                refreshLayout.a(false);
                // The adapter is emptied first because itemsCallback only appends; without this
                // the new first page would follow the old list.
                adapter.replaceItems(new ArrayList<ProtocolData.JiFenShopItem>());
                dataSource.loadItems(itemsCallback);
            }
        }
    }

    /**
     * Shared by the first load, the reload and paging. A failed load leaves the adapter unchanged
     * and only ends the load-more, so the next page can be asked for again.
     */
    ExchangeRepository.ItemsLoadListener itemsCallback = new ExchangeRepository.ItemsLoadListener() {
        @Override
        public void onItemsLoaded(boolean success, List<ProtocolData.JiFenShopItem> items, boolean clearData) {
            if (success) {
                if (clearData) {
                    refreshLayout.W();
                }
                refreshLayout.O();
                // Items are appended even when clearData is set; the list is only emptied by the
                // reload in onActivityResult.
                adapter.addItems(items);
            } else {
                refreshLayout.O();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_layout);
        // initView comes first because initData's callbacks use refreshLayout and adapter.
        initView();
        initData();
    }

    protected void setupGrid(RecyclerView view) {
        // Two columns, with 4dp on every side of every item, so neighbours end up 8dp apart and
        // the outer edge keeps 4dp.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        final int spacing = DisplayUtil.dpToPx(4f);
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                ExchangeAdapter.ExchangeViewHolder holder = (ExchangeAdapter.ExchangeViewHolder) parent.getChildViewHolder(view);
                outRect.set(spacing, spacing, spacing, spacing);
            }
        });
        view.setLayoutManager(gridLayoutManager);
    }
}
