/*
 * Popup shown beside a view, whose content view and ViewHolder come from the subclass; the holder
 * is bound before the content is set, and a touch outside the popup closes it.
 */
package com.tormelin.frame.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 依附在某个控件旁的弹出窗：子类给出内容视图与 ViewHolder（与 BasePopup 相同的写法），
 * 点窗外即关闭。
 */
public abstract class BasePopupWindow<VH extends BasePopup.ViewHolder> extends PopupWindow {

	private final VH viewHolder;

	public BasePopupWindow(Context context) {
		super(context);
		View contentView = createContentView(context);
		viewHolder = createViewHolder();
		viewHolder.bind(contentView);
		setContentView(contentView);
		setWidth(getLayoutWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(getAnimationStyle());
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	protected abstract VH createViewHolder();

	protected abstract View createContentView(Context context);

	protected int getLayoutWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public VH getViewHolder() {
		return viewHolder;
	}

	/** 显示在 anchor 左侧，与它竖直居中对齐。 */
	public void showAsAlign(View anchor) {
		View contentView = getContentView();
		// The content is measured before it is shown. x = -width puts its right edge at the
		// anchor's left, and y moves it up from the anchor's bottom: anchor 100, content 60 gives
		// -80, so both centres line up.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(anchor, -contentView.getMeasuredWidth(),
				-(anchor.getHeight() + contentView.getMeasuredHeight()) / 2);
	}
}
