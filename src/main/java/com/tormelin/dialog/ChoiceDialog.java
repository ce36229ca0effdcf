/*
 * Builds a dialog offering two tappable items, with an optional title and bottom tip taken from
 * string resources. It reports the tapped item as 1 or 2 to an optional listener, then dismisses
 * itself. setTexts() must be called before the dialog is first shown, because the views are
 * inflated and filled only once, in onCreate.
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
 * 两个选项的选择对话框
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView titleView;
    private TextView firstItemView;
    private TextView secondItemView;
    private TextView tipView;

    /**
     * 0 means no resource was given, and the layout's own text is left in place.
     */
    private int titleRes;
    private int tipRes;

    private OnChoiceListener listener;

    /**
     * 选择切换时的接口
     */
    public interface OnChoiceListener {
        // choice 可取值 1 或 2
        public void onItemSelected(int choice);
    }

    public ChoiceDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    private void initViews() {
        LayoutInflater factory = LayoutInflater.from(context);
        View layout = factory.inflate(R.layout.dialog_choice_util, null);
        setContentView(layout);
        titleView = (TextView) layout.findViewById(R.id.title);
        firstItemView = (TextView) layout.findViewById(R.id.item_1);
        secondItemView = (TextView) layout.findViewById(R.id.item_2);
        tipView = (TextView) layout.findViewById(R.id.bottom_tip);

        firstItemView.setOnClickListener(this);
        secondItemView.setOnClickListener(this);

        if (titleRes != 0) titleView.setText(titleRes);
        if (tipRes != 0) tipView.setText(tipRes);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度为屏幕宽度的80%
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置主标题和底部提示语
     */
    public void setTexts(int titleRes, int tipRes) {
        this.titleRes = titleRes;
        this.tipRes = tipRes;
    }

    /**
     * May be set or replaced at any time, since onClick reads the field on each tap.
     */
    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both items dismiss the dialog whether or not a listener is set; the listener runs first,
        // so it still sees the dialog showing.
        switch (view.getId()) {
            case R.id.item_1:
                if (null != this.listener) {
                    this.listener.onItemSelected(1);
                }
                break;
            case R.id.item_2:
                if (null != this.listener) {
                    this.listener.onItemSelected(2);
                }
                break;
            default:
                break;
        }
        this.dismiss();
        // The analytics click is recorded after dismissal, once per tap.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

}
