/*
 * Lets the user edit the recipient for a points exchange and send it to the server. onCreate wires
 * the three inputs and the save button, then loads the stored address into them; this order
 * matters because the load callback writes into those views. Every text change checks again that
 * name, phone and address are all non-empty before saving is allowed. submit sends the three
 * values as request 3513. On result state 10000 it returns them as an AddressInfo under
 * EXTRA_ADDRESS with RESULT_OK and closes the screen.
 */
package com.tormelin.integral.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.integral.exchange.ExchangeRepository;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 积分兑换收件人信息编辑
 */
public class ExchangeAddressActivity extends BaseActivity {
    private TextView saveButton;
    private EditText addressInput;
    private EditText nameInput;
    private EditText phoneInput;
    /**
     * Key of the AddressInfo extra in the result Intent; ExchangeActivity reads it through this
     * same constant.
     */
    public static String EXTRA_ADDRESS = "address";

    private ExchangeRepository dataSource = new ExchangeRepository();

    private void initData() {
        // The waiting indicator is hidden on both the success and the error path.
        showWaiting(0);
        dataSource.loadAddress(new ExchangeRepository.AddressLoadListener() {
            @Override
            public void onAddressLoaded(AddressInfo address) {
                // setText fires inputWatcher, so filling all three fields here also updates the
                // save button.
                nameInput.setText(address.name);
                phoneInput.setText(address.phone);
                addressInput.setText(address.address);
                hideWaiting();
            }

            @Override
            public void onError(String errorMessage) {
                hideWaiting();
                // A failed load leaves the fields empty and shows the server's message.
                ToastHelper.queueShortText(errorMessage);
            }
        });
    }

    private void initView() {
        disableFlingExit();
        addressInput = findViewById(R.id.address);
        nameInput = findViewById(R.id.addr_name);
        phoneInput = findViewById(R.id.addr_phone);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // One watcher serves all three fields because it always reads every field again, not only
        // the one that changed.
        phoneInput.addTextChangedListener(inputWatcher);
        nameInput.addTextChangedListener(inputWatcher);
        addressInput.addTextChangedListener(inputWatcher);
    }

    /**
     * The result is delivered to the caller's onActivityResult under the given requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExchangeAddressActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submit() {
        NetWriter netWriter = new NetWriter();
        String name = nameInput.getText().toString();
        netWriter.append("SendName", name);
        String address = addressInput.getText().toString();
        netWriter.append("SendAddress", address);
        String phone = phoneInput.getText().toString();
        netWriter.append("SendPhone", phone);
        String url = netWriter.url(3513);

        NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
        // The AddressInfo is built from the same strings that were sent, so the result matches
        // what the server received.
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.phone = phone;
        addressInfo.name = name;
        addressInfo.address = address;
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 3513, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onError(int dataType, int dataId, DataResult dataResult) {
                // A network failure shows a generic message and leaves the screen open.
                ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
            }

            @Override
            public void onPulled(int dataType, ProtocolData.BaseResponse data, DataResult dataResult) {
                // The server message is shown whatever the outcome; only state 10000 counts as
                // saved, and any other state keeps the screen open for another try.
                ToastHelper.queueShortText(data.errMsg);
                if (data.resultState == 10000) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ADDRESS, addressInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onException(int dataType, int dataId, DataResult dataResult, Throwable ex) {
                DataListenerHelper.notifyException(this, dataType, dataId, dataResult, ex);
            }
        }, true);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = nameInput.getText().toString();
            String address = addressInput.getText().toString();
            // Any one empty field disables saving, and a disabled button is drawn at half opacity.
            boolean enable = !TextUtils.isEmpty(phoneInput.getText().toString()) && !TextUtils.isEmpty(address)
                    && !TextUtils.isEmpty(name);
            if (saveButton != null) {
                saveButton.setEnabled(enable);
                saveButton.setAlpha(enable ? 1f : 0.5f);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exchange_address_layout);
        initView();
        initData();
    }
}
