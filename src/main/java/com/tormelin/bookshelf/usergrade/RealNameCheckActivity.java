/*
 * Screen that lets the user submit a phone number and an SMS code for the account passed in the
 * intent extras, or instead authorize a third-party platform and upload its credentials through
 * RegisterTask. Each edit to the phone field runs afterTextChanged, which checks the number and
 * enables the send button. Sending starts a Timer whose task posts message 1001 every second to
 * MessageHandler, which counts down and re-enables sending once the count passes zero. Both
 * requests go through sendProtocolRequest, which builds a NetWriter URL from the account and an
 * action id and passes the reply to handleUpdateResult. The fields codeSent, countdown and
 * sendCount are shared by the timer, the button label and the status line.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.RealNameCheck;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.PlatformSelectListener;
import com.tormelin.share.ShareApi;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareUtils;
import com.tormelin.dialog.OneButtonDialog;
import com.tormelin.zone.sessionmanage.ResultCallback;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.tormelin.zone.sessionmanage.login.RegisterTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RealNameCheckActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ResultCallback {

    /**
     * This activity is the field's TextWatcher, so every edit runs afterTextChanged.
     */
    private EditText phoneInput;

    /**
     * Sent as SMSCode with request 50014; submit refuses to send while it is empty.
     */
    private EditText codeInput;

    private TextView showTipView;

    /**
     * Status area: tipImage with tipText and stateText are switched by showTipMessage and
     * updateStateView so that these methods never leave the tip pair and stateText visible
     * together.
     */
    private TextView tipText;

    private TextView stateText;

    /**
     * Its text is reused as the countdown label while a code request is pending.
     */
    private TextView sendCodeView;

    private Button submitButton;

    private ImageView tipImage;

    private ImageView clearButton;

    private View tipGroup;

    private View closeView;

    /**
     * Set true only when a 50013 reply has resultState 10000, and reset by each new send or a
     * failed reply. While true, afterTextChanged leaves the send button alone and expiry of the
     * timer does not show the timeout tip.
     */
    private boolean codeSent = false;

    /**
     * Starts true so a number shorter than three digits is not rejected. It keeps its last value
     * when the text shrinks below three characters.
     */
    private boolean phoneValid = true;

    /**
     * Starts from the "phone" extra and is overwritten with the field text before each request.
     */
    private String phone;

    /**
     * From the "account" extra; every request sends it as Account.
     */
    private String account;

    private Timer timer;

    /**
     * Seconds left in the countdown. Zero means no countdown is running, and onClick only allows a
     * new send at zero.
     */
    private int countdown;

    /**
     * Any send after the first makes updateSendButton show the resend label instead of the
     * first-send label.
     */
    private int sendCount; // 发送次数

    private View thirdTip;

    /**
     * Hidden together with thirdTip when the is_use_bind_third resource is false.
     */
    ViewGroup thirdBindPanel;

    NavigationBar navigationBar;

    private LinearLayout phoneView;

    /**
     * Set in initData; onActivityResult forwards results to it.
     */
    ShareApi shareApi;

    /** 第三方登录的平台 */
    private int platform;

    /** 第三方登录授权信息 */
    ShareUtils.UserInfo2 authInfo;

    private View tvTip;

    /**
     * initView must run before initData, because initData hands thirdBindPanel to the share API.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_check_activity);
        AnalyticsHelper.reportUmengEventWithLabel(this, "ZCDL-000", "注册登陆-进入页面");
        initView();
        initData();
    }

    /**
     * Completion binds the returned map and toasts success. An error toasts the platform id with
     * the message, or only logs a throwable that has no message. A cancel toasts the cancel text.
     */
    private void authorizePlatform(final int platform) {
        shareApi.getPlatformInfo(this, platform, new AuthCallback() {
            @Override
            public void onComplete(int platform, int action, Map<String, String> map) {
                bindThirdPartyAccount(platform, map);
                ToastHelper.queueLongRes(R.string.auth_success_for_bind);
            }

            @Override
            public void onError(int platform, int action, Throwable t) {
                if (null != t && null != t.getMessage()) {
                    ToastHelper.queueLongText(platform + getString(R.string.grant_failed) + t.getMessage());
                } else if (t != null) {
                    Logger.d(t);
                }
            }

            @Override
            public void onCancel(int platform, int action) {
                ToastHelper.queueLongRes(R.string.grant_cancel);
            }
        });
    }

    /**
     * Starts the upload on the thread pool and finishes with RESULT_OK right away, without waiting
     * for RegisterTask to return.
     */
    private void bindThirdPartyAccount(int platform, Map<String, String> datas) {
        this.platform = platform;
        authInfo = ShareUtils.buildUserInfo(platform, datas);
        int val = ShareUtils.mapNetworkCode(platform);

        // 上传第三方登录的用户授权信息
        new RegisterTask(this, true, val, authInfo.userId, authInfo.accessToken, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only afterTextChanged does work; this method and onTextChanged exist to satisfy TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * A null reply shows the network failure toast. For a non-null reply, resultState 10000 takes
     * the first branch and any other value takes the second.
     */
    private void handleUpdateResult(int actId, ProtocolData.BaseResponse response) {
        if (response != null) {
            if (response.resultState == 10000) {
                // For example, a 50013 reply with 10000 shows the sent state and sets codeSent, so
                // expiry of the countdown will not show the timeout tip.
                if (actId == 50013) {
                    updateStateView(true, true);
                    codeSent = true;

                } else if (actId == 50014) {
                    // Stores the phone in the user's e-mail field and persists the session. The
                    // server's errMsg, when present, replaces the default success toast.
                    UserSession.getUser().setEMail(phone);
                    new UserSessionDao().saveSession(UserSession.getUser());
                    String successTip = getResources().getString(R.string.usergrade_edit_seccess_email);
                    if (!TextUtils.isEmpty(response.errMsg)) {
                        successTip = response.errMsg;
                    }
                    ToastHelper.queueShortText(successTip);

                    setResult(RESULT_OK);
                    finish();
                } else if (actId == 50015) {
                    // Clears the stored value and sets phone to the placeholder string that
                    // hasEmailBound treats as unbound.
                    UserSession.getUser().setEMail("");
                    new UserSessionDao().saveSession(UserSession.getUser());
                    phone = getResources().getString(R.string.usergrade_edit_none_email);
                }

            } else {
                // A failed 50013 stops the countdown, re-enables sending and hides the status
                // line. Error messages for any action are toasted.
                if (actId == 50013) {
                    cancelTimer();
                    updateSendButton(false);
                    updateStateView(false, false);
                    codeSent = false;
                }

                if (!TextUtils.isEmpty(response.errMsg)) {
                    ToastHelper.queueShortText(response.errMsg);
                }
            }
        } else {
            ToastHelper.queueShortText(getResources().getString(R.string.common_message_netConnectFail));
        }
    }


    /**
     * Zeroing countdown is what lets onClick send again. Timer.cancel has no effect on a timer
     * that is already cancelled, so repeated calls are harmless.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        countdown = 0;
    }

    /**
     * Replaces the current user and starts the real-name check; a null session is ignored.
     */
    @Override
    public void onResult(UserSession2 session) {
        if (null != session) {
            UserSession.setUser(session);
            RealNameCheck.checkRealName(this, null);
        }
    }

    /**
     * Holds the activity weakly, so queued ticks do not keep a closed activity in memory; a tick
     * that arrives after the activity is collected is dropped.
     */
    private static class MessageHandler extends Handler {
        WeakReference<RealNameCheckActivity> activityRef;

        public MessageHandler(RealNameCheckActivity main) {
            activityRef = new WeakReference<>(main);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RealNameCheckActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Each tick decrements first and then shows the number. Starting from 30, the first
            // tick shows 29 and the 31st tick reaches -1, which cancels the timer and resets the
            // label.
            if (msg.what == 1001) {
                activity.countdown--;
                activity.sendCodeView.setText(activity.countdown + activity.getResources().getString(R.string.edit_phone_text9));
                if (activity.countdown < 0) {
                    activity.cancelTimer();
                    // 超时
                    activity.updateSendButton(false);
                    // Without a confirmed send, the tip pair is shown instead of the sent state.
                    if (!activity.codeSent) {
                        activity.updateStateView(false, true);
                    }
                }
            }
        }
    }

    /**
     * Created as the activity is constructed, so it delivers ticks on the activity's thread.
     */
    Handler handler = new MessageHandler(this);

    /**
     * 绑定用邮箱 是否已经绑定过
     * @return true 已经绑定， false 没有绑定过
     */
    private boolean hasEmailBound() {
        // Any exception while reading the user is printed and reported as not bound.
        try {
            if (!TextUtils.isEmpty(UserSession.getUser().getEMail()) &&
                    !UserSession.getUser().getEMail().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both buttons are disabled while the request runs. onPulled re-enables only submit; the send
     * button comes back through the failure branch of handleUpdateResult or timer expiry. onError
     * re-enables both.
     */
    private void sendProtocolRequest(final int actId) {
        sendCodeView.setEnabled(false);
        submitButton.setEnabled(false);
        phone = phoneInput.getText().toString();


        // Account is always sent. Phone is added only for 50013 and SMSCode only for 50014, so any
        // other id carries the account alone.
        NetWriter netWriter = new NetWriter();
        netWriter.append("Account", account);
        if (actId == 50013) {
            netWriter.append("Phone", phone);

        } else if (actId == 50014) {
            netWriter.append("SMSCode", codeInput.getText().toString());

        }
        String url = netWriter.url(actId);
        NetDataManager requestMgr = new NetDataManager(Looper.getMainLooper());
        requestMgr.requestData(DataSourceType.ACT, actId, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int accessType, ProtocolData.BaseResponse data, DataResult result) {
                handleUpdateResult(actId, data);
                submitButton.setEnabled(true);
            }

            @Override
            public void onError(int accessType, int requestCode, DataResult result) {
                ToastHelper.queueShortRes(R.string.network_request_error);
                sendCodeView.setEnabled(true);
                submitButton.setEnabled(true);
            }

            @Override
            public void onException(int accessType, int requestCode, DataResult result, Throwable throwable) {
                DataListenerHelper.notifyException(this, accessType, requestCode, result, throwable);
            }
        }, true);
    }

    /**
     * Disables sending, marks the state as pending, issues 50013 and then starts the countdown.
     */
    private void sendSmsCode() {
        AppUtils.showPrivacyDialog(this);
        updateSendButton(true);
        phone = phoneInput.getText().toString();
        codeSent = false;
        updateStateView(true, false);
        sendProtocolRequest(50013);
        if (!codeSent) {
            // The first tick runs immediately, and each later tick follows 1000 ms after the one
            // before.
            countdown = 30;
            timer = new Timer();
            sendCount++;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1001;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }, 0, 1000);

        } else {
            updateSendButton(false);
            sendCodeView.setText(getResources().getString(R.string.edit_phone_resend));

        }
    }

    /**
     * Shows the tip pair with the given text and hides the state line.
     */
    private void showTipMessage(String msg) {
        tipImage.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        stateText.setVisibility(View.GONE);
        tipText.setText(msg);
    }

    /**
     * The dialog closes from its button or a touch outside it.
     */
    private void showTipDialog() {
        final OneButtonDialog dialog = new OneButtonDialog(this, R.string.hite_humoral, R.string.edit_phone_text11, R.string.common_btn_confirm);
        dialog.show();
        dialog.setListener(new OneButtonDialog.ButtonCallback() {

            @Override
            public void doButton1() {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Only the first character is checked. afterTextChanged passes a three-character prefix, so
     * "138" passes and "238" fails.
     */
    private boolean isValidPhone(String phone) {
        return (phone != null && phone.startsWith("1"));
    }

    /**
     * The parameter means disable. When enabling, the label depends on whether any send has
     * already happened.
     */
    private void updateSendButton(boolean disable) {
        if (!disable) {
            sendCodeView.setEnabled(true);

            if (sendCount > 0)
                sendCodeView.setText(getResources().getString(R.string.edit_phone_resend));
            else
                sendCodeView.setText(getResources().getString(R.string.edit_phone_text_sendmes));

        } else {
            sendCodeView.setEnabled(false);
        }

    }

    /**
     * Four cases. Countdown shows only stateText, with the success or pending text. Otherwise,
     * success shows the tip pair with the bind text, and failure hides all three views.
     */
    private void updateStateView(boolean countdown, boolean successOrFailed) {
        if (countdown) {
            tipImage.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            if (successOrFailed) {
                stateText.setText(getResources().getString(R.string.edit_phone_send_state2));
            } else {
                stateText.setText(getResources().getString(R.string.edit_phone_send_state1));
            }

        } else {
            if (successOrFailed) {
                tipImage.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.edit_phone_text_bind));
                stateText.setVisibility(View.GONE);

            } else {
                tipImage.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                stateText.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // The starting intent must carry extras, because getExtras returns null otherwise and the
        // call here would throw.
        account = getIntent().getExtras().getString("account");
        phone = getIntent().getExtras().getString("phone");

        shareApi = ShareApiProvider.getShareApi(this);
        // A selection id of 0 is ignored. Ids 1 to 3 also send an analytics event, and any
        // non-zero id is recorded and authorized.
        shareApi.configAuthView(thirdBindPanel, new PlatformSelectListener() {
            @Override
            public void onPlatformSelected(int checkedId) {
                if (checkedId != 0) {
                    ShareUtils.reportAuthError(checkedId);
                    platform = checkedId;
                    switch (checkedId) {
                        case 1:
                            AnalyticsHelper.reportUmengEventWithLabel(RealNameCheckActivity.this, "ZCDL-QQ-001", "注册登陆-QQ登陆");
                            break;
                        case 2:
                            AnalyticsHelper.reportUmengEventWithLabel(RealNameCheckActivity.this, "ZCDL-WB-001", "注册登陆-微博登陆");
                            break;
                        case 3:
                            AnalyticsHelper.reportUmengEventWithLabel(RealNameCheckActivity.this, "ZCDL-WX-001", "注册登陆-微信登陆");
                            break;
                    }
                    authorizePlatform(checkedId);
                }
            }
        });
    }

    /**
     * Binds views and click listeners; the third-party panel and its tip stay visible only when
     * is_use_bind_third is true.
     */
    private void initView() {
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle(getResources().getString(R.string.edit_phone_text6));

        thirdTip = findViewById(R.id.third_tip);
        tipGroup = findViewById(R.id.tip_group);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);

        phoneView = findViewById(R.id.edit_phone_view2);
        phoneInput = findViewById(R.id.et_phone_num);
        phoneInput.addTextChangedListener(this);

        codeInput = findViewById(R.id.et_phone_mes_num);
        sendCodeView = findViewById(R.id.et_phone_send);
        sendCodeView.setOnClickListener(this);

        submitButton = findViewById(R.id.edit_phone_ok);
        submitButton.setOnClickListener(this);

        showTipView = findViewById(R.id.show_tip);
        showTipView.setOnClickListener(this);

        tipImage = findViewById(R.id.edit_phone_tip_img);
        tipText = findViewById(R.id.edit_phone_tip_text);
        stateText = findViewById(R.id.edit_phone_tip_state);

        clearButton = findViewById(R.id.edit_phone_clear);
        clearButton.setOnClickListener(this);

        thirdBindPanel = findViewById(R.id.third_bind_panel);
        if (!getResources().getBoolean(R.bool.is_use_bind_third)) {
            thirdBindPanel.setVisibility(View.GONE);
            thirdTip.setVisibility(View.GONE);
        }

        tvTip = findViewById(R.id.tv_tip);
        tvTip.setSelected(true);
    }

    /**
     * Worked cases: "12" hides the status and leaves phoneValid unchanged, "139" sets it valid,
     * and "239" shows the invalid tip. Eleven or more characters enable sending while no code is
     * confirmed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        phoneInput.requestFocus();
        String phone = phoneInput.getText().toString().trim();

        if (phone.length() >= 3) {
            if (!isValidPhone(phone.substring(0, 3))) {
                showTipMessage(getResources().getString(R.string.edit_phone_text10));
                phoneValid = false;

            } else {
                phoneValid = true;
            }

        } else {
            updateStateView(false, false);
        }

        // The clear button only toggles between VISIBLE and INVISIBLE; if it is GONE, nothing
        // changes.
        if (phone.length() == 0) {
            if (clearButton.getVisibility() == View.VISIBLE) {

                clearButton.setVisibility(View.INVISIBLE);
            }

        } else if (phone.length() >= 1) {

            if (clearButton.getVisibility() == View.INVISIBLE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        // While codeSent is true, the result handler and the timer control the button instead.
        if (!codeSent) {
            if (phone.length() < 11) {
                updateSendButton(true);

            } else {
                updateSendButton(false);

            }
        }
    }

    /**
     * Stops the ticks on every finish path, including after a bind or a successful submit.
     */
    @Override
    public void finish() {
        cancelTimer();
        super.finish();
    }

    /**
     * Passes results to the share API so that platform authorization flows launched from here can
     * complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    /**
     * Every return path records the click with trackViewOnClick exactly once. Clicks in the
     * navigation bar's left area and clicks refused by AppUtils.isFrameEnabled for this view's
     * hash code return before the switch.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (navigationBar != null && navigationBar.isViewInLeftArea(v)) {
            hideKeyboard();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.edit_phone_ok:
                // Both fields must be non-empty before 50014 is sent.
                if (TextUtils.isEmpty(codeInput.getText().toString()) || TextUtils.isEmpty(phoneInput.getText().toString())) {
                    ToastHelper.queueShortRes(R.string.edit_phone_yzm);
                } else {
                    AppUtils.showPrivacyDialog(this);
                    sendProtocolRequest(50014);
                }
                break;
            case R.id.et_phone_send:
                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "ZCDL-YZM-001", "注册登陆-验证码");
                if (phoneValid) {
                    // Sending also needs no running countdown and at least 11 characters in the
                    // untrimmed text.
                    if (countdown == 0 && !TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().toString().length() >= 11) {

                        sendSmsCode();
                    }
                } else {
                    ToastHelper.queueShortRes(R.string.edit_phone_text10);
                }
                break;
            case R.id.close:
                if (tipGroup != null) {
                    tipGroup.setVisibility(View.GONE);
                }
                break;
            case R.id.edit_phone_clear:
                if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString())) {

                    // Clearing the text fires afterTextChanged, and the lines below then hide the
                    // button and the status explicitly.
                    phoneInput.setText("");
                }
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateStateView(false, false);
                break;
            case R.id.show_tip:
                showTipDialog();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // Nulling the timer drops the reference after cancelling it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    public void hideKeyboard() {
        AppUtils.showPrivacyDialog(this);
    }
}
