/*
 * Hosts a paging view together with a dot-style page indicator and an optional bottom title bar,
 * and keeps the indicator in step with the pager. The pager's change listener records the raw
 * page, pushes the mapped real position to the indicator, and then notifies the outer
 * PagerChangedListener. With FLOAT the indicator floats over the pager at the bottom centre. With
 * LINEARITY it sits below the pager inside a vertical LinearLayout, and setIndicatorStyle rebuilds
 * the child hierarchy whenever the style changes.
 */
package com.tormelin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;

import com.tormelin.R;
import com.tormelin.common.widget.CircleFlowIndicator;
import com.tormelin.common.widget.FlowIndicator.FlowAdapter;
import com.tormelin.mainutil.AppUtils;

public class PagerLayout extends FrameLayout implements Scrollable {
	/**
	 * 圆点指示器
	 */
	private View indicator;

	/**
	 * 适配器数目>1时显示圆点指示器
	 */
	private PagerAdapter adapter;

	/**
	 * 下标
	 */
	private int currentIndex;

	/**
	 * Read once in initDimens and reused to turn dip sizes into pixels for the indicator spacing,
	 * padding and title padding.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * 容器
	 */
	private LinearLayout linearContainer;

	/**
	 * 圆点指示器-左右边距
	 */
	private int indicatorSpacing;

	/**
	 * 圆点指示器-内部上下左右内边距
	 */
	private int indicatorPadding;

	/**
	 * 圆点指示器样式
	 */
	private IndicatorStyle indicatorStyle;

	/**
	 * Chooses the indicator class. Until setStyleType is called it is null, which behaves like
	 * NORMAL, so every cast falls to PagerIndicator.
	 */
	private StyleType styleType;

	/**
	 * 指示器距底部的距离
	 */
	private int floatBottomMargin;

	/**
	 * FLOAT overlays the indicator on the bottom centre of the pager; LINEARITY stacks it under
	 * the pager in a vertical container.
	 */
	public enum IndicatorStyle {
		FLOAT,
		LINEARITY
	};

	public enum StyleType {
		NORMAL, ADVANCED
	}

	/**
	 * 状态变化回调
	 */
	private PagerChangedListener pagerChangedListener;

	// ****************************************************
	// 子控件
	// ****************************************************
	/**
	 * 图片浏览控件
	 */
	private PagerView pagerView;

	/**
	 * 专题的标题
	 */
	private TextView titleView;

	/**
	 * Fixed at construction, and only the four-argument constructor can set it true. When it is
	 * true, each switch into FLOAT builds a new bottom title bar.
	 */
	private boolean titleEnabled;

	/*
	 * change listener
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// currentIndex holds the raw pager position; only the indicator receives the position
			// mapped by toRealPosition.
			currentIndex = position;
			if (indicator != null) {
				if (styleType == StyleType.ADVANCED) {
					((CircleFlowIndicator) indicator).onPageSelected(indicator, toRealPosition(position));
				} else {
					((PagerIndicator) indicator).setIndex(toRealPosition(position));
				}
			}

			// The outer listener gets the raw position, not the mapped one the indicator shows.
			if (pagerChangedListener != null) {
				pagerChangedListener.onPagerChanged(currentIndex);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * A d_2 adapter reports its count through z() instead of getCount(). Any other adapter uses
	 * getCount(), and with no adapter the count is 0, which keeps the indicator hidden.
	 */
	public int getCount() {
		if (adapter != null && adapter instanceof changdu.android.support.v4.view.d_2) {
			return ((changdu.android.support.v4.view.d_2) adapter).z();
		} else if (adapter != null) {
			return adapter.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * Positions pass through unchanged unless the adapter is a d_2, in which case its A() is
	 * applied.
	 */
	private int toRealPosition(int position) {
		if (adapter != null && adapter instanceof changdu.android.support.v4.view.d_2) {
			return ((changdu.android.support.v4.view.d_2) adapter).A(position);
		} else {
			return position;
		}
	}

	/**
	 * Lets a CircleFlowIndicator pull the page count from this layout on demand instead of having
	 * it pushed; the width it reports is MATCH_PARENT.
	 */
	private FlowAdapter viewFlowCountProvider = new FlowAdapter() {

		@Override
		public int getCount() {
			return PagerLayout.this.getCount();
		}

		@Override
		public int getWidth() {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
	};

	public PagerLayout(Context context) {
		this(context, null);
	}

	public PagerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0, false);
	}

	/**
	 * Order matters: the dimensions must exist before the views are built, and
	 * setIndicatorStyle(FLOAT) is what attaches the pager and indicator as children.
	 */
	public PagerLayout(Context context, AttributeSet attrs, int defStyle, boolean titleEnabled) {
		super(context, attrs, defStyle);
		this.titleEnabled = titleEnabled;

		initDimens();
		initViews();
		setIndicatorStyle(IndicatorStyle.FLOAT);
	}

	/**
	 * Converts the fixed dip sizes to whole pixels, e.g. at density 2.0 the 4dp spacing becomes 8
	 * and the 7dp padding becomes 14.
	 */
	private void initDimens() {
		currentIndex = 0;

		displayMetrics = getResources().getDisplayMetrics();

		indicatorSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
		indicatorPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
		floatBottomMargin = 0;
	}

	/**
	 * Detaches the current indicator from whichever parent the current style put it in, then
	 * builds one matching styleType. The new view is not attached here.
	 */
	private void createIndicator(int indicatorHeight) {
		if (indicator != null) {
			if (indicatorStyle == IndicatorStyle.LINEARITY) {
				// In LINEARITY the indicator lives inside linearContainer, so it must be removed
				// from there rather than from this layout.
				if (linearContainer != null && linearContainer.indexOfChild(indicator) != -1) {
					linearContainer.removeViewInLayout(indicator);
				}
			} else {
				removeViewInLayout(indicator);
			}
		}

		if (styleType == StyleType.ADVANCED) {
			indicator = new CircleFlowIndicator(getContext());
		} else {
			indicator = new PagerIndicator(getContext());
		}
	}

	private void createPagerView() {
		pagerView = new PagerView(getContext());
		pagerView.setOnPageChangeListener(pageChangeListener);
	}

	private void createTitleView(int titleHeight) {
		titleView = new TextView(getContext());
		titleView.setTextSize(13);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(getResources().getColor(R.color.uniform_white));
		titleView.setBackgroundColor(getResources().getColor(R.color.alpha_black_back));

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		params.height = titleHeight;
		addView(titleView, params);

	}

	/**
	 * Only creates the pager and the indicator; neither is attached until setIndicatorStyle runs.
	 */
	private void initViews() {
		createPagerView();
		// 指示器布局
		if (titleEnabled) {
			// create new indicator view
			createIndicator(AppUtils.dpToPxInt(26));
		} else {
			// create new indicator view
			createIndicator(0);
		}
	}

	/**
	 * Bases horizontal scrollability on the pager's own position, so an enclosing scroller leaves
	 * the swipe to this view while a neighbouring page exists. With 3 items at item 2, direction >
	 * 0 gives false and direction < 0 gives true; a single item never claims the scroll here.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean canScrollHorizontally(int direction) {
		if (pagerView == null)
			return false;

		if (pagerView.getAdapter() == null)
			return false;

		int currentItem = pagerView.getCurrentItem();
		int itemCount = pagerView.getAdapter().getCount();

		if (itemCount > 1 && currentItem >= 0 && currentItem < itemCount) {
			if (direction > 0 && currentItem < itemCount - 1)
				return true;

			if (direction < 0 && currentItem > 0) {
				return true;
			}
		}

		// The framework method only exists from API 14, so older versions get false instead of a
		// call to super.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		} else {
			return super.canScrollHorizontally(direction);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean canScrollVertically(int direction) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		} else {
			return super.canScrollVertically(direction);
		}

	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public View getIndicatorView() {
		return indicator;
	}

	public PagerView getPagerView() {
		return pagerView;
	}

	/**
	 * Wraps to 0 past the last page, e.g. with 4 pages and currentIndex 3 it moves to 0.
	 */
	public void next() {
		int index = currentIndex + 1;
		if (index >= getCount()) {
			index = 0;
		}

		setCurrentItem(index);
	}

	/**
	 * Wraps to the last page below 0; with no adapter getCount is 0, so the target becomes -1.
	 */
	public void previous() {
		int index = currentIndex - 1;
		if (index < 0) {
			index = getCount() - 1;
		}

		setCurrentItem(index);
	}

	/**
	 * Every layout request, including those the framework makes, also refreshes the indicator's
	 * count, index and visibility.
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();

		updateIndicator();
	}

	/**
	 * A PagerIndicator has its count and mapped index pushed on every call, while a
	 * CircleFlowIndicator pulls its count through viewFlowCountProvider. Either kind is shown only
	 * when there are two or more pages.
	 */
	public void updateIndicator() {
		if (indicator != null) {
			if (styleType != StyleType.ADVANCED) {
				PagerIndicator pager = ((PagerIndicator) indicator);
				pager.setCount(getCount());
				pager.setIndex(toRealPosition(currentIndex));
			}
			indicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
			indicator.requestLayout();
		}
	}

	/**
	 * Resets to the first position and configures the indicator before binding the adapter to the
	 * pager, so the indicator already has its count when the pages appear.
	 */
	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		this.currentIndex = 0;
		if (styleType == StyleType.ADVANCED) {
			((CircleFlowIndicator) indicator).setGetViewFlowListener(viewFlowCountProvider);
		} else {
			PagerIndicator pager = ((PagerIndicator) indicator);
			pager.setCount(getCount());
			pager.setIndex(currentIndex);
		}

		indicator.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);

		// 绑定数据
		pagerView.setAdapter(adapter);
		// currentIndex was reset to 0 above, so the pager starts at raw position 0.
		pagerView.setCurrentItem(this.currentIndex);

		// Runs only when a title bar exists and the indicator is a PagerIndicator.
		if (titleView != null && indicator instanceof PagerIndicator) {
			// 标题右侧留出指示器的宽度
			PagerIndicator pager = ((PagerIndicator) indicator);
			int count = getCount();
			// With 8 px spacing, 14 px padding and 3 pages this gives 3*2*8 + 4*14 = 104 pixels.
			int indicatorWidth = count * 2 * indicatorSpacing + (count + 1) * indicatorPadding;
			int dotCount = pager.getMaxCount();
			// Above getMaxCount pages, the width is instead the measured width of text such as
			// "12/12", taken with a default Paint, plus 7dp on each side.
			if (count > dotCount) {
				String text = count + "/" + count;
				indicatorWidth = (int) (new Paint().measureText(text)
						+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics) * 2);
			}
			titleView.setPadding(indicatorPadding, indicatorSpacing, indicatorWidth, indicatorSpacing);
			pager.setIndicatorLocation(2);
		}
	}

	/**
	 * 切换到指定页
	 * @param position
	 *            页面下标
	 */
	public void setCurrentItem(int position) {
		// Records the target first, so next and previous step from it even before onPageSelected
		// reports the change.
		this.currentIndex = position;
		pagerView.setCurrentItem(position, 300);
	}

	public void setDampingSupport(boolean isDampingBottom) {
		if (pagerView != null) {
			pagerView.setDampingSupport(isDampingBottom);
		}
	}

	/**
	 * Only has an effect in FLOAT; in LINEARITY the value is not even stored. If the indicator is
	 * already a child, the margin applies at once; otherwise setIndicatorStyle uses it when it
	 * next attaches the indicator.
	 */
	public void setFloatBottomMargin(int min) {
		if (indicatorStyle == IndicatorStyle.FLOAT) {
			floatBottomMargin = min;
			if (indicator != null && indexOfChild(indicator) != -1) {
				ViewGroup.LayoutParams params1 = indicator.getLayoutParams();
				if (params1 != null && params1 instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) params1;
					params2.bottomMargin = floatBottomMargin;
					indicator.setLayoutParams(params2);
				}
			}
		}
	}

	/**
	 * 设置指示器样式
	 */
	public void setIndicatorStyle(IndicatorStyle style) {
		// When the style is unchanged nothing is rebuilt, but requestLayout still runs and
		// refreshes the indicator.
		if (indicatorStyle != style) {
			// styleChanged
			if (style == IndicatorStyle.LINEARITY) {
				if (indicatorStyle == null || indicatorStyle == IndicatorStyle.FLOAT) {
					// Coming from FLOAT, or from the initial null, clears every child, including
					// any title bar, before the container takes the pager and indicator.
					removeAllViewsInLayout();
				}

				if (linearContainer == null) {
					linearContainer = new LinearLayout(getContext());
					linearContainer.setOrientation(LinearLayout.VERTICAL);
				}

				if (indexOfChild(linearContainer) == -1) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					addView(linearContainer, params);
				}

				if (pagerView != null && linearContainer.indexOfChild(pagerView) == -1) {
					// 将pagerView添加到新的容器中
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Weight 1 lets the pager take the height left over after the wrap-content
					// indicator below it.
					params.weight = 1;

					linearContainer.addView(pagerView, params);
				}

				if (indicator != null && linearContainer.indexOfChild(indicator) == -1) {
					// 将indicator添加到容器中
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					params.gravity = Gravity.CENTER;

					linearContainer.addView(indicator, params);
				}
			} else {

				// Coming from LINEARITY, or from null, empties and removes the container so the
				// pager and indicator can be re-added directly to this layout.
				if (indicatorStyle == null || indicatorStyle == IndicatorStyle.LINEARITY) {
					// remove container
					if (linearContainer != null) {
						linearContainer.removeAllViewsInLayout();

						removeViewInLayout(linearContainer);
					}
				}

				if (pagerView != null && indexOfChild(pagerView) == -1) {
					addView(pagerView, android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
							android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
				}

				// The old title is dropped and a fresh one is created each time FLOAT is entered,
				// so any title text set earlier is lost.
				if (titleEnabled) {
					if (titleView != null) {
						removeViewInLayout(titleView);
					}
					// Added after the pager and, on the first pass, before the indicator, so it
					// draws over the pages and under the indicator.
					createTitleView(AppUtils.dpToPxInt(26));
				}

				// When the indicator is added here it is the last child, so it draws above the
				// pager and the title.
				if (indicator != null && indexOfChild(indicator) == -1) {
					// 将indicator添加到容器中
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					params.bottomMargin = floatBottomMargin;
					addView(indicator, params);
				}
			}

			indicatorStyle = style;
		}

		requestLayout();

	}

	public void setOnPagerChangedListener(PagerChangedListener pagerChangedListener) {
		this.pagerChangedListener = pagerChangedListener;
	}

	public void setOnSingleTouchListener(PagerView.OnSingleTouchListener onSingleTouchListener) {
		if (pagerView != null) {
			pagerView.setOnSingleTouchListener(onSingleTouchListener);
		}
	}

	/**
	 * Replaces the indicator with one of the new type but leaves it detached. Clearing
	 * indicatorStyle makes the next setIndicatorStyle call rebuild the children even if it passes
	 * the same style, and setAdapter should follow so the new indicator gets its count.
	 */
	public void setStyleType(StyleType styleType) {
		this.styleType = styleType;

		createIndicator(0);

		indicatorStyle = null;
	}

	/**
	 * Does nothing until a title bar has been created, which needs titleEnabled and a switch into
	 * FLOAT.
	 */
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
			titleView.invalidate();
		}
	}

	/**
	 * Called with the raw pager position after the indicator has been updated.
	 */
	public interface PagerChangedListener {
		void onPagerChanged(int index);
	}
}
