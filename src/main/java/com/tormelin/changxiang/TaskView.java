/*
 * View side of the VIP task screen, which receives the loaded task data.
 */
package com.tormelin.changxiang;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface TaskView extends MvpView {
    void showTaskData(ProtocolData.Response_33002 data);
}
