/*
 * Shows the account's devices and lets the user block, unblock or log out a device and switch
 * account protection on or off. onCreate builds the views and hooks up the adapter's click
 * listener and the switch, then asks the presenter to load the devices. The presenter answers
 * through the DeviceView callbacks here, which hand the result to DeviceListAdapter or to the
 * switch. The switch image's selected state is the screen's only record of account protection, and
 * every block request reads it.
 */
package com.tormelin.mvp.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.devices.list.DeviceItem;
import com.tormelin.mvp.devices.list.DeviceListAdapter;
import com.tormelin.netprotocol.ProtocolData.Response_6011;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DeviceActivity extends BaseMvpActivity<DeviceContract.DevicePresenter>
        implements DeviceContract.DeviceView {
    private ListView listView;
    private DeviceListAdapter adapter;
    private ImageView switchImage;

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DeviceActivity.class));
        }
    }

    @Override
    public void removeDevice(DeviceItem item) {
        adapter.removeItem2(item);
    }

    @Override
    public void setSwitchState(boolean state) {
        // Called only after the server has accepted the change, so the selected state follows the
        // server and not the tap.
        switchImage.setSelected(state);
    }

    @Override
    public void showDevices(Response_6011 response) {
        // The guid is set before the rows so that rows bound from the new data are compared
        // against this response's current device.
        adapter.setCurrentGuid(response.vipDeviceGuid);
        // buildItems turns the flat server list into a header, the active devices, then a second
        // header and the blocked devices.
        adapter.setDataArray(DeviceItem.buildItems(response.items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_layout);
        initView();
        // Loading starts after initView because the presenter's callbacks use adapter and
        // switchImage.
        getPresenter().loadDevices();
    }

    @Override
    protected DeviceContract.DevicePresenter createPresenter() {
        return new DevicePresenterImpl(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list);
        adapter = new DeviceListAdapter(this);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.block:
                        // The tag is the DeviceItem that ItemViewHolder.bind put on the button,
                        // and the switch's current state goes along as the protection flag.
                        getPresenter().setBlock((DeviceItem) v.getTag(), switchImage.isSelected());
                        break;
                    case R.id.logout:
                        getPresenter().logoutDevice((DeviceItem) v.getTag());
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        switchImage = (ImageView) findViewById(R.id.switch_img);
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtils.isFrameEnabled turns the tap down, the click is still tracked but
                // no request is sent.
                if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // This asks for the opposite of the current state. The image only changes when the
                // presenter later calls setSwitchState.
                getPresenter().setAcctProtect(!v.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void updateBlockState(DeviceItem item) {
        // The presenter has already flipped isBlock, so this value is the device's new state.
        boolean state = item.device.isBlock;
        adapter.updateBlockItem(state, item);
    }
}
