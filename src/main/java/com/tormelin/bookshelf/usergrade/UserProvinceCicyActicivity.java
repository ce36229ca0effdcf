/*
 * Fills three edit fields from the launching intent's extras and, on save, sends their trimmed
 * texts back under the same keys with RESULT_OK. Both the save and back buttons finish the
 * activity, but only save sets a result.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;

/**
 * Edits where the user lives: country, province and city, handed in and returned as the
 * extras UserEditActivity.KEY_COUNTRY, KEY_PROVINCE and KEY_CITY.
 */
public class UserProvinceCicyActicivity extends BaseActivity implements View.OnClickListener {

    private NavigationBar navigationBar;
    private EditText countryEdit;
    private EditText provinceEdit;
    private EditText cityEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_province_city_activity);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.usergrade_edit_location));
        // The activity is the click listener for both the right save button and the left back
        // button, so onClick tells them apart with isRightView.
        navigationBar.setUpRightView(0, R.string.common_button_save, R.drawable.btn_topbar_edge_selector, R.color.btn_topbar_text_selector, this);
        navigationBar.setUpLeftListener(this);
        countryEdit = (EditText) findViewById(R.id.et_country);
        provinceEdit = (EditText) findViewById(R.id.et_province);
        cityEdit = (EditText) findViewById(R.id.et_city);
        Intent intent = getIntent();
        // A missing extra gives null, and setText(null) shows an empty field.
        countryEdit.setText(intent.getStringExtra(UserEditActivity.KEY_COUNTRY));
        provinceEdit.setText(intent.getStringExtra(UserEditActivity.KEY_PROVINCE));
        cityEdit.setText(intent.getStringExtra(UserEditActivity.KEY_CITY));
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(v);
        if (navigationBar.isRightView(v)) {
            Intent result = new Intent();
            // Trimming turns a field holding only spaces into an empty string, not null.
            result.putExtra(UserEditActivity.KEY_COUNTRY, countryEdit.getText().toString().trim());
            result.putExtra(UserEditActivity.KEY_PROVINCE, provinceEdit.getText().toString().trim());
            result.putExtra(UserEditActivity.KEY_CITY, cityEdit.getText().toString().trim());
            setResult(RESULT_OK, result);
        }
        // Any view other than the right one finishes without setResult, so the caller gets the
        // default RESULT_CANCELED.
        finish();
    }
}
