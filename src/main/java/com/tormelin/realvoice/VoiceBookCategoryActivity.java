/*
 * Shows a book's chapter list as a bottom panel, with paging, a page picker overlay, an optional
 * batch-buy button and a Wi-Fi warning dialog. The activity is only the view: clicks, page jumps,
 * lifecycle events and dialog results go to the VoiceBookController created in onCreate. That
 * controller in turn calls back setChapters, setPagination, refreshItem and the dialog methods.
 * The jumpPending flag is set before each load or page jump so that the next setChapters scrolls
 * to the selected chapter. The dialog callback is kept in a field so that an activity result can
 * repeat its confirm action.
 */
package com.tormelin.realvoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ThemeResources;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.wheel.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class VoiceBookCategoryActivity extends BaseActivity {
	VoiceItemAdapter adapter;
	ListView chapterList;

	private VoiceBookController presenter;
	private Dialog wifiDialog = null;
	private Dialog waitDialog = null;

	private RealVoiceDialogs.DialogCallback dialogListener = null;
	private View changeChapterHint;
	protected PickerView picker;
	/**
	 * When true, the next setChapters scrolls the list to the selected chapter and clears the
	 * flag.
	 */
	private boolean jumpPending = false;
	/**
	 * Mutable public key; not read in the shown code.
	 */
	public static String REAL_VOICE_FROM_XIMALAYA = "REAL_VOICE_FROM_XIMALAYA";
	public static final String SELECT_CHAPTER = "selectChapter";
	private com.tormelin.widgets.PageNavigateView pageNavigator;
	View contentBuyButton;
	
	public static void launchForResult(Activity from, int requestCode, String bookId,int chapterIndex, String bookTitle, String bookCover,boolean isXimalaya) {
		Intent intent = new Intent(from, VoiceBookCategoryActivity.class);
		intent.putExtra(RealVoiceActivity.bookIdExtra, bookId);
		intent.putExtra(RealVoiceActivity.chapterIndexExtra, chapterIndex);
		intent.putExtra(RealVoiceActivity.bookNameExtra, bookTitle);
		intent.putExtra(RealVoiceActivity.bookCoverExtra, bookCover);
		intent.putExtra(RealVoiceActivity.ximalayaExtra, isXimalaya);
		from.startActivityForResult(intent, requestCode);
	}

	public static void launch(Activity from, String bookId,
			int chapterIndex, String bookTitle, String bookCover, boolean isXimalaya) {

		// Uses the fixed request code 334 for plain launches.
		launchForResult(from, 334, bookId, chapterIndex, bookTitle, bookCover,
				isXimalaya);
	}
	
	/**
	 * Checks only the rows currently on screen, matching by object identity, and rebinds the first
	 * one found; off-screen items are left alone.
	 */
	private void refreshItemView(ItemWrapper sectionItem) {

		if (chapterList != null) {
			int coutNum = chapterList.getChildCount();
			for (int i = 0; i < coutNum; i++) {
				View view = chapterList.getChildAt(i);
				int itemIndex = chapterList.getPositionForView(view);
				Object item = chapterList.getItemAtPosition(itemIndex);

				if (item == sectionItem) {
					VoiceItemAdapter.ViewHolder tag = (VoiceItemAdapter.ViewHolder) view.getTag();
					if (tag != null) {
						tag.bind(sectionItem);
						return;
					}
				}
			}
		}
	}
	
	private void initView(){
		chapterList = (ListView) findViewById(R.id.chapterList);
		chapterList.setAdapter(adapter);
		// Tag clicks inside a row come through the adapter with the item in the clicked view's
		// tag, separately from whole-row clicks below.
		adapter.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ItemWrapper chapter = (ItemWrapper) v.getTag();
				
				presenter.onTagClick(chapter);
			}
		});
		chapterList.setDivider(ThemeResources.getDrawable("blank", R.drawable.blank, true));
		chapterList.setDividerHeight(1);
		
		chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemWrapper section = (ItemWrapper)parent.getItemAtPosition(position);
				
				presenter.onItemClick(section);
			}
		});
		pageNavigator = (com.tormelin.widgets.PageNavigateView) findViewById(R.id.layout_floor);
		

		pageNavigator
				.setPageController(new com.tormelin.widgets.PageNavigateView.PageController() {

					@Override
					public void navigateToPage(int targetPage, int pageSize) {
						if (AppConfig.debugLog)
							Logger.d("VoiceBookCategoryActivity, jump");

						// Setting the flag before the request makes the resulting setChapters
						// scroll to the selected chapter.
						jumpPending = true;
						presenter.jumpToPage(targetPage, pageSize);
					}

					@Override
					public void jumpToPage(com.tormelin.widgets.PageNavigateView.PageInfo pageInfo) {

						if (AppConfig.debugLog)
							Logger.d("VoiceBookCategoryActivity, doPageSelect");
						
						// Opens the hint overlay and fills the picker from the same page info.
						showHint();

						setupPageSelector(pageInfo);
					}
				});

		changeChapterHint = findViewById(R.id.change_chapter_hint);

		picker = (PickerView) findViewById(R.id.picker);

		pageNavigator.setVisibility(View.GONE);

		// A click on the root view closes the panel.
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfig.debugLog)
					Logger.d("VoiceBookCategoryActivity, root setOnClickListener");

				finish();
			}
		});

		View view = findViewById(R.id.main_group);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.in_from_bottom);

		view.setAnimation(animation);
		animation.start();
	}
	
	/**
	 * Builds one label per page, using the numbered format, except that the last page gets the
	 * common_label_new text unless the Spain-product boolean is set. For 3 pages without that flag
	 * the labels are format(1), format(2), new. The picker is zero-based, so the current page is
	 * shifted down by one and the selection shifted back up.
	 */
	private void setupPageSelector(final com.tormelin.widgets.PageNavigateView.PageInfo pageInfo){
		List<String> list = new ArrayList<String>();

		int pageCount = pageInfo.getTotalPages();
		boolean spainStyle = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
		for (int i = 1; i <= pageCount; i++) {
			if (i >= pageCount && !spainStyle) {
				list.add(getString(R.string.common_label_new));
			} else {
				list.add(String.format(getString(R.string.chapter_select_format), i));
			}
		}
		
		picker.setData(list);
		picker.setSelected(pageInfo.getCurrentPage() - 1);
		picker.setOnSelectListener(new PickerView.OnSelectListener() {

			@Override
			public void onSelect(String text, int selected) {
				jumpPending = true;
				presenter.jumpToPage(selected + 1, pageInfo.getPageSize());
			}
		});
	}

	/**
	 * Returns the index of the first non-null item whose selected flag is set, or -1 when there is
	 * none or the list is empty.
	 */
	private int findSelectedIndex(List chapters) {
		int chaptersNum = chapters.size();
		for (int i = 0; i < chaptersNum; i++) {
			ItemWrapper chapter = (ItemWrapper) chapters.get(i);
			if (chapter != null) {
				if (chapter.selected)
					return i;
			}
		}
		return -1;
	}

	public void hideHint() {
		this.changeChapterHint.setVisibility(View.GONE);
	}

	public boolean isHintShown() {
		return changeChapterHint.getVisibility() == View.VISIBLE;
	}

	/**
	 * Dismiss errors are swallowed; nothing happens when no wait dialog exists.
	 */
	public void dismissWaitDialog() {
		try {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
		} catch (Throwable ex) {

		}
	}

	/**
	 * A null result finishes without setting a result, so the caller gets the default result code.
	 */
	public void finishWithResult(Intent result) {
		if (result != null)
			setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * No-op when setupBatchBuyTitle has not run, as for Ximalaya books.
	 */
	public void setBatchBuyVisible(boolean visible) {
		if(contentBuyButton != null){
			contentBuyButton.setVisibility(visible? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Swaps the old title bar for the new one and turns its right-hand text into a batch-buy
	 * button, hidden until setBatchBuyVisible(true).
	 */
	public void setupBatchBuyTitle(){
		findViewById(R.id.jiu_title).setVisibility(View.GONE);

		View view = findViewById(R.id.new_title);
		view.setVisibility(View.VISIBLE);

		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.label_content);
		tvContent.setText(R.string.batch_buy);
		tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// Returns to the caller with content_2_buy set to true.
				Intent data = new Intent();
				data.putExtra("content_2_buy", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		contentBuyButton = tvContent;
		contentBuyButton.setVisibility(View.GONE);
	}

	/**
	 * Posted to the list's UI-thread queue, so it may be called from any thread and runs after
	 * pending layout.
	 */
	public void refreshItem(final ItemWrapper sectionItem) {
		chapterList.post(new Runnable() {

			@Override
			public void run() {
				VoiceBookCategoryActivity.this.refreshItemView(sectionItem);
			}
		});
	}

	/**
	 * Does nothing before initView has found the list. The update is posted to the UI thread.
	 */
	public void setChapters(final List chapters) {
		if (chapterList == null)
			return;

		chapterList.post(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					adapter.setDataArray(chapters);
				}
				if (jumpPending) {
					jumpPending = false;

					int selectedIndex = findSelectedIndex(chapters);
					if (selectedIndex > -1) {
						// Keeps one row above the selected one visible, e.g. selected index 7
						// scrolls to 6 and index 0 stays at 0; with no selection the list goes to
						// the top.
						chapterList.setSelection(Math.max(selectedIndex - 1, 0));
					} else {
						chapterList.setSelection(0);
					}
				}
			}
		});
	}

	/**
	 * A null pagination or one with at most one page hides the navigator and any open hint.
	 * Otherwise it wraps the pagination in a PageInfo whose getters read the captured object on
	 * each call, then updates both the navigator and the picker. Unlike setChapters, this runs on
	 * the calling thread.
	 */
	public void setPagination(final BaseNdData.Pagination pageInfo) {
		final boolean gone = pageInfo == null || pageInfo.pageNum <= 1;
		pageNavigator.setVisibility(gone ? View.GONE : View.VISIBLE);
		if (gone) {
			hideHint();
		}
		else{
			com.tormelin.widgets.PageNavigateView.PageInfo data =new com.tormelin.widgets.PageNavigateView.PageInfo() {
				
				@Override
				public int getCurrentPage() {
					return pageInfo.pageIndex;
				}

				@Override
				public int getTotalPages() {
					return pageInfo.pageNum;
				}

				@Override
				public int getTotalCount() {
					return pageInfo.recordNum;
				}

				@Override
				public int getPageSize() {
					return pageInfo.pageSize;
				}
			};
			pageNavigator.updatePageInfo(data);
			
			setupPageSelector(data);
		}
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.hold, R.anim.hold);;
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.hold, R.anim.hold);
	}

	/**
	 * Starts the slide-out animation on the panel and finishes immediately, without waiting for
	 * the animation to end.
	 */
	@Override
	public void finish() {
		Animation animationOut = AnimationUtils.loadAnimation(this,
				R.anim.out_to_bottom);

		View view = findViewById(R.id.main_group);
		view.setAnimation(animationOut);
		animationOut.start();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 313179085: {
			// Repeats the Wi-Fi dialog's second-button action, dismissing wifiDialog and
			// downloading the section captured by the last showWifiDialog call; it does nothing if
			// no dialog was shown.
			if (dialogListener != null) {
				dialogListener.onSecondButton(wifiDialog);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The message and confirm text switch between listening and downloading wording according to
	 * isPlayChapter. The callback is also stored in dialogListener so onActivityResult can replay
	 * it.
	 */
	public void showWifiDialog(final ItemWrapper section, final boolean isPlayChapter) {
		wifiDialog = RealVoiceDialogs
				.showWifiDialog(
						this,
						isPlayChapter ? R.string.voice_no_wifi_listener : R.string.voice_no_wifi_download,
						R.string.cancel,
						isPlayChapter ? R.string.continue_listener : R.string.continue_download,
						(dialogListener = new RealVoiceDialogs.DialogCallback() {

							@Override
							public void onFirstButton(Dialog dialog) {
								dialog.dismiss();
							}

							@Override
							public void onSecondButton(Dialog dialog) {
								dialog.dismiss();
								presenter.downloadItem(section, isPlayChapter);
							}

							@Override
							public void onConfirmedWithCheck(Dialog dialog) {
								// A confirmation with the check option reloads through the
								// controller rather than downloading.
								presenter.load();
							}
						}), null, presenter.sourceUrl+RealVoiceActivity.realVoiceSuffix);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sound_book_category);

		// Set before the first load so the initial chapter list scrolls to the selected chapter.
		jumpPending = true;
		presenter = new VoiceChapterPresenter(this);
		boolean isXimalaya = getIntent().getBooleanExtra(RealVoiceActivity.ximalayaExtra, false);
		adapter = new ChapterListAdapter(this, isXimalaya);
		
		// The batch-buy title is set up only for books that are not from Ximalaya.
		if(!isXimalaya)
			setupBatchBuyTitle();
		
		initView();

		// Runs last so the views the controller calls back into already exist.
		presenter.handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {

		// The controller is released before the dialogs are torn down; dismiss errors are ignored
		// and both fields are cleared.
		presenter.release();

		if (wifiDialog != null) {
			try {
				wifiDialog.dismiss();
			} catch (Throwable ex) {

			}
			wifiDialog = null;
		}
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
			} catch (Throwable ex) {

			}
			waitDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open hint overlay, and only a second press goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isHintShown()) {
			hideHint();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		presenter.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		presenter.resume();
	}

	/**
	 * Places the hint a full list height below its final position, then animates it into place
	 * while fading in a dark background. A click on the hint hides it.
	 */
	public void showHint() {

		final int listHeight = (int) getResources().getDimension(
				R.dimen.chapter_list_height);

		changeChapterHint.setVisibility(View.VISIBLE);
		changeChapterHint.scrollTo(0, -listHeight);

		changeChapterHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHintShown())
					hideHint();
			}
		});

		c.f.a.q translateAnimation = c.f.a.q
				.c0(0, 1);
		translateAnimation.m(new LinearInterpolator());
		translateAnimation.F(new c.f.a.q.g() {

			@Override
			public void onAnimationUpdate(c.f.a.q anim) {
				float value = (float) anim.N();
				// For a value v, the colour has zero RGB and alpha (int)(50*v) in the top byte, so
				// v=1 gives alpha 50 of 255 and v=0 is fully transparent.
				int alpha = ((int) (50 * value)) << 24;
				// The offset is listHeight*(1-v), so v=0 leaves the hint a full list height down
				// and v=1 brings it to 0.
				int scrollY = (int) (listHeight * (1 - value));

				// Guards against the view field being null when an update arrives.
				if (changeChapterHint != null) {
					changeChapterHint.setBackgroundColor(alpha);
					changeChapterHint.scrollTo(0, -scrollY);
				}
			}
		});
		translateAnimation.k(200);
		translateAnimation.r();
	}
}
