/*
 * Shows the outcome of a charge and reports it to AppConfig as 0 with "success" or -1 with the
 * failure message. The success flag and message come from the launch intent and initView fills the
 * layout. Both the button and the back key set the needQuitOrNot result through onBeforeQuit
 * before finishing, so the WebViewActivity that opened this screen closes too.
 */
package com.ralmetix.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.config.AppConfig;

import com.ralmetix.android.lib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 支付结果页
 */
public class PayResultActivity extends BaseActivity {
    /**
     * Stays true when the intent lacks bSuccess.
     */
    boolean success = true;
    String message = "";
    Button rechargeButton;

    private void bindRechargeClick() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBeforeQuit();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        rechargeButton = (Button) findViewById(R.id.recharge);
        TextView tip_title = (TextView) findViewById(R.id.tip_title);
        Drawable resultIcon = null;
        // Only a failure changes the tip text and button label; a success keeps the layout's own
        // text and only gets the check icon.
        if (!success) {
            TextView tip = (TextView) findViewById(R.id.tip);

            tip_title.setText(R.string.ipay_recharge_error_tip);
            tip.setText(message);
            rechargeButton.setText(R.string.ipay_continue_to_recharge);
            resultIcon = getResources().getDrawable(R.drawable.ipay_pay_failed);
        } else {
            resultIcon = getResources().getDrawable(R.drawable.ipay_check);
        }
        if (resultIcon != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            resultIcon.setBounds(0, 0, resultIcon.getMinimumWidth(), resultIcon.getMinimumHeight());
            tip_title.setCompoundDrawables(resultIcon, null, null, null);
        }

        setupTitleButtons();
    }

    @Override
    protected void onBeforeQuit() {
        if (needQuit) {
            Intent result = new Intent();
            result.putExtra("needQuitOrNot", true);
            setResult(RESULT_OK, result);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipay_pay_result);

        success = getIntent().getBooleanExtra("bSuccess", true);
        message = getIntent().getStringExtra("payResultMsg");
        if (getIntent().getBooleanExtra("`1234", false)) {
            ((TextView) findViewById(R.id.tip_title)).setText(R.string.ipay_recharge_finish_tip_title2);
        }
        // Forced true, so the button and the back key always return the quit flag.
        needQuit = true;
        if (success) {
            AppConfig.setResult(0, "success");
        } else {
            // A missing or empty failure message is replaced by the generic error tip before it is
            // reported and shown.
            if (TextUtils.isEmpty(message))
                message = getString(R.string.ipay_recharge_error_tip);

            AppConfig.setResult(-1, message);
        }

        initView();
        bindRechargeClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only while needQuit is set, which onCreate ensures; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && needQuit) {
            onBeforeQuit();
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
