package com.tormelin.common.data;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.mainutil.NetworkUtils;

/**
 * Shows one of three toasts for a network error, checking local connectivity first, then code
 * -100, then falling back to the raw code as text.
 */
public class NetErrorTips {

    /**
     * 显示网络错误消息
      * @param errCode 错误编码
     */
    public static final void showErrorToast(int errCode) {
        if (!NetworkUtils.isNetworkAvailable()) { //本地无网络
            ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
        } else if (errCode == -100) {
            ToastHelper.queueShortRes(R.string.tip_net_process);
        } else {
            ToastHelper.queueShortText("errorCode:" + errCode);
        }
    }

}
