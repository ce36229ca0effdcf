/*
 * Tab group whose tabs are IconView instances: it creates each tab with a square icon area and
 * sends the group's colour, text size and gravity settings to the IconView label.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.style.view.IconView;

/**
 * 通用切换控件（图标+文字）
 */
public class SimpleIconViewTabGroup extends AbstractTabGroup<IconView> {
    private int iconSize = 0;

    public SimpleIconViewTabGroup(Context context) {
        this(context, null);
    }

    public SimpleIconViewTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void applyTabTitleColor(IconView target, ColorStateList colorStateList) {
    	target.setLabelColor(colorStateList);
    }

    @Override
    public void setTabTextSize(IconView target, int textSize) {
        target.setLabelTextSize(textSize);
    }

    @Override
    public void setTabGravity(IconView target, int gravity) {
        target.setGravity(gravity);
    }

    @Override
    public IconView createTabView() {
        IconView iconView = new IconView(getContext());
        // The 18dp size is converted to pixels on the first tab creation and reused for every
        // later tab of this group.
        if (iconSize == 0){
            iconSize = AppUtils.dpToPxWithContext(getContext(),18);
        }
        iconView.setIconShape(iconSize, iconSize);
        return iconView;
    }

    @Override
    public void bindTab(IconView target, TabInfo info, int position) {
        // The tab's label is passed to setIcon.
        target.setIcon(info.label);
    }
}
