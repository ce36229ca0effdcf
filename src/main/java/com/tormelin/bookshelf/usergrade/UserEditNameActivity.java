/*
 * Edits a nickname passed in the "name" extra and returns the trimmed new value as a "name" extra
 * with RESULT_OK. A text watcher cuts input longer than the max_nick_name_length resource back to
 * that length. Save returns a name only when it is non-empty and differs from the original; an
 * unchanged name just finishes. Leaving by the back key or the left bar area with a changed name
 * opens confirmDiscardName.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UserEditNameActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Stays null when the intent has no extras, and then isNameChanged reports any text, even "",
     * as changed.
     */
    private String originalName;
    private EditText nameEdit;
    private ImageView clearButton;
    NavigationBar navigationBar;
    private Intent resultIntent;

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getResources().getString(R.string.usergrade_edit_changename));
        navigationBar.setUpRightView(null, getString(R.string.common_button_save), getResources().getDrawable(R.drawable.btn_topbar_edge_selector), R.color.btn_topbar_text_selector, this);
        navigationBar.setUpLeftListener(this);
        navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
        clearButton = (ImageView) findViewById(R.id.iv_clear_name);
        clearButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        if (!StringUtil.isEmpty(originalName)) {
            nameEdit.setText(originalName);
            nameEdit.setSelection(originalName.length());
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable editable = nameEdit.getText();
                int len = editable.length();
                int tmpMaxOrder = ResourceUtil.getInteger2(R.integer.max_nick_name_length);
                // Setting the cut text re-enters this watcher once, but the length then equals the
                // limit, so it stops. For a limit of 10, pasting 13 chars keeps the first 10 and
                // puts the cursor at the end.
                if (len > tmpMaxOrder) {
                    ToastHelper.showTextTimed(getString(R.string.usergrade_edit_limit_alert, tmpMaxOrder), Gravity.CENTER, 300);
                    CharSequence charSequence = editable.subSequence(0, tmpMaxOrder);
                    nameEdit.setText(charSequence);
                    nameEdit.setSelection(charSequence.length());
                }
            }
        });
    }

    private void closeWithoutSaving() {
        AppUtils.hideKeyboard(getWindow().getDecorView());
        finish();
    }

    /**
     * Compares trimmed text, so adding only leading or trailing spaces is not a change. A null
     * name counts as changed.
     */
    private boolean hasNameChanged() {
        String name = null;
        if (nameEdit != null
                && nameEdit.getText() != null
                && nameEdit.getText().toString() != null) {
            name = nameEdit.getText().toString().trim();
        }

        return isNameChanged(name);
    }
    
    private boolean isNameChanged(String name) {
        // The comparison is exact and case-sensitive: "tom" against "Tom" counts as changed.
        if (name == null || !name.equals(originalName)) {
            return true;
        }

        return false;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // The left area is checked before the right view; a changed name asks first instead of
        // closing.
        if (navigationBar != null && navigationBar.isViewInLeftArea(v)) {
            if (hasNameChanged()) {
                confirmDiscardName();
            } else {
                closeWithoutSaving();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (navigationBar != null && navigationBar.isRightView(v)) {
            saveName();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_clear_name: {
                nameEdit.setText("");
                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_name_activity);
        resultIntent = new Intent();

        if (getIntent().getExtras() != null) {
            originalName = getIntent().getExtras().getString("name");
        }

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The loop body runs once. A changed name opens the confirm dialog and returns false
        // without calling super, leaving the screen open until the dialog decides.
        do {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (hasNameChanged()) {
                    confirmDiscardName();
                    return false;
                }
            }
        } while (false);

        return super.onKeyDown(keyCode, event);
    }

    /**
     * For example, original "Tom" with field "  Tom " trims to equal and just finishes, with no
     * result set. A changed name that trims to "" shows an alert and stays.
     */
    public void saveName() {
        AppUtils.hideKeyboard(getWindow().getDecorView());
        String name = "";
        if (nameEdit != null
                && nameEdit.getText() != null
                && nameEdit.getText().toString() != null) {
            name = nameEdit.getText().toString().trim();
        }

       if (isNameChanged(name)) {
            if ("".equals(name)) {
                ToastHelper.showCustomRes(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finish();
            }
       } else {
           finish();
       }

    }

    public void confirmDiscardName() {
        // Button1 (cancel) discards and leaves, and button2 (confirm) saves instead.
        CustomDialog dialog = new CustomDialog(this, R.string.hite_humoral, R.string.show_nickname_change, R.string.cancel, R.string.common_btn_confirm);
        dialog.setListener(new CustomDialog.ButtonCallback() {
            @Override
            public void doButton1() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void doButton2() {
                // The dialog is dismissed either way, so an empty field leaves the user on the
                // edit screen after the alert.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    Intent intent = new Intent();
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastHelper.showCustomRes(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
