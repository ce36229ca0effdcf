/*
 * Lets the user bind or unbind a phone number on their account through SMS verification, switching
 * between a status panel (bindLayout) and an input panel (inputLayout) according to showBoundView.
 * Sending a code issues request 50013 and starts a 30-second countdown whose Timer ticks are
 * posted as message 1001 to CountdownHandler on the main thread. Confirming issues 50014 with the
 * typed code, and unbinding issues 50015. handleBindResponse turns each server reply into view,
 * flag and session changes, and a successful bind saves the phone to UserSession and finishes with
 * a result. The flags codeAlreadySent and phoneValid and the countdown value are shared by the
 * text watcher, the click handler and the callbacks, and together they decide whether the send
 * control may fire.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.OneButtonDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own text watcher for the phone field and as its own click listener for every
 * clickable view wired in initView.
 */
public class PhoneBindingActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    NavigationBar navigationBar;
    private LinearLayout bindLayout;
    private ImageView bindImage;
    private TextView bindStatusText;
    private TextView boundPhoneText;
    private Button bindButton;
    private LinearLayout inputLayout;
    private EditText phoneInput;
    private EditText codeInput;
    private Button confirmButton;
    private TextView showTipText;
    private TextView tipText;
    private TextView tipStateText;
    private TextView sendCodeText;
    private ImageView tipImage;
    private ImageView clearButton;
    private ImageView rewardImage;
    /**
     * Set from the input field by every request except 50014, and by sendVerifyCode; after an
     * unbind it holds the no-phone placeholder string.
     */
    private String phoneNumber;
    private String account;
    private Timer countdownTimer;
    /**
     * Seconds left in the resend countdown; 0 means idle, and the send click handler fires only
     * when it is 0.
     */
    private int countdown;
    /**
     * Countdowns started since the last resetInputs; above zero the send control is labelled
     * resend instead of send.
     */
    private int sendCount;
    /**
     * true shows the bound-status panel, false the phone and code input panel; refreshViewState
     * applies it.
     */
    private boolean showBoundView = true;
    /**
     * Set only when the server confirms a code was sent; it keeps afterTextChanged from touching
     * the send control and makes back ask for confirmation.
     */
    private boolean codeAlreadySent = false;
    /**
     * Updated only while the trimmed number has at least three characters; shorter text leaves the
     * last value in place.
     */
    private boolean phoneValid = true;
    /**
     * true when the launching intent has a "from" extra; such launches open straight into the
     * input panel, and leaving after a code was sent finishes instead of returning to the status
     * panel.
     */
    private boolean fromSource = false;
    /**
     * The webshare extra copied into the result on a successful bind; an unbind clears it.
     */
    private String shareParam = "";

    /**
     * Created on the main thread with the default constructor, so ticks sent from the Timer thread
     * are handled where views may be changed.
     */
    Handler handler = new CountdownHandler(this);

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.edit_phone_activity);
        // initView must come first, because initData reads rewardImage and bindButton and may
        // click bindButton.
        initView();
        initData();
    }

    /**
     * Holds the activity weakly, so pending tick messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class CountdownHandler extends Handler {
        WeakReference<PhoneBindingActivity> activityRef;

        public CountdownHandler(PhoneBindingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneBindingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Each tick lowers countdown and shows it with the seconds label. Starting from 30
            // with the first tick at once, the tick that reaches -1 comes about 30 seconds later:
            // it stops the timer, resets countdown to 0 and, through setSendButtonEnabled(false),
            // re-enables the send control.
            if (msg.what == 1001) {
                activity.countdown--;
                activity.sendCodeText.setText(activity.countdown + activity.getResources().getString(R.string.edit_phone_text9));
                if (activity.countdown < 0) {
                    activity.stopCountdown();
                    activity.setSendButtonEnabled(false);
                    // With no success reply in that time, the bind hint is shown instead of the
                    // sending text.
                    if (!activity.codeAlreadySent) {
                        activity.updateTipState(false, true);
                    }
                }
            }
        }
    }

    /**
     * Interprets a reply by the request code that sent it: resultState 10000 means success, any
     * other state shows the server's errMsg if there is one, and a null reply shows the
     * network-failure message.
     */
    private void handleBindResponse(int requestCode, ProtocolData.BaseResponse response) {
        if (response != null) {
            if (response.resultState == 10000) {
                // 验证码发送成功 (获取验证码)
                if (requestCode == 50013) {
                    // Shows the sent-state text and marks the code as sent, which takes the send
                    // control out of afterTextChanged's length logic.
                    updateTipState(true, true);
                    codeAlreadySent = true;
                }
                // 绑定手机号 (确认绑定)
                else if (requestCode == 50014) {
                    shareParam = getIntent().getStringExtra("webshare");
                    // phoneNumber holds the number the code was last requested for, so the
                    // value saved here is the number the server binds. It is persisted
                    // before the result carries it back.
                    UserSession.getUser().setPhone(phoneNumber);
                    new UserSessionDao().saveSession(UserSession.getUser());
                    ToastHelper.showShortText(TextUtils.isEmpty(response.errMsg) ? getResources().getString(R.string.usergrade_edit_seccess_email) : response.errMsg);
                    Intent intent = new Intent();
                    intent.putExtra("phone", UserSession.getUser().getPhone());
                    intent.putExtra("webshare", shareParam);
                    // The caller receives the saved phone and the webshare extra before the
                    // activity closes.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // 解绑 (解绑手机号)
                else if (requestCode == 50015) {
                    shareParam = "";
                    updateBindStatusView(false);
                    // An empty session phone makes isPhoneBound false from here on.
                    UserSession.getUser().setPhone("");
                    new UserSessionDao().saveSession(UserSession.getUser());
                    // Overrides the field text that sendRequest stored, so phoneNumber reads as
                    // the no-phone placeholder.
                    phoneNumber = getResources().getString(R.string.usergrade_edit_none_email);
                }
            } else {
                // 发送验证码错误 (error for 获取验证码)
                if (requestCode == 50013) {
                    // A failed code request undoes sendVerifyCode: the countdown stops, the send
                    // control is re-enabled and the tip is hidden, so the user can retry at once.
                    stopCountdown();
                    setSendButtonEnabled(false);
                    updateTipState(false, false);
                    codeAlreadySent = false;
                }
                if (!TextUtils.isEmpty(response.errMsg)) {
                    ToastHelper.showShortText(response.errMsg);
                }
            }
        } else {
            ToastHelper.showShortText(getResources().getString(R.string.common_message_netConnectFail));
        }
    }

    /**
     * Cancels the Timer but keeps the reference. Resetting countdown to 0 is what lets the send
     * click fire again; a cancelled Timer cannot be rescheduled, so sendVerifyCode builds a new
     * one each time.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdown = 0;
    }

    /**
     * Bound means a non-empty session phone that is not the no-phone placeholder string; any
     * exception counts as not bound.
     */
    private boolean isPhoneBound() {
        try {
            if (!TextUtils.isEmpty(UserSession.getUser().getPhone()) && !UserSession.getUser().getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void sendRequest(final int requestCode) {
        // Both controls stay disabled until a reply or an error arrives, which blocks a second
        // submission while one is in flight.
        sendCodeText.setEnabled(false);
        confirmButton.setEnabled(false);
        // 50014 skips this, so editing the field after the code was sent does not change the
        // number saved when the bind succeeds.
        if (requestCode != 50014) {
            phoneNumber = phoneInput.getText().toString();
        }

        NetWriter writer = new NetWriter();
        // Every request sends the account; 50013 adds the phone, 50014 the typed SMS code, and
        // 50015 sends the account alone.
        writer.append("Account", account);

        // get verify code
        if (requestCode == 50013) {
            writer.append("Phone", phoneNumber);
        }
        // bind phone number
        else if (requestCode == 50014) {
            writer.append("SMSCode", codeInput.getText().toString());
        }

        String url = writer.url(requestCode);
        // Given the main looper; the callbacks below change views directly.
        NetDataManager netManager = new NetDataManager(Looper.getMainLooper());
        netManager.submitPullIfExpired(DataSourceType.ACT, requestCode, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {

            @Override
            public void onPulled(int requestId, ProtocolData.BaseResponse response, DataResult result) {
                // The controls are re-enabled after handling, even mid-countdown; the countdown ==
                // 0 check in onClick is what stops a resend during that time.
                handleBindResponse(requestCode, response);
                confirmButton.setEnabled(true);
                sendCodeText.setEnabled(true);
            }

            @Override
            public void onError(int requestId, int errCode, DataResult result) {
                ToastHelper.showShortRes(R.string.network_request_error);
                sendCodeText.setEnabled(true);
                confirmButton.setEnabled(true);
            }

            @Override
            public void onException(int requestId, int errCode, DataResult result, Throwable error) {
                DataListenerHelper.notifyException(this, requestId, errCode, result, error);
            }
        }, true);
    }

    /**
     * Starts a code request and its countdown. setSendButtonEnabled(true) disables the send
     * control, and the tip shows the sending state until the reply arrives.
     */
    private void sendVerifyCode() {
        AppUtils.showPrivacyDialog(this);
        setSendButtonEnabled(true);

        phoneNumber = phoneInput.getText().toString();
        codeAlreadySent = false;
        updateTipState(true, false);
        sendRequest(50013);

        // 点击后开始倒计时
        if (!codeAlreadySent) {
            countdown = 30;
            TimerTask mTimerTask = new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 1001;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            };
            // A new Timer is needed each time because stopCountdown cancels the old one; ticks
            // start at once and repeat every second.
            countdownTimer = new Timer();
            // Once this countdown ends, sendCount makes the control read resend.
            sendCount++;
            // 开始计时任务
            countdownTimer.schedule(mTimerTask, 0, 1000);
        } else {
            setSendButtonEnabled(false);
            sendCodeText.setText(getResources().getString(R.string.edit_phone_resend));
        }
    }

    /**
     * Shows the error image and text in place of the sending-state text.
     */
    private void showTipError(String tip) {
        tipImage.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipStateText.setVisibility(View.GONE);
        tipText.setText(tip);
    }

    /**
     * CONFIRM_TYPE 0 confirms sending a code to the typed number, 1 asks before leaving after a
     * code was sent, and 2 confirms unbinding; any other value gives a dialog with empty texts.
     */
    private void showConfirmDialog(int CONFIRM_TYPE) {
        String message = "";
        String button1 = "";
        String button2 = "";

        if (CONFIRM_TYPE == 0) {
            String pn = phoneInput.getText().toString();
            message = getResources().getString(R.string.edit_phone_send_message) + pn;
            button1 = getResources().getString(R.string.common_btn_confirm);
            button2 = getResources().getString(R.string.cancel);
        } else if (CONFIRM_TYPE == 1) {
            message = getResources().getString(R.string.edit_phone_send_tip1);
            button1 = getResources().getString(R.string.common_btn_confirm);
            button2 = getResources().getString(R.string.common_button_return);
        } else if (CONFIRM_TYPE == 2) {
            message = getResources().getString(R.string.edit_phone_send_tip2);
            button1 = getResources().getString(R.string.edit_phone_jb);
            button2 = getResources().getString(R.string.cancel);
        }

        final CustomDialog dialog = new CustomDialog(this, getString(R.string.title_listen_dialog), message, button2, button1);
        final int confirmType = CONFIRM_TYPE;
        dialog.setListener(new CustomDialog.ButtonCallback() {
            public void doButton1() {
                // Type 1 returns to the status panel when a phone is bound and there was no from
                // extra; otherwise it finishes with RESULT_OK and no data. This callback dismisses
                // the dialog for every type.
                if (confirmType == 1) {
                    if (!fromSource && isPhoneBound()) {
                        showBoundView = true;
                        refreshViewState();
                    } else {
                        setResult(RESULT_OK);
                        PhoneBindingActivity.this.finish();
                    }
                }
                dialog.dismiss();
            }

            public void doButton2() {
                // Only type 1 dismisses here; types 0 and 2 start a request and leave the dialog
                // open.
                if (confirmType == 0) {
                    sendVerifyCode();
                } else if (confirmType == 1) {
                    dialog.dismiss();
                } else if (confirmType == 2) {
                    sendRequest(50015);
                }
            }

        });
        dialog.show();
    }

    /**
     * A single-button help dialog that also closes on a touch outside it.
     */
    private void showHelpDialog() {
        final OneButtonDialog dialog = new OneButtonDialog(this, R.string.hite_humoral, R.string.edit_phone_text11, R.string.common_btn_confirm);
        dialog.show();
        dialog.setListener(new OneButtonDialog.ButtonCallback() {
            public void doButton1() {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Shows one panel and hides the other; the status panel is also refreshed from the session
     * phone.
     */
    private void refreshViewState() {
        if (showBoundView) {
            bindLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            updateBindStatusView(isPhoneBound());
        } else {
            bindLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs after every edit of the phone field, including the setText("") calls in onClick and
     * resetInputs. Example: "138" passes the prefix check, while "238" shows the invalid-number
     * error and sets phoneValid false, so a send click only shows a toast.
     */
    public void afterTextChanged(Editable editable) {
        phoneInput.requestFocus();
        String phoneNum = phoneInput.getText().toString().trim();

        if (phoneNum.length() >= 3) {
            String prefix = phoneNum.substring(0, 3);
            if (isValidPhonePrefix(prefix)) {
                phoneValid = true;
            } else {
                showTipError(getResources().getString(R.string.edit_phone_text10));
                phoneValid = false;
            }
        } else {
            // Below three characters no prefix check runs and the tip area is hidden.
            updateTipState(false, false);
        }

        // 清除按钮的显示
        if (phoneNum.length() == 0) {
            if (clearButton.getVisibility() == View.VISIBLE) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        } else if (phoneNum.length() >= 1) {
            if (clearButton.getVisibility() == View.INVISIBLE) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        // set button state
        if (!codeAlreadySent) {
            // Once a code is sent, the countdown owns the send control. Otherwise 10 characters
            // keep it disabled and 11 or more enable it, because setSendButtonEnabled takes true
            // to disable.
            if (phoneNum.length() < 11) {
                setSendButtonEnabled(true);
            } else {
                setSendButtonEnabled(false);
            }
        }
    }

    /**
     * Only the first character is tested, so any prefix starting with 1 passes.
     */
    private boolean isValidPhonePrefix(String prefix) {
        return prefix != null && prefix.startsWith("1");
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Stops the countdown on every exit that goes through finish.
     */
    public void finish() {
        stopCountdown();
        super.finish();
    }

    /**
     * Reads the account and the current phone from the launch extras; a non-empty phone other than
     * the unbind_phone string hides the reward image.
     */
    private void initData() {
        account = getIntent().getExtras().getString("account");
        phoneNumber = getIntent().getExtras().getString("phone");
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals(getString(R.string.unbind_phone))) {
            rewardImage.setVisibility(View.GONE);
        }

        fromSource = getIntent().hasExtra("from");
        // A from extra or no bound phone opens straight into the input panel by clicking
        // bindButton, which goes through onClick.
        if (fromSource || !isPhoneBound()) {
            bindButton.performClick();
        }
        // Runs whether or not the panel switched, so the status panel is correct if the user
        // returns to it.
        updateBindStatusView(isPhoneBound());
    }

    /**
     * Wires bindButton, the send text, confirm, help and clear views to onClick, and only the
     * phone field to the text watcher.
     */
    private void initView() {
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle(getResources().getString(R.string.edit_phone_text5));

        bindLayout = findViewById(R.id.edit_phone_view1);
        bindImage = findViewById(R.id.eidt_phone_img);
        bindStatusText = findViewById(R.id.edit_phone_isbd);
        boundPhoneText = findViewById(R.id.edit_phone_isbd_num);
        bindButton = findViewById(R.id.edit_phone_ljbd);
        bindButton.setOnClickListener(this);
        rewardImage = findViewById(R.id.bind_phone_reword_img);

        inputLayout = findViewById(R.id.edit_phone_view2);
        phoneInput = findViewById(R.id.et_phone_num);
        phoneInput.addTextChangedListener(this);
        codeInput = findViewById(R.id.et_phone_mes_num);
        sendCodeText = findViewById(R.id.et_phone_send);
        sendCodeText.setOnClickListener(this);
        confirmButton = findViewById(R.id.edit_phone_ok);
        confirmButton.setOnClickListener(this);
        showTipText = findViewById(R.id.show_tip);
        showTipText.setOnClickListener(this);
        tipImage = findViewById(R.id.edit_phone_tip_img);
        tipText = findViewById(R.id.edit_phone_tip_text);
        tipStateText = findViewById(R.id.edit_phone_tip_state);
        clearButton = findViewById(R.id.edit_phone_clear);
        clearButton.setOnClickListener(this);
    }

    /**
     * Cancels and drops the Timer so no tick is scheduled after destruction.
     */
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // true is returned for every key, so no key reaches the default handling; back goes to
        // handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The navigation bar's back area bypasses the isFrameEnabled check.
        if (navigationBar != null && navigationBar.isViewInLeftArea(view)) {
            handleBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // When AppUtils.isFrameEnabled returns false for this view's hash code and 1000, the click
        // is tracked and otherwise ignored; every return path calls trackViewOnClick.
        if (!AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.edit_phone_clear: {
                // Clearing the field fires afterTextChanged, which also hides the clear button;
                // the check after it covers a field that was already empty.
                if (null != phoneInput && !TextUtils.isEmpty(phoneInput.getText().toString())) {
                    phoneInput.setText("");
                }
                if (clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateTipState(false, false);
                break;
            }
            case R.id.edit_phone_ljbd: {
                // Opens the input panel with empty fields and a stopped countdown.
                showBoundView = false;
                refreshViewState();
                resetInputs();
                break;
            }
            case R.id.edit_phone_ok: {
                // Both fields must be non-empty; their format is not checked here.
                if (!TextUtils.isEmpty(codeInput.getText().toString()) && !TextUtils.isEmpty(phoneInput.getText().toString())) {
                    AppUtils.showPrivacyDialog(this);
                    sendRequest(50014);
                } else {
                    ToastHelper.showShortRes(R.string.edit_phone_yzm);
                }
                break;
            }
            case R.id.et_phone_send:
                if (phoneValid) {
                    // Sends only when idle and when the field has at least 11 characters.
                    if (countdown == 0 && !TextUtils.isEmpty(phoneInput.getText().toString()) && phoneInput.getText().toString().length() >= 11) {
                        sendVerifyCode();
                    }
                } else {
                    ToastHelper.showShortRes(R.string.edit_phone_text10);
                }
                break;
            case R.id.show_tip: {
                showHelpDialog();
                break;
            }
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * isDisable true disables the send control without changing its text; false enables it and
     * labels it resend once any code has been requested, or send otherwise.
     */
    private void setSendButtonEnabled(boolean isDisable) {
        if (!isDisable) {
            sendCodeText.setEnabled(true);
            // 已发送
            if (sendCount > 0) {
                sendCodeText.setText(getResources().getString(R.string.edit_phone_resend));
            }
            // 未发送
            else {
                sendCodeText.setText(getResources().getString(R.string.edit_phone_text_sendmes));
            }
        } else {
            sendCodeText.setEnabled(false);
        }
    }

    /**
     * (true, false) shows the sending text, (true, true) the sent text, (false, true) the bind
     * hint with its image, and (false, false) hides the whole tip area.
     */
    private void updateTipState(boolean sending, boolean success) {
        if (sending) {
            tipImage.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            tipStateText.setVisibility(View.VISIBLE);
            if (success) {
                tipStateText.setText(getResources().getString(R.string.edit_phone_send_state2));
            } else {
                tipStateText.setText(getResources().getString(R.string.edit_phone_send_state1));
            }
        } else {
            if (success) {
                tipImage.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.edit_phone_text_bind));
                tipStateText.setVisibility(View.GONE);
            } else {
                tipImage.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                tipStateText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bound shows the session phone with the bound image and labels; unbound hides the number.
     */
    private void updateBindStatusView(boolean isBound) {
        if (isBound) {
            bindImage.setBackgroundResource(R.drawable.edit_phone_has_bd);
            boundPhoneText.setText(UserSession.getUser().getPhone());
            boundPhoneText.setVisibility(View.VISIBLE);
            bindStatusText.setText(getResources().getString(R.string.edit_phone_text3));
            bindButton.setText(getResources().getString(R.string.edit_phone_text7));
        } else {
            bindImage.setBackgroundResource(R.drawable.edit_phone_no_bd);
            bindStatusText.setText(getResources().getString(R.string.edit_phone_text2));
            boundPhoneText.setVisibility(View.GONE);
            bindButton.setText(getResources().getString(R.string.edit_phone_text4));
        }

    }

    /**
     * Returns the input panel to its first state. Clearing the fields fires afterTextChanged while
     * the old codeAlreadySent still applies, so the final setSendButtonEnabled(true) leaves the
     * send control disabled until a number is typed.
     */
    private void resetInputs() {
        phoneInput.setText("");
        codeInput.setText("");
        tipImage.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        tipStateText.setVisibility(View.GONE);
        stopCountdown();
        sendCount = 0;
        codeAlreadySent = false;
        sendCodeText.setText(getResources().getString(R.string.edit_phone_text_sendmes));
        setSendButtonEnabled(true);
    }

    /**
     * On the status panel it finishes with the session phone and webshare extra. On the input
     * panel it asks first when a code was sent, and otherwise finishes with RESULT_OK and no data.
     */
    public void handleBack() {
        AppUtils.showPrivacyDialog(this);

        if (showBoundView) {
            Intent intent = new Intent();
            intent.putExtra("phone", UserSession.getUser().getPhone());
            intent.putExtra("webshare", shareParam);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (codeAlreadySent) {
                showConfirmDialog(1);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

}
