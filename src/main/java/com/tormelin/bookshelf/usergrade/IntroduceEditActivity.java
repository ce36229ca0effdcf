/*
 * Lets the user edit an introduction text received through the EXTRA_PARA_DATA extra and returns
 * the edited, trimmed text in the same extra with RESULT_OK. The save button is the only path that
 * sets a result. The hardware back key and the navigation bar's left button both go through
 * handleBackAction, which finishes at once or asks first when the text differs from the original.
 * A character counter updates on every edit.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.dialog.CustomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class IntroduceEditActivity extends BaseActivity{

    /**
     * Extra key for both the incoming original text and the returned edited text.
     */
    public static final String EXTRA_PARA_DATA = "PARA_DATA";
    
    TextView countHintView;
    View saveButton;
    EditText contentEdit;
    /**
     * Text passed in by the caller; it may be null when the extra is absent. It is the baseline
     * for both change checks.
     */
    String originalContent;
    private NavigationBar navBar;
    
    private void handleBackAction(){
    	if(hasContentChanged()){
    		showDiscardDialog();
    	}else{
    		finish();
    	}
    }
    
    /**
     * Compares the trimmed field text with the original, ignoring letter case, and counts two
     * empty values as unchanged. Trailing spaces alone therefore do not count as a change.
     */
    private boolean hasContentChanged(){
    	String trimText = contentEdit.getText().toString().trim();
    	boolean isTextEmpty = StringUtil.isEmpty(trimText);
    	boolean isOriginalEmpty = StringUtil.isEmpty(originalContent);
    	if(isTextEmpty && isOriginalEmpty){
    		return false;
    	}
    	
    	return !trimText.equalsIgnoreCase(originalContent);
    }
    
    /**
     * The confirm button (button 2) runs the save button's click, so the text is returned as if
     * saved; the cancel button (button 1) closes without setting a result.
     */
    private void showDiscardDialog(){
    	final CustomDialog customDlg = new CustomDialog(this, 0, R.string.show_introduce_change, R.string.cancel, R.string.common_btn_confirm);
    	customDlg.show();
    	customDlg.setListener(new CustomDialog.ButtonCallback() {
			
			@Override
			public void doButton2() {
				saveButton.performClick();
			}
			
			@Override
			public void doButton1() {
				finish();
			}
		});
    }
    
    
    @Override
    public void onBackPressed() {
    	handleBackAction();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce_edit);
        
        originalContent = getIntent().getStringExtra(EXTRA_PARA_DATA);
        countHintView = (TextView) findViewById(R.id.count_hint);
        saveButton = findViewById(R.id.save);
        contentEdit = (EditText) findViewById(R.id.et_content);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                AppUtils.refreshView(v);
                // The save work is posted only when AppUtils.isFrameEnabled returns true for this
                // view; otherwise the click does nothing beyond the tracking call.
                if (AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            String content;
                            content = contentEdit.getText().toString().trim();
                            // This check is case-sensitive, unlike hasContentChanged. When the
                            // text is unchanged no result is set, so the caller gets the default
                            // RESULT_CANCELED.
                            if (!content.equals(originalContent)) {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_PARA_DATA, content);
                                IntroduceEditActivity.this.setResult(RESULT_OK, intent);
                            }
                            finish();

                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        navBar = (NavigationBar) find(R.id.navigationBar);
        navBar.setUpLeftListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				handleBackAction();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

        // Shows the current length against the introduce_max_size resource, for example 12
        // characters as "12/" followed by that value.
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	String maxCount = IntroduceEditActivity.this.getResources().getInteger(R.integer.introduce_max_size)+"";
                String result = s.toString().length()+"/"+maxCount;
                countHintView.setText(result.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting the original text after the watcher is attached makes the counter show its
        // length on first display.
        contentEdit.setText(originalContent);
        try {
            // Puts the cursor after the prefilled text; any exception from setSelection is caught
            // and printed.
            if (originalContent != null)
                contentEdit.setSelection(originalContent.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
