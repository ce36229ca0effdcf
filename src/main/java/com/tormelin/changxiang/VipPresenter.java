/*
 * Presenter contract for the VIP screen: claiming an upgrade, loading task info and opening its
 * task link.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface VipPresenter extends Presenter {

    void claimVipUpgrade(ProtocolData.UserInfo1 info);

    void loadTaskInfo();

    void openTaskLink();
}
