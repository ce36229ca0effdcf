/*
 * Lets the user bind an email address to the account, and offers a bind-coupon prompt when no
 * address is set yet. onCreate reads the current address from the eMail extra, and initView either
 * prefills the field or shows a hint. A tap on the bind button runs the privacy dialog and then
 * submitEmailBinding, which checks the input and sends it to the server. On success, the new
 * address is stored as the activity result and a confirmation dialog appears; failures show a
 * toast.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MailBindingActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBar navBar;
    private EditText emailEdit;
    private View bindCouponView;
    private View bindButton;
    /**
     * Current address from the caller; it stays empty when the intent has no extras.
     */
    private String initialEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_mail_activity);
        // With no extras bundle, bun.getString throws a NullPointerException, which is caught and
        // leaves initialEmail empty.
        try {
            Bundle bun =getIntent().getExtras();
            initialEmail = bun.getString("eMail");
        } catch (NullPointerException e) {
            e.printStackTrace();
            initialEmail = "";
        }

        initView();
    }

    private void initView() {
        navBar = (NavigationBar) findViewById(R.id.navigationBar);
        navBar.setTitle(getResources().getString(R.string.usergrade_edit_bingding_email));

        bindButton = findViewById(R.id.bind);

        // The left navigation button shows the privacy dialog and then finishes, whatever the
        // dialog does; any Throwable it throws is swallowed so the finish still runs.
        navBar.setUpLeftListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    AppUtils.showPrivacyDialog(MailBindingActivity.this);
                } catch (Throwable throwable) {//保护

                }
                MailBindingActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        
        emailEdit = (EditText) findViewById(R.id.et_name);
        bindCouponView = findViewById(R.id.bindCoupon);
        // An empty address, or one equal to the "none" display string, is treated as unbound: the
        // field is cleared, given a hint, and the coupon prompt is shown.
        if (StringUtil.isEmpty(initialEmail) || initialEmail.equals(getResources().getString(R.string.usergrade_edit_none_email))) {
        	 emailEdit.setText("");
        	 emailEdit.setHint(getResources().getString(R.string.usergrade_edit_imput_email));
        	 bindCouponView.setVisibility(View.VISIBLE);
        } else {
        	 emailEdit.setText(initialEmail);
        	 emailEdit.setSelection(initialEmail.length());
        	 bindCouponView.setVisibility(View.GONE);
        }
        
    	// These product flags hide the coupon prompt even when no address is bound.
    	if(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean2(R.bool.is_stories_product)){
    		bindCouponView.setVisibility(View.GONE);
    	}
        
        bindButton.setOnClickListener(this);
    }

    // 验证邮箱地址有效性
    private boolean isValidEmail(String email) {
        // Only checks that both characters occur somewhere, in any order, so "a.b@c" passes and
        // "ab@c" fails.
        return email.contains("@") && email.contains(".");
    }

    // 提交邮箱绑定信息
    private void submitEmailBinding() {
        // Input is trimmed before both checks and before sending, so surrounding spaces never
        // reach the server.
        String emailAd = emailEdit.getText().toString().trim();
        if (StringUtil.isEmpty(emailAd)) {
            ToastHelper.queueShortText(getResources().getString(R.string.usergrade_edit_imput_email));
            return;
        }

        if (!isValidEmail(emailAd)) {
            ToastHelper.queueShortText(getResources().getString(R.string.usergrade_edit_error_email));
            return;
        }

        showWaiting(0);

        NetWriter netWriter = new NetWriter();
        // The address goes out as the EMail parameter of request 50056; callbacks are delivered on
        // the main looper.
        netWriter.append("EMail", emailAd);
        final int MSG_BIND_EMAIL = 50056;
        final String url = netWriter.url(MSG_BIND_EMAIL);

        new NetDataManager(Looper.getMainLooper())
                .requestData(DataSourceType.ACT, MSG_BIND_EMAIL, url,
                        ProtocolData.BaseResponse.class, null, "", new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int totalCount, ProtocolData.BaseResponse result, DataResult cache) {
                                final ProtocolData.BaseResponse baseResponse = result;
                                hideWaiting();
                                // A resultState of 10000 counts as success; any other value shows
                                // the server's errMsg as a toast.
                                if (baseResponse.resultState == 10000) {

                                    final CustomDialog customDlg = new CustomDialog(MailBindingActivity.this, 0, R.string.email_bind_hint, 0, R.string.hint_idea_get);
                                    // The confirm button (button 2) closes the activity and the
                                    // dialog; the other button only dismisses the dialog and
                                    // leaves the user on this screen.
                                    customDlg.setListener(new CustomDialog.ButtonCallback() {

                                        @Override
                                        public void doButton2() {
                                            finish();
                                            customDlg.dismiss();
                                        }

                                        @Override
                                        public void doButton1() {
                                            customDlg.dismiss();
                                        }

                                    });
                                    customDlg.show();

                                    // The result is set as soon as binding succeeds, so the caller
                                    // receives the new address whichever way the activity later
                                    // finishes, including the navigation back button.
                                    Intent intent = new Intent();
                                    intent.putExtra("eMail", emailAd);
                                    setResult(RESULT_OK, intent);
                                } else {
                                    ToastHelper.queueShortText(baseResponse.errMsg);
                                }

                            }

                            @Override
                            public void onError(int totalCount, int resultState, DataResult cache) {
                                hideWaiting();
                                ToastHelper.queueShortText(getResources().getString(R.string.usergrade_edit_fail_email));
                            }

                            @Override
                            public void onException(int id, int errorCode, DataResult result, Throwable ex) {
                                // Exceptions are handed to DataListenerHelper.notifyException;
                                // hideWaiting is not called on this path.
                                DataListenerHelper.notifyException(this, id, errorCode, result, ex);
                            }
                        }, true);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the bind button is handled: the click is reported, the privacy dialog is shown, and
        // submission starts right away in the same handler; the tracking call runs for every
        // click.
        if (v.getId() == R.id.bind) {

            AnalyticsReporter.reportClickPositionTime(20030101L);  //确定绑定

            AppUtils.showPrivacyDialog(this);
            submitEmailBinding();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
