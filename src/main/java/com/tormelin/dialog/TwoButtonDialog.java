/*
 * Shows a two-button dialog from plain strings, hiding the title and its spacer when the title is
 * empty, and hiding the message when it is empty. It inflates the same layout as CustomDialog but
 * applies the button texts as given, with no fallback to resources and no hiding. A tap on either
 * button calls the matching callback and then dismisses.
 */
package com.tormelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TwoButtonDialog extends Dialog {
    private String button1Text;
    private String button2Text;
    private String title;
    private String content;
	private Context context;
	private ButtonCallback listener;

	/**
	 * button1Text and button2Text map to the views with ids button1 and button2, and to doButton1
	 * and doButton2.
	 */
	public TwoButtonDialog(Context context,String title,String content, String button1Text,String button2Text) {
        super(context, R.style.Dialog);
        this.context = context;
		this.title = title;
        this.content=content;
        this.button2Text = button2Text;
        this.button1Text=button1Text;
    }

    public void initViews() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View layout = factory.inflate(R.layout.dialogutil, null);
        setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView content = (TextView) layout.findViewById(R.id.content);
        TextView button1 = (TextView) layout.findViewById(R.id.button1);
        TextView button2 = (TextView) layout.findViewById(R.id.button2);
        View space = layout.findViewById(R.id.space);

        // Unlike CustomDialog, the spacer goes GONE here, so it takes no room above the content.
        if (TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            title.setText(this.title);
        }
        if (TextUtils.isEmpty(this.content)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(this.content);
        }
		content.setText(this.content);
		// Null or empty button text still leaves the button visible, just without a label.
		button1.setText(this.button1Text);
		button2.setText(this.button2Text);
		button1.setOnClickListener(new ButtonClickListener());
		button2.setOnClickListener(new ButtonClickListener());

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
				// Called without a null check, so setListener must come before either button is
				// tapped.
				listener.doButton1();
				break;
			case R.id.button2:
				 listener.doButton2();
				 break;
			default:
				break;
			}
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
        public void doButton2();
    }
}
