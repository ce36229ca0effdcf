/*
 * A horizontal tab bar: a FrameLayout holding one LinearLayoutCompat row of MAX_TABS inflated
 * TabView children, each with its position as its view id, which the code reads back as the tab
 * index. setTabs binds TabItem data (title, icon or image resource, text size and style) to the
 * first views and hides the rest. The setTab* methods style all tabs or one by index, and most
 * per-index forms return early on an out-of-range index. Tabs answer clicks only after
 * setOnTabChangeListener installs a TabClickListener on each view. A click updates the selected
 * states, calls onPrepare, and posts MSG_TAB_CHANGED, which the main-thread handler turns into
 * onTabChanged; setSelectedTabIndex drives the same path from code.
 */
package com.tormelin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import changdu.android.support.v7.widget.LinearLayoutCompat;

import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.os.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashSet;

/**
 * setClickableByUser(false) blocks touches for the whole group. Selection logic lives in the inner
 * TabClickListener, which both user taps and setSelectedTabIndex run through.
 */
public class TabGroup extends FrameLayout {

	/**
	 * Handler message codes. Only MSG_TAB_CHANGED does work; the handler accepts the other two and
	 * ignores them.
	 */
	private static final int MSG_TAB_CHANGED = 1000;
	private static final int MSG_TAB_SETTLED = 1010;
	private static final int MSG_ANIMATION_END = 1020;

	private static final int DEFAULT_TEXT_SIZE = 14; // 默认的Tab文字大小
	private static final int ANIMATION_DURATION = 200; // 滑动动画时长，单位：毫秒
	public static final int MAX_TABS = 6; // 最大的Tab数量

	private TabView[] tabViews;
	private LinearLayoutCompat tabContainer;

	/**
	 * tabWidth is one tab slot's width, used for indicator positions. selectedIndex is the
	 * highlighted tab that getSelectedTabIndex reports, starting at 0. lastTranslation is the x
	 * the indicator animation last moved to.
	 */
	private int tabWidth, selectedIndex, lastTranslation;
	/**
	 * A one-shot flag: setSelectedTabIndex stores its animate argument here, and animateToTab
	 * resets it to true after use, so only that one switch runs with zero duration.
	 */
	private boolean animationEnabled;

	/**
	 * The index the click handler last switched to, kept apart from selectedIndex. Starting at -1
	 * makes the first click on any tab, even tab 0, count as a change.
	 */
	private int currentIndex = -1;
	private int topMargin = 0;
	/**
	 * The number of item-backed tab views that are not VISIBLE. setTabVisibility recounts it, and
	 * computeTabWidth subtracts it from its divisor.
	 */
	private int hiddenTabCount;
	private Handler handler;
	private OnTabChangeListener changeListener;
	private OnTabClickAgainListener clickAgainListener;

	// The tab items currently attached.
	private TabItem[] tabItems;
	/**
	 * A tab whose clicks notify the change listener without moving the selection. -1 matches no
	 * tab, because view ids start at 0.
	 */
	private int listenerTabIndex = -1;

	/**
	 * Null until disableTabs is first called; setTabs clears it and sets it back to null.
	 */
	private HashSet<Integer> disabledTabs;

	/**
	 * True from the start of the indicator animation until the handler delivers MSG_TAB_CHANGED.
	 * While it is set, clicks are only tracked and otherwise ignored.
	 */
	private boolean animating;
	/**
	 * Time in milliseconds of the last click that passed the throttle check.
	 */
	private long lastClickTime;

	/**
	 * When false, dispatchTouchEvent swallows every touch, so no tab receives it.
	 */
	private boolean clickable = true;

	public TabGroup(Context context) {
		super(context);
		init(context, null, 0);
	}

	/**
	 * Adds an invisible image view, one tab wide and full height, centered vertically on this
	 * frame, and returns it. FIT_XY stretches the image to fill that box.
	 */
	private ImageView createIndicatorView(Context context) {
		ImageView indicatorView = new ImageView(context);
		indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
		indicatorView.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		this.addView(indicatorView, layoutParams);
		return indicatorView;
	}

	/**
	 * Splits the shorter screen side among the visible item-backed tabs, so the slot size stays
	 * the same across rotation. Before setTabs the count is taken as MAX_TABS - 2, which is 4: a
	 * 1080 by 1920 screen gives 1080 / 4 = 270 pixels. With 5 items and one hidden it gives 1080 /
	 * (5 - 1) = 270.
	 */
	private int computeTabWidth(Context context) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		if (screenWidth >= screenHeight)
			screenWidth = screenHeight;

		return screenWidth / ((tabItems == null ? MAX_TABS - 2 : tabItems.length) - hiddenTabCount);
	}

	/**
	 * attrs and defStyle are passed in but never read. tabWidth is computed here while tabItems is
	 * still null, so it uses the 4-tab default.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.animationEnabled = true;
		this.selectedIndex = 0;
		tabWidth = computeTabWidth(context);
		// Bound to the main looper, so onTabChanged runs on the UI thread in a later message,
		// after the click handler has returned.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TAB_CHANGED:
					if (changeListener != null) {
						int which = msg.arg2;
						// arg1 carries the clicked tab index. animating is cleared here only when
						// a listener is set.
						changeListener.onTabChanged(TabGroup.this, msg.arg1);
						animating = false;
					}
					break;
				case MSG_TAB_SETTLED:
					break;
				case MSG_ANIMATION_END:
					break;
				}
			}
		};

		tabContainer = createTabs();
	}

	/**
	 * With no disableTabs call yet, every tab counts as enabled.
	 */
	private boolean isTabDisabled(int index) {
		return disabledTabs != null && disabledTabs.contains(index);
	}

	/**
	 * 当前选定Tab未被停用时，构建滚动到其所在位置的指示条动画（动画不会被启动）
	 */
	private void scrollIndicatorToCurrent() {
		// isSwitchLocked returns false, so this block is skipped and the method has no effect.
		if (isSwitchLocked() && !isTabDisabled(currentIndex)) {
			final int locations[] = new int[2];

			if (tabViews != null && currentIndex >= 0 && currentIndex < tabViews.length) {
				tabViews[currentIndex].getLocationOnScreen(locations);
			}

			// Target x is the tab's on-screen x, or tabWidth times its index for tab 0 or when the
			// location reads 0. For example, tab 2 with a 270-pixel width gives 540.
			int toX = (currentIndex == 0 || locations[0] == 0) ? (tabWidth * currentIndex) : (locations[0]);

			TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, lastTranslation, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			ta.setFillAfter(true);
			ta.setDuration(0);
		}
	}

	/**
	 * Compares Build.MODEL with a fixed model prefix; a null or empty model never matches.
	 */
	private boolean isHtc802Device() {
		String model = Build.MODEL;
		return TextUtils.isEmpty(model) ? false : model.startsWith("HTC 802");
	}

	private void animateToTab(final int index) {
		// Returns at once for the current tab, a disabled tab, or while isSwitchLocked is false,
		// which holds on every call.
		if (index == currentIndex || !isSwitchLocked() || isTabDisabled(index))
			return;

		final int locations[] = new int[2];

		if (tabViews != null && index >= 0 && index < tabViews.length) {
			tabViews[index].getLocationOnScreen(locations);
		}

		int toX = (index == 0 || locations[0] == 0) ? (tabWidth * index) : (locations[0]);
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, lastTranslation, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setFillAfter(true);
		// animationEnabled set to false by setSelectedTabIndex(..., false) makes this one switch
		// instantaneous.
		ta.setDuration(animationEnabled ? ANIMATION_DURATION : 0);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (handler != null) {
					// When the animation ends, the change notification is posted 10 ms later with
					// the new index in arg1, and the handler then clears animating.
					handler.sendMessageDelayed(handler.obtainMessage(MSG_TAB_CHANGED, index, 0, null), 10);
					handler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 10);
				}
			}
		});

		// State advances when the animation is built, not when it ends, so the next call starts
		// from this tab's x.
		currentIndex = index;
		lastTranslation = toX;
		animationEnabled = true;
	}

	/**
	 * A resid of 0 or less, or a null button, does nothing, and a null position means TOP. The
	 * chosen side gets the drawable and the other three sides are cleared.
	 */
	private void setButtonCompoundDrawable(Button button, DrawablePosition position, int resid) {
		if (resid <= 0 || button == null)
			return;

		DrawablePosition pos = position == null ? DrawablePosition.TOP : position;
		switch (pos) {
		case LEFT:
			button.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
			break;
		case RIGHT:
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, resid, 0);
			break;
		case BOTTOM:
			button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, resid);
			break;
		default:
			button.setCompoundDrawablesWithIntrinsicBounds(0, resid, 0, 0);
			break;
		}
	}

	/**
	 * Passing null as the typeface keeps the button's current font family and changes only the
	 * style. A null style leaves the button unchanged.
	 */
	private void setButtonTextStyle(Button button, TextStyle textStyle) {
		if (button == null || textStyle == null)
			return;

		switch (textStyle) {
		case BOLD:
			button.setTypeface(null, Typeface.BOLD);
			break;
		case ITALIC:
			button.setTypeface(null, Typeface.ITALIC);
			break;
		case BOLD_ITALIC:
			button.setTypeface(null, Typeface.BOLD_ITALIC);
			break;
		default:
			button.setTypeface(null, Typeface.NORMAL);
			break;
		}
	}

	/**
	 * Runs the whole selection flow for one tab view. With notifyListener false, as
	 * setSelectedTabIndex uses it, the selection changes silently, without onPrepare, onTabChanged
	 * or onClickAgain.
	 */
	private class TabClickListener implements OnClickListener {
		private boolean notifyListener;

		public TabClickListener(boolean notifyListener) {
			this.notifyListener = notifyListener;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			// Every exit path reports the click to the Sensors Data tracker, including the paths
			// that do nothing else.
			if (animating) {
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				return;
			}

			long currentClickTime = System.currentTimeMillis();
			// The 1200 ms throttle applies only while isSwitchLocked is true. Because it returns
			// false, every click passes this check.
			if (currentClickTime - lastClickTime > 1200 || !isSwitchLocked()) {// 防止用户疯狂点击

				// Tab views carry their position as their id, set in createTabs, so the id is the
				// index.
				int index = resolveTabIndex(view.getId());
				if (index != currentIndex) {

					// When the context is a Changdu, AppUtils.isFrameEnabled with these arguments
					// decides whether the switch may happen. A refusal drops the click without
					// changing any state.
					if (getContext() instanceof Changdu && !AppUtils.isFrameEnabled(4689, 500)) {
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}

					// A disabled tab changes no selection state, but it still reaches the
					// notification step below with its own index.
					if (isTabDisabled(index)) {
						if (isHtc802Device()) {
							scrollIndicatorToCurrent();
						}
					} else {
						// For listenerTabIndex, the listener hears about the click while
						// selectedIndex, the selected states and currentIndex keep the previous
						// tab. With listenerTabIndex 3 and tab 1 selected, tapping 3 calls
						// onPrepare(1) and then onTabChanged(group, 3). Since currentIndex never
						// becomes 3, every later tap on tab 3 repeats this.
						if (index != listenerTabIndex) {
							selectedIndex = index;
						}
						if (changeListener != null && notifyListener) {
							changeListener.onPrepare(selectedIndex);
						}

						if (index != listenerTabIndex) {
							updateSelectedStates();
						}
						// Always false here, so the branch that leaves notification to
						// animateToTab is never taken.
						if (isSwitchLocked()) {
							animateToTab(selectedIndex);
							SensorsDataAutoTrackHelper.trackViewOnClick(view);
							return;
						} else {
							if (index != listenerTabIndex) {
								currentIndex = index;
							}
						}
					}

					if (changeListener != null && notifyListener) {
						// Posted rather than called directly, so onTabChanged runs after onPrepare
						// and after this handler has finished.
						handler.sendMessage(handler.obtainMessage(MSG_TAB_CHANGED, index, 0, null));
					}
				} else {
					// Tapping the tab that is already current reports selectedIndex to
					// clickAgainListener and refreshes the selected states.
					if (!animating && clickAgainListener != null && notifyListener) {
						clickAgainListener.onClickAgain(TabGroup.this, selectedIndex);
						if (index != listenerTabIndex) {
							updateSelectedStates();
						}
					}
				}

				lastClickTime = currentClickTime;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * 0 until a click or setSelectedTabIndex changes it. Clicks on listenerTabIndex or on disabled
	 * tabs don't move it.
	 */
	public int getSelectedTabIndex() {
		return selectedIndex;
	}

	/**
	 * Counts every view built in createTabs, MAX_TABS after construction, including views hidden
	 * for lack of items.
	 */
	public int getTabCount() {
		return (tabViews != null ? tabViews.length : 0);
	}

	/**
	 * Get View of TabGroup.
	 * @param index
	 * @return the tab view, or null if the index is out of range
	 */
	public View getTabView(int index) {
		if (getTabCount() <= 0 || index < 0 || tabViews.length <= index)
			return null;

		return tabViews[index];
	}

	/**
	 * Identity mapping, because tab ids are their positions.
	 */
	private int resolveTabIndex(int viewId) {
		return viewId;
	}

	public enum TabLevel {
		TOPPER,
		LOWER
	}

	/**
	 * Tab中内建控件的位置：左，上，右，下。<br>
	 * 例如，Tab包含图片和文字，则图片在文字的上方成为默认的布局样式
	 */
	public enum DrawablePosition {
		LEFT, TOP, RIGHT, BOTTOM
	}

	/**
	 * Tab标题的风格，可以同时设置多种风格。<br>
	 * 不需要特殊风格时应该设置Normal样式
	 */
	public enum TextStyle {
		NORMAL,
		BOLD,
		ITALIC,
		BOLD_ITALIC
	}

	/**
	 * The defaults for each tab built in createTabs: content height, centered vertically, and
	 * weight 1, so the tabs share the row width.
	 */
	static private TabLayoutParams createDefaultLayoutParams() {
		TabLayoutParams layoutParams = new TabLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.weight = 1;
		return layoutParams;
	}

	/**
	 * Base layout params of TabGroup item.
	 */
	public static class TabLayoutParams extends LinearLayoutCompat.LayoutParams {

		// Tab中内建控件的位置，默认为顶部，即图片在文字的上方
		public DrawablePosition compoundPosition = DrawablePosition.TOP;

		// Tab标题字体大小
		public int textSize = DEFAULT_TEXT_SIZE;

		// Tab标题的风格，可以同时设置多种风格。<br>
		// 不需要特殊风格时应该设置Normal样式
		public TextStyle textStyle = TextStyle.NORMAL;

		/**
		 * Starts from the createDefaultLayoutParams values and keeps the TOP, DEFAULT_TEXT_SIZE
		 * and NORMAL field defaults.
		 */
		@SuppressLint("NewApi")
		public TabLayoutParams() {
			super(createDefaultLayoutParams());
		}

		/**
		 * 设置Tab内图片元素的位置，传入null时位于左侧
		 */
		public TabLayoutParams setCompoundPosition(DrawablePosition position) {
			// Unlike setButtonCompoundDrawable, which treats null as TOP, this setter stores null
			// as LEFT. Each setter returns this, so calls can be chained.
			this.compoundPosition = position == null ? DrawablePosition.LEFT : position;
			return this;
		}

		public TabLayoutParams setTextSize(int size) {
			this.textSize = size;
			return this;
		}

		public TabLayoutParams setTextStyle(TextStyle style) {
			this.textStyle = style;
			return this;
		}

		public TabLayoutParams(int arg0, int arg1) {
			super(arg0, arg1);
		}
		
		/**
		 * The third argument is the layout weight.
		 */
		public TabLayoutParams(int arg0, int arg1, float arg2) {
			super(arg0, arg1, arg2);
		}
	}

	/**
	 * Tab item.
	 */
	public static class TabItem {
		/**
		 * bindTab shows icon when it is non-null and otherwise imgResId. The Drawable constructors
		 * leave imgResId at 0.
		 */
		public CharSequence title;
		public int		imgResId;
		public Drawable icon;

		/**
		 * With null params, bindTab skips text size and style, and createTabsFromItems writes the
		 * defaults in.
		 */
		public TabLayoutParams params;
		/**
		 * Set by setTabRedPoint; bindTab doesn't read it.
		 */
		public boolean redPointVisible = false;

		public TabItem(CharSequence title) {
			this(title, 0);
		}
		
		public TabItem withParams(TabLayoutParams params) {
			this.params = params;
			return this;
		}
		public void setRedPoint(boolean isShow) {
			this.redPointVisible = isShow;
		}

		@Override
		public String toString() {
			return "Tab [title=" + title + ", imgId=" + imgResId + ", params=" + params + ", isShowRed=" + redPointVisible + "]";
		}

		public TabItem(CharSequence title, int imgResId) {
			this(title, imgResId, null);
		}

		/**
		 * @param title
		 *            标题
		 * @param imgResId
		 *            图片ID
		 * @param params
		 *            Tab布局参数
		 */
		public TabItem(CharSequence title, int imgResId, TabLayoutParams params) {
			super();
			this.title = title;
			this.imgResId = imgResId;
			this.params = params;
		}

		public TabItem(CharSequence title, Drawable icon) {
			this(title, icon, null);
		}

		/**
		 * @param title
		 *            标题
		 * @param icon
		 *            Drawable
		 * @param params
		 *            Tab布局参数
		 */
		public TabItem(CharSequence title, Drawable icon, TabLayoutParams params) {
			super();
			this.title = title;
			this.icon = icon;
			this.params = params;
		}
	}

	/**
	 * 监听Tab点击，在TabGroup管理的Tab被切换时被调用。
	 */
	static public abstract class OnTabChangeListener {

		/**
		 * Tab开始切换动画，被调用
		 */
		public void onPrepare(int checkedId) {

		}

		/**
		 * 这里处理主要的事件流转。用户代码的：页面加载显示等操作，应该在这里实现。
		 * @param group 管理该Tab的TabGroup
		 * @param checkedId 被选择的Tab的ID
		 */
		abstract public void onTabChanged(TabGroup group, int checkedId);
	}

	/**
	 * 当选择的Tab被再次点击时，会回调此接口方法。
	 */
	public interface OnTabClickAgainListener {

		/**
		 * @param group 包含被点击Tab的TabGroup
		 * @param checkedId 被点击的Tab（即selectedId）
		 */
		abstract public void onClickAgain(TabGroup group, int checkedId);
	}

	/**
	 * Returning false turns off the indicator animation, the click throttle and the animated
	 * branch of the click handler.
	 */
	private boolean isSwitchLocked(){
		return false;
	}

	public void setBottomMargin(int bottomMargin){
		// The cast relies on the FrameLayout.LayoutParams that createTabs gave the container.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tabContainer.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		tabContainer.setLayoutParams(layoutParams);
	}

	public void setClickAgainListener(OnTabClickAgainListener clickAgainListener) {
		this.clickAgainListener = clickAgainListener;
	}

	public void setClickableByUser(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Swallowing touches blocks user taps. setSelectedTabIndex still works, because it calls
		// the click path directly.
		if (clickable)
			return super.dispatchTouchEvent(ev);
		else
			return true;
	}

	/**
	 * 设置Tab外层容器的Gravity，详见{@link Gravity}
	 */
	public void setLayoutGravity(int gravity) {

		if (tabContainer != null) {
			tabContainer.setGravity(gravity);
			// LayoutParams here is FrameLayout's, matching how createTabs attached the container.
			LayoutParams lp = (LayoutParams) tabContainer.getLayoutParams();
			if (lp != null) {
				lp.gravity = gravity;
				tabContainer.setLayoutParams(lp);
			}
		}
		if (tabViews != null) {
			View v;
			int length = tabViews.length;
			for(int i=0;i<length;i++){
				v = tabViews[i];
				final LinearLayoutCompat.LayoutParams lp = (LinearLayoutCompat.LayoutParams)v.getLayoutParams();
				if (lp != null) {
					 // -2 is WRAP_CONTENT, so each tab is only as tall as its content and the
					 // gravity can place it within the row.
					 lp.height = -2;
					 lp.gravity = gravity;
	                v.setLayoutParams(lp);
	            }
			}
		}
	}

	/**
	 * 监听Tab点击，在TabGroup管理的Tab被切换时被调用。
	 * @param listener TabChanged事件监听
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		// -1 means no tab gets the listenerTabIndex handling.
		setOnTabChangeListener(listener, -1);
	}

	public void setOnTabChangeListener(final OnTabChangeListener listener, int listenerTabIndex) {
		this.changeListener = listener;
		this.listenerTabIndex = listenerTabIndex;

		// Tab click listeners exist only after this call with a non-null listener. Passing null
		// removes them, so taps stop working, and so does setSelectedTabIndex with notification,
		// while the silent form still works.
		if (getTabCount() > 0) {
			for (View view : tabViews) {
				if (view != null)
					view.setOnClickListener(listener != null ? new TabClickListener(true) : null);
			}
		}
	}

	/**
	 * Set the selected tab index and notify the listener.
	 * @param index		
	 */
	public void setSelectedTabIndex(int index) {
		setSelectedTabIndex(index, true);
	}

	public void setSelectedTabIndex(int index, boolean animate) {
		// This form always notifies; animate only sets animationEnabled.
		setSelectedTabIndex(index, true, animate);
	}

	/**
	 * 设置Tab之间分割线样式
	 * @param resid Drawable资源ID 
	 * @param dividerPadding 分割线两端的间距
	 */
	public void setTabDividerResource(int resid) {
		// Uses a default divider padding of 3, which setDividerPadding takes in pixels.
		setTabDividerResource(resid, 3);
	}

	public void setTabDividerResource(int resid, int dividerPadding) {
		tabContainer.setDividerDrawable(getResources().getDrawable(resid));
		// SHOW_DIVIDER_MIDDLE draws dividers between tabs only, not at the ends of the row.
		tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		tabContainer.setDividerPadding(dividerPadding);
	}
	

	public void setTabDividerDrawable(Drawable drawable, int dividerGravity) {
		tabContainer.setDividerDrawable(drawable);	
		tabContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}
	
	public void setTabBackgroundResource(int resid) {

		if (getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabBackgroundResource(i, resid);
		}
	}

	public void setTabTitleColorStateListResource(ColorStateList stateList) {
		setTabTitleColorStateList(stateList);
	}

	public void setTabTitleColorStateListResource(int resid) {
		setTabTitleColorStateList(getResources().getColorStateList(resid));
	}

	public void setTabTitleColorStateList(ColorStateList stateList) {

		if (stateList == null || getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabTitleColorStateList(i, stateList);
		}
	}

	/**
	 * Sets a left margin on every tab except the first, so the gap separates neighbors without
	 * indenting the row. Six tabs get the gap five times.
	 */
	public void setTabGap(int gap) {
		View view = null;
		LinearLayoutCompat.LayoutParams lp = null;
		int length = tabViews.length;
		
		for (int j = 1; j < length; j++) {
			view = tabViews[j];
			lp = (LinearLayoutCompat.LayoutParams) view.getLayoutParams();
			
			if (lp != null) {
				lp.leftMargin = (gap);
				view.setLayoutParams(lp);
			}
		}
	}
	
	public void setTabCompoundPadding(int padding) {
		int length = getTabCount();
		if (length <= 0)
			return;
		
		for (TabView tabView : tabViews) {
			if (tabView != null && tabView instanceof TabView) {
				tabView.setCompoundDrawablePadding(padding);
			}
		}
	}
	
	public void setTabPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {

		if (getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabPadding(i, paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	public void setTabBackgroundDrawable(Drawable drawable) {

		if (getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabBackgroundDrawable(i, drawable);
		}
	}

	public void setTabParams(int width, int height, int weighth) {

		// The container height is set before the tab-count check, so it applies even when there
		// are no tabs.
		ViewGroup.LayoutParams lp = tabContainer.getLayoutParams();
		lp.height = height;
		tabContainer.setLayoutParams(lp);

		if (getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabParams(i, width, height, weighth);
		}
	}

	public void setTabTextSize(int textSize) {

		if (textSize <= 0 || getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabTextSize(i, textSize);
		}
	}

	public void setTabTextStyle(TextStyle textStyle) {

		if (textStyle == null || getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			setTabTextStyle(i, textStyle);
		}
	}

	public void setSelectedTabIndex(int i, boolean notifyOnTabChanged, boolean animate) {

		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		// animateToTab reads this for this one switch.
		animationEnabled = animate;

		if (notifyOnTabChanged) {
			// performClick runs the TabClickListener that setOnTabChangeListener installed, so it
			// does nothing if none was set. The silent branch calls a fresh listener directly and
			// works without one.
			tabViews[i].performClick();
		} else {
			new TabClickListener(false).onClick(tabViews[i]);
		}
	}

	public void setTabBackgroundResource(int i, int resid) {

		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		final TabView tabView = tabViews[i];
		tabView.setBackgroundResource(resid);
	}

	public void setTabTitleColorStateList(int i, ColorStateList stateList) {

		if (stateList == null || getTabCount() <= 0 || i < 0 || i >= tabViews.length || tabViews[i] == null)
			return;

		final TabView tabView = tabViews[i];
		tabView.setTabTitleColorStateList(stateList);
	}

	public void setTabTitleColorStateListResource(int i, ColorStateList stateList) {
		setTabTitleColorStateList(i, stateList);
	}

	public void setTabTitleColorStateListResource(int i, int resid) {
		setTabTitleColorStateList(i, getResources().getColorStateList(resid));
	}

	public void setTabPadding(int i, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {

		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		final TabView tabView = tabViews[i];
		// -1 for a side keeps that side's current padding. For example, setTabPadding(0, -1, 10,
		// -1, 10) changes only the top and bottom of tab 0.
		tabView.setPadding(paddingLeft == -1 ? tabView.getPaddingLeft() : paddingLeft,
				paddingTop == -1 ? tabView.getPaddingTop() : paddingTop, paddingRight == -1 ? tabView.getPaddingRight() : paddingRight,
				paddingBottom == -1 ? tabView.getPaddingBottom() : paddingBottom);
	}

	public void setTabBackgroundDrawable(int i, Drawable drawable) {

		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		// Each tab gets its own Drawable from the shared constant state, so pressed or selected
		// state on one tab doesn't show on the others.
		ViewUtils.setViewBackground(tabViews[i], drawable.getConstantState().newDrawable());
	}

	public void setTabParams(int i, int width, int height, int weighth) {

		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		// The cast holds for tabs added by createTabs, whose params come from
		// createDefaultLayoutParams.
		final TabLayoutParams lp = (TabLayoutParams) tabViews[i].getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp.weight = weighth;

		tabViews[i].setLayoutParams(lp);
	}

	public void setTabTextSize(int i, int textSize) {

		if (textSize <= 0 || getTabCount() <= 0 || i < 0 || tabViews.length <= i)
			return;

		// Also written into the item's params when the tab has an item with params, so a later
		// bindTab of the same items applies the size again.
		tabViews[i].setTabTextSize(textSize);
		
		if (i >= tabItems.length)
			return;
		
		if(tabItems[i].params != null ) {
			tabItems[i].params.textSize = textSize;
		}
	}
	
	public void setTabTextStyle(int i, TextStyle textStyle) {

		if (textStyle == null || getTabCount() <= 0 || i < 0 || tabViews.length <= i || tabViews[i] == null)
			return;

		// Also mirrored into the item's params, as in setTabTextSize.
		tabViews[i].setTabTextStyle(textStyle);
		
		if (i >= tabItems.length)
			return;
		
		if(tabItems[i].params != null ) {
			tabItems[i].params.textStyle = textStyle;
		}
	}

	/**
	 * 设置Tab中的图标
	 * @param i Tab索引
	 * @param position 位置 {@link DrawablePosition#LEFT, DrawablePosition#TOP, DrawablePosition#RIGHT, DrawablePosition#BOTTOM}
	 * @param resid 资源ID
	 */
	public void setTabCompoundDrawable(int i, DrawablePosition position, int resid) {

		// A resid of 0 or less is ignored.
		if (getTabCount() <= 0 || i < 0 || tabViews.length <= i || resid <= 0)
			return;

		tabViews[i].setTabCompoundDrawable(position, resid);
	}

	public void setTopMargin(int topMargin) {
		// Also kept in the field, which createTabsFromItems applies to the container it builds.
		this.topMargin = topMargin;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
		layoutParams.topMargin = this.topMargin;
		tabContainer.setLayoutParams(layoutParams);
	}

	@Override
	public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
		super.setSoundEffectsEnabled(soundEffectsEnabled);
		// Passes the setting to each tab, since each button plays its own click sound.
		if (tabViews != null && tabViews.length > 0){
			for(int i = 0; i < this.tabViews.length; i++){
				if (tabViews[i] != null)
					tabViews[i].setSoundEffectsEnabled(soundEffectsEnabled);
			}
		}
	}

	public void disableTabs(int... indexes) {
		// Indexes are recorded in disabledTabs, which is created on first use.
		if (indexes != null && indexes.length > 0) {
			if (disabledTabs == null)
				disabledTabs = new HashSet<Integer>();
			for (int i = 0; i < indexes.length; i++) {
				disabledTabs.add(indexes[i]);
			}
		}
	}

	// Update view with tab data.
	public void bindTab(int index) {
		// index must be below tabViews.length and tabItems must be set. A view with no item is
		// made GONE and the rest is skipped, so surplus views drop out of the row.
		int len = tabItems.length;
		boolean bShow = index < len;
		tabViews[index].setVisibility(bShow ? View.VISIBLE : View.GONE);
		if (!bShow)	return;	// if no data for the index, return directly.		
		// Set tab title anyway.
		tabViews[index].setTitle(tabItems[index].title);
		
		// get position of icon in the tab view.
		DrawablePosition pos = tabItems[index].params != null ? tabItems[index].params.compoundPosition : null;	
		if (tabItems[index].icon != null) {
			tabViews[index].setTabCompoundDrawable(pos, tabItems[index].icon);
		} else {						
			tabViews[index].setTabCompoundDrawable(pos, tabItems[index].imgResId);
		}
		
		// No view params, do as default.
		if (tabItems[index].params == null)	return;
		// Set text size and style.
		tabViews[index].setTabTextSize(tabItems[index].params.textSize);
		tabViews[index].setTabTextStyle(tabItems[index].params.textStyle);
	}
	
	// Create tab view here
	public TabView createTabView(int idx){
		TabView v = null;
		// Returns null for an index that has no item. The inflated view isn't added to any parent
		// here.
		if ((tabItems == null) || (idx < 0) || (idx >= tabItems.length)) return v;
		
		// Create item view.
		v = (TabView)LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_group_item, null);
		// Remember the position here.
		v.setId(idx);
		
		return v;
	}
	
	
	/**
	 * tabGroup setTabs.
	 * @param tabItems
	 */
	public void setTabs(TabItem... tabItems) {
		// Items beyond MAX_TABS have no view and are ignored. tabWidth is recomputed from the new
		// item count only when setTabVisibility runs.
		this.tabItems = tabItems;
		int len = tabViews.length;
		for (int i = 0; i < len; i++) {
			bindTab(i);
		}
		
		// Disabled indexes refer to the old items, so they are dropped.
		if (disabledTabs != null) {
			disabledTabs.clear();
			disabledTabs = null;
		}		
	}
	
	public void setTabRedPoint(int index, boolean isShow, Drawable drawable) {
		// There is no bounds check, so index must be valid for both tabItems and tabViews. The
		// layout request lets the row remeasure around the changed drawable.
		tabItems[index].setRedPoint(isShow);
		tabViews[index].setTabRedPoint(drawable);
		tabContainer.requestLayout();
	}
	
	public void setTabVisibility(int tabIndex, int visibility){
		if((getTabCount() <= 0) || (tabIndex < 0) || (tabViews.length <= tabIndex)) return;
		
		tabViews[tabIndex].setVisibility(visibility);
		// Recompute hidden tab number.
		hiddenTabCount = 0;
		// Only item-backed views count, since views without items are already GONE, and INVISIBLE
		// also counts as hidden. For example, 5 items with tab 4 hidden gives 1, so a 1080-pixel
		// side yields 1080 / 4 = 270.
		int count = tabItems == null ? tabViews.length : Math.min(tabItems.length, tabViews.length);
		for(int i = 0; i < count; i++){
			View v = tabViews[i];
			if((v != null) && (v.getVisibility() != View.VISIBLE)) hiddenTabCount++;
		}
		// Re-compute tab width.
		recomputeTabWidth();
	}
	
	private void recomputeTabWidth(){
		// Re-compute tab width.
		tabWidth = computeTabWidth(getContext());	
	}
	
	// Use tabItems to create tabs.
	@SuppressWarnings("unused")
	private LinearLayoutCompat createTabsFromItems() {
		// Builds one view per item instead of a fixed MAX_TABS. A null item leaves a null slot in
		// tabViews, and items without params get the defaults written back into them.
		final LinearLayoutCompat tabsContainer = new LinearLayoutCompat(getContext());
		tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams tabsLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabsLP.gravity = Gravity.CENTER_VERTICAL;
		tabsLP.topMargin = topMargin;
		
		this.addView(tabsContainer, tabsLP);
        // check if tabItems exists.
        if ((tabItems == null) || (tabItems.length <= 0)) return tabsContainer;
		tabViews = new TabView[tabItems.length];			
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i] == null) continue;
			if(tabItems[i].params == null) tabItems[i].params = createDefaultLayoutParams();
			tabViews[i] = createTabView(i);
			bindTab(i);
			tabsContainer.addView(tabViews[i], tabItems[i].params);
		} 
		return tabsContainer;
	}

	private LinearLayoutCompat createTabs() {

		// Builds all MAX_TABS views up front, before any items exist; setTabs later binds the data
		// and hides the surplus.
		final LinearLayoutCompat tabsContainer = new LinearLayoutCompat(getContext());
		tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams tabsLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabsLP.gravity = Gravity.CENTER_VERTICAL;
		this.addView(tabsContainer, tabsLP);

		tabViews = new TabView[MAX_TABS];		
		for (int i = 0; i < MAX_TABS; i++) {
			// Fill the data with layout.
			tabViews[i] = (TabView)LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_group_item, null);
			tabViews[i].setId(i);		
			TabLayoutParams tabLP = createDefaultLayoutParams();
			tabsContainer.addView(tabViews[i], tabLP);
		} 
		return tabsContainer;
	}

	/**
	 * Sets each TabView's selected state, which state-list backgrounds and title colors react to.
	 */
	private void updateSelectedStates() {
		if (getTabCount() <= 0)
			return;

		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] != null) {
				tabViews[i].setSelected(i == selectedIndex ? true : false);
			}
		}
	}

	/**
	 * Pass-through override: the behavior is FrameLayout's, as it is for onLayout and
	 * invalidateChildInParent below.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		return super.invalidateChildInParent(location, dirty);
	}
	
}
