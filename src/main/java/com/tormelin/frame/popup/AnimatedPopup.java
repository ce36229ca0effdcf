/*
 * Popup base that hands BasePopup the popup_enter animation resource from getAnimationStyle and
 * leaves view creation to subclasses.
 */
package com.tormelin.frame.popup;

import android.content.Context;

import com.tormelin.frame.R;

public abstract class AnimatedPopup<V extends BasePopup.ViewHolder> extends BasePopup<V> {
    public AnimatedPopup(Context context) {
        super(context);
    }

    @Override
    public int getAnimationStyle() {
        return R.anim.popup_enter;
    }
}
