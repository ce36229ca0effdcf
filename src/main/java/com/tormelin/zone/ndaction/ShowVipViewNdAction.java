/*
 * Shows a waiting indicator, then requests protocol 10301 with action 12. On a reply with state
 * 10000 it opens VipChargeDialog at the selectIndex from the link. A pay request from the dialog
 * becomes a rechargecoin URL through RequestPayNdAction.buildRechargeUrlFull and is run with
 * BaseActivity.executeNdAction, so payment goes through RequestPayNdAction. A reported success
 * sets RESULT_OK on the host activity. Waiting indicator and messages appear only when the host is
 * a BaseActivity.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.BaseActivity;
import com.tormelin.changxiang.VipChargeDialog;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * 显示vip充值窗口
 *
 */
public class ShowVipViewNdAction extends NdAction {
    private void showVipDialog(final Activity hostActivity, final ProtocolData.Response_10301 response, int selectIndex, ActionData actionData) {
        // Any failure while building or showing the dialog is dropped without a message.
        try {
            VipChargeDialog vipChargeDialog = new VipChargeDialog(hostActivity, response, selectIndex);
            // The dialog's source id comes from the track position of the link that opened it.
            vipChargeDialog.setSourceId(getTrackPosition(actionData));
            vipChargeDialog.setListener(new VipChargeDialog.PayCallback() {

                @Override
                public void onPayRequested(int code, String shopItemId, String itemId, int money, String oldItemId, String oldToken, int upgradeMode) {
                    // id is fixed at 0 and couponId at ""; the pay source comes from the 10301
                    // response, not from the link.
                    String params = RequestPayNdAction.buildRechargeUrlFull(code,
                            money,
                            shopItemId,
                            0,
                            itemId,
                            "",
                            oldItemId,
                            oldToken,
                            upgradeMode,
                            response.paySource);
                    // With a host that is not a BaseActivity the pay request goes nowhere.
                    if (hostActivity instanceof BaseActivity) {
                        ((BaseActivity) hostActivity).executeNdAction(params);
                    }
                }

                @Override
                public void onSuccess() {
                    // Marks the host activity's result as OK so whoever started it can see the
                    // purchase succeeded.
                    hostActivity.setResult(Activity.RESULT_OK);
                }
            });
            vipChargeDialog.show();
        } catch (Throwable e) {
        }
    }

    @Override
    protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler) {
        final Activity hostActivity = getActivity();
        if (hostActivity instanceof BaseActivity) {
            ((BaseActivity) hostActivity).showWaiting(0);
        }
        int selectIndex = 0;
        try {
            // A missing or non-numeric selectIndex leaves 0 and prints the stack trace.
            selectIndex = Integer.valueOf(linkTarget.getParam("selectIndex"));
        } catch (Throwable th) {
            th.printStackTrace();
        }

        // Copied into a final local so the anonymous listener can capture it.
        final int index = selectIndex;

        DataListener<ProtocolData.Response_10301> listener =
                new DataListener<ProtocolData.Response_10301>() {

                    @Override
                    public void onPulled(int id, ProtocolData.Response_10301 result, DataResult resultObject) {
                        // The indicator is hidden before the state check, so it clears on both
                        // success and failure replies.
                        if (hostActivity instanceof BaseActivity) {
                            ((BaseActivity) hostActivity).hideWaiting();
                        }

                        if (10000 == result.resultState) {
                            showVipDialog(hostActivity, result, index, linkTarget);
                        } else {
                            // A non-success state shows the server's errMsg instead of the dialog.
                            if (hostActivity instanceof BaseActivity) {
                                ((BaseActivity) hostActivity).showMessage(result.errMsg);
                            }
                        }
                    }

                    @Override
                    public void onError(int id, int errorCode, DataResult resultObject) {
                        // A network error hides the indicator and shows a message for the error
                        // code.
                        if (hostActivity instanceof BaseActivity) {
                            ((BaseActivity) hostActivity).hideWaiting();
                            ((BaseActivity) hostActivity).showErrorMessage(errorCode);
                        }
                    }

                    @Override
                    public void onException(int id, int errorStatus, DataResult resultObject, Throwable exception) {
                        DataListenerHelper.notifyException(this, id, errorStatus, resultObject, exception);
                    }
                };

        NetDataManager netDataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        netWriter.append("action", 12);
        String url = netWriter.url(10301);

        netDataManager.pullData(DataSourceType.ACT,
                10301,
                url,
                ProtocolData.Response_10301.class,
                null,
                null,
                listener,
                true);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        return onDispatchWithView(null, linkTarget, handler);
    }

    @Override
    public String getActionName() {
        return "showvippayview";
    }
}
