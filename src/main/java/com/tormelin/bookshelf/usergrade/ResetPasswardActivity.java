/*
 * Lets the signed-in user change the account password, or ask for a reset by e-mail. onCreate
 * reads the account name and the isAutoAccount flag from the intent extras. initView hides the
 * old-password row and the forgot link when that flag is true. The right navigation button runs
 * checkOldPasswordAndSubmit, which reads the old password only while its row is visible.
 * submitNewPassword then validates the input, and requestPasswordChange sends both passwords,
 * transformed by CipherHelper, as request 605. On success the new password is written into the
 * cached session and persisted, and the activity finishes with RESULT_OK.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.CipherHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ResetPasswardActivity extends BaseActivity implements View.OnClickListener {

    private TextView currentAccountView;
    private TextView forgetPasswordView;
    private EditText oldPasswordInput;
    private EditText firstPasswordInput;
    private EditText secondPasswordInput;
    private LinearLayout oldPasswordLayout;
    private NavigationBar navigationBar;
    /**
     * Shown in currentAccountView; comes from the "account" extra.
     */
    private String account;
    /**
     * When true, no old password is asked for or sent, because the row that would collect it is
     * hidden.
     */
    private boolean isAutoAccount;

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.usergrade_edit_reset_passward_title));
        // This activity is the right view's click listener; onClick recognises that view through
        // isRightView rather than by id.
        navigationBar.setUpRightView(0, R.string.pad_text_complete, R.drawable.btn_topbar_edge_selector, R.color.btn_topbar_text_selector, this);
        navigationBar.setUpLeftListener(this);
        // The skin's background and text colours replace the resource-based ones set just above,
        // so these two calls must stay after setUpRightView.
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
        oldPasswordLayout = (LinearLayout) findViewById(R.id.ll_old_ps);
        forgetPasswordView = (TextView) findViewById(R.id.forget_ps);
        // checkOldPasswordAndSubmit later tests the layout's visibility rather than this flag, so
        // the visibility set here decides whether an old password is required.
        if (!isAutoAccount) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            forgetPasswordView.setVisibility(View.VISIBLE);
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
            forgetPasswordView.setVisibility(View.GONE);
        }

        oldPasswordInput = (EditText) findViewById(R.id.old_passward);
        currentAccountView = (TextView) findViewById(R.id.current_account);

        currentAccountView.setText(account);
        firstPasswordInput = (EditText) findViewById(R.id.first_passward);
        secondPasswordInput = (EditText) findViewById(R.id.second_passward);
        forgetPasswordView.setOnClickListener(this);

    }

    /**
     * Only checks that "@" and "." both appear somewhere, in any order: "a.b@c" passes, "a@b"
     * fails. The caller passes only non-empty text.
     */
    private boolean isValidEmail(String email) {
        boolean ret = true;
        if (!(email.contains("@") && email.contains(".")))
            ret = false;
        return ret;
    }

    private void checkOldPasswordAndSubmit() {
        // When the row is visible, an empty old password stops here with a toast and nothing is
        // sent.
        if (oldPasswordLayout.getVisibility() == View.VISIBLE) {
            if (oldPasswordInput != null) {
                String old_password = oldPasswordInput.getText().toString();
                if (TextUtils.isEmpty(old_password)) {
                    ToastHelper.queueShortText(getResources().getString(R.string.hint_impt_old_pwd));
                } else {
                    submitNewPassword(old_password);
                }
            }
        } else {
            // An empty old password makes requestPasswordChange leave out the oldpwd parameter.
            submitNewPassword("");
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with a toast and focus back on the
     * first field. The order is: length 6 to 12 inclusive, a match with the repeat, then a
     * difference from the old password. For example, "abc12" (5 chars) fails the length check, and
     * "abcdef" with a repeat of "abcdeg" fails the match.
     */
    private void submitNewPassword(final String oldPassword) {
        if (firstPasswordInput == null) {
            return;
        }

        if (secondPasswordInput == null) {
            return;
        }

        final String newPassword = firstPasswordInput.getText().toString();
        String secondPassword = secondPasswordInput.getText().toString();

        if (newPassword.length() < 6) {
            ToastHelper.queueShortRes(R.string.session_message_password_length_below_error);
            firstPasswordInput.requestFocus();
            return;
        }

        if (newPassword.length() > 12) {
            ToastHelper.queueShortRes(R.string.session_message_password_length_above_error);
            firstPasswordInput.requestFocus();
            return;
        }

        if (!newPassword.equals(secondPassword)) {
            ToastHelper.queueShortRes(R.string.session_message_passwordRepeatError);
            firstPasswordInput.requestFocus();
            return;
        }

        // When no old password was asked for, oldPassword is "", which a new password of at least
        // 6 chars cannot equal.
        if (newPassword.equals(oldPassword)) {
            ToastHelper.queueShortRes(R.string.session_message_password_new_old_same);
            firstPasswordInput.requestFocus();
            return;
        }

        requestPasswordChange(oldPassword, newPassword);
    }

    private void requestPasswordChange(final String oldPassword, final String newPassword) {
        // Avoids stacking a second waiting indicator; onPulled and onError hide it again.
        if (!isWaiting()) {
            showWaiting(false, 1);
        }
        String url = null;
        NetWriter writer = new NetWriter();
        // Both passwords go through the same CipherHelper transform with the same key string;
        // oldpwd is added only when non-empty.
        if (!TextUtils.isEmpty(oldPassword)) {
            writer.append("oldpwd", CipherHelper.getInstance().transform("n7=7=7d", oldPassword));
        }
        writer.append("Pwd", CipherHelper.getInstance().transform("n7=7=7d", newPassword));
        url = writer.url(605);

        NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestId, ProtocolData.BaseResponse response, DataResult dataResult) {
                hideWaiting();

                // A null response ends with only the waiting indicator hidden, with no message.
                if (response == null) {
                    return;
                }

                // resultState 10000 counts as success. Any other value shows the server's errMsg,
                // or a generic failure text when errMsg is empty, and keeps the screen open.
                if (response.resultState == 10000) {
                    // The cached session receives the new password, is set back and saved through
                    // UserSessionDao, so later session reads see the change. With no cached user,
                    // only the toast and finish happen.
                    UserSession2 userSession = UserSession.getUser();
                    if (userSession != null) {
                        userSession.setPassword(newPassword);
                        UserSession.setUser(userSession);
                        UserSessionDao userSessionDao = new UserSessionDao();
                        userSessionDao.saveSession(UserSession.getUser());
                    }
                    ToastHelper.queueShortText(getResources().getString(R.string.usergrade_edit_success_changeps));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(response.errMsg)) {
                        ToastHelper.queueShortText(response.errMsg);
                    } else {
                        ToastHelper.queueShortText(getResources().getString(R.string.usergrade_edit_fail_changeps));
                    }
                }
            }

            @Override
            public void onError(int requestId, int errorCode, DataResult dataResult) {
                hideWaiting();
                // Only the numeric code is shown, and the screen stays open for another try.
                ToastHelper.queueShortText("errorCode:" + errorCode);
            }

            @Override
            public void onException(int requestId, int errorCode, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, requestId, errorCode, dataResult, e);
            }
        }, true);

    }

    /**
     * Builds a one-field e-mail dialog in code. A confirmed address that passes isValidEmail is
     * sent as request 606.
     */
    private void showEmailResetDialog() {
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setPadding(AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10));
        final EditText input = new EditText(this);
        input.setBackgroundResource(R.drawable.search_word);
        input.setText("");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setMaxLines(1);
        input.setTextColor(getResources().getColor(R.color.common_black));
        input.setTextSize(18);
        input.setGravity(Gravity.CENTER);
        input.requestFocus();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values, unlike the dp-converted padding on the layout above.
        layoutParams.setMargins(10, 20, 10, 20);
        input.setLayoutParams(layoutParams);

        mLayout.addView(input);
        final ViewDialog dialog = new ViewDialog(this, R.string.usergrade_edit_imput_email, mLayout, R.string.cancel, R.string.common_btn_confirm);
        dialog.show();
        dialog.setListener(new ViewDialog.ResultListener() {
            @Override
            public void onButton1(int button) {
                if (input != null) {
                    AppUtils.hideKeyboard(input);
                }
                dialog.dismiss();
            }

            @Override
            public void onButton2(int button) {
                AppUtils.hideKeyboard(input);
                String email = input.getText().toString();
                // Empty input is ignored without a message, and an invalid address only shows a
                // toast; both keep the dialog open.
                if (!TextUtils.isEmpty(email)) {
                    if (!isValidEmail(email)) {
                        ToastHelper.queueShortRes(R.string.usergrade_edit_error_email);
                    } else {
                        if (!isWaiting()) {
                            showWaiting(false, 1);
                        }
                        String url = null;
                        NetWriter writer = new NetWriter();
                        writer.append("EMail", email);
                        url = writer.url(606);

                        NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
                        netDataManager.submitPullIfExpired(DataSourceType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int requestId, ProtocolData.BaseResponse response, DataResult dataResult) {
                                hideWaiting();
                                if (null != response) {
                                    if (response.resultState == 10000) {
                                        ToastHelper.queueShortRes(R.string.usergrade_login_email_success);
                                    } else {
                                        ToastHelper.queueShortText(response.errMsg);
                                    }
                                } else {
                                    ToastHelper.queueShortRes(R.string.usergrade_login_email_fail);
                                }
                                // The dialog closes after any response, successful or not, but
                                // onError leaves it open so the address can be sent again.
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(int requestId, int errorCode, DataResult dataResult) {
                                hideWaiting();
                                ToastHelper.queueShortText("errorCode:" + errorCode);
                            }

                            @Override
                            public void onException(int requestId, int errorCode, DataResult dataResult, Throwable e) {
                                DataListenerHelper.notifyException(this, requestId, errorCode, dataResult, e);
                            }
                        }, true);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        AppUtils.delayAnimate(input, 0L);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // The navigation bar views are matched through the bar before the id switch. Each branch
        // records the click with the analytics helper before returning, so each path tracks it
        // once.
        if (navigationBar != null && navigationBar.isRightView(v)) {
            AppUtils.hideKeyboard(getWindow().getDecorView());
            checkOldPasswordAndSubmit();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (navigationBar != null && navigationBar.isViewInLeftArea(v)) {
            AppUtils.hideKeyboard(getWindow().getDecorView());
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.forget_ps: {
                showEmailResetDialog();
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_reset_passward);
        // getExtras() must be non-null here, so the launching intent has to carry extras.
        account = getIntent().getExtras().getString("account");
        isAutoAccount = getIntent().getExtras().getBoolean("isAutoAccount ");
        // initView reads isAutoAccount and account, so both must be read from the intent first.
        initView();
    }

}
