/*
 * Lists the text and HTML entries of a RAR or ZIP archive as chapters, restores the last-read
 * chapter from reading history, and opens a chosen chapter in the text reader. onCreate builds the
 * archive object, the naturally sorted chapter list and two parallel lists from the intent path.
 * onContentReady then restores the position and fills the list. Selecting a chapter, pressing
 * back, or a next/previous result from the reader starts a worker thread that extracts the entry
 * to a file and posts a message. handleLoadResult then runs on the handler's thread, launches the
 * reader with the chapter lists and finishes this activity.
 */
package com.tormelin.browser.compressfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.iconifiedText.FileTypeAdapter;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.sort.NaturalNameComparator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class CompressFileActivity extends ContentActivity
{
	/**
	 * Null when the intent has no path or the factory rejects the file; buildChapters then leaves
	 * chapters empty.
	 */
	private CompressFile compressFile = null;
	private String compressFilePath = null;
	
	/**
	 * Text and HTML entries in natural name order, each remembering its index in the archive's
	 * full entry list; chapterPosition indexes into this list.
	 */
	private ArrayList<IconifiedFileItem> chapters = new ArrayList<IconifiedFileItem>();
	/**
	 * chapterName and chapterFilePath are set by the worker thread before it posts to
	 * messageHandler; handleLoadResult reads them once the message arrives.
	 */
	private String chapterName;
	private String chapterFilePath = null;
	/**
	 * -1 means no chapter chosen or restored yet; back then finishes instead of reopening a
	 * chapter.
	 */
	private int chapterPosition = -1;
	
	/**
	 * Readable entries (images, text and HTML) sorted by name and passed to the reader, so it is
	 * not the same list as chapters.
	 */
	public ArrayList<String> fileList = null;
	/**
	 * Same order as chapters: filePathList holds each chapter's name and compressEntryIdList its
	 * archive entry index as a string, because both go into string-list extras.
	 */
	public ArrayList<String> filePathList = new ArrayList<String>();
	public ArrayList<String> compressEntryIdList = new ArrayList<String>();
	
	private FileTypeAdapter chapterAdapter = null;
	private MessageHandler messageHandler = new MessageHandler(this);
	
	private int currentPage = 1;
	private int pageCount = 0;
	/**
	 * With Integer.MAX_VALUE every chapter fits on page one: pageCount = (n - 1) / MAX_VALUE + 1
	 * gives 1 for n = 5 and also for n = 0, since -1 / MAX_VALUE truncates to 0.
	 */
	private final int CHAPTERS_PER_PAGE =Integer.MAX_VALUE;	//使分页功能失效
	
	/**
	 * REQUEST_READ is the request code used to start the reader; the reader's result code is
	 * compared against REQUEST_NEXT_CHAPTER and REQUEST_PREV_CHAPTER in onActivityResult.
	 */
	public static final int REQUEST_READ = 1000;
	public static final int REQUEST_NEXT_CHAPTER = 1001;
	public static final int REQUEST_PREV_CHAPTER = 1002;
	public static final int REQUEST_SHOW_PAGE = 1004;
	
	/**
	 * Shows the page-navigation bar only when more than one page exists and passes the page
	 * numbers to the base class.
	 */
	private void updatePageState(int pageIndex)
	{
		if (pageCount > 1)
			floorLayout.setVisibility(View.VISIBLE);
		else
			floorLayout.setVisibility(View.GONE);
		updatePageInfo(pageIndex, pageCount);
	}
	
	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity reachable;
	 * if it has been collected the message is dropped. The no-argument Handler binds to the looper
	 * of the thread that creates the activity.
	 */
	private static class MessageHandler extends Handler
	{
		private final WeakReference<CompressFileActivity> activityRef;
		public MessageHandler(CompressFileActivity activity)
		{
			activityRef = new WeakReference<CompressFileActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(activityRef.get() != null)
			{
				activityRef.get().handleLoadResult(msg);
			}
		}
	}
	
	/**
	 * Runs after a worker has extracted a chapter, and chapterFilePath's suffix picks the branch.
	 * Text opens the reader with saved history offsets when they are found. HTML first writes a
	 * zeroed history row. Either branch passes the chapter lists, starts the reader and finishes
	 * this activity, while other suffixes only hide the waiting indicator.
	 */
	private void handleLoadResult(Message msg)
	{
		if (chapterFilePath!= null) 
		{
			Intent nIntent;
			TextViewerIntents.Builder builder = new TextViewerIntents.Builder(this);
			if (AppUtils.endsWithAnySuffix(chapterFilePath, R.array.fileEndingText))
			{
				Bundle extras = new Bundle();
				extras.putString("from", "RARBrowser");
				extras.putString("absolutePath", this.compressFilePath);
				extras.putString("chapterName", chapterName);

				if (this.chapterName != null)
				{
					// Cursor columns 2, 3 and 15 are copied into location, sectOffset and
					// actualOffset; the cursor is closed on both the found and empty paths.
					Cursor c = DatabaseManager.getShelfDatabase().queryHistoryByFileAndChapter(this.compressFilePath, this.chapterName);
					if (c != null && c.getCount() > 0)
					{
						c.moveToFirst();
						extras.putLong("location", c.getLong(2));
						extras.putInt("sectOffset", c.getInt(3));
						extras.putInt("actualOffset", c.getInt(15));
						builder.setFromHistory(true);
						c.close();
					} else if (c != null) {
						c.close();
					}
				}
				
				//该机型不传递章节列表
				if(!"SM-N7507".equalsIgnoreCase(Build.MODEL)){
					extras.putStringArrayList("filePathList", this.filePathList);
					extras.putStringArrayList("fileList", this.fileList);
					extras.putStringArrayList("compressEntryIdList",
							this.compressEntryIdList);
				}
				
				extras.putInt("filePosition", this.chapterPosition);
				extras.putString("compressFileAbsolutePath", this.compressFilePath);
				// These values come from the chosen chapter item, and the second chapterName put
				// replaces the one added above.
				extras.putInt("chapterIndex", chapters.get(this.chapterPosition).getEntryIndex());
				extras.putString("chapterName", chapters.get(this.chapterPosition).getName());
				
				nIntent = builder.build();
				nIntent.putExtras(extras);
				this.startActivityForResult(nIntent, REQUEST_READ);
				this.finish();
			} else if (AppUtils.endsWithAnySuffix(chapterFilePath, R.array.fileEndingHTML)
					&& !"SM-N7507".equalsIgnoreCase(Build.MODEL))
			{
				Bundle extras = new Bundle();
				extras.putString("from", "RARBrowser");
				extras.putString("absolutePath", this.compressFilePath);
				extras.putString("chapterName", chapterName);
				
				if (this.chapterName != null)
				{
					ReadingDatabase dao = DatabaseManager.getShelfDatabase();
					try
					{
						// Records the archive and chapter with zero progress; a failure is logged
						// and the reader still opens.
						dao.saveHistoryProgress(this.compressFilePath, "", 0L, 0, 0L, 0, 0, 0, this.chapterName);
					} catch (Exception e)
					{
						Logger.printException(e);
					}
				}
				
				extras.putStringArrayList("filePathList", this.filePathList);
				extras.putInt("filePosition", this.chapterPosition);
				extras.putString("compressFileAbsolutePath", this.compressFilePath);
				extras.putStringArrayList("fileList", this.fileList);
				extras.putStringArrayList("compressEntryIdList",
						this.compressEntryIdList);
				extras.putInt("chapterIndex", chapters.get(this.chapterPosition).getEntryIndex());
				extras.putString("chapterName", chapters.get(this.chapterPosition).getName());
				
				nIntent = builder.build();
				nIntent.putExtras(extras);
				CompressFileActivity.this.startActivityForResult(nIntent, REQUEST_READ);
				CompressFileActivity.this.finish();
			} else
			{
				AppUtils.endsWithAnySuffix(chapterFilePath, R.array.fileEndingImage);
			}
		}	
				
		this.hideWaiting();
	}
	
	/**
	 * Needs compressFile from readIntentPath. Returns early, leaving chapters empty and pageCount
	 * 0, when the archive or either list is null.
	 */
	private void buildChapters()
	{
		if (compressFile == null)
			return;
		
		this.fileList = compressFile.getReadableFiles();
		ArrayList<String> entryNames = compressFile.getEntryNames();
		if (fileList == null)
			return;
		
		if (entryNames == null)
			return;
		
		//对文件进行排序
		try {
			// A sort failure is printed and the list keeps the order it was returned in.
			Collections.sort(fileList, new NaturalNameComparator(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//过滤TXT和HTML文件
		for (int i = 0; i < entryNames.size(); i++)
		{
			if (AppUtils.endsWithAnySuffix(entryNames.get(i), R.array.fileEndingHTML)
					|| AppUtils.endsWithAnySuffix(entryNames.get(i), R.array.fileEndingText))
			{
				IconifiedFileItem cptr = new IconifiedFileItem(entryNames.get(i), entryNames.get(i));
				// i is the position in the unsorted entry list, kept so ZIP extraction can still
				// find the entry after chapters is re-sorted.
				cptr.setEntryIndex(i);
				chapters.add(cptr);
			}
		}

		try {
			Collections.sort(chapters, new NaturalNameComparator(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// chapterPosition is still -1 here, so currentPage = -1 / MAX_VALUE + 1 = 1.
		pageCount = (chapters.size() - 1) / CHAPTERS_PER_PAGE + 1;
		currentPage = (chapterPosition / CHAPTERS_PER_PAGE) + 1;
	}
	
	/**
	 * Must run after buildChapters. Example: entries b.txt at index 0 and a.txt at index 3 sort to
	 * chapters [a.txt, b.txt], giving filePathList [a.txt, b.txt] and compressEntryIdList ["3",
	 * "0"].
	 */
	private void buildEntryLists()
	{
		String chapterName;
		int id;
		for (int i = 0; i < chapters.size(); i++)
		{
			chapterName = chapters.get(i).getName();
			filePathList.add(chapterName);
			
			id = chapters.get(i).getEntryIndex();
			compressEntryIdList.add(Integer.toString(id));
		}
	}
	
	/**
	 * Moves chapterPosition to the bookmarked chapter and shows its page. For ZIP the bookmark's
	 * page-count field is matched against entry indexes. Other archives match the bookmarked name
	 * against the chapter names.
	 */
	private void restorePosition()
	{
		ReadingDatabase dao = DatabaseManager.getShelfDatabase();
		try
		{
			LocalFileFavorite lBookmark = dao.getHistoryRecord(this.compressFilePath);
			// Without a history record or readable list, chapterPosition keeps its value (-1 on
			// first open); a chapter that is not found also leaves it unchanged.
			if (lBookmark != null && this.fileList != null)
			{
				int mode = compressFile.getMode();
				if (mode == CompressFile.TYPE_ZIP)
				{
					int id = lBookmark.getPageCount();
					for (int i = 0, sz = chapters.size(); i < sz; i++)
					{
						if (chapters.get(i).getEntryIndex() == id)
						{
							chapterPosition = i;
							break;
						}
					}
				} 
				else
				{
					for (int i = 0, sz = chapters.size(); i < sz; i++)
					{
						if (chapters.get(i).getName().equals(lBookmark.getZipName()))
						{
							chapterPosition = i;
							break;
						}
					}
				}
			}
			
			// Recomputed so the restored chapter's page is shown, and scroll=true moves the list
			// to it. An exception skips this refresh and the list stays unfilled.
			currentPage = (chapterPosition / CHAPTERS_PER_PAGE) + 1;
			updatePageState(currentPage);
			refreshPageList(true);
			
		} catch (Exception e)
		{
			Logger.error(e);
		}
	}
	
	private void readIntentPath()
	{
		// Copies the archive path into the filepath extra of the same intent, which
		// getLaunchArguments and getLaunchExtras read later. A null path leaves compressFile null.
		Intent intent = getIntent();
		compressFilePath = intent.getStringExtra("compressfilepath");
		intent.putExtra("filepath", compressFilePath);
		if (compressFilePath != null)
			this.compressFile = CompressFileFactory.createCompressFile(compressFilePath);
	}

	private void initData()
	{
		readIntentPath();
		buildChapters();
		buildEntryLists();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// initData must precede onContentReady, which reads chapters and pageCount.
		initData();
		onContentReady();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onBackPressedAction()
	{
		super.onBackPressedAction();
		
		// With a chapter chosen, back reopens it in the reader rather than leaving; for text or
		// HTML entries the result handler then finishes this activity.
		if (chapterPosition >= 0)
			loadChapter(chapterPosition);
		else
			finish();
	}
	
	@Override
	protected Bundle getLaunchArguments()
	{
		// Type 1 carries the book path, id, url and chapter when filepath is non-empty; otherwise
		// type 0 carries the booknoteids extra. filepath is empty when the intent had no
		// compressfilepath.
		Bundle extras = new Bundle();
		
		String path = getIntent().getStringExtra("filepath");
		String bid = getIntent().getStringExtra("markBookId");
		String url = getIntent().getStringExtra("key_primeval_url");
		int cix = getIntent().getIntExtra("chapterIndex", -1);
		String cname = getIntent().getStringExtra("chapterName");
		
		if (!TextUtils.isEmpty(path)) {
			extras.putInt("type", 1);
			extras.putString("bookName", path);
			extras.putString("bookID", bid);
			extras.putString("url", url);
			extras.putInt("chapterIndex", cix);
			extras.putString("chapterName", cname);
		} else {
			extras.putInt("type", 0);
			extras.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		
		return extras;
	}
	
	@Override
	protected Bundle getLaunchExtras()
	{
		// Unlike getLaunchArguments, always reports type 1, even when filepath is missing.
		Bundle extras = new Bundle();
		
		extras.putInt("type", 1);
		extras.putString("bookName", getIntent().getStringExtra("filepath"));
		extras.putString("bookID", getIntent().getStringExtra("markBookId"));
		extras.putString("url", getIntent().getStringExtra("key_primeval_url"));
		extras.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		extras.putString("chapterName", getIntent().getStringExtra("chapterName"));
		
		return extras;
	}
	
	@Override
	protected void initContentLayout()
	{
		super.initContentLayout();
	}
	
	@Override
	protected void onContentReady()
	{
		super.onContentReady();
		
		// restorePosition also fills the list; updateEmptyState receives 1 when no chapters were
		// built, else 0.
		updatePageState(currentPage);
		restorePosition();
		
		selectContentTab(0);
		if (pageCount > 1)
			floorLayout.setVisibility(View.VISIBLE);
		else
			floorLayout.setVisibility(View.GONE);
		updateEmptyState(chapters == null || chapters.size() == 0 ? 1 : 0);
	}

	@Override
	protected void onContentLayoutShown()
	{
		super.onContentLayoutShown();
	}
	
	@Override
	protected void onBeforeTabSelect(int index)
	{
		super.onBeforeTabSelect(index);
	}

	@Override
	protected void onTabSelected(int index)
	{
		super.onTabSelected(index);
	}
	
	@Override
	protected void onJumpToChapter(String indexName)
	{
		super.onJumpToChapter(indexName);
		
		// Empty input does nothing. Unparsable text falls back to pageCount, the last page, and
		// the result is clamped to 1..pageCount, so "abc" with one page jumps to page 1.
		if (indexName.equals(""))
			return;
		
		int pageIndex = pageCount;
		try
		{
			pageIndex = Integer.parseInt(indexName);
		} catch (NumberFormatException e)
		{
			Logger.error(e);
		}

		if (pageIndex <= 0)
			pageIndex = 1;
		else if (pageIndex >= pageCount)
			pageIndex = pageCount;
		
		setPage(pageIndex);
	}
	
	@Override
	protected void onNextPage(View sender)
	{
		super.onNextPage(sender);
		
		// Wraps from the last page to page 1; with a single page the list is rebuilt in place.
		if (currentPage < pageCount)
		{
			currentPage++;
			updatePageState(currentPage);
			refreshPageList(false);
			
		} else
		{
			currentPage = 1;
			updatePageState(currentPage);
			refreshPageList(false);
		}
	}

	@Override
	protected void onPrevPage(View sender)
	{
		super.onPrevPage(sender);
		
		// Wraps from page 1 to the last page.
		if (currentPage > 1 )
		{
			currentPage--;
			updatePageState(currentPage);
			refreshPageList(false);
				
		} else if (currentPage <= 1)
		{
			currentPage = pageCount;
			updatePageState(currentPage);
			refreshPageList(false);
		}
	}
	
	@Override
	protected void onChapterItemClick(AdapterView<?> container, View view, int relativeIndex, long id)
	{
		super.onChapterItemClick(container, view, relativeIndex, id);
		
		chapterAdapter.setSelectedIndex(relativeIndex);
		chapterAdapter.notifyDataSetChanged();
		
		// Converts the row index within the visible page to an index into chapters; on page 1 the
		// two are equal.
		this.chapterPosition = (currentPage - 1) * CHAPTERS_PER_PAGE + relativeIndex;
		loadChapter(chapterPosition);
	}
	
	@Override
	protected void onItemLongPress(AdapterView<?> container, View view, int relativeIndex, long id)
	{
		super.onItemLongPress(container, view, relativeIndex, id);
	}
	
	@Override
	protected boolean handleBackKey()
	{
		// Always returns true after reopening the current chapter or finishing.
		if (chapterPosition >= 0)
			loadChapter(chapterPosition);
		else
			finish();
		
		return true;
	}
	
	public void setPage(int pageIndex)
	{
		// Clamps to 1..pageCount and skips the rebuild when the page is already shown.
		if (pageIndex <= 0)
			pageIndex = 1;
		else if (pageIndex >= pageCount)
			pageIndex = pageCount;
		
		if (pageIndex == currentPage)
			return;
		
		currentPage = pageIndex;  
		updatePageState(currentPage);
		refreshPageList(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The reader's result code, not requestCode, picks next or previous. At the last chapter a
		// toast is shown and nothing is extracted.
		if (resultCode == REQUEST_NEXT_CHAPTER){// 下一章
			if (chapterPosition == chapters.size() - 1){
				ToastHelper.queueShortRes(R.string.last_chapter);
				return;
			}
            chapterPosition++;
            showWaiting(true, 0);
			// Extraction runs off the main thread. ZIP entries are found by name and archive entry
			// index, other archives by name without overwrite, and the empty message hands the
			// result to handleLoadResult.
			Thread nextThread = new Thread() {
				public void run() {
					chapterName = chapters.get(chapterPosition).getName();		/* section name */
					if (compressFile instanceof ZipCompressFile) 
						chapterFilePath = ((ZipCompressFile) compressFile).extractEntry(chapterName, chapters.get(chapterPosition).getEntryIndex());
					else 
						chapterFilePath = compressFile.extractFile2(chapterName, false);
					if(messageHandler != null)
						messageHandler.sendEmptyMessage(0);
				}
			};
			nextThread.start();	
		}else if (resultCode == REQUEST_PREV_CHAPTER){// 上一章
			// At the first chapter, or with no chapter chosen (-1), a toast is shown instead.
			if (chapterPosition <= 0){
				ToastHelper.queueShortRes(R.string.first_chapter);
				return;
			}
			chapterPosition--;
			showWaiting(true, 0);
			Thread nextThread = new Thread() {
				public void run() {
					chapterName = chapters.get(chapterPosition).getName();		/* section name */
					if (compressFile instanceof ZipCompressFile)
						chapterFilePath = ((ZipCompressFile) compressFile).extractEntry(chapterName, chapters.get(chapterPosition).getEntryIndex());
					else
						chapterFilePath = compressFile.extractFile2(chapterName, false);
					if(messageHandler != null)
						messageHandler.sendEmptyMessage(0);
				}
			};
			nextThread.start();	
		}
	}
	
	/**
	 * Builds a fresh adapter from the current page's slice of chapters. The restored chapter is
	 * highlighted only when it lies on this page, and scroll also moves and focuses the list on
	 * it.
	 */
	private void refreshPageList(boolean scroll)
	{
		this.chapterAdapter = new FileTypeAdapter(this);
		ArrayList<IconifiedFileItem> arrayList = new ArrayList<IconifiedFileItem>();
		for (int i = (currentPage - 1) * CHAPTERS_PER_PAGE, c = 0; i < chapters.size(); i++)
		{
			arrayList.add(chapters.get(i));
			c++;
			if (c >= CHAPTERS_PER_PAGE)
				break;
		}
		chapterAdapter.setItems(arrayList);
		chapterListView.setAdapter(chapterAdapter);
		
		if (currentPage == (chapterPosition / CHAPTERS_PER_PAGE) + 1)
		{
			// With MAX_VALUE per page the relative index equals chapterPosition; -1 % MAX_VALUE
			// stays -1 when nothing was restored.
			int relativeIndex = chapterPosition % CHAPTERS_PER_PAGE;
			chapterAdapter.setSelectedIndex(relativeIndex);
			
			if (scroll)
			{
				chapterListView.setSelection(relativeIndex);
				chapterListView.requestFocus();
			}
		}
	}
	
	/**
	 * Shows the waiting indicator before extracting on a worker thread. An index at or past
	 * chapters.size() sends no message, so handleLoadResult does not run.
	 */
	private void loadChapter(final int chapterIndex){
		this.showWaiting(true, 0);
		Thread thread = new Thread() {
			public void run() {
				if (chapterIndex < chapters.size()) {
					chapterName = chapters.get(chapterIndex)
							.getName();/* section name */
					if (compressFile instanceof ZipCompressFile)
						chapterFilePath = ((ZipCompressFile) compressFile)
								.extractEntry(chapterName,
										chapters.get(chapterIndex).getEntryIndex());
					else
						chapterFilePath = compressFile.extractFile2(
								chapterName, false);
					if (messageHandler != null)
						messageHandler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}
}
