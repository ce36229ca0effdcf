/*
 * Shows a titled message dialog with two buttons, a close control and an optional custom view,
 * built from either strings or string resource ids. Each text is chosen in initViews: a non-empty
 * string wins over a resource id, and if neither is given the view is hidden. Texts and the custom
 * view are read once, when onCreate inflates the layout, so they must be set before the dialog is
 * first shown; setCloseVisible only takes effect after that. A button tap calls the matching
 * ButtonCallback method and then dismisses the dialog.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomDialog extends Dialog {
    private String button1Text;
    private String button2Text;
    private int button1Res;
    private int button2Res;

    private String title;
    private String content;
    private int titleRes;
    private int contentRes;

    private View customView;

    private View closeView;

    private Context context;
    private ButtonCallback listener;

    public CustomDialog(Context context, String title, String content, String button1Text, String button2Text) {
        super(context, R.style.Dialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.button2Text = button2Text;
        this.button1Text = button1Text;
    }

    public CustomDialog(Context context, int button1Res, int button2Res) {
        // Title and content ids are 0 and their strings stay null, so both views end up hidden and
        // only the buttons remain.
        this(context, 0, 0, button1Res, button2Res);
    }

    public CustomDialog(Context context,int titleRes,int contentRes,int button1Res,int button2Res) {
        super(context, R.style.Dialog);
        this.context = context;
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.button2Res = button2Res;
        this.button1Res = button1Res;
    }

    // 文本优先，其次资源，两者都无则隐藏
    private void bindText(TextView textView, int res, String text) {
        // Example: a non-zero res with empty text shows the resource, while non-empty text is
        // shown even when res is also set.
        if (res == 0 && TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText(res);
        }
    }

    public void initViews() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View layout = factory.inflate(R.layout.dialogutil, null);
        setContentView(layout);

        closeView = layout.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CustomDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView content = (TextView) layout.findViewById(R.id.content);
        layout.findViewById(R.id.buttons);
        TextView button1 = (TextView) layout.findViewById(R.id.button1);
        TextView button2 = (TextView) layout.findViewById(R.id.button2);
        View space = layout.findViewById(R.id.space);

        // The title follows the same order as bindText but also hides the spacer; INVISIBLE keeps
        // the spacer's room in the layout, while GONE removes the title entirely.
        if (titleRes == 0 && TextUtils.isEmpty(this.title)) {
            title.setVisibility(View.GONE);
            space.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        } else {
            title.setText(this.titleRes);
        }

        bindText(content,this.contentRes,this.content);
        bindText(button1,this.button1Res,this.button1Text);
        bindText(button2,this.button2Res,this.button2Text);

        FrameLayout costomContainer = (FrameLayout) layout.findViewById(R.id.custom_container);
        costomContainer.setVisibility(customView != null?View.VISIBLE:View.GONE);
        if(customView != null){
            // customView must not already have a parent, since ViewGroup.addView throws
            // IllegalStateException for a view attached elsewhere.
            costomContainer.addView(customView);
        }

        /**
         * 获取窗ロ对象及其属性对象
         */
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        button1.setOnClickListener(new ButtonClickListener());
        button2.setOnClickListener(new ButtonClickListener());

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
                    // The listener is called without a null check, so setListener must be called
                    // before either button can be tapped.
                    listener.doButton1();
                    break;
                case R.id.button2:
                    listener.doButton2();
                    break;
                default:
                    break;
            }
            // Checked so that a callback which has already dismissed the dialog itself does not
            // lead to a second dismiss.
            if (isShowing()) {
                dismiss();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public void setListener(ButtonCallback listener) {
        this.listener = listener;
    }

    public void setCloseVisible(boolean visible){
        // closeView is null until onCreate has inflated the layout, so calls made before the
        // dialog is first shown are ignored.
        if(closeView != null){
            closeView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    public void setCustomView(View customView) {
        this.customView = customView;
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
