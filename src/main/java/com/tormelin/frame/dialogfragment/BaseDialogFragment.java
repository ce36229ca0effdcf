/*
 * Base DialogFragment that inflates a subclass layout into an untitled dialog with a transparent
 * background, then sizes and places its window. onCreateView inflates getLayoutId() and hands the
 * view to initView. onStart rewrites the window attributes from three flags, which default to full
 * width, no ratio and bottom placement. The setters therefore take effect only when called before
 * onStart runs.
 */
package com.tormelin.frame.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public abstract class BaseDialogFragment extends DialogFragment {

    private boolean animateBottom = true;

    private boolean fullWidth = true;

    /**
     * Fraction of the screen width in pixels. Any value above 0 overrides the width chosen by
     * fullWidth.
     */
    private float widthRatio = 0F;

    public abstract int getLayoutId();

    public abstract void initView(View view);

    /**
     * Works only once the dialog exists, because getDialog() returns null before the dialog has
     * been created.
     */
    public void setCanceledOnTouchOutside2(boolean cancel) {
        getDialog().setCanceledOnTouchOutside(cancel);
    }

    public void setAnimateBottom(boolean animateBottom) {
        this.animateBottom = animateBottom;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title feature must be dropped before the dialog's content is set, and that happens
        // after this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflating with a null parent drops the layout params of the layout's root view.
        View v = inflater.inflate(getLayoutId(), null);
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            if (fullWidth) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // For example, a 1080-pixel-wide display with ratio 0.8 gives a window 864 pixels wide
            // with wrapped height.
            if (widthRatio > 0F) {
                float width = window.getContext().getResources().getDisplayMetrics().widthPixels;
                layoutParams.width = (int) (width * widthRatio);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Bottom gravity with the system input-method animation makes the dialog enter and
            // leave at the screen's bottom edge, the way the soft keyboard does.
            if (animateBottom) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.windowAnimations = android.R.style.Animation_InputMethod;
            }

            window.setAttributes(layoutParams);
        }
    }

    /*******************************埋点相关*****************************/
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports the change to the analytics helper after the framework has handled it. The other
        // overrides below follow the same pattern.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
