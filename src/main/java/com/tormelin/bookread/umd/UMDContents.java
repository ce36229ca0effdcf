/*
 * Shows the chapter list of a parsed book and opens the chosen chapter in the text or comic
 * viewer. onCreate first runs initData, which parses the file into book, sets openType and
 * publishes the offsets and chapter list to static fields. It then runs onContentReady, which
 * either hands the file straight to a viewer or posts a message whose handler calls restoreOffset
 * to select the chapter holding a given offset. The static fields also back
 * getAdjacentChapterOffset and getChapterName, so those lookups reflect the most recently
 * initialised instance. Paging uses Integer.MAX_VALUE as the page size.
 */
package com.tormelin.bookread.umd;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.iconifiedText.IconItem;
import com.tormelin.browser.iconifiedText.IconifiedTextAdapter;
import com.tormelin.changdulib.ebook.CoverExtractor;
import com.tormelin.changdulib.parser.umd.DownloadCallback;
import com.tormelin.changdulib.ebook.NdbBookParser;
import com.tormelin.changdulib.ebook.NdbParser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.LocalFileFavorite;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UMDContents extends ContentActivity {

	public static final int RESULT_CHAPTER_CHANGED = 1000;
	public static int RESULT_BACK = 3;
	private final String coverDir = "/covers/";

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_COMIC = 2;
	
	private int openType = 0;
	/**
	 * These are static so the static lookups can reach them; initData sets both together and
	 * clears both together on failure.
	 */
	private static DownloadCallback chapters;
	private static int[] chapterOffsets;
	
	private NdbBookParser book = new NdbBookParser();
	private String filePath = null;
	private boolean noChapters = false;

	private static final int REQUEST_READ = 1001;
	private int savedIndex = -1;

	private View pageView = null;
	
	private boolean returnToCaller = false;
	
	private String bookTitle = null;

	private String fromSource = null;

	private boolean isLoaded = false;
	private boolean isOpenedExternally;
	
	private IconifiedTextAdapter chapterAdapter = null;
	private int chapterCount = 0;
	/**
	 * One-based page of the list shown now; targetPage and selectedIndex hold the page and row
	 * chosen by showChapter.
	 */
	private int currentPage = 1;

	private int selectedIndex = -1;
	private int targetPage = -1;
	
	private ChapterHandler handler = new ChapterHandler(this);
	/**
	 * Passes the page count to updatePageInfo. With 5 chapters, 5 % Integer.MAX_VALUE is 5, so the
	 * count is 0 + 1 = 1; only an empty list takes the first branch, which also writes the page
	 * and count into the jump field.
	 */
	private void setPage(int pageNum){
		if(book.getChapters().size() % Integer.MAX_VALUE == 0){
			updatePageInfo(pageNum, book.getChapters().size() / Integer.MAX_VALUE);
			jumpTextView.setText((pageNum + "/" + book.getChapters().size() / Integer.MAX_VALUE));
		}else{
			updatePageInfo(pageNum, book.getChapters().size() / Integer.MAX_VALUE + 1);
		}
	}
	/**
	 * Applies only when launched from the file browser: text books go straight to the text viewer,
	 * resuming from the saved history record, and comics go to ComicActivity. Returns true only in
	 * the text case.
	 */
	private boolean openExternal() {
		if (fromSource != null && fromSource.equals("FileBrowser")) {
			if (openType == TYPE_TEXT) {
				ReadingDatabase db = DatabaseManager.getShelfDatabase();
				LocalFileFavorite favorite = db.getHistoryRecord(filePath);
				long location = 0;
				int sectOffset = 0;
				int actualOffset = 0;
				if (favorite != null) {
					// The history record's modified time, sort index and word count are forwarded
					// as location, sectOffset and actualOffset; without a record all three are 0.
					location = favorite.getModifiedTime();
					sectOffset = favorite.getSortIndex();
					actualOffset = favorite.getWordCount();
				}
				Intent intent = new TextViewerIntents.Builder(this).build();
				intent.putExtra("from", "FileBrowser");
				intent.putExtra("absolutePath", filePath);
				intent.putExtra("location", location);
				intent.putExtra("sectOffset", sectOffset);
				intent.putExtra("actualOffset", actualOffset);
				this.startActivityForResult(intent, REQUEST_READ);
				return true;
			}else if(openType == TYPE_COMIC){
				Intent newIntent = new Intent();
				newIntent = new Intent(getBaseContext(),ComicActivity.class);
				
				newIntent.setData(Uri.fromFile(new File(filePath)));
				startActivity(newIntent);
				finish();
			}
					
		}
		return false;
	}

	/**
	 * An unmatched position gives index -1, which showChapter turns into page 1 with row -1.
	 */
	private void restoreOffset() {
		long totalOffset = getIntent().getLongExtra("totalOffset", 0);
		int offset = getIntent().getIntExtra("offset", 0);
		int startIndex = findChapterIndex(totalOffset, offset);

		showChapter(startIndex);
	}

	/**
	 * Treats chapterOffsets as ascending chapter start offsets and returns the chapter whose start
	 * is at or before totalSize + offset. With offsets {0, 100, 250}, 120 stops at 250 and returns
	 * 1, 100 matches exactly and returns 1, and 300 passes every entry and returns 2. A null or
	 * empty array gives -1.
	 */
	private static int findChapterIndex(long totalSize, int offset) {
		long total = totalSize + offset;
		if (UMDContents.chapterOffsets == null) {
			return -1;
		}

		int lastIndex = UMDContents.chapterOffsets.length - 1;

		for (int i = 0; i < UMDContents.chapterOffsets.length; i++) {
			if (total <= UMDContents.chapterOffsets[i]) {
				if (total == UMDContents.chapterOffsets[i] || i == 0) {
					return i;
				}
				return i - 1;
			}
			if (i == lastIndex && total >= UMDContents.chapterOffsets[lastIndex]) {
				return lastIndex;
			}
		}
		if (offset == 1 && lastIndex >= 0
				&& total >= UMDContents.chapterOffsets[lastIndex]) {
			return lastIndex;
		}
		return -1;
	}

	/**
	 * Rebuilds the adapter from the static chapter list for currentPage. An empty list sets
	 * noChapters and shows one placeholder row, which onChapterItemClick then opens at location 0.
	 */
	private void refreshChapterList() {
		DownloadCallback catalogList = chapters;
		if (catalogList == null) {
			return;
		}
		chapterCount = catalogList.size();
		List<IconItem> items = new ArrayList<IconItem>();
		int i = (currentPage - 1 ) * Integer.MAX_VALUE;
		if (!catalogList.isEmpty()) {
			for (int l = 0; l < Integer.MAX_VALUE; l++) {
				if(++i > chapterCount){
					break;
				}
				items.add(new IconItem(catalogList.get(i-1).getTitle(), null));
			}
		} else {
			noChapters = true;
			items.add(new IconItem(this.getString(R.string.no_chapter), null));
		}
		chapterAdapter = new IconifiedTextAdapter(this);
		chapterAdapter.setItems(items);
		chapterListView.setAdapter(chapterAdapter);
		// The saved row is highlighted only when the page being shown is the one showChapter
		// targeted.
		if(currentPage == targetPage)
		chapterAdapter.setSelectedIndex(selectedIndex);
	}

	/**
	 * Splits a chapter index into a one-based page and a row: index 7 gives page 7 /
	 * Integer.MAX_VALUE + 1 = 1 and row 7.
	 */
	private void showChapter(int chapterIndex) {
		this.targetPage = chapterIndex / Integer.MAX_VALUE + 1;
		currentPage = this.targetPage;
		selectedIndex = chapterIndex % Integer.MAX_VALUE;
		setPage(this.targetPage);
		refreshChapterList();
		if(currentPage == targetPage){
			chapterListView.setSelection(selectedIndex);
			chapterListView.requestFocus();
		}

		selectContentTab(0);

		updateEmptyState(0);
		
		if (book.getChapterCount() > Integer.MAX_VALUE ) {
			floorLayout.setVisibility(View.VISIBLE);
		} else {
			floorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * side is both the amount added to reference before the search and the direction: 1 returns
	 * the previous chapter's start, 2 the next one's, and anything else -1. With offsets {0, 100,
	 * 250} and reference 120, side 1 searches 121, finds chapter 1 and returns 0; side 2 searches
	 * 122 and returns 250.
	 */
	public static int getAdjacentChapterOffset(long reference, int side) {
		int chapterIndex = findChapterIndex(reference, side);
		if (chapterIndex == -1) {
			return -1;
		}

		switch (side) {
		case 1:
			if (chapterIndex <= 0) {
				return -1;
			}
			return UMDContents.chapterOffsets[chapterIndex - 1];
		case 2:
			if (chapterIndex >= chapterOffsets.length
					|| ++chapterIndex >= chapterOffsets.length) {
				return -1;
			}
			return UMDContents.chapterOffsets[chapterIndex];
		}

		return -1;
	}

	/**
	 * Any exception from the list lookup is logged and yields an empty name, the same result as an
	 * unmatched offset.
	 */
	public static String getChapterName(long totalOffset) {
		int index = findChapterIndex(totalOffset, 0);
		if (index == -1) {
			return "";
		}
		try {
			if (index < chapters.size()) {
				return chapters.get(index).getTitle();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return "";
	}

	private void initData() {
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		filePath = bundle.getString("absolutePath");
		fromSource = bundle.getString("from");

		isFromBrowser = bundle.getBoolean(
				"from_the_outside", false);

		try {
			// These steps share one try, so a failure before parsing leaves openType at 0 and
			// clears the static chapter data.
			new CoverExtractor(filePath).parseChapters();
			// The title is the file name between the last slash and the last dot. If the last dot
			// comes before the slash, as in /books/v1.0/novel, the title runs to the end and gives
			// novel.
			int s = filePath.lastIndexOf("/");
			int e = filePath.lastIndexOf(".");
			if (e <= s) {
				e = filePath.length();
			}
			bookTitle = filePath.substring(s + 1, e);
			
			openType = NdbParser.parse(filePath, book);
			
			chapterOffsets = book.chapterOffsets;
			chapters = book.getChapters();
		} catch (Exception e) {
			chapterOffsets = null;
			chapters = null;
			Logger.error(e);
		}
		
		
	}

	@Override
	protected void onItemLongPress(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemLongPress(parent, view, position, id);
	}

	@Override
	protected boolean handleBackKey() {
		return super.handleBackKey();
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
		isOpenedExternally = openExternal();
		if (isOpenedExternally) {
			return;
		}

		// The message is handled on the thread the handler was created on, so restoreOffset
		// updates views there after onCreate has returned.
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}

	@Override
	protected void onContentLayoutShown() {
		super.onContentLayoutShown();
	}
	
	/**
	 * Clamps the typed page to the valid range, and text that is not a number selects the last
	 * page. With 5 chapters any entry, such as 3 or -2, ends at page 1.
	 */
	@Override
	protected void onJumpToChapter(String number) {
		
		super.onJumpToChapter(number);
		if (number.equals("")) {
			return;
		}
		int toPageIndex = 1;
		try {
			toPageIndex = (Integer.parseInt(number));
		} catch (NumberFormatException e) {
			toPageIndex = book.getChapters().size() / Integer.MAX_VALUE + 1;
			Logger.warn(e);
		}
		
		toPageIndex = (toPageIndex > 0 ? 
				(
				 toPageIndex < (book.getChapters().size() / Integer.MAX_VALUE + 1)?toPageIndex:
				 (book.getChapters().size() % Integer.MAX_VALUE == 0 ? book.getChapters().size() / Integer.MAX_VALUE
				:book.getChapters().size() / Integer.MAX_VALUE + 1)
				): 1);
		setCurrentPage(toPageIndex);
	}
	
	@Override
	protected void onNextPage(View landscapeView){
		super.onNextPage(landscapeView);
		if(currentPage * Integer.MAX_VALUE < book.getChapters().size()){
			setPage(++currentPage);
			refreshChapterList();
		}
		else{
			setPage(currentPage = 1);
			refreshChapterList();
		}
	}
	@Override
	protected void onPrevPage(View landscapeView){
		super.onPrevPage(landscapeView);
		if(currentPage > 1){
			setPage(--currentPage);
			refreshChapterList();
		}else{
			setPage(currentPage = book.getChapters().size() / Integer.MAX_VALUE + 1);
			refreshChapterList();
		}
	}
	/**
	 * Clamps the page to 1 through the last page and returns early when it is unchanged, so the
	 * list is not rebuilt.
	 */
	public void setCurrentPage(int page) {
		if (page <= 0) {
			page = 1;
		}
		if (page >= (book.getChapters().size() / Integer.MAX_VALUE + 1)) {
			page = (book.getChapters().size() % Integer.MAX_VALUE == 0 ? book.getChapters().size() / Integer.MAX_VALUE
					:book.getChapters().size() / Integer.MAX_VALUE + 1);
		}
		if (page == currentPage) {
			return;
		}
		currentPage = page;
		setPage(page);
		refreshChapterList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_READ) {
			// The reader reports a chapter change through totalOffset and offset extras, and the
			// list reselects that chapter; any other result closes this list too.
			if (resultCode == RESULT_CHAPTER_CHANGED) {
				long totalOffset = intent.getLongExtra("totalOffset", 0);
				int offset = intent.getIntExtra("offset", 0);
				int startIndex = findChapterIndex(totalOffset, offset);

				showChapter(startIndex);
			} else {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	
	@Override
	public void onConfigurationChanged(Configuration t) {
		super.onConfigurationChanged(t);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTheme(R.style.ListScrollBar);
		
		// initData must run first, because openExternal and the handler's restoreOffset read
		// filePath, openType and book.
		initData();
		
		onContentReady();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending restore message so it cannot act on a destroyed activity.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onBackPressedAction() {
		super.onBackPressedAction();
		
		finish();
	}

	@Override
	protected Bundle getLaunchExtras() {
		Bundle launchExtras = new Bundle();
		launchExtras.putInt("type", 1);
		launchExtras.putString("bookName", getIntent().getStringExtra("filepath"));
		launchExtras.putString("bookID", getIntent().getStringExtra("markBookId"));
		launchExtras.putString("url", getIntent().getStringExtra("key_primeval_url"));
		launchExtras.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		launchExtras.putString("chapterName", getIntent().getStringExtra("chapterName"));
		return launchExtras;
	}

	@Override
	protected Bundle getLaunchArguments() {
		String title = "";
		Bundle bundle = new Bundle();
		String filepath = getIntent().getStringExtra("filepath");
		String markBookId = getIntent().getStringExtra("markBookId");
		String bookUrl = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		if(!TextUtils.isEmpty(filepath)){
			bundle.putInt("type", 1);
			bundle.putString("bookName", filepath);
			bundle.putString("bookID", markBookId);
			bundle.putString("url", bookUrl);
			bundle.putInt("chapterIndex",chapterIndex);
			bundle.putString("chapterName",chapterName);
		}else{
			bundle.putInt("type", 0);
			title = getIntent().getStringExtra("booknoteids");
			bundle.putString("bookName", title);
		}
		return bundle;
	}

	@Override
	protected void initContentLayout() {
		super.initContentLayout();
	}

	@Override
	protected void onChapterItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onChapterItemClick(parent, view, position, id);
		
		chapterAdapter.setSelectedIndex(position);
		chapterAdapter.notifyDataSetChanged();
		
		if (openType == TYPE_TEXT) {

			if (returnToCaller) {
				setResult(RESULT_BACK);
			} else {
				// Closes any text viewer already on the activity stack before a new one starts.
				BaseActivity textActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {

					@Override
					public boolean test(BaseActivity candidate) {
						return ViewType.text_view.equals(candidate.getActivityType());
					}
				});
				if (textActivity != null) {
					textActivity.finish();
				}
				Intent intent = new TextViewerIntents.Builder(this).build();

				Bundle b = new Bundle();
				if (!noChapters) {
					// Adds the chapters on earlier pages to turn the row position into a chapter
					// index; the exported text starts with a 2-byte byte-order mark that the
					// chapter offsets leave out.
					b.putLong("location", book.getChapterLocation(position + (currentPage - 1) * Integer.MAX_VALUE) + 2);
				} else {
					b.putLong("location", 0);
				}
				b.putInt("sectOffset", 0);
				b.putString("absolutePath", filePath);

				intent.putExtras(b);
				this.startActivityForResult(intent, REQUEST_READ);
			}
			// The list finishes itself after any text-chapter click, whichever branch ran.
			this.finish();
		}
		
		// Comics open for result, and unlike the text case this list stays open.
		if(openType == TYPE_COMIC){
			Intent newIntent = new Intent();
			newIntent = new Intent(getBaseContext(),ComicActivity.class);
			
			newIntent.setData(Uri.fromFile(new File(filePath)));
			startActivityForResult(newIntent,REQUEST_READ);
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep it alive; any message triggers
	 * restoreOffset.
	 */
	private static class ChapterHandler extends Handler {
		private final WeakReference<UMDContents> activityRef;

		public ChapterHandler(UMDContents activity) {
			activityRef = new WeakReference<UMDContents>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				UMDContents activity = activityRef.get();
				activity.restoreOffset();
			}
		}
	}
}
