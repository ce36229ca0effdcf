/*
 * View side of the VIP screen: it shows claim results and task info, and runs the action links
 * that the presenter passes to it.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

interface VipView extends MvpView {

    /**
     * @param type 0、1 或 2，由领取结果和 vip 信息决定
     */
    void showClaimResult(ProtocolData.Response_10301 response, int type);

    void showTaskInfo(ProtocolData.Response_33001 response);

    void executeNdAction(String action);
}
