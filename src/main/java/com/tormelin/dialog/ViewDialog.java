/*
 * Shows a modal dialog that hosts a caller-supplied content view and an optional appendix view,
 * beneath a title and up to two buttons given as string resource ids. Both views are detached from
 * any current parent before being added, so the same view object can be handed to a new dialog.
 * The back key and outside touches cannot cancel it; it closes through a button tap (unless
 * auto-dismiss is turned off) or the exit view. Button taps report the tapped view's id to an
 * optional listener.
 */
package com.tormelin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ViewDialog extends Dialog {
    private int button1Res;
    private int button2Res;
    private int titleRes;
    /**
     * When false, button taps only notify the listener, and the caller decides when to dismiss.
     */
    private boolean  autoDismiss = true;

    private Context context;
	private ResultListener listener;
    private View contentView;
    private View appendixView;


	private View exitView;

    public ViewDialog(Context context,int title,View content, int button1,int button2) {
		this(context,title,content, button1, button2,null);
	}

    public ViewDialog(Context context,int title,View content, int button1,int button2,View appendix) {
        super(context, R.style.Dialog);
        this.context = context;
		titleRes = title;
		button1Res = button1;
		button2Res = button2;
		contentView = content;
		appendixView = appendix;
    }

    public void initViews(){
        LayoutInflater factory = LayoutInflater.from(context);
        final View layout = factory.inflate(R.layout.dialogviewutil, null);
        setContentView(layout);

        TextView title = (TextView) layout.findViewById(R.id.title);
        FrameLayout content = (FrameLayout) layout.findViewById(R.id.content);
        FrameLayout appendix = (FrameLayout) layout.findViewById(R.id.appendix);
		TextView button1Text = (TextView) layout.findViewById(R.id.button1);
		TextView button2Text = (TextView) layout.findViewById(R.id.button2);
		View lineView = layout.findViewById(R.id.line);

		// With titleRes 0 the layout's own title text is kept, and the title is hidden only if
		// that text is empty.
		if(titleRes != 0) title.setText(titleRes);
		if(TextUtils.isEmpty(title.getText().toString())){
			title.setVisibility(View.GONE);
		}

		// addView throws if the view still has a parent, so an attached contentView is first
		// removed from it.
		if(contentView != null && contentView.getParent() != null && contentView.getParent() instanceof ViewGroup){
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		// Any failure while adding is swallowed, in which case the divider is not made visible.
		try{
			if(contentView != null) {
				content.addView(contentView);
				lineView.setVisibility(View.VISIBLE);
			}
		}catch (Throwable throwable){}

        View bottom_space = layout.findViewById(R.id.bottom_space);
        // The space is shown only when both buttons are present; for example, button1 set and
        // button2 0 hides it.
        if(button1Res != 0 && button2Res != 0) {
            bottom_space.setVisibility(View.VISIBLE);
        } else {
            bottom_space.setVisibility(View.GONE);
        }

		if(button1Res == 0){
			button1Text.setVisibility(View.GONE);
		}else{
			button1Text.setVisibility(View.VISIBLE);
			button1Text.setText(button1Res);
		}


		if(button2Res == 0){
			button2Text.setVisibility(View.GONE);
		}else{
			button2Text.setText(button2Res);
		}

		button1Text.setOnClickListener(new ButtonClickListener());
		button2Text.setOnClickListener(new ButtonClickListener());


		exitView = layout.findViewById(R.id.exit);
		if(exitView != null){
			exitView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}

		if(appendixView != null){
            if(appendixView.getParent() != null && appendixView.getParent() instanceof ViewGroup){
                ((ViewGroup) appendixView.getParent()).removeView(appendixView);
            }
			appendix.addView(appendixView);
		}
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
			// The listener receives the fixed id of the tapped view, R.id.button1 or R.id.button2,
			// not the string resource id.
			int id = v.getId();
			if(listener != null){
				switch (id) {
					case R.id.button1:
						listener.onButton1(R.id.button1);
						break;
					case R.id.button2:
						listener.onButton2(R.id.button2);
						break;
					default:
						break;
				}
			}
			if(autoDismiss)
			dismiss();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}


	/**
	 * exitView is assigned in initViews, so before the dialog is first shown this does nothing.
	 */
	public void setExitVisible(boolean isShow){
		if(exitView != null)
			exitView.setVisibility(isShow? View.VISIBLE : View.GONE);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Together with the key listener below, this leaves the user no way to cancel the dialog;
		// dismissal must come from code, a button or the exit view.
		setCanceledOnTouchOutside(false);
		// 屏蔽返回键
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Returning true consumes the back key on both its down and up events, so the
				// default cancel never runs; other keys pass through.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return  true;
				}
				return false;
			}
		});
        initViews();
    }
    
    public interface ResultListener {
        void onButton1(int id);
        void onButton2(int id);
    }
}
