/*
 * Shows one points-shop item, fetched from the server by the id in the launching intent, and leads
 * to ordering it. onCreate wires the views, reads the id, then requests the item. The listener
 * stores the response in detail and fills the cover pager, texts and image list from it. The
 * exchange button uses detail to open the order screen or the not-enough-points dialog. A
 * successful order result makes this screen finish with RESULT_OK for its own caller.
 */
package com.tormelin.integral.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.integral.order.ExchangeOrderActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.AutoScrollViewPager;
import com.tormelin.widgets.page.CirclePageIndicator;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ExchangeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by start, which writes the item id, and initData, which reads it.
     */
    private static final String EXTRA_PARAM_ID = "PARAM_ID";
    ExchangeCoverPageAdapter coverAdapter;
    AutoScrollViewPager coverPager;
    CirclePageIndicator coverIndicator;
    TextView nameView;
    TextView creditView;
    NavigationBar navigationBar;
    NestedScrollView scrollView;
    TextView priceView;
    TextView exchangeButton;
    private ExpandableHeightListView moreContentList;
    private int shopItemId;
    /**
     * Last successful response. It stays null until the request succeeds, and onClick ignores the
     * exchange button while it is null.
     */
    private ProtocolData.Response_3523 detail;
    private ExchangeImageAdapter detailImageAdapter;
    /**
     * Request code for the order screen; onActivityResult finishes this screen only for results
     * carrying it.
     */
    private static final int REQUEST_CODE_EXCHANGE = 665;

    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields item id 0, which loadData still sends to the server as is.
        shopItemId = intent.getIntExtra(EXTRA_PARAM_ID, 0);
    }

    private void initView() {
        disableFlingExit();

        coverPager = findViewById(R.id.covers);
        // Makes the cover pager as tall as the screen is wide, so covers show in a square area.
        coverPager.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        coverAdapter = new ExchangeCoverPageAdapter();
        coverPager.setAdapter(coverAdapter);
        coverIndicator = findViewById(R.id.covers_indicator);
        coverIndicator.setViewPager(coverPager);
        nameView = findViewById(R.id.name);
        creditView = findViewById(R.id.credit);
        navigationBar = findViewById(R.id.navigation_bar);
        scrollView = findViewById(R.id.nest_scroll);
        priceView = findViewById(R.id.price);
        exchangeButton = findViewById(R.id.exchange);
        exchangeButton.setOnClickListener(this);
        moreContentList = findViewById(R.id.list_more_content);
        detailImageAdapter = new ExchangeImageAdapter(this);
        moreContentList.setAdapter(detailImageAdapter);
        moreContentList.setExpanded(true);
        moreContentList.setTouchable(false);
        // View.setOnScrollChangeListener needs API 23. From there on, the bar overlays the content
        // and fades in as the page scrolls; older devices instead push the content below the bar
        // with a top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationBar.applyTopbarBackground();
            navigationBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector"));

            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int barHeight = navigationBar.getHeight();
                    float opaque = 0f;
                    // Before the first layout the bar height is 0, so opacity stays 0 rather than
                    // dividing by zero.
                    if (barHeight != 0) {
                        // Opacity grows linearly over four bar heights of scroll and is clamped to
                        // 0..0.999. For a 100 px bar, scrollY 200 gives 200/400 = 0.5 and scrollY
                        // 500 gives 0.999. The float cast keeps the division from truncating to 0.
                        opaque = Math.max(Math.min((float) scrollY / (barHeight * 4), 0.999f), 0f);
                    }

                    navigationBar.setBarOpaque(opaque, true);
                    Logger.d("scrollX:" + scrollX + ",Scrolly:" + scrollY + ",opaque：" + opaque);
                }
            });
            // Starts fully transparent so the first frame matches a scroll position of 0.
            navigationBar.setBarOpaque(0f, true);
        } else {
            // Posted so the margin is computed after the scroll view has been attached and laid
            // out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    ReadingPanelMargins.updateCutoutInsets(ExchangeDetailActivity.this);

                    final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                    // place the content below the navigation bar
                    lp.topMargin = (int) (SmartBarUtils.getNavigationBarPaddingTop(ExchangeDetailActivity.this) + ResourceUtil.getDimenPixels(R.dimen.syt_title_bar_height));
                    scrollView.requestLayout();

                }
            });
        }
    }

    private void loadData() {
        // The waiting indicator is hidden in onPulled and onError; onException hands off to
        // DataListenerHelper instead.
        showWaiting(0);
        NetDataManager netDataManager = new NetDataManager();
        NetWriter writer = new NetWriter();
        writer.append("ShopItemId", shopItemId);
        // 3523 is the request number used for both the URL and the task, paired with the
        // Response_3523 type.
        String netUrl = writer.url(3523);
        netDataManager.submitPullIfExpired(
                DataSourceType.ACT, 3523, netUrl, ProtocolData.Response_3523.class, null, null,
                new DataListener<ProtocolData.Response_3523>() {
                    @Override
                    public void onPulled(int taskID, ProtocolData.Response_3523 result, DataResult extra) {
                        hideWaiting();
                        // resultState 10000 is treated as success. Any other state shows the
                        // server's errMsg as a long toast and leaves detail unchanged.
                        if (10000 == result.resultState) {
                            detail = result;
                            showDetail(detail);
                        } else {
                            ToastHelper.queueLongText(result.errMsg);
                        }
                    }

                    @Override
                    public void onError(int taskID, int errorCode, DataResult extra) {
                        hideWaiting();
                        ToastHelper.queueLongRes(errorCode);
                    }


                    @Override
                    public void onException(int taskID, int errorCode, DataResult extra, Throwable t) {
                        DataListenerHelper.notifyException(this, taskID, errorCode, extra, t);
                    }
                }, true
        );
    }

    private void showDetail(ProtocolData.Response_3523 detail) {
        // The same image list feeds both the cover pager and the detail image list below it.
        coverAdapter.setItems(detail.response_3523_ImgItems);
        nameView.setText(detail.name);
        // Points required and price are shown as plain numbers, without formatting.
        creditView.setText(String.valueOf(detail.needJiFen));
        priceView.setText(String.valueOf(detail.price));
        detailImageAdapter.setDataArray(detail.response_3523_ImgItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_detail_layout);
        // initView must run before loadData because the listener writes into the views it finds.
        // initData must also run first, since loadData sends shopItemId.
        initView();
        initData();
        loadData();
    }

    /**
     * Opens the screen for result so the caller learns, through requestCode, when an order placed
     * from here succeeds.
     */
    public static void start(Activity activity, int shopItemId, int requestCode) {
        Intent intent = new Intent(activity, ExchangeDetailActivity.class);
        intent.putExtra(EXTRA_PARAM_ID, shopItemId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results from any screen are ignored, and this screen stays open.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_EXCHANGE) {
            // Hands RESULT_OK to this screen's own caller through setResultStub before finishing.
            setResultStub(RESULT_OK);
            finish();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks before the detail arrives, or on other views, do nothing but are still tracked
        // below.
        if (id == R.id.exchange && detail != null) {
            // canExchange comes from the server response; this screen does no points arithmetic of
            // its own.
            if (detail.canExchange) {// 可以兑换
                ExchangeOrderActivity.start(this, detail, REQUEST_CODE_EXCHANGE);
            } else {// 不足够兑换，提示去获得积分
                ExchangeDialog dialog = new ExchangeDialog();
                dialog.showNotEnoughDialog(this);
            }
        }
        // Click tracking runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
