/*
 * Handles the paypandacoin action from a page or link. Dispatch stores the action data, and when
 * there is no rechargepandacoin_pid parameter it posts MSG_SHOW_PROMPT to a handler. The handler
 * reads message_recharge_panda_coin from that stored data: if the message is empty it calls
 * startRecharge at once, otherwise it shows a dialog whose positive button calls startRecharge.
 * startRecharge sends a logged-out user, or one with no positive uid, to UserLoginActivity with
 * request code 10. Otherwise it copies the user's account, nickname and balances into the shared
 * PayManager config and then calls MoneyNavigator.showNotEnoughWithToast.
 */
package com.tormelin.zone.ndaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import app.util.PayManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RechargePandaCoinNdAction extends NdAction {
    /**
     * Returned by both dispatch methods whatever branch the pid takes.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = -1;

    public static final String VALUE_TYPE_ONE = "1";

    public static final String VALUE_TYPE_TWO = "2";

    public static final String CHANNEL_ON = "1";

    public static final String CHANNEL_OFF = "0";

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private WebView webView;

    /**
     * Set in onDispatchWithoutView before MSG_SHOW_PROMPT is posted, so the handler reads the data
     * of the latest dispatch.
     */
    private ActionData params;

    private static final int MSG_SHOW_PROMPT = 4010;

    private static final int MSG_SHOW_TOAST = 4020;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * action, so the dialog is built on that thread after dispatch has returned.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_PROMPT:
                    // An empty or missing message means no confirmation step, so recharge starts
                    // directly.
                    String message = params.getParam("message_recharge_panda_coin");
                    if (TextUtils.isEmpty(message)) {
                        startRecharge();
                        return;
                    }
                    BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(getActivity());
                    dialog.setTitle(R.string.hite_humoral);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.recharge_now, new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            startRecharge();
                            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        }
                    });
                    // Cancel only closes the dialog; startRecharge is not called.
                    dialog.setNegativeButton(R.string.cancel, cancelListener);
                    dialog.show();
                    break;
                case MSG_SHOW_TOAST:
                    Object obj = msg.obj;
                    // Only a String payload is toasted; a null or non-String obj is ignored.
                    if (obj == null || (!(obj instanceof String))) {
                        break;
                    }
                    ToastHelper.queueShortText((String) obj);
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    private void startRecharge() {
        // Login is checked before anything is written to the PayManager config.
        if (!UserSession.isLoggedIn()) {// 没登录
            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
            getActivity().startActivityForResult(intent, 10);
            return;
        }

        prepareRecharge();

        UserSession2 user2 = UserSession.getUser();
        // Even when a session exists, a null user or a uid of 0 or less still goes to the login
        // screen with the same request code 10.
        if (user2 != null && user2.getUid() > 0) {
            // The shared PayManager config is filled with the current user's details before the
            // navigator is called.
            PayManager.getInstance().config.account = user2.getAccount();
            PayManager.getInstance().config.nickName = user2.getNickName();
            PayManager.getInstance().config.money = user2.getMoney();
            PayManager.getInstance().config.giftMoney = user2.getGiftMoney();
            PayManager.getInstance().config.userId = user2.getUid();

            MoneyNavigator.showNotEnoughWithToast(getActivity(), false);
        } else {
            // 用户为空或uid无效，进行登陆
            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
            getActivity().startActivityForResult(intent, 10);
        }
    }

    public static void prepareRecharge() {
    }

    @Override
    protected int onDispatchWithView(WebView webView, ActionData linkTarget, ActionHandler handler) {
        super.onDispatchWithView(webView, linkTarget, handler);
        this.webView = webView;
        // Delegates with a null handler and bNewActivity false, so both entry points share one pid
        // check.
        this.onDispatchWithoutView(linkTarget, null, false);
        return RESULT_OK;
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        super.onDispatchWithoutView(linkTarget, handler, bNewActivity);
        this.params = linkTarget;
        String pid = linkTarget.getParam("rechargepandacoin_pid");
        // A missing or empty pid posts the prompt message; the dialog appears later on the
        // handler's thread, not inside this call.
        if (TextUtils.isEmpty(pid)) {
            if (messageHandler != null)
                messageHandler.sendEmptyMessage(MSG_SHOW_PROMPT);
        } else if (VALUE_TYPE_ONE.equals(pid)) {


        } else if (VALUE_TYPE_TWO.equals(pid)) {

        }

        return RESULT_OK;
    }

    @Override
    public String getActionName() {
        return "paypandacoin";
    }
}
