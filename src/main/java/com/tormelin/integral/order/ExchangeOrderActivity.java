/*
 * Builds the page for placing an order that exchanges points for an item, and keeps the shipping
 * address the order needs. onCreate binds the views, then starts two independent loads: the
 * address through ExchangeRepository and the order through the presenter, using the id passed in
 * the Intent. The presenter calls back showOrder for each quantity change and showExchangeSuccess
 * after a successful submit. The address field is written by the load callback and read by the
 * exchange click check, so a submit is refused until a complete address has arrived. Editing the
 * address opens ExchangeAddressActivity with requestCode, and a RESULT_OK return reloads the
 * address.
 */
package com.tormelin.integral.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.ToastHelper;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.integral.address.ExchangeAddressActivity;
import com.tormelin.integral.exchange.ExchangeRepository;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 功能：商品兑换下单页
 */
public class ExchangeOrderActivity extends BaseMvpActivity<ExchangeOrderPresenter> implements ExchangeOrderView, View.OnClickListener {
    /**
     * Used both to start the address page and as a case label in onActivityResult; it can be a
     * case label because a final field with a constant initializer is a compile-time constant.
     */
    private final int requestCode = 88;
    /**
     * Written by start() and read in initData; a missing extra gives orderId 0.
     */
    private static final String EXTRA_PARA_ID = "PARA_ID";

    TextView nameView;
    private TextView countView;
    private TextView creditView;
    private ImageView coverView;
    private TextView editNumView;
    private View exchangeButton;
    private View reduceButton;
    private View addButton;
    private TextView totalCreditView;

    // 地址
    TextView addressNameView;
    View adjustPanel;
    TextView phoneView;
    TextView addressView;
    TextView addAddressView;
    View addressPanel;

    /**
     * Holds the address loader; each loadAddress call goes through this single instance.
     */
    private ExchangeRepository exchange = new ExchangeRepository();
    /**
     * Stays null until the first successful address load, so the exchange button is refused until
     * then.
     */
    private AddressInfo address;

    private void initView() {
        disableFlingExit();
        addressNameView = (TextView) findViewById(R.id.address_name);
        adjustPanel = findViewById(R.id.panel_adjust);

        // Gives the panel a transparent fill with a 0.5dp #e5e5e5 stroke and 3dp corners, both
        // converted to pixels by getFrameDpInt.
        ViewCompat.setBackground(adjustPanel, DrawableFactory.createStrokedRoundRect(this, Color.TRANSPARENT,
                Color.parseColor("#e5e5e5"), AppUtils.getFrameDpInt(.5f), AppUtils.getFrameDpInt(3)));

        phoneView = findViewById(R.id.phone);
        addressView = findViewById(R.id.address);
        addAddressView = findViewById(R.id.add_address);
        addAddressView.setOnClickListener(this);
        addressPanel = findViewById(R.id.panel_address);
        addressPanel.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.name);
        countView = (TextView) findViewById(R.id.count);
        creditView = (TextView) findViewById(R.id.credit);
        totalCreditView = (TextView) findViewById(R.id.total_credit);
        exchangeButton = findViewById(R.id.exchange);
        exchangeButton.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.cover);
        editNumView = (TextView) findViewById(R.id.edit_num);
        reduceButton = findViewById(R.id.reduce);
        addButton = findViewById(R.id.add);
        addButton.setClickable(false);
        reduceButton.setClickable(false);
    }

    private void initData() {
        // 加载地址
        loadAddress();

        Intent intent = getIntent();
        int orderId = intent.getIntExtra(EXTRA_PARA_ID, 0);
        // The presenter sends this id as ShopItemId and later reuses the loaded item's id when
        // submitting.
        getPresenter().loadOrder(orderId);
    }

    /**
     * 加载地址
     */
    private void loadAddress() {
        // The load is asynchronous; success replaces the stored address and refreshes the address
        // panels, while an error only toasts the message and keeps the previous address.
        exchange.loadAddress(new ExchangeRepository.AddressLoadListener() {
            @Override
            public void onAddressLoaded(AddressInfo mAddress) {
                ExchangeOrderActivity.this.address = mAddress;
                showAddress(address);
            }

            @Override
            public void onError(String errMsg) {
                ToastHelper.queueShortText(errMsg);
            }
        });
    }

    /**
     * The caller gets RESULT_OK back after a successful exchange, whichever success-dialog button
     * is pressed.
     */
    public static void start(Activity context, ProtocolData.Response_3523 rItem, int requestCode) {
        Intent it = new Intent(context, ExchangeOrderActivity.class);
        it.putExtra(EXTRA_PARA_ID, rItem.id);
        context.startActivityForResult(it, requestCode);
    }

    @Override
    public void showOrder(ProtocolData.Response_3523 order, int quantity) {
        // The presenter can call this before the order has loaded, with a null response; nothing
        // is drawn in that case.
        if (order == null) return;
        // The cover comes from the first entry of the item's image list.
        DrawablePulloverHolder.getPuller().pullForImageView(order.response_3523_ImgItems.get(0).response_3523_Img, coverView);
        nameView.setText(order.name);
        creditView.setText(String.valueOf(order.needJiFen));
        editNumView.setText(String.valueOf(quantity));
        countView.setText("x" + quantity);
        // Total cost is unit credit times quantity, for example 50 points × 3 = 150.
        totalCreditView.setText(String.valueOf(order.needJiFen * quantity));
    }

    @Override
    public void showExchangeSuccess() {
        // Button 1 continues exchanging and only closes this page; button 2 also runs the
        // my-exchange action before closing. Both set RESULT_OK first so the caller sees the
        // success.
        final CustomDialog dialog = new CustomDialog(this, R.string.continue_exchange, R.string.view_exchange);
        TextView tv = new TextView(this);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_exchange_success, 0, 0);
        tv.setText(R.string.dui_success);
        tv.setCompoundDrawablePadding(AppUtils.getFrameDpInt(13));
        tv.setTextSize(14);
        tv.setTextColor(ResourceUtil.getColor(R.color.uniform_text_1));
        dialog.setCustomView(tv);
        dialog.setListener(new CustomDialog.ButtonCallback() {
            @Override
            public void doButton1() {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void doButton2() {
                dialog.dismiss();
                setResult(RESULT_OK);
                executeNdAction("ndaction:tomyexchange()");
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled address edit, returns here and
        // leaves the address unchanged.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }

        switch (reqCode) {
            case requestCode:
                // 重新加载收货地址
                loadAddress();
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address:
            case R.id.panel_address:
                ExchangeAddressActivity.start(this, requestCode);
                break;
            case R.id.exchange:
                // 必须有地址
                if (!isAddressValid(address)) {
                    showToastRes(R.string.address_needed);
                    // The early return skips the tracking call at the end of the method, so the
                    // click is tracked here first.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                getPresenter().submitExchange();
                break;
            case R.id.reduce:
                getPresenter().decreaseNum();
                break;
            case R.id.add:
                getPresenter().increaseNum();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_order);
        initView();
        initData();
    }

    /**
     * Shows either the add-address prompt or the filled address panel, never both; an invalid
     * address leaves the old panel text in place while the panel is hidden.
     */
    public void showAddress(AddressInfo address) {// 显示地址
        boolean valid = isAddressValid(address);
        addAddressView.setVisibility(valid ? View.GONE : View.VISIBLE);
        addressPanel.setVisibility(valid ? View.VISIBLE : View.GONE);
        // 显示地址
        if (valid) {
            addressNameView.setText(address.name);
            phoneView.setText(address.phone);
            addressView.setText(address.address);
        }
    }

    @Override
    protected ExchangeOrderPresenter createPresenter() {
        // The presenter receives this activity as its view and calls showOrder and
        // showExchangeSuccess on it.
        return new ExchangeOrderPresenterImpl(this);
    }

    /**
     * 地址必须完整有效
     */
    public boolean isAddressValid(AddressInfo address) {
        // Valid only when the address is non-null and its address, phone and name are all
        // non-empty.
        return address != null
                && !StringUtil.isEmpty(address.address)
                && !StringUtil.isEmpty(address.phone)
                && !StringUtil.isEmpty(address.name);
    }
}
