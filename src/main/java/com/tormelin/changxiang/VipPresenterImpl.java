/*
 * Drives the VIP screen. onCreate shows a waiting state and loads task info with request 33001,
 * and a successful response is stored in taskInfo and passed to showTaskInfo. openTaskLink and
 * claimVipUpgrade then read taskInfo, so their results depend on that load having succeeded.
 * claimVipUpgrade sends request 10301 with action 12 and reports the result with a claim type
 * worked out from the given user info. A resultState other than 10000 shows errMsg, and a network
 * error shows its response code.
 */
package com.tormelin.changxiang;

import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.EmptyModel;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;

public class VipPresenterImpl extends BasePresenter<VipView, EmptyModel> implements VipPresenter {
    /**
     * 任务数据
     */
    ProtocolData.Response_33001 taskInfo;

    public VipPresenterImpl(VipView view) {
        super(view);
    }

    @Override
    public void openTaskLink() {
        String link = "";
        // The link from rewardTask is preferred. The link from rewardTaskVip is used only when the
        // first is empty, and an empty link is passed on if neither exists.
        if (taskInfo != null && taskInfo.rewardTask != null) {
            link = taskInfo.rewardTask.link;
        }
        if (StringUtil.isEmpty(link) && null != taskInfo && null != taskInfo.rewardTaskVip) {
            link = taskInfo.rewardTaskVip.link;
        }
        getView().executeNdAction(link);
    }

    @Override
    public void claimVipUpgrade(final ProtocolData.UserInfo1 userInfo) {
        getView().showDefaultWaiting();
        NetDataManager dataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        netWriter.append("action", 12);
        String url = netWriter.url(10301);
        dataManager.submitPullIfExpired(DataSourceType.ACT, 10301, url, ProtocolData.Response_10301.class, null, null, new DataListener<ProtocolData.Response_10301>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_10301 response, DataResult dataResult) {
                getView().hideWaiting();
                if (10000 == response.resultState) {
                    // Claim type trace: when userInfo is null the type is 0, because the null
                    // check inside the condition fails. When userInfo is the same object as
                    // taskInfo.vipUInfo, the type is 2 if expireTimeStr is non-empty and
                    // support_vip_upgrade is true, and 0 otherwise. Any other userInfo keeps the
                    // type at 1.
                    int claimType = 1;
                    if (null != userInfo) {
                        // This uses reference equality, so only the exact object held in taskInfo
                        // matches; an equal copy does not.
                        if (null != taskInfo && null != taskInfo.vipUInfo && taskInfo.vipUInfo == userInfo) {
                            claimType = null != userInfo && !StringUtil.isEmpty(userInfo.expireTimeStr) && ResourceUtil.getBoolean2(R.bool.support_vip_upgrade) ? 2 : 0;
                        }
                    } else {
                        claimType = null != userInfo && !StringUtil.isEmpty(userInfo.expireTimeStr) && ResourceUtil.getBoolean2(R.bool.support_vip_upgrade) ? 2 : 0;
                    }
                    getView().showClaimResult(response, claimType);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int type, int responseCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(responseCode);
            }

            @Override
            public void onException(int type, int responseCode, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, type, responseCode, dataResult, e);
            }
        }, true);
    }

    @Override
    public void loadTaskInfo() {
        NetDataManager dataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(33001);
        dataManager.submitPullIfExpired(DataSourceType.ACT, 33001, url, ProtocolData.Response_33001.class, null, null, new DataListener<ProtocolData.Response_33001>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_33001 response, DataResult dataResult) {
                // Hides the waiting state that onCreate shows before it calls this method.
                getView().hideWaiting();
                if (10000 == response.resultState) {
                    taskInfo = response;
                    getView().showTaskInfo(response);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int type, int responseCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(responseCode);
            }

            @Override
            public void onException(int type, int responseCode, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, type, responseCode, dataResult, e);
            }
        }, true);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        getView().showDefaultWaiting();
        loadTaskInfo();
    }

    @Override
    public EmptyModel createModel() {
        return null;
    }
}
