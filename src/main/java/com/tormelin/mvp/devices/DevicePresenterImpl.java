/*
 * Carries out each device action as one network request. Each method shows the waiting indicator,
 * builds a URL with NetWriter for request code 6011, 6012 or 6013, and passes it to
 * NetDataManager.pullData with a listener. The listener changes the view only when resultState is
 * 10000, and hides the waiting indicator on onPulled and onError. Every view call checks getView()
 * for null, because a reply can arrive after the view is gone.
 */
package com.tormelin.mvp.devices;

import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.devices.list.DeviceItem;
import com.tormelin.netprotocol.ProtocolData.BaseResponse;
import com.tormelin.netprotocol.ProtocolData.Response_6011;
import com.tormelin.netprotocol.ProtocolData.Response_6011_Item;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSessionDao;

public class DevicePresenterImpl extends BasePresenter<DeviceContract.DeviceView, DeviceContract.DeviceModel>
        implements DeviceContract.DevicePresenter {

    public DevicePresenterImpl(DeviceContract.DeviceView view) {
        super(view);
    }

    @Override
    public void setAcctProtect(final boolean protect) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        writer.append("AcctProtect", protect ? 1 : 0);
        String url = writer.url(6012);

        new NetDataManager().pullData(DataSourceType.ACT, 6012, url, BaseResponse.class, null,
                null, new DataListener<BaseResponse>() {

                    @Override
                    public void onError(int reqType, int flags, DataResult param) {
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int reqType, int errCode, DataResult param, Throwable throwable) {
                        // Exceptions go to the shared DataListenerHelper together with this
                        // listener.
                        DataListenerHelper.notifyException(this, reqType, errCode, param, throwable);
                    }

                    @Override
                    public void onPulled(int reqType, BaseResponse response, DataResult param) {
                        // 10000 is the success code that every listener in this class checks. Any
                        // other code leaves the switch unchanged.
                        if (response.resultState == 10000) {
                            if (getView() != null) {
                                getView().setSwitchState(protect);
                            }
                        }
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                        // The server's errMsg is shown as a toast whether the request succeeded or
                        // failed.
                        ToastHelper.queueShortText(response.errMsg);
                    }
                }, true);
    }

    @Override
    public void setBlock(final DeviceItem item, boolean acctProtect) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        writer.append("Type", item.device.isBlock ? 1 : 2);
        writer.append("DeviceGuid", item.device.deviceGuid);
        // The protection flag comes from the switch, as DeviceActivity passes it.
        writer.append("AcctProtect", acctProtect ? 1 : 0);
        String url = writer.url(6012);

        new NetDataManager().pullData(DataSourceType.ACT, 6012, url, BaseResponse.class, null,
                null, new DataListener<BaseResponse>() {

                    @Override
                    public void onError(int reqType, int flags, DataResult param) {
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int reqType, int errCode, DataResult param, Throwable throwable) {
                        DataListenerHelper.notifyException(this, reqType, errCode, param, throwable);
                    }

                    @Override
                    public void onPulled(int reqType, BaseResponse response, DataResult param) {
                        ToastHelper.queueShortText(response.errMsg);
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                        if (response.resultState == 10000) {
                            if (getView() != null) {
                                // The local flag is flipped only on success and only while the
                                // view exists. updateBlockState then moves the row using the new
                                // value.
                                item.device.isBlock = !item.device.isBlock;
                                getView().updateBlockState(item);
                            }
                        }

                    }
                }, true);
    }

    @Override
    public DeviceContract.DeviceModel createModel() {
        return new DeviceModelImpl();
    }

    @Override
    public void logoutDevice(final DeviceItem item) {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();
        writer.append("LogoutDevice", item.device.deviceGuid);
        String url = writer.url(6013);

        new NetDataManager().pullData(DataSourceType.ACT, 6013, url, BaseResponse.class, null,
                null, new DataListener<BaseResponse>() {

                    @Override
                    public void onError(int reqType, int flags, DataResult param) {
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int reqType, int errCode, DataResult param, Throwable throwable) {
                        DataListenerHelper.notifyException(this, reqType, errCode, param, throwable);
                    }

                    @Override
                    public void onPulled(int reqType, BaseResponse response, DataResult param) {
                        if (response.resultState == 10000 && getView() != null) {
                            getView().removeDevice(item);
                        }
                        ToastHelper.queueShortText(response.errMsg);
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }
                }, true);
    }

    @Override
    public void loadDevices() {
        if (getView() != null) {
            getView().showDefaultWaiting();
        }
        NetWriter writer = new NetWriter();

        String url = writer.url(6011);

        new NetDataManager().pullData(DataSourceType.ACT, 6011, url, Response_6011.class,
                null, null, new DataListener<Response_6011>() {

                    @Override
                    public void onError(int reqType, int flags, DataResult param) {
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }

                    @Override
                    public void onException(int reqType, int errCode, DataResult param, Throwable throwable) {
                        DataListenerHelper.notifyException(this, reqType, errCode, param, throwable);
                    }

                    @Override
                    public void onPulled(int reqType, Response_6011 response, DataResult param) {
                        if (response.resultState == 10000) {
                            // Counts the devices that are not blocked. For example, three devices
                            // with one blocked give loginNum 2.
                            int i = 0;
                            for (Response_6011_Item item : response.items) {
                                if (!item.isBlock) {
                                    i++;
                                }
                            }
                            UserSession.getUser().loginNum = i;
                            // The session is saved before the view check, so the count is stored
                            // even if the screen has closed.
                            new UserSessionDao().saveSession(UserSession.getUser());
                            if (getView() != null) {
                                getView().showDevices(response);
                            }
                        }
                        ToastHelper.queueShortText(response.errMsg);
                        if (getView() != null) {
                            getView().hideWaiting();
                        }
                    }
                }, true);
    }
}
