/*
 * Screen that lists charge items in a two-column grid, lets the user pick one and starts payment
 * through the presenter. onCreate sets the layout, registers for pay events and asks the presenter
 * for data. The presenter answers through showPayInfo, which fills the adapter, shows a countdown
 * panel while remainingTime is positive and shows or hides the pay_way_inland row. A tap on an
 * item records the selection in the model and rebinds the grid. The two pay rows, and items with
 * shopPayType 2, call payByType. When a payment finishes the data is fetched at once and again 2 s
 * later, and the result is set to RESULT_OK.
 */
package com.tormelin.payment.NAPay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pay.event.PayEventDispatcher;
import app.pay.event.PayEventListener;
import app.util.PayInitializer;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.money.CountdownTextHelper;
import com.tormelin.util.ActivityUtils;
import com.ralmetix.business.AppOrderFixOperations;
import com.ralmetix.business.OrderFixOperations;

import java.util.ArrayList;

public class NAPayActivity extends BaseMvpActivity<PayContract.PayPresenter>
        implements PayContract.PayView, PayEventListener {

    /**
     * Column count shared by the GridLayoutManager and ItemSpacingDecoration; the decoration's
     * left-inset rule assumes exactly two columns.
     */
    public static final int SPAN_COUNT = 2;

    private View firstChargePanel;

    /**
     * 剩余时间
     */
    private TextView limitCountView;

    private RecyclerView itemsRecyclerView;

    private NAPayItemAdapter itemAdapter;

    private NavigationBar navigationBar;

    /**
     * Delayed refresh posted by onPayFinished, kept so cancelAutoClose can remove it before a new
     * one is posted or when the screen is destroyed.
     */
    private Runnable hideRunnable;

    /**
     * Created in onCreate before the first requestData, because showPayInfo uses it as soon as
     * data arrives; stopped in onDestroy.
     */
    CountdownTextHelper moneyCountdown;

    private LinearLayout payWayInland;

    private void initView() {
        firstChargePanel = findViewById(R.id.panel_first_charge);
        limitCountView = (TextView) findViewById(R.id.limit_count);

        payWayInland = (LinearLayout) findViewById(R.id.pay_way_inland);

        findViewById(R.id.ll_wx_pay).setOnClickListener(v -> {
            // Type 0 resolves in PayModelImpl.findCategory to the group with minVersion 14; type 1
            // below resolves to minVersion 3.
            if(AppUtils.isFeatureEnabled(v.getId()))  getPresenter().payByType(0);
        });
        findViewById(R.id.ll_ali_pay).setOnClickListener(v -> {
            if(AppUtils.isFeatureEnabled(v.getId()))  getPresenter().payByType(1);
        });

        itemsRecyclerView = (RecyclerView) findViewById(R.id.rclview_items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        // Every position takes one span, so items fill both columns left to right.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        itemsRecyclerView.setLayoutManager(gridLayoutManager);
        itemsRecyclerView.addItemDecoration(new ItemSpacingDecoration(AppUtils.getFrameDpInt(13),
                SPAN_COUNT));
        itemAdapter = new NAPayItemAdapter();
        itemAdapter.setItemClickListener(v -> {
            if (AppUtils.isFeatureEnabled(v.getId())) {
                // The tag is set by PayItemHolder.bind, so it is the item shown in the tapped
                // cell.
                ProtocolData.ChargeItem_3703 item = (ProtocolData.ChargeItem_3703) v.getTag();
                getPresenter().selectItem(item);
                // selectItem flips isDfault on the same item objects the adapter holds, because
                // model and adapter both keep response.items; a full rebind then repaints the
                // selected backgrounds.
                itemAdapter.notifyDataSetChanged();
                // Items with shopPayType 2 pay as soon as they are tapped, with type 2, which
                // findCategory matches to the group with minVersion 12; other items wait for a tap
                // on a pay row.
                if(item!=null && item.shopPayType == 2){
                    getPresenter().payByType(item.shopPayType);
                }
            }
        });
        itemsRecyclerView.setAdapter(itemAdapter);
        itemsRecyclerView.setNestedScrollingEnabled(false);

        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        navigationBar.setTitleColorRes(R.color.white);
        navigationBar.setBackgroundResource(R.color.local_pay_d_blue);

        navigationBar.setUpLeftBg(R.drawable.btn_topbar_back_selector_light);
        navigationBar.setBarOpaque(1, true);
    }

    /**
     * 取消延迟刷新
     */
    private void cancelAutoClose() {
        // Any Throwable while removing the callback is printed and ignored; the reference is
        // cleared so a later onPayFinished leaves only one refresh pending.
        try {
            if (hideRunnable != null) {
                getWindow().getDecorView().removeCallbacks(hideRunnable);
                hideRunnable = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, NAPayActivity.class);
        // When the context resolves to an Activity, the screen is started for a result, so the
        // RESULT_OK set in onPayFinished reaches that caller with requestCode; otherwise it is
        // started plainly and no result is returned.
        Activity activity = ActivityUtils.findActivity(context);
        if (null != activity) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onPayFinished() {
        if (getPresenter() != null) {
            getPresenter().requestData();
        }
        // Cancelling first leaves at most one delayed refresh pending: two pay events 1 s apart
        // give two immediate fetches plus one fetch 2 s after the second event.
        cancelAutoClose();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (getPresenter() != null) {
                    getPresenter().requestData();
                }
            }
        };
        getWindow().getDecorView().postDelayed(hideRunnable, 2000L);
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void showPayInfo(ProtocolData.Response_3703 response3703) {
        // At 0 or below, the panel is hidden, no countdown starts and payByType answers with the
        // activity_ends toast.
        boolean isStart = response3703.remainingTime > 0;
        firstChargePanel.setVisibility(isStart ? View.VISIBLE : View.GONE);
        if (isStart) {
            // When the countdown ends the data is fetched again, so the panel and items follow the
            // server's new remainingTime.
            moneyCountdown.startCountdown(limitCountView, response3703.remainingTime, new CountdownTextHelper.CountdownListener() {
                @Override
                public void onFinish() {
                    // 倒数结束
                    NAPayActivity.this.getPresenter().requestData();
                }
            });
        }

        ArrayList<ProtocolData.ChargeItem_3703> items = response3703.items;
        if (items != null) {
            itemAdapter.setItems(items);
            // Only the first item's shopPayType decides: 0 shows the pay rows and any other value
            // hides them; an empty list leaves the visibility as it was.
            if (!items.isEmpty() && items.get(0) != null && payWayInland != null) {
                if (items.get(0).shopPayType == 0) {
                    payWayInland.setVisibility(View.VISIBLE);
                } else {
                    payWayInland.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    public void onFlingExitDone() {
    }

    @Override
    public void onLoadingDismissed() {
    }

    @Override
    public void onPointerCaptureChanged(boolean b) {
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected PayContract.PayPresenter createPresenter() {
        return new PayPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_na_pay);
        PayInitializer.init(this, null);
        // Registration here pairs with unregister in onDestroy, so onPayFinished is delivered only
        // while the screen exists.
        PayEventDispatcher.register(this);
        moneyCountdown = new CountdownTextHelper();
        // initView must follow setContentView because it looks up views from that layout.
        initView();
        getPresenter().requestData();
        // Built with the application context; fix runs on every create and close runs in
        // onDestroy.
        if (payHelper == null) {
            payHelper = new AppOrderFixOperations(ApplicationInit.appContext);
        }
        // 尝试修复订单
        payHelper.fix();
    }

    private OrderFixOperations payHelper = null;

    @Override
    protected void onDestroy() {
        // Cleanup happens before super.onDestroy: order helper closed, pay events unregistered,
        // pending refresh removed, countdown stopped.
        if (payHelper != null) {
            payHelper.close();
        }
        PayEventDispatcher.unregister(this);
        cancelAutoClose();
        if (moneyCountdown != null) {
            moneyCountdown.stop();
        }
        super.onDestroy();
    }

    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        private int spanCount;

        public ItemSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Column comes from the adapter position; with spacing 13 dp, position 4 gets column 0
            // (left 13, right 13) and position 5 gets column 1 (left 0, right 13), so one gap
            // separates the columns.
            int column = position % spanCount;
            outRect.left = column == 1 ? 0 : spacing;
            outRect.right = spacing;
            outRect.top = spacing;
        }
    }

}
