/*
 * Base for bottom-aligned popups. It reports Gravity.BOTTOM as the layout gravity and
 * downup_popupwindow as the animation style to BasePopup, and limits holders to the empty
 * BottomPopupHolder interface.
 */
package com.tormelin.frame.popup;

import android.content.Context;
import android.view.Gravity;

import com.tormelin.frame.R;

public abstract class BottomPopup <VH extends BottomPopup.BottomPopupHolder> extends BasePopup<VH> {

    public interface BottomPopupHolder extends BasePopup.ViewHolder {

    }

    public BottomPopup(Context context) {
        super(context);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.downup_popupwindow;
    }

    @Override
    protected int getLayoutGravity() {
        return Gravity.BOTTOM;
    }
}
