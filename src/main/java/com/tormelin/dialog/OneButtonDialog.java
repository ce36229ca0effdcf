/*
 * Shows a dialog with a title, a message and one button, all taken from string resource ids. When
 * the button is tapped, it calls the listener's single callback and then dismisses.
 */
package com.tormelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 单按钮对话框
 */
public class OneButtonDialog extends Dialog {
    private Context context;
	private ButtonCallback listener;
	private int titleRes;
	private int contentRes;
	private int buttonRes;

	public OneButtonDialog(Context context,int title,int content, int button) {
        super(context, R.style.Dialog);
        this.context = context;
		titleRes = title;
		contentRes = content;
		buttonRes = button;
    }

    public void initViews(){
        LayoutInflater factory = LayoutInflater.from(context);
        final View layout = factory.inflate(R.layout.dialogonebuttonutil, null);
        setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView content = (TextView) layout.findViewById(R.id.content);
		TextView button = (TextView) layout.findViewById(R.id.button1);

		// Each id goes straight to setText(int), so all three must be valid string resources; a 0
		// id makes TextView look up a nonexistent resource and throw.
		title.setText(titleRes);
		content.setText(contentRes);
		button.setText(buttonRes);
		button.setOnClickListener(new ButtonClickListener());

        /**
         * 获取窗ロ对象及其属性对象
         */
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /**
         * 宽度为屏幕宽度的80%
         */
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		@SensorsDataInstrumented
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.button1:
					// No null check: setListener must be called before the button is tapped.
					listener.doButton1();
					break;
				default:
					break;
			}
			// Dismisses after the callback, so the callback still sees the dialog showing.
			dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	public void setListener(ButtonCallback listener) {
		this.listener = listener;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    public interface ButtonCallback {
        public void doButton1();
    }
}
