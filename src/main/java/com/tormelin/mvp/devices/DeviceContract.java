/*
 * Sets out the contract between the device screen, its presenter and an empty model. The presenter
 * sends the requests, and the view only changes the list rows and the protection switch in
 * response.
 */
package com.tormelin.mvp.devices;

import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.mvp.devices.list.DeviceItem;
import com.tormelin.netprotocol.ProtocolData.Response_6011;

public class DeviceContract {
    interface DeviceView extends MvpView {

        void removeDevice(DeviceItem item);

        void setSwitchState(boolean state);

        void showDevices(Response_6011 data);

        void updateBlockState(DeviceItem item);

    }

    interface DevicePresenter extends Presenter {
        /**
         * 设置账号保护 开启、关闭
         */
        void setAcctProtect(boolean state);

        /**
         * 设备屏蔽与解屏蔽
         */

        void setBlock(DeviceItem item, boolean acctProtect);

        void loadDevices();

        void logoutDevice(DeviceItem device);
    }

    interface DeviceModel extends Model {

    }
}
