/*
 * A top navigation bar widget: once the layout is inflated, onFinishInflate finds the child views
 * (back button, title, two right buttons, a right custom panel, a red point and a three-slot
 * segmented tab panel) and sends all their clicks to this view's onClick. onClick dispatches by
 * view id to the listeners held in fields. The setters change text, colors, backgrounds,
 * visibility and listeners, and they rely on onFinishInflate having run, because the child fields
 * stay null until then. setBarOpaque fades the bar by walking its children and setting layer
 * drawable alphas and text colors, and it caches the last alpha so repeated values do no work. A
 * static timer shared by every instance throttles tab clicks.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.tormelin.common.view.NavigationBar;
import com.tormelin.imageviewlib.R;
import com.tormelin.util.ActivityUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.os.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class NavigationView extends RelativeLayout implements View.OnClickListener {

	/**
	 * These child fields are filled by id lookup in onFinishInflate, so the inflated layout must
	 * contain each id as a TextView.
	 */
	private TextView backButton;
	private TextView titleView;
	private TextView rightView;
	private TextView rightView2;

	/**
	 * There are always three slots (left, middle, right). With two tabs the middle slot is hidden
	 * and the right slot shows the second title, so slot index and title index can differ.
	 */
	private TextView[] tabViews;
	private View tabPanel;
	private String[] tabTitles;
	private View rightPointView;
	private View.OnClickListener leftClickListener;
	private OnClickListener titleClickListener;
	private View.OnClickListener rightClickListener;
	private OnClickListener rightView2ClickListener;
	private TabSelectListener tabSelectListener;
	private FrameLayout rightPanel;
	private View rightPanelContent;

	/**
	 * A value of -1 lies outside the 0..1 alpha range, so the first unforced setBarOpaque call
	 * never matches the cache and always applies.
	 */
	private float barOpaqueAlpha = -1f;

	public interface TabSelectListener {
		void onTabSelected(int index, String title);
	}

	public NavigationView(Context context) {
		super(context);
	}

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 隐藏 系统 虚拟键盘
	 *
	 * @param view any view
	 */
	public static void hideKeyboard(View view) {
		// A null view is ignored; focus is cleared before the soft keyboard for the view's window
		// is hidden.
		if (view != null) {
			view.clearFocus();
			((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Static, so one timestamp is shared by all NavigationView instances and by any external
	 * caller of isRapidClick.
	 */
	private static long lastClickTime;

	/**
	 * Returns true when a call comes within 1000 ms of the last accepted one, and only an accepted
	 * call moves the timer. For example, calls at 0, 600 and 1100 ms give false, true (span 600),
	 * false (span 1100). A span of zero or less counts as not rapid.
	 */
	public static boolean isRapidClick(){
		long t = System.currentTimeMillis();
		long span = t - lastClickTime;
		if (0 < span && span < 1000) {
			return true;
		} else {
			lastClickTime = t;
			return false;
		}
	}

	/**
	 * Layer 0 gets bgAlpha and layer 1 gets countAlpha, so layer 0 shows at alpha 0 and layer 1 at
	 * alpha 1. Any further layers are left untouched.
	 */
	private void setLayerAlphas(LayerDrawable layer, int countAlpha, int bgAlpha) {
		int count = layer.getNumberOfLayers();
		if (count > 0) {
			layer.getDrawable(0).setAlpha(bgAlpha);
		}
		if (count > 1) {
			layer.getDrawable(1).setAlpha(countAlpha);
		}
	}

	/**
	 * The back background is chosen in this order: the NavigationBar.globalFlag resource when
	 * skinning is on and the flag is nonzero, then the layer selector when skinning is on, then
	 * the plain selector. Every clickable child is routed to this onClick.
	 */
	private void setupViews() {
		if (NavigationBar.b_skin && NavigationBar.globalFlag != 0) {
			backButton.setBackgroundResource(NavigationBar.globalFlag);
		} else if (NavigationBar.b_skin) {
			backButton.setBackgroundResource(R.drawable.btn_topbar_back_layer_selector);
		} else {
			backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		}
		backButton.setOnClickListener(this);
		rightView.setOnClickListener(this);
		rightView2.setOnClickListener(this);
		titleView.setOnClickListener(this);

		tabViews[0].setOnClickListener(this);
		tabViews[1].setOnClickListener(this);
		tabViews[2].setOnClickListener(this);

		// This runs after the choice above, so an active SkinManager overrides that back
		// background and the tab backgrounds and colors.
		if (SkinManager.getInstance().isSkinWork()) {
			titleView.setTextColor(SkinManager.getInstance().getColor("uniform_top_bar_title_color"));
			rightView.setTextColor(SkinManager.getInstance().getColorStateList("btn_topbar_text_selector"));
			ViewUtils.setBackground(backButton, SkinManager.getInstance().getDrawable("btn_topbar_back_selector"));

			ViewUtils.setBackground(tabViews[0], SkinManager.getInstance().getDrawable("bg_segment_left_selector"));
			ViewUtils.setBackground(tabViews[1], SkinManager.getInstance().getDrawable("bg_segment_middle_selector"));
			ViewUtils.setBackground(tabViews[2], SkinManager.getInstance().getDrawable("bg_segment_right_selector"));

			tabViews[0].setTextColor(SkinManager.getInstance().getColorStateList("nav_tab_title_state_list"));
			tabViews[1].setTextColor(SkinManager.getInstance().getColorStateList("nav_tab_title_state_list"));
			tabViews[2].setTextColor(SkinManager.getInstance().getColorStateList("nav_tab_title_state_list"));
		}
	}

	public void performBackClick() {
		backButton.performClick();
	}

	/**
	 * The result holds the slots setTabs makes visible: left and right for two tabs, or all three
	 * for three tabs.
	 */
	public TextView[] getVisibleTabs() {
		int count = 0;
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i].getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		TextView[] views = new TextView[count];
		if (count == 2) {
			views[0] = tabViews[0];
			views[1] = tabViews[2];
		} else if (count == 3) {
			views[0] = tabViews[0];
			views[1] = tabViews[1];
			views[2] = tabViews[2];
		}
		return views;
	}

	/**
	 * 获取标题
	 *
	 * @return
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}

	/**
	 * 使用setTabs 方法 tab有分段 且有默认的分段点击效果
	 * <p/>
	 * 如有其它需求可通过该方法和isRightView 和 isTitleView 方法在外部自行处理
	 *
	 * @param v
	 * @return
	 */
	public boolean isBackButton(View v) {
		return v == backButton;
	}

	public boolean isRightView(View v) {
		return v == rightView;
	}

	public boolean isTitleView(View v) {
		return v == titleView;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// The root activity is used only by the default back action below.
		Activity ownerActivity = ActivityUtils.findRootActivity(v.getContext());

		final int id = v.getId();
		// Back goes first to leftClickListener, then to the global NavigationBar.defaultBackClick,
		// and otherwise hides the keyboard and finishes the activity. It does nothing when none of
		// these exist.
		if (id == R.id.common_back) {
			if (leftClickListener == null) {
				if (NavigationBar.defaultBackClick != null) {
					NavigationBar.defaultBackClick.onClick(v);
				} else if (ownerActivity != null) {
					hideKeyboard(v);
					ownerActivity.finish();
				}
			} else {
				leftClickListener.onClick(v);
			}
		} else if (id == R.id.right_view) {
			if (rightClickListener != null)
				rightClickListener.onClick(v);
		} else if (id == R.id.right_view2) {
			if (rightView2ClickListener != null) {
				rightView2ClickListener.onClick(v);
			}
		} else if (id == R.id.tab_left || id == R.id.tab_middle || id == R.id.tab_right) {
			// A rapid tab click keeps the current selection and skips the listener. Each early
			// return reports the click itself, because returning skips the tracking call at the
			// end.
			if (isRapidClick()) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			for (int i = 0; i < tabViews.length; i++) {
				tabViews[i].setSelected(v == tabViews[i]);
			}
			if (tabSelectListener == null) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// The right slot always reports the last title, so with two titles the listener gets
			// (1, titles[1]) and with three it gets (2, titles[2]). The index follows the title,
			// not the slot.
			if (v == tabViews[0]) {
				tabSelectListener.onTabSelected(0, tabTitles[0]);
			}
			if (v == tabViews[1]) {
				tabSelectListener.onTabSelected(1, tabTitles[1]);
			}
			if (v == tabViews[2]) {
				tabSelectListener.onTabSelected(tabTitles.length - 1, tabTitles[tabTitles.length - 1]);
			}
		} else if (id == R.id.topBarTitle) {
			if (titleClickListener != null) {
				titleClickListener.onClick(v);
			}
		}
		// Every path that does not return early ends in this single tracking call.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		backButton = (TextView) findViewById(R.id.common_back);
		titleView = (TextView) findViewById(R.id.topBarTitle);
		rightView = (TextView) findViewById(R.id.right_view);
		rightView2 = (TextView) findViewById(R.id.right_view2);
		tabPanel = findViewById(R.id.tabPanel);
		tabViews = new TextView[3];
		tabViews[0] = (TextView) findViewById(R.id.tab_left);
		tabViews[1] = (TextView) findViewById(R.id.tab_middle);
		tabViews[2] = (TextView) findViewById(R.id.tab_right);

		rightPointView = findViewById(R.id.rightPoint);
		rightPanel = (FrameLayout) findViewById(R.id.rightCustomPanel);

		// setupViews dereferences every field found above, so it has to stay after the lookups.
		setupViews();
	}

	/**
	 * Unforced, so an alpha equal to the cached one is skipped.
	 */
	public void setBarOpaque(float alpha) {
		setBarOpaque(alpha, false);
	}

	public void setBarOpaqueOnView(float alpha, View v) {
		// With alpha 0.5 both countAlpha and bgAlpha become 127 (127.5 truncated).
		int countAlpha = (int) (alpha * 255);
		int bgAlpha = (int) ((1f - alpha) * 255);
		if (v.getBackground() instanceof LayerDrawable) {
			setLayerAlphas((LayerDrawable) v.getBackground(), countAlpha, bgAlpha);
		}

		if (v instanceof TextView) {
			for (Drawable t : ((TextView) v).getCompoundDrawables()) {
				if (t instanceof LayerDrawable) {
					setLayerAlphas((LayerDrawable) t, countAlpha, bgAlpha);
				}
			}

			// A ColorStateList tag, set by the text color setters, holds the state_middle color as
			// the fully opaque target and the default color as the fully transparent one, and each
			// channel is mixed linearly. For example, red 255 over red 0 at alpha 0.5 gives 127,
			// always fully opaque. Any other text view except the back button keeps its default
			// RGB and gets countAlpha as its alpha byte.
			if (((TextView) v).getTag() instanceof ColorStateList) {
				ColorStateList colorStateList = (ColorStateList) ((TextView) v).getTag();
				int textColor = colorStateList.getColorForState(new int[] { android.R.attr.state_middle }, 0);
				int bgColor = colorStateList.getDefaultColor();
				// A zero state_middle color leaves the text color unchanged.
				if (textColor != 0) {
					((TextView) v).setTextColor(Color.rgb(
							(int) (Color.red(textColor) * alpha + Color.red(bgColor) * (1 - alpha)),
							(int) (Color.green(textColor) * alpha + Color.green(bgColor) * (1 - alpha)),
							(int) (Color.blue(textColor) * alpha + Color.blue(bgColor) * (1 - alpha))));
				}
			} else if (v != backButton) {
				// The back's word stands on its own square, so it stays readable at any alpha.
				((TextView) v).setTextColor(
						(countAlpha << 24) & 0xFF000000 | (((TextView) v).getTextColors().getDefaultColor() & 0x00FFFFFF));
			}
		}

		if (v instanceof ImageView) {
			Drawable d = ((ImageView) v).getDrawable();
			if (d instanceof LayerDrawable) {
				setLayerAlphas((LayerDrawable) d, countAlpha, bgAlpha);
			}
			// ImageView.getForeground exists only from API 23.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Drawable fd = ((ImageView) v).getForeground();
				if (fd instanceof LayerDrawable) {
					setLayerAlphas((LayerDrawable) fd, countAlpha, bgAlpha);
				}
			}
		}

		// Recursing into the children lets the content of the custom right panel fade too.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setBarOpaqueOnView(alpha, ((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * 设置bar的透明度
	 *
	 * @param alpha 透明度
	 * @param force 是否强制设置
	 */
	public void setBarOpaque(float alpha, boolean force) {
		if (!force && Float.compare(barOpaqueAlpha, alpha) == 0) {
			return;
		}

		setBarOpaqueOnView(alpha, titleView);
		setBarOpaqueOnView(alpha, rightView);
		setBarOpaqueOnView(alpha, rightView2);
		setBarOpaqueOnView(alpha, backButton);
		// A hidden right panel is skipped and keeps whatever alphas it had.
		if (rightPanel != null && rightPanel.getVisibility() == VISIBLE) {
			setBarOpaqueOnView(alpha, rightPanel);
		}
		// The cache is updated only after every view is done.
		barOpaqueAlpha = alpha;
	}

	public void setDownLoadState(boolean downLoadFlag) {
	}

	public void setLeftVisible(boolean visible) {
		backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightEnable(boolean enable) {
		rightView.setEnabled(enable);
	}

	public void setRightPointVisible(boolean visible) {
		rightPointView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightVisibility(int visibility) {
		rightView.setVisibility(visibility);
	}

	public void setRightVisible(boolean isVisibility) {
		rightView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
	}

	public void setTabChangeListener(TabSelectListener listener) {
		this.tabSelectListener = listener;
	}

	/**
	 * Expects at least four values (left, top, right, bottom); fewer throws
	 * ArrayIndexOutOfBoundsException. The padding is applied to hidden slots too.
	 */
	public void setTabPadding(int... padding) {
		for (int i = 0; i < 3; i++) {
			tabViews[i].setPadding(padding[0], padding[1], padding[2], padding[3]);
		}
	}

	/**
	 * The index counts slots 0..2, and with two tabs the second title sits in slot 2. No listener
	 * is called.
	 */
	public void setTabSelected(int index) {
		for (int i = 0; i < 3; i++) {
			tabViews[i].setSelected(i == index);
		}
	}

	/**
	 * The size is in pixels, not sp.
	 */
	public void setTabTextSize(float textSize) {
		for (int i = 0; i < 3; i++) {
			tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 *
	 * @param titleRes  标签名称
	 * @param listener  标签点击监听
	 */
	public void setTabs(int[] titleRes, TabSelectListener listener) {
		// Resolves each string resource, then delegates to the String overload.
		final int count = titleRes.length;
		String[] titles = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = getResources().getString(titleRes[i]);
		}
		setTabs(titles, listener);
	}

	public void setTabs(String[] titles, TabSelectListener listener) {
		// The listener and titles are stored before validation, so they are kept even when the
		// panel is hidden or an exception is thrown.
		this.tabSelectListener = listener;
		this.tabTitles = titles;
		// A null array or fewer than two titles hides the whole tab panel without error.
		if (titles == null || titles.length < 2) {
			tabPanel.setVisibility(GONE);
			return;
		}
		if (titles.length < 2 || titles.length > 3) {
			throw new IllegalArgumentException("导航条分段标签只能支持2-3个分段");
		}

		tabPanel.setVisibility(View.VISIBLE);

		if (titles.length == 2) {
			tabViews[0].setText(titles[0]);
			tabViews[1].setVisibility(View.GONE);
			tabViews[2].setText(titles[1]);
		} else {
			tabViews[0].setText(titles[0]);
			tabViews[1].setVisibility(View.VISIBLE);
			tabViews[1].setText(titles[1]);
			tabViews[2].setText(titles[2]);
		}
		// The click goes through onClick, so the listener fires at once with (0, titles[0]),
		// unless it falls within 1000 ms of the last accepted tab click. An accepted click also
		// restarts the shared timer, so a user tab click during the next second is ignored.
		tabViews[0].performClick();
	}

	public void setTitle(String text) {
		titleView.setText(text);
		// A null or empty title hides the view.
		titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setTitleColor(int color) {
		// Clearing the tag makes setBarOpaqueOnView fade this color through its alpha byte instead
		// of mixing state colors.
		titleView.setTag(null);
		titleView.setTextColor(color);
	}

	public void setTitleColorRes(@ColorRes int colorId) {
		// The tag is kept only when the list has a nonzero state_middle color; otherwise the
		// alpha-byte fade applies.
		ColorStateList colors = ContextCompat.getColorStateList(getContext(), colorId);
		int textColor = colors.getColorForState(new int[] { android.R.attr.state_middle }, 0);
		if (textColor != 0) {
			titleView.setTag(colors);
		} else {
			titleView.setTag(null);
		}
		titleView.setTextColor(colors);
	}

	/**
	 * 标题对齐方式: 0 靠左, 2 靠下, 其它居中
	 * */
	public void setTitleGravity(int gravity) {
		// For example, 0 gives LEFT, 2 gives BOTTOM, and 1 or any other value gives CENTER.
		titleView.setGravity(gravity == 0 ? Gravity.LEFT : (gravity == 2 ? (
				Gravity.BOTTOM) : Gravity.CENTER));
	}

	public void setUpLeft(int bgId) {
		backButton.setBackgroundResource(bgId);
	}

	public void setUpLeftListener(View.OnClickListener back) {
		this.leftClickListener = back;
	}

	public void setUpLeftView(@DrawableRes int leftIcon, @StringRes int leftText, @ColorRes int textColor) {
		// Uses the same tag rule as setTitleColorRes. The icon takes the left compound position
		// and replaces any others.
		ColorStateList colors = ContextCompat.getColorStateList(getContext(), textColor);
		int textColorSettings = colors.getColorForState(new int[] { android.R.attr.state_middle }, 0);
		if (textColorSettings != 0) {
			backButton.setTag(colors);
		} else {
			backButton.setTag(null);
		}
		backButton.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, 0, 0);
		backButton.setText(leftText);
		backButton.setTextColor(colors);
	}

	public void setUpRightListener(View.OnClickListener right_back) {
		rightClickListener = right_back;
	}

	public void setUpRightPanel(View v) {
		// Any previous content is removed, and the panel becomes visible so setBarOpaque will fade
		// it.
		rightPanelContent = v;
		rightPanel.removeAllViews();
		rightPanel.addView(rightPanelContent);
		rightPanel.setVisibility(View.VISIBLE);
	}

	public void setUpRightSelectState(boolean selected) {
		rightView.setSelected(selected);
	}

	public void setUpLeft(Drawable bgDrawable) {
		ViewUtils.setBackground(backButton, bgDrawable);
	}

	public void setUpRightText(String content) {
		rightView.setText(content);
	}

	public void setUpRightText(String text, int textColor, int backGround) {
		rightView.setText(text);
		// A textColor of 0 keeps the current color.
		if (textColor != 0) {
			rightView.setTextColor(textColor);
		}
		Drawable bgDrawable = getResources().getDrawable(backGround);
		if (bgDrawable != null) {
			ViewUtils.setBackground(rightView, bgDrawable);
		}
		if (rightView.getVisibility() != View.VISIBLE) {
			rightView.setVisibility(VISIBLE);
		}
	}

	public void setUpRightView(int drawableId, int stringId, int textId, int t, View.OnClickListener back) {
		// A t of 0 picks the default selector. The third argument is passed on as the background
		// resource.
		setUpRightView(drawableId, stringId, textId,
				t == 0 ? getResources().getColorStateList(R.color.btn_topbar_text_selector) : getResources()
						.getColorStateList(t), back);
	}

	public void setUpRightView(int leftDrawableId, int stringResId, int backGround, ColorStateList colorStateList,
							   View.OnClickListener back) {
		rightView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableId, 0, 0, 0);
		// A zero or negative string id gives empty text.
		CharSequence text = stringResId <= 0 ? "" : getContext().getResources().getText(stringResId);
		rightView.setText(text);
		rightClickListener = back;
		rightView.setTextColor(colorStateList);
		rightView.setBackgroundResource(backGround);
		rightView.setVisibility(View.VISIBLE);
	}

	public void setUpRightView(Drawable topDrawable, String content, Drawable backGround, ColorStateList colorStateList,
							   View.OnClickListener back) {
		// The drawable goes to the left position, and setCompoundDrawables uses the drawable's own
		// bounds rather than its intrinsic size.
		rightView.setCompoundDrawables(topDrawable, null, null, null);
		rightView.setText(content);
		rightClickListener = back;
		// Null keeps the existing text colors.
		if (colorStateList != null) {
			rightView.setTextColor(colorStateList);
		}
		ViewUtils.setBackground(rightView, backGround);
		rightView.setVisibility(View.VISIBLE);
	}

	public void setUpRightView2(int backGround, OnClickListener back) {
		rightView2.setBackgroundResource(backGround);
		rightView2.setVisibility(View.VISIBLE);
		rightView2ClickListener = back;
	}

	public void setUpRightView2(OnClickListener back) {
		// Only the listener changes; the background and visibility stay as they were.
		rightView2ClickListener = back;
	}

	public void setUpRightView2(Drawable backGround, OnClickListener back) {
		ViewUtils.setBackground(rightView2, backGround);
		rightView2.setVisibility(View.VISIBLE);
		rightView2ClickListener = back;
	}

	public void setUpRightView2(Drawable backGround) {
		ViewUtils.setBackground(rightView2, backGround);
		rightView2.setVisibility(View.VISIBLE);
	}

	public void setUpRightView2SelectState(boolean selectState) {
		rightView2.setSelected(selectState);
	}

	public void setUpRightViewBg(Drawable backGround) {
		ViewUtils.setBackground(rightView, backGround);
	}

	/**
	 * 设置右侧控件图片
	 *
	 * @param drawable
	 * @param componentSide
	 */
	public void setUpRightViewComponentDrawable(Drawable drawable, CompoundDrawableSide componentSide) {
		// Only the chosen side gets the drawable and the other three are cleared, so a null side
		// clears all four.
		rightView.setCompoundDrawablesWithIntrinsicBounds(componentSide == CompoundDrawableSide.LEFT ? drawable : null,
				componentSide == CompoundDrawableSide.TOP ? drawable : null, componentSide == CompoundDrawableSide.RIGHT
						? drawable : null, componentSide == CompoundDrawableSide.BOTTOM ? drawable : null);
	}

	public enum CompoundDrawableSide {
		LEFT, TOP, RIGHT, BOTTOM,
	}

	/**
	 * 设置右侧左边控件图片
	 *
	 * @param drawable
	 */
	public void setUpRightViewLeftComponentDrawable(Drawable drawable) {
		rightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	public void setUpRightViewTextColor(ColorStateList color) {
		// Uses the same tag rule as setTitleColorRes, which controls how setBarOpaque fades the
		// right text.
		int textColor = color.getColorForState(new int[] { android.R.attr.state_middle }, 0);
		if (textColor != 0) {
			rightView.setTag(color);
		} else {
			rightView.setTag(null);
		}
		rightView.setTextColor(color);
	}

	public void setUpRightViewTextColor(int colorId) {
		rightView.setTag(null);
		// The int goes to setTextColor(int), so it is a color value, not a resource id.
		rightView.setTextColor(colorId);
	}

	public void setUpRightViewTextColorRes(@ColorRes int colorRes) {
		// Resolves the resource, then follows the ColorStateList overload and its tag rule.
		ColorStateList textColor = ContextCompat.getColorStateList(getContext(), colorRes);
		setUpRightViewTextColor(textColor);
	}

	public void setUpRightViewVisible(boolean visible) {
		rightView.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setUpTitleListener(OnClickListener titleClick) {
		this.titleClickListener = titleClick;
	}
}
