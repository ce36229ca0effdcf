/*
 * Builds a full-screen overlay menu of icon-and-text rows, adds it to the outermost parent
 * activity's content, and toggles it with fade animations. The constructor takes parallel arrays
 * of titles, icons and click listeners indexed by item. buildMenu inflates the layout and adds a
 * divider and a row per item, keeping each row's TextView in itemViews so updateItem and
 * setItemPadding can change it by the same index. show and hide act only once the build has set
 * ready, and they notify the optional MenuListener. A click that reaches the overlay view itself
 * hides the menu.
 */
package com.tormelin.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CommonMenu {

	public interface MenuListener {
		public void onHide();

		public void onShow();
	}

	private LinearLayout menuContainer;
	private View menuView;
	private boolean ready = false;
	private TextView[] itemViews;
	private int itemCount = 0;
	private MenuListener listener;

	public int getItemCount() {
		return itemCount;
	}

	private Activity activity;

	public CommonMenu(Activity activity, int[] title, int[] icon, View.OnClickListener[] onClick, MenuListener listener) {
		this.listener = listener;
		if (activity == null || title.length != icon.length || icon.length != onClick.length) {
			this.ready = false;
		}
		// itemCount comes from the titles alone and bounds the build loop, so icon and onClick
		// must be at least as long.
		itemCount = title.length;
		buildMenu(activity, title, icon, onClick);
	}

	private void buildMenu(Activity activity, int title[], int icon[], View.OnClickListener[] onClick) {
		// 取最顶层的父Activity
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}

		this.activity = activity;
		this.menuView = View.inflate(activity, R.layout.common_menu, null);
		this.menuContainer = (LinearLayout) menuView.findViewById(R.id.common_menu_contain);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// The top margin pushes the overlay down by the navigation bar height that SmartBarUtils
		// reports.
		lp.topMargin = SmartBarUtils.getNavigationBarHeight(activity);
		activity.addContentView(menuView, lp);
		Animation menuAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn);
		menuContainer.startAnimation(menuAnimation);
		// The overlay is added hidden; only show makes it visible.
		menuView.setVisibility(View.GONE);
		itemViews = new TextView[itemCount];
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) AppUtils.applyDimension(0, 1));
		vlp.leftMargin = (int) AppUtils.applyDimension(0, 2);
		LinearLayout v;
		TextView tv;
		int leftPading = AppUtils.getFrameDpInt(21f);
		int RightPading = AppUtils.getFrameDpInt(24f);
		int topPading = AppUtils.getFrameDpInt(12f);
		int bottomPading = AppUtils.getFrameDpInt(12f);
		for (int i = 0; i < itemCount; ++i) {
			// When the wifi item is hidden by the resource flag, its itemViews slot stays null.
			// The divider test below uses the array index, not the count of rows added, so hiding
			// item 0 still puts a divider above item 1.
			if (title[i] == R.string.menu_wifi) {
				if (!activity.getResources().getBoolean(R.bool.show_wifi_import))
					continue;
			}
			if (i != 0) {
				v = new LinearLayout(activity);
				v.setBackgroundResource(R.color.common_menu_divider);
				menuContainer.addView(v, vlp);
			}

			tv = new TextView(activity);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setOnClickListener(onClick[i]);
			tv.setBackgroundResource(R.drawable.common_menu_selector);
			tv.setTextColor(activity.getResources().getColorStateList(R.color.common_menu_text_selector));
			tv.setText(title[i]);
			tv.setTextSize(14);
			tv.setCompoundDrawablesWithIntrinsicBounds(icon[i], 0, 0, 0);
			tv.setCompoundDrawablePadding(AppUtils.dpToPxInt(12));
			tv.setPadding(leftPading, topPading, RightPading, bottomPading);
			menuContainer.addView(tv, llp);
			itemViews[i] = tv;
		}
		ready = true;
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				hide();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	public void hide() {
		if (ready && menuContainer != null) {
			Animation menuAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_syn_bookshelf);
			this.menuContainer.startAnimation(menuAnimation);
			this.menuView.setVisibility(View.GONE);
			if (listener != null) {
				listener.onHide();
			}
		}
	}

	/**
	 * This reads the overlay's visibility directly, so it depends on the menu view having been
	 * built.
	 */
	public boolean isShowing() {
		boolean rtn = true;
		int rTag = this.menuView.getVisibility();
		rtn = (rTag == View.VISIBLE);
		return rtn;
	}

	public void show() {
		if (!ready || menuView == null) {
			return;
		}

		Animation menuAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn_bookshelf);
		this.menuContainer.startAnimation(menuAnimation);
		this.menuView.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onShow();
		}
	}

	/**
	 * index is the original array index with no bounds or null check, so it must name a row that
	 * was actually built.
	 */
	public void updateItem(int index, int icon, int title, View.OnClickListener onClick) {
		if (ready && menuContainer != null) {
			itemViews[index].setText(title);
			itemViews[index].setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			itemViews[index].setOnClickListener(onClick);
		}
	}

	/**
	 * The values go straight to setPadding, which takes pixels.
	 */
	public void setItemPadding(int index, int leftDp, int topDp, int rightDp, int bottomDp) {
		if (ready && menuContainer != null) {
			itemViews[index].setPadding(leftDp, topDp, rightDp, bottomDp);
		}
	}

}
