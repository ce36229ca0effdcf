/*
 * Text-only tab group in which each tab is a plain TextView, and the group's colour, size, gravity
 * and label are applied directly to it.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 简单的通用切换控件（纯文字）
 */
public class SimpleTabGroup extends AbstractTabGroup<TextView> {

    public SimpleTabGroup(Context context) {
        this(context, null);
    }

    public SimpleTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void applyTabTitleColor(TextView target, ColorStateList colorStateList) {
    	target.setTextColor(colorStateList);
    }

    @Override
    public void setTabTextSize(TextView target, int textSize) {
        // TextView.setTextSize(float) reads the value in scaled pixels (sp).
        target.setTextSize(textSize);
    }

    @Override
    public void setTabGravity(TextView target, int gravity) {
        target.setGravity(gravity);
    }

    @Override
    public TextView createTabView() {
        return new TextView(getContext());
    }

    @Override
    public void bindTab(TextView target, TabInfo info, int position) {
        target.setText(info.label);
    }
}
