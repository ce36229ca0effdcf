/*
 * A Dialog base that builds its content lazily: the first call to getViewHolder, getContentView or
 * show asks the subclass for a content view and a view holder, binds them and sets the content,
 * once only. show then applies to the window the subclass's gravity, the width, the height from
 * setHeight and a valid animation style before showing. The dismiss listener set in the
 * constructor forwards to the overridable onDismiss, so calling setOnDismissListener replaces it
 * and stops onDismiss from being called.
 */
package com.tormelin.frame.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tormelin.util.ActivityUtils;

/**
 * 弹窗基类：子类给出内容视图与 ViewHolder（bind 时找控件），以及位置、宽度和进出动画。
 * 内容在第一次 getViewHolder 或 show 时才建。关闭时调用 onDismiss。
 */
public abstract class BasePopup<VH extends BasePopup.ViewHolder> extends Dialog {

	/** 弹窗的控件集合；bind 时从内容根视图里找出各控件。 */
	public interface ViewHolder {
		void bind(View root);
	}

	private VH viewHolder;
	private View contentView;
	protected Context mContext;
	private int layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public BasePopup(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BasePopup.this.onDismiss();
			}
		});
	}

	protected abstract VH createViewHolder();

	protected abstract View createContentView(Context context);

	/** 进出动画的 style；不是 style 资源时不设动画。 */
	public int getAnimationStyle() {
		return 0;
	}

	protected int getLayoutGravity() {
		return Gravity.CENTER;
	}

	protected int getLayoutWidth() {
		return layoutWidth;
	}

	public void setWidth(int width) {
		layoutWidth = width;
	}

	protected void onDismiss() {
	}

	public void setHeight(int height) {
		layoutHeight = height;
	}

	public void setSoftInputMode(int mode) {
		Window window = getWindow();
		if (window != null) {
			window.setSoftInputMode(mode);
		}
	}

	/** context 所在的最外层 Activity。 */
	protected Activity getToppestActivity(Context context) {
		return ActivityUtils.findRootActivity(context);
	}

	/** 点弹窗外面时是否关闭。 */
	protected boolean canAutoDismiss() {
		return true;
	}

	public View getContentView() {
		getViewHolder();
		return contentView;
	}

	public VH getViewHolder() {
		// The holder check makes createContentView and bind run only once per popup.
		if (viewHolder == null) {
			contentView = createContentView(getContext());
			viewHolder = createViewHolder();
			viewHolder.bind(contentView);
			setContentView(contentView);
		}
		return viewHolder;
	}

	@Override
	public void show() {
		getViewHolder();
		// Applied again on each show, so an overridden canAutoDismiss replaces the constructor's
		// true.
		setCanceledOnTouchOutside(canAutoDismiss());
		Window window = getWindow();
		if (window != null) {
			// A transparent window background, so only the content view's own drawing shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = getLayoutGravity();
			// Width defaults to MATCH_PARENT and height to WRAP_CONTENT until setWidth or
			// setHeight changes them; new values take effect on the next show.
			lp.width = getLayoutWidth();
			lp.height = layoutHeight;
			int style = getAnimationStyle();
			// The id must name a resource of type style; a nonzero id of another type, such as a
			// layout, keeps the window's default animation.
			if (style != 0 && "style".equals(getContext().getResources().getResourceTypeName(style))) {
				lp.windowAnimations = style;
			}
			window.setAttributes(lp);
		}
		super.show();
	}

	/**
	 * Shows the popup over parent's window, offset by x and y from the gravity's edges
	 * (NO_GRAVITY: the top left corner).
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// show runs first so the window exists and has this class's layout; the position set below
		// then replaces the gravity from getLayoutGravity.
		show();
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// NO_GRAVITY becomes top-start, so x and y count from the top left corner; (20, 100)
			// puts the popup 20 px in and 100 px down.
			lp.gravity = gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : gravity;
			lp.x = x;
			lp.y = y;
			window.setAttributes(lp);
		}
	}
}
