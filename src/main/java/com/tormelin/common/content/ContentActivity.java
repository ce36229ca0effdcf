/*
 * Base screen for a book's table of contents: it builds one themed layout holding a top bar, two
 * rows of chapter/bookmark tab captions, a paged chapter list with previous, next and jump
 * controls, an empty or waiting area, and a slide-in chapter picker. Clicks, list events and tab
 * changes are routed to protected hook methods that do nothing here, so subclasses supply the real
 * paging and jumping. The bookmark panel is created the first time its tab is chosen and is placed
 * inside contentFrame. After that, lifecycle, option-menu and back-key events are passed to
 * whichever panel reports itself visible. The "current/total" text that updatePageInfo writes into
 * jumpTextView is parsed again by both jump paths. onCreate has to run initView before
 * adjustTopBarLayout and initContentLayout, because those two use contentFrame and
 * chapterHintFrame, which initView looks up.
 */
package com.tormelin.common.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.SuperViewerActivity;
import com.tormelin.bookread.text.ReadMenuTheme;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.favorite.BookmarkFragment;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.panel.BasePanel;
import com.tormelin.panel.PanelFactory;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.wheel.widget.PickerView;
import com.nineoldandroids.animation.ValueAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录界面基类
 * 
 */
public class ContentActivity extends SuperViewerActivity {
	/**
	 * Intent extra; when it is true, onCreate makes the inflated root INVISIBLE rather than
	 * VISIBLE, so it keeps its layout space but draws nothing.
	 */
	public static final String SHOW_CONTENT_MENU_KEY = "show_Content_Menu";

	/**
	 * Intent extra; when it is true, dayTheme keeps its default of true instead of being read from
	 * ReadSettings.
	 */
	public static final String IS_FROM_BOOKSTORE_KEY = "is_from_bookstore";

	public static final String FROM_ID_KEY = "from_id";

	/**
	 * Values for updateTabVisibility: ONE shows the first tab row, TWO shows the second, and NONE
	 * shows the second row while hiding contentLayout.
	 */
	protected static final int TAB_STATE_NONE = 0;

	protected static final int TAB_STATE_ONE = 1;

	protected static final int TAB_STATE_TWO = 2;

	/**
	 * Tab ids for selectContentTab and selectBookmarkTab: DEFAULT_TAB shows the chapter list and
	 * CHAPTER_TAB_ONE shows the bookmark panel. CHAPTER_TAB_TWO matches no case in either switch,
	 * so for it only the before and after hooks run.
	 */
	protected static final int DEFAULT_TAB = 0;

	protected static final int CHAPTER_TAB_ONE = 1;

	protected static final int CHAPTER_TAB_TWO = 2;

	/**
	 * States for updateEmptyState: EMPTY shows hasLayout and hides noneLayout, CONTENT and WAIT do
	 * the reverse, and WAIT also resets and shows the progress bar.
	 */
	protected static final int PAGE_STATE_EMPTY = 0;

	protected static final int PAGE_STATE_CONTENT = 1;

	protected static final int PAGE_STATE_WAIT = 2;

	/**
	 * Copied from the SHOW_CONTENT_MENU_KEY extra in onCreate.
	 */
	protected boolean showContentMenu;

	/**
	 * Chooses the day or night variant of every ThemeResources lookup. It has to be final before
	 * initView and initContentLayout run, because both read it once.
	 */
	public boolean dayTheme = true;

	public boolean isFromBookstore = false;

	/**
	 * Both are null-checked before each use. Pause, stop, destroy and resume reach a panel only
	 * while it reports visible, and for menus secondaryPanel is tried before favoritePanel.
	 */
	private BasePanel favoritePanel, secondaryPanel;

	/**
	 * Host for panel views. adjustTopBarLayout gives it a top margin equal to the bar height, so
	 * panels start below the bar.
	 */
	private FrameLayout contentFrame;

	/** 目录项最后的按钮布局 */
	protected View floorLayout;

	/** 面板：跳转 */
	protected TextView prePageButton, nextPageButton, jumpTextView,
			jumpButton, downloadTipView;

	/**
	 * contentLayout wraps the chapter list and paging bar, and its visibility is treated as
	 * "chapter tab active" by onResume, onKeyDown and isContentLayoutVisible; noneLayout and
	 * hasLayout are switched by updateEmptyState.
	 */
	protected View contentLayout, noneLayout, hasLayout;

	protected ImageView emptyImage;

	protected TextView emptyText;

	protected TextView caption;

	/**
	 * Hidden at setup. Only the WAIT page state resets it to zero and shows it.
	 */
	protected ProgressBar progressBar;

	/** 章节选取列表 */
	protected ListView chapterListView;

	protected View rootView;

	/**
	 * Wheel filled by showChapterPicker and released in onDestroy before the activity is torn
	 * down.
	 */
	protected PickerView chapterPicker;

	protected RelativeLayout chapterHintLayout;

	/**
	 * Overlay that slides the picker in. Its VISIBLE state is what isChapterHintShown reports, and
	 * both the back key and taps on the overlay use it to close the overlay.
	 */
	protected FrameLayout chapterHintFrame;

	/**
	 * Shows the overlay first, then parses "current/total" from jumpTextView. It returns false, so
	 * the caller falls back to the numeric dialog, when there is no slash after the first
	 * character, when either side fails to parse (leaving 0), or when current is greater than
	 * total. The overlay stays shown in those cases.
	 */
	private boolean showChapterPicker() {
		showChapterHint();
		String p = jumpTextView.getText().toString();
		int pos = p.indexOf("/");
		// A result of -1 (no slash) or 0 (leading slash) leaves no current-page digits to parse.
		if (pos <= 0)
			return false;
		String before = p.substring(0, pos);
		String after = p.substring(pos + 1);
		int c = 0;
		int total = 0;
		try {
			c = Integer.parseInt(before);
			total = Integer.parseInt(after);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: "3/12" passes, but "0/12", "5/0" and "13/12" are rejected.
		if (c == 0 || total == 0 || total < c)
			return false;
		boolean isSpanish = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
		List<String> datalist = new ArrayList<String>();
		// One entry per page, numbered from 1. The last entry uses the common "new" label unless
		// the product flag is set. Example: total 3 gives the format for 1, the format for 2, then
		// the label.
		for (int i = 1; i <= total; i++) {
			String result;
			if (i >= total && !isSpanish) {
				result = getString(R.string.common_label_new);
			} else {
				result = String.format(getString(R.string.chapter_select_format), i);
			}
			datalist.add(result);
		}
		chapterPicker.setData(datalist);
		// Picker positions start at 0 and pages start at 1, so "3/12" selects position 2.
		chapterPicker.setSelected(c - 1);
		chapterPicker.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text, int index) {
				if (!TextUtils.isEmpty(index + ""))
					try {
						// Turns the zero-based index back into a one-based page string, so index 4
						// jumps with "5".
						onJumpToChapter(index + 1 + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});

		return true;
	}

	/** 顶部按钮及标签点击事件 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// Captions content_1/bookmark_1 (first row) go to selectContentTab and
			// content_2/bookmark_2 (second row) go to selectBookmarkTab. Bookmark captions map to
			// CHAPTER_TAB_ONE and content captions map to DEFAULT_TAB.
			switch (v.getId()) {
			case R.id.bookmark_1:
				// Only the first-row bookmark caption reports this analytics event; the second-row
				// one does not.
				AnalyticsHelper.reportUmengEventWithLabel(ContentActivity.this, "YD-CD-ML-003", "阅读-菜单-目录-书签");
				selectContentTab(CHAPTER_TAB_ONE);

				break;
			case R.id.content_1:
				selectContentTab(DEFAULT_TAB);
				break;
			case R.id.bookmark_2:
				selectBookmarkTab(CHAPTER_TAB_ONE);
				break;
			case R.id.content_2:
				selectBookmarkTab(DEFAULT_TAB);
				break;
			case R.id.right_view:
				openOptionsMenu();
				break;
			case R.id.change_chapter_hint:
				// This listener is also attached to chapterHintFrame, so tapping the overlay
				// outside the picker closes it.
				if (isChapterHintShown()) {
					hideChapterHint();
				}
				break;
			case R.id.common_back:
				onBackPressedAction();
				break;
			default:
				break;
			}
			// Tracking runs after every branch, including the default one.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Called by the top-bar back button; it does nothing unless a subclass overrides it.
	 */
	protected void onBackPressedAction() {

	}

	/** 跳转菜单按钮点击事件 */
	private View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// Every branch here first reports a position and then calls a hook or opens a jump UI;
			// the hooks receive the clicked view.
			int id = v.getId();
			switch (id) {
			case R.id.btn_page_next:// 点击下一页或者刷新按钮
				reportTrackPositionRelative(500);
				onNextPage(v);
				break;

			case R.id.btn_page_pre:// 点击上一页或者最后一页按钮
				reportTrackPositionRelative(300);
				onPrevPage(v);
				break;

			case R.id.text_jump:// 点击跳转到指定目录项按钮
			case R.id.btn_jump:
				reportTrackPositionRelative(600);
				AnalyticsHelper.reportUmengEventWithLabel(
					ContentActivity.this
					, "YD-CD-ML-004"
					, "阅读-菜单-目录-跳转");
				// The picker is tried first. On success this returns early with its own tracking
				// call, so the tracking at the end is not run a second time; the dialog below is
				// only the fallback.
				if (showChapterPicker()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				BaseDialog.Builder dialog = new BaseDialog.Builder(ContentActivity.this);
				
				dialog.setTitle(R.string.common_label_jump_title);
				LinearLayout dialogLayout = new LinearLayout(ContentActivity.this);
				dialogLayout.setOrientation(1);
				dialogLayout.setGravity(17);
				dialogLayout.setPadding(AppUtils.dpToPxInt(5.0F), AppUtils.dpToPxInt(10.0F), AppUtils.dpToPxInt(5.0F), AppUtils.dpToPxInt(10.0F));
				final EditText jumpEditText = new EditText(ContentActivity.this);
				jumpEditText.setBackgroundResource(R.drawable.search_word);
				jumpEditText.setText("");
				// A numeric keyboard limits what can be typed, but the confirm handler still
				// handles text that does not parse.
				jumpEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				jumpEditText.setTextColor(getResources().getColor(R.color.common_black));
				jumpEditText.setTextSize(18.0F);
				jumpEditText.setGravity(Gravity.CENTER);
				
				dialogLayout.addView(jumpEditText);
				
				dialog.setView(dialogLayout);
				dialog.setPositiveButton(R.string.common_label_jump, new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialogInterface, int which) {
						if (jumpEditText != null)
							AppUtils.hideKeyboard(jumpEditText);
						dialogInterface.dismiss();
						if (jumpEditText != null) {
							// The upper bound is everything after the first slash. If there is no
							// slash, indexOf gives -1, so the whole text is used.
							String p = jumpTextView.getText().toString();
							String c = p.substring(p.indexOf("/") + 1);
							String t = jumpEditText.getText().toString().trim();
							// Keeping at most 10 digits means Long.valueOf cannot overflow.
							if (t.length() > 10)
								t = t.substring(0, 10);
							long t_l = 0, c_l = 0;
							try {
								t_l = Long.valueOf(t);
								c_l = Long.valueOf(c);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Clamps to the total. With "4/12", typing 7 jumps with "7" and typing
							// 30 jumps with "12". If the typed text is empty or not a number, the
							// exception skips both parses, both values stay 0, and the raw typed
							// text is passed on.
							if (t_l <= c_l) {
								ContentActivity.this.onJumpToChapter(jumpEditText
									.getText().toString());
							} else {
								ContentActivity.this.onJumpToChapter(c);
							}
						}
						SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
					}
				});
				// Cancel only hides the keyboard and dismisses; no jump hook is called.
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialogInterface, int which) {
						if (jumpEditText != null)
							AppUtils.hideKeyboard(jumpEditText);
						dialogInterface.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
					}
				});
				dialog.show();

				AppUtils.delayAnimate(jumpEditText, 0L);
				
				break;
			default:
				break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Returns the short previous or next label when isManyPagesSmallScreen is true. In that case
	 * any id other than prev_page gives the short "next" label.
	 */
	protected String getPageText(int id, int totalPage) {
		if (isManyPagesSmallScreen(totalPage)) {
			if (id == R.string.prev_page)
				return getString(R.string.prev_sort_page);
			else
				return getString(R.string.next_sort_page);
		}
		return getString(id);
	}

	/** 目录项点击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The hook runs first and list tracking runs after it.
			ContentActivity.this.onChapterItemClick(parent, view, position, id);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};
	/** 目录项长按事件 */
	private ListView.OnItemLongClickListener itemLongClickListener = new ListView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true marks the long press as consumed whatever the hook does.
			onItemLongPress(parent, view, position, id);

			return true;
		}
	};

	protected void onItemLongPress(AdapterView<?> parent, View view,
			int position, long id) {

	}

	/** 目录项滚动事件 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// 滚动状态
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only scroll-state changes reach subclasses; per-frame onScroll calls are ignored.
			ContentActivity.this.onListScrollStateChanged(view, scrollState);
		}

		// 当前第一项和总项目数
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	protected boolean isManyPagesSmallScreen(int totalPage) {
		// True only for more than 999 pages on a display at most 480 px wide. For example, 1000
		// pages at width 480 gives true, while 999 pages or width 540 gives false.
		if (totalPage > 999 && ScreenSize.fromDisplay().width <= 480)
			return true;
		return false;
	}

	protected void updatePageInfo(int page, int total) {
		// This "page/total" text is the format that showChapterPicker and the jump dialog parse
		// back.
		jumpTextView.setText(page + "/" + total);
		// On the first page the previous button shows the "last page" label, and on the last page
		// the next button shows "refresh". With page 1 of 1, both labels change.
		if (page <= 1) {
			prePageButton.setText(getString(R.string.contents_last_page));
		} else {
			prePageButton.setText(getPageText(R.string.prev_page, total));
		}
		if (page >= total) {
			nextPageButton.setText(getString(R.string.refresh));
		} else {
			nextPageButton.setText(getPageText(R.string.next_page, total));
		}
	}

	/**
	 * Lookups are null-checked because a layout may not contain every caption.
	 */
	private void clearContentTabSelection() {
		TextView caption1 = (TextView) findViewById(R.id.content_1);
		if (caption1 != null)
			caption1.setSelected(false);
		TextView caption2 = (TextView) findViewById(R.id.bookmark_1);
		if (caption2 != null)
			caption2.setSelected(false);
	}

	private void clearBookmarkTabSelection() {
		TextView caption1 = (TextView) findViewById(R.id.content_2);
		if (caption1 != null)
			caption1.setSelected(false);
		TextView caption2 = (TextView) findViewById(R.id.bookmark_2);
		if (caption2 != null)
			caption2.setSelected(false);
	}

	/**
	 * Order is: onBeforeTabSelect, clear the first-row selection, apply the tab, then
	 * onTabSelected. Subclasses see the state before and after the change.
	 */
	protected final void selectContentTab(int tabId) {
		onBeforeTabSelect(tabId);
		clearContentTabSelection();
		switch (tabId) {
		case CHAPTER_TAB_ONE:
			TextView caption1 = (TextView) findViewById(R.id.bookmark_1);
			if (caption1 != null)
				caption1.setSelected(true);
			// The panel is built once with the launch extras, and its view is added to
			// contentFrame only here. If the factory returns null or a view-less panel, nothing is
			// added.
			if (null == favoritePanel) {
				favoritePanel = PanelFactory.createPanel(
						BookmarkFragment.class, ContentActivity.this,
						getLaunchExtras());
				if (null != favoritePanel && null != favoritePanel.getView()
						&& null != contentFrame) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					contentFrame.addView(favoritePanel.getView(), params);
					favoritePanel.show();
				}
			} else {
				// On later selections the existing panel is resumed before it is shown again.
				favoritePanel.onResume();
				favoritePanel.show();
			}
			if (contentLayout != null)
				contentLayout.setVisibility(View.GONE);
			if (secondaryPanel != null)
				secondaryPanel.hide();
			break;
		case DEFAULT_TAB:
			TextView caption = (TextView) findViewById(R.id.content_1);
			if (caption != null)
				caption.setSelected(true);
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			if (favoritePanel != null)
				favoritePanel.hide();
			if (secondaryPanel != null)
				secondaryPanel.hide();
			// Unlike the caption lookups, this result is not null-checked.
			TextView rightView2 = ((TextView) findViewById(R.id.right_view));
			rightView2.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		onTabSelected(tabId);
	}

	/**
	 * Only the tab rows and contentLayout are changed; the caption selection and the panels are
	 * left as they are.
	 */
	protected final void updateTabVisibility(int tabState) {
		switch (tabState) {
		case TAB_STATE_ONE:
			View tabLayout = findViewById(R.id.layout_tab_1);
			if (tabLayout != null)
				tabLayout.setVisibility(View.VISIBLE);
			tabLayout = findViewById(R.id.layout_tab_2);
			if (tabLayout != null)
				tabLayout.setVisibility(View.GONE);
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_STATE_TWO:
			tabLayout = findViewById(R.id.layout_tab_1);
			if (tabLayout != null)
				tabLayout.setVisibility(View.GONE);
			tabLayout = findViewById(R.id.layout_tab_2);
			if (tabLayout != null)
				tabLayout.setVisibility(View.VISIBLE);
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			break;
		case TAB_STATE_NONE:
			tabLayout = findViewById(R.id.layout_tab_1);
			if (tabLayout != null)
				tabLayout.setVisibility(View.GONE);
			tabLayout = findViewById(R.id.layout_tab_2);
			if (tabLayout != null)
				tabLayout.setVisibility(View.VISIBLE);
			if (contentLayout != null)
				contentLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void showChapterHint() {
		// The picker slides in by the height of the chapter-list dimension.
		final int height = (int) getResources().getDimension(R.dimen.chapter_list_height);
		chapterHintFrame.setVisibility(View.VISIBLE);
		chapterHintFrame.scrollTo(0, height);
		ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Over 200 ms the value goes from 0 to 1. The background alpha rises from 0 to 50
				// on black (x shifted into the alpha byte), and the scroll offset goes from
				// -height to 0. At value 0.5 the alpha is 25 and the offset is -height/2.
				int x = (int) (50 * value);
				int y = (int) (height * (1 - value));
				// Checked again because update callbacks can still arrive after the frame
				// reference is cleared.
				if (chapterHintFrame != null) {
					chapterHintFrame.setBackgroundColor(x << 24);
					chapterHintFrame.scrollTo(0, -y);
				}
			}
		});
		animator.setDuration(200L);
		animator.start();
	}

	public void hideChapterHint() {
		// Hiding is immediate; there is no reverse animation.
		chapterHintFrame.setVisibility(View.GONE);
	}

	public boolean isChapterHintShown() {
		if (chapterHintFrame.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * Same flow as selectContentTab for the second caption row, except that secondaryPanel and
	 * right_view's visibility are left alone when the bookmark tab is chosen.
	 */
	protected final void selectBookmarkTab(int tabId) {
		onBeforeTabSelect(tabId);
		clearBookmarkTabSelection();

		switch (tabId) {
		case DEFAULT_TAB:
			TextView caption1 = (TextView) findViewById(R.id.content_2);
			if (caption1 != null)
				caption1.setSelected(true);
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			if (favoritePanel != null)
				favoritePanel.hide();
			TextView rightView1 = ((TextView) findViewById(R.id.right_view));
			rightView1.setVisibility(View.GONE);
			break;
		case CHAPTER_TAB_ONE:
			TextView caption2 = (TextView) findViewById(R.id.bookmark_2);
			if (caption2 != null)
				caption2.setSelected(true);
			if (null == favoritePanel) {
				favoritePanel = PanelFactory.createPanel(
						BookmarkFragment.class, ContentActivity.this,
						getLaunchExtras());
				if (null != favoritePanel && null != favoritePanel.getView()
						&& null != contentFrame) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					contentFrame.addView(favoritePanel.getView(), params);
					favoritePanel.show();
				}
			} else {
				favoritePanel.onResume();
				favoritePanel.show();
			}
			if (contentLayout != null)
				contentLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		onTabSelected(tabId);
	}

	protected void onTabSelected(int tabState) {

	}

	protected void onBeforeTabSelect(int tabState) {

	}

	/**
	 * The bar's height and top padding come from SmartBarUtils. contentFrame is then pushed down
	 * by the same height so that panels do not sit under the bar.
	 */
	private void adjustTopBarLayout() {
		View topBar = findViewById(R.id.top_frameLayout);
		int barHeight = SmartBarUtils.getNavigationBarHeight(this);
		int topPadding = SmartBarUtils.getNavigationBarPaddingTop(this);
		topBar.setPadding(0, topPadding, 0, 0);
		ViewGroup.LayoutParams params = topBar.getLayoutParams();
		params.height = barHeight;
		topBar.setLayoutParams(params);
		topBar.setLayoutParams(params);

		// adjust content layout
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) contentFrame.getLayoutParams();
		// Needs contentFrame, which is set in initView.
		frameParams.topMargin = barHeight;
		contentFrame.setLayoutParams(frameParams);
	}

	/**
	 * 章节listview滚动状态改变
	 */
	protected void onListScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 点中章节
	 */
	protected void onChapterItemClick(AdapterView<?> parent, View view,
			int position, long id) {

	}

	/**
	 * 跳转
	 */
	protected void onJumpToChapter(String text) {

	}

	protected void onNextPage(View v) {

	}

	protected void onPrevPage(View v) {

	}

	public boolean isContentLayoutVisible() {
		if (contentLayout != null
				&& contentLayout.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}

	/**
	 * Overriding this changes the arguments the bookmark panel is created with; both getters read
	 * the launching intent's extras.
	 */
	protected Bundle getLaunchExtras() {
		return getIntent().getExtras();
	}

	protected Bundle getLaunchArguments() {
		return getIntent().getExtras();
	}

	protected void onContentReady() {

	}

	/**
	 * Called from onResume whenever contentLayout is visible, instead of resuming a panel.
	 */
	protected void onContentLayoutShown() {

	}

	/**
	 * Null checks let subclasses whose layouts lack some of these views call this safely.
	 */
	protected final void updateEmptyState(int pageState) {
		switch (pageState) {
		case PAGE_STATE_EMPTY:
			if (hasLayout != null)
				hasLayout.setVisibility(View.VISIBLE);
			if (noneLayout != null)
				noneLayout.setVisibility(View.GONE);
			if (emptyText != null)
				emptyText.setText(R.string.content_none);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			break;
		case PAGE_STATE_CONTENT:
			if (hasLayout != null)
				hasLayout.setVisibility(View.GONE);
			if (noneLayout != null)
				noneLayout.setVisibility(View.VISIBLE);
			if (emptyText != null)
				emptyText.setText(R.string.content_none);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			break;
		case PAGE_STATE_WAIT:
			if (hasLayout != null)
				hasLayout.setVisibility(View.GONE);
			if (noneLayout != null)
				noneLayout.setVisibility(View.VISIBLE);
			if (emptyText != null)
				emptyText.setText(R.string.label_wait_for_chapter_split);
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up views and applies day or night resources based on dayTheme. It also sets
	 * contentFrame and chapterHintFrame, which later setup steps need; the lookups here are not
	 * null-checked.
	 */
	private void initView() {
		downloadTipView = (TextView) findViewById(R.id.tip_download);
		ReadMenuTheme.applyThemeGradient(downloadTipView);
		TextView rightView = (TextView) findViewById(R.id.right_view);
		rightView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "shelf_menu",
				R.drawable.shelf_menu_selector, dayTheme));
		// The text is cleared so only the themed background shows, and the button stays hidden
		// until a subclass shows it.
		rightView.setText("");
		rightView.setOnClickListener(tabClickListener);
		rightView.setVisibility(View.GONE);
		rightView = (TextView) findViewById(R.id.right_view2);
		rightView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_download_selector", dayTheme));
		
		TextView leftBtn = (TextView) findViewById(R.id.common_back);
		leftBtn.setTextColor(dayTheme ? Color.BLACK : Color.WHITE);
		leftBtn.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_back_selector", dayTheme));
		leftBtn.setOnClickListener(tabClickListener);

		/* 阅读界面上的两个标签（目录&收藏） */
		TextView tabCaption1 = (TextView) findViewById(R.id.content_1);
		tabCaption1.setOnClickListener(tabClickListener);
		TextView tabCaption2 = (TextView) findViewById(R.id.bookmark_1);
		tabCaption2.setOnClickListener(tabClickListener);
		TextView tabCaption3 = (TextView) findViewById(R.id.content_2);
		tabCaption3.setOnClickListener(tabClickListener);
		TextView tabCaption4 = (TextView) findViewById(R.id.bookmark_2);
		tabCaption4.setOnClickListener(tabClickListener);

		contentFrame = (FrameLayout) findViewById(R.id.frame);

		View topLayout = findViewById(R.id.top_frameLayout);
		topLayout.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_bg",
				R.drawable.topbar_bg, dayTheme));


		ColorStateList colorStateList = ThemeResources.getColorStateList(
				"uniform_tab_title_selector", dayTheme);
		tabCaption1.setTextColor(colorStateList);
		tabCaption2.setTextColor(colorStateList);
		tabCaption3.setTextColor(colorStateList);
		tabCaption4.setTextColor(colorStateList);

		tabCaption1.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_left_selector", dayTheme));
		tabCaption2.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_right_selector", dayTheme));
		tabCaption3.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_left_selector", dayTheme));
		tabCaption4.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bg_tab_right_selector", dayTheme));

		int padding = (int) getResources().getDimension(R.dimen.book_category_tab_padding);
		int verticalPadding = AppUtils.dpToPxInt(5.0F);
		tabCaption1.setPadding(padding, verticalPadding, padding, verticalPadding);
		tabCaption2.setPadding(padding, verticalPadding, padding, verticalPadding);
		tabCaption3.setPadding(padding, verticalPadding, padding, verticalPadding);
		tabCaption4.setPadding(padding, verticalPadding, padding, verticalPadding);
		
		chapterHintFrame = (FrameLayout) findViewById(R.id.change_chapter_hint);
		chapterPicker = (PickerView) findViewById(R.id.picker);
		rootView = findViewById(R.id.root);
		chapterHintLayout = (RelativeLayout) findViewById(R.id.change_chapter_rl);
	}

	@Override
	public void finish() {
		// Visible panels are destroyed after super.finish.
		super.finish();
		// Only panels that report visible receive onDestroy here; a hidden panel is skipped.
		if (favoritePanel != null && favoritePanel.isVisible()) {
			favoritePanel.onDestroy();
		}
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			secondaryPanel.onDestroy();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		showContentMenu = intent.getBooleanExtra(SHOW_CONTENT_MENU_KEY, false);
		// Bookstore launches keep the day theme whatever the reader setting is.
		isFromBookstore = getIntent().getBooleanExtra(IS_FROM_BOOKSTORE_KEY,
				false);
		if (!isFromBookstore)
			dayTheme = ReadSettings.getInstance().isDayMode();

		View contentView = View.inflate(this, R.layout.layout_content, null);
		// Tags follow ReadSettings day mode directly, not dayTheme, so a bookstore launch in night
		// mode gets night tags with day resources.
		ViewTagBinder.applyTagsRecursive(contentView, !ReadSettings.getInstance().isDayMode() ? 1 : 0);
		contentView.setBackgroundResource(ThemeResources.getThemeResourceId("color", "content_background", dayTheme));
		contentView.setVisibility(showContentMenu ? View.INVISIBLE
				: View.VISIBLE);
		setContentView(contentView);

		// Order matters: initView sets the frames that adjustTopBarLayout and initContentLayout
		// use.
		initView();
		adjustTopBarLayout();

		initContentLayout();
	}

	/**
	 * Both empty-state layouts start GONE and the progress bar starts invisible until
	 * updateEmptyState picks a state. contentLayout and each child looked up here must exist,
	 * because they are used without null checks.
	 */
	protected void initContentLayout() {
		this.contentLayout = findViewById(R.id.layout_content);
		this.noneLayout = contentLayout.findViewById(R.id.layout_none);
		this.noneLayout.setVisibility(View.GONE);
		this.emptyImage = (ImageView) contentLayout.findViewById(com.tormelin.common.R.id.image);
		this.emptyText = (TextView) contentLayout.findViewById(com.tormelin.common.R.id.text);
		this.emptyText.setText(R.string.content_none);
		this.progressBar = (ProgressBar) contentLayout.findViewById(R.id.bar);
		this.progressBar.setVisibility(View.INVISIBLE);
		this.caption = (TextView) contentLayout.findViewById(R.id.caption);
		this.hasLayout = contentLayout.findViewById(R.id.layout_has);
		this.hasLayout.setVisibility(View.GONE);
		this.chapterListView = (ListView) contentLayout
				.findViewById(R.id.listView);

		this.chapterListView.setDrawSelectorOnTop(false);
		this.chapterListView.setScrollingCacheEnabled(false);
		this.chapterListView
				.setSelector(getResources().getDrawable(R.color.transparent));
		this.chapterListView.setBackgroundResource(R.color.transparent);
		this.chapterListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		this.chapterListView.setFadingEdgeLength(0);
		this.chapterListView.setSelector(R.color.transparent);
		this.chapterListView.setDivider(ThemeResources.getDrawable("blank",
				R.drawable.blank, dayTheme));
		// A 1 px divider using the themed blank drawable.
		this.chapterListView.setDividerHeight(1);
		this.chapterListView.setOnItemClickListener(itemClickListener);
		this.chapterListView
				.setOnItemLongClickListener(itemLongClickListener);
		this.chapterListView.setOnScrollListener(scrollListener);

		this.floorLayout = contentLayout.findViewById(R.id.layout_floor);
		this.prePageButton = (TextView) contentLayout
				.findViewById(R.id.btn_page_pre);
		this.prePageButton.setOnClickListener(pageClickListener);
		this.nextPageButton = (TextView) contentLayout
				.findViewById(R.id.btn_page_next);
		this.nextPageButton.setOnClickListener(pageClickListener);
		this.jumpTextView = (TextView) contentLayout
				.findViewById(R.id.text_jump);
		this.jumpTextView.setOnClickListener(pageClickListener);
		this.jumpButton = (TextView) contentLayout
				.findViewById(R.id.btn_jump);
		this.jumpButton.setOnClickListener(pageClickListener);
		
		// Taps on the overlay go to tabClickListener, which closes the hint.
		this.chapterHintFrame.setOnClickListener(tabClickListener);

		findViewById(R.id.layout_floor).setBackgroundResource(
				ThemeResources.getThemeResourceId("drawable", "tab_bar_bg",
						dayTheme));
		this.prePageButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
				"btn_page_selector", dayTheme));
		this.nextPageButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
				"btn_page_selector", dayTheme));
		this.jumpTextView.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
				"text_page_jump", dayTheme));
		this.jumpButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable",
				"btn_page_selector", dayTheme));

		this.emptyImage.setImageResource(ThemeResources.getThemeResourceId("drawable",
				"content_none", dayTheme));
		this.emptyText.setTextColor(ThemeResources.getColorStateList(
				"uniform_tab_title_selector", dayTheme));
		this.prePageButton.setTextColor(ThemeResources.getColorStateList(
				"uniform_tab_title_selector", dayTheme));
		this.nextPageButton.setTextColor(ThemeResources.getColorStateList(
				"uniform_tab_title_selector", dayTheme));
		// In day mode jumpTextView keeps the text colour from the layout.
		if (!dayTheme) {
			this.jumpTextView.setTextColor(ThemeResources.getColorStateList(
					"uniform_tab_title_selector", false));
		}
		this.jumpButton.setTextColor(
				ThemeResources
						.getColorStateList("uniform_tab_title_selector", dayTheme));
	}

	@Override
	protected void onDestroy() {
		// The picker is released before super.onDestroy, and visible panels are destroyed after
		// it.
		if(chapterPicker != null)
			chapterPicker.release();		
		super.onDestroy();
		if (favoritePanel != null && favoritePanel.isVisible()) {
			favoritePanel.onDestroy();
		}
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			secondaryPanel.onDestroy();
		}
	}

	/**
	 * Default false lets onKeyDown pass the back key on to the superclass.
	 */
	protected boolean handleBackKey() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Returning true without calling super means the menu key does nothing while the
			// chapter list is visible, except in ChapterIdentify subclasses.
			if (!(this instanceof ChapterIdentify) && contentLayout != null
					&& contentLayout.getVisibility() == View.VISIBLE)
				processed = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// An open picker overlay takes the back key first and closes without reaching
			// handleBackKey.
			if (isChapterHintShown())
			{
				hideChapterHint();
				return true;
			}
			processed = handleBackKey();
			break;

		default:
			break;
		}
		if (processed || super.onKeyDown(keyCode, event))
			return true;
		return false;
	}

	@SensorsDataInstrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only one panel receives the item, with secondaryPanel preferred. The superclass result
		// is returned whether or not a panel used it.
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			secondaryPanel.onMenuItemSelected(item);
		} else {
			if (favoritePanel != null && favoritePanel.isVisible()) {
				favoritePanel.onMenuItemSelected(item);
			}
		}

		boolean handled = super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (favoritePanel != null && favoritePanel.isVisible()) {
			favoritePanel.onPause();
		}
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			secondaryPanel.onPause();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each prepare, so items from a panel that is no longer visible do
		// not remain.
		menu.clear();
		boolean processed = false;
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			processed = secondaryPanel.onCreateOptionsMenu(menu);
		} else {
			if (favoritePanel != null && favoritePanel.isVisible()) {
				processed = favoritePanel.onCreateOptionsMenu(menu);
			}
		}
		if (processed || super.onPrepareOptionsMenu(menu)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exactly one target is resumed: the chapter list hook, then a visible favoritePanel, then
		// a visible secondaryPanel.
		if (contentLayout != null
				&& contentLayout.getVisibility() == View.VISIBLE) {
			onContentLayoutShown();
		} else {
			if (favoritePanel != null && favoritePanel.isVisible()) {
				favoritePanel.onResume();
			} else if (secondaryPanel != null && secondaryPanel.isVisible()) {
				secondaryPanel.onResume();
			}
		}
	}

	@Override
	protected void onStop() {
		// Panels are stopped after the activity and only while visible.
		super.onStop();
		if (favoritePanel != null && favoritePanel.isVisible()) {
			favoritePanel.onStop();
		}
		if (secondaryPanel != null && secondaryPanel.isVisible()) {
			secondaryPanel.onStop();
		}
	}

}
