/*
 * Shows the chapter list of a text book and returns the chapter the user picks to the caller. On
 * start, loadChapters runs on a worker thread: it reads the book's reading history and its stored
 * chapters, groups the chapters into pages and finds the last-read position. refreshHandler then
 * calls updateView. When the list is empty, updateView binds the SmartSplitChapter service to
 * split the book into chapters. The service's callbacks post progress and a reload request to
 * messageHandler. The options menu can clear or redo the split, and tapping a chapter sets
 * RESULT_CHAPTER_SELECTED with its location and finishes.
 */
package com.tormelin.bookread.text.readfile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.SmartSplitChapter;
import com.tormelin.bookread.text.SmartSplitChapterClient;
import com.tormelin.bookread.text.SmartSplitChapterService;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.ChapterDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.ndview.ChapterListAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChapterIdentify extends ContentActivity
{
    public static final int REQUEST_CODE_A = 81;
    public static final int REQUEST_CODE_B = 82;
	/**
	 * Result code passed to setResult in onChapterItemClick, with the chosen chapter's extras in
	 * the returned intent.
	 */
	public static final int RESULT_CHAPTER_SELECTED = 45;

	/* private variables */

	private static final int MSG_PROGRESS = 0;

	/**
	 * Message codes for messageHandler: MSG_PROGRESS carries a Bundle with "progress" for the
	 * progress bar; MSG_RELOAD makes onHandlerMessage clear and rebuild the chapter lists.
	 */
	private static final int MSG_RELOAD = 1;

	private static final int STATE_IDLE = 0;

	private static final int STATE_BUSY = 1;

	/**
	 * Read from the "absolutePath" extra in initData; stays null if the intent has no extras, and
	 * bindReadService then returns without binding.
	 */
	private String bookPath;

	private String chapterName = null;

	private boolean isProcessing = false;

	/**
	 * Set once bindReadService has issued a bind, so repeated empty-list refreshes don't bind
	 * again; only the reset menu action sets it back to false.
	 */
	private boolean splitRequested = false;

	/**
	 * Volatile because onSplitComplete clears it from the service callback while unbindReadService
	 * reads it in onDestroy.
	 */
	private volatile boolean serviceBound = false;

	private ChapterListAdapter chapterAdapter = new ChapterListAdapter(this);

	private ArrayList<FavoriteItem> allChapters = null;

	/**
	 * One list per page; loadChapters only appends to it, so callers must clear it before
	 * reloading or pages would repeat.
	 */
	private ArrayList<ArrayList<FavoriteItem>> pagedChapters = new ArrayList<ArrayList<FavoriteItem>>();

	private ArrayList<FavoriteItem> currentPage = null;

	private ChapterDatabase dbHelper = DatabaseManager.getAnnotationDatabase();

	/**
	 * 1-based page number, kept in 1..pageCount; every lookup into pagedChapters uses
	 * currentPageIndex - 1.
	 */
	private int currentPageIndex = 1;

	private int pageCount = 1;

	/**
	 * Row the list scrolls to in updateView, set by loadChapters to the entry just before the
	 * first chapter newer than the last reading.
	 */
	private int selectionIndex = 0;

	private String sourceFrom;

	/**
	 * Page and row of the last-read entry, or -1 when none is known; the adapter highlights
	 * lastSelectionIndex only while that page is shown.
	 */
	private int lastPageIndex = -1;

	private int lastSelectionIndex = -1;

	/* remote service for split txt file */
	private SmartSplitChapterService readService = null;

	// update view in UI thread
	private RefreshHandler refreshHandler = new RefreshHandler(this);

	// update progress in UI thread
    private MessageHandler messageHandler = new MessageHandler(this);

	// callback for remote service, update reference of the service
	private SmartSplitChapterClient serviceCallback = new SmartSplitChapterClient()
	{
		// The progress is wrapped in a Bundle and posted so that the progress bar is updated on
		// the handler's thread rather than on the thread running this callback.
		@Override
		public void onChapterSplit(int progress) throws RemoteException
		{
			Bundle bundle = new Bundle();
			bundle.putInt("progress", progress);
			messageHandler.sendMessage(messageHandler.obtainMessage(ChapterIdentify.MSG_PROGRESS, bundle));
		}

		@Override
		public void onSplitComplete(int instanceId) throws RemoteException
		{
			// Unbind first and clear serviceBound, so unbindReadService in onDestroy skips a second
			// unbindService. A second call would throw IllegalArgumentException.
			unbindService(serviceConnection);
			serviceBound = false;
			readService.pauseSplitting();
			readService = null;
			// Asks for a reload so the chapters the service just stored are read back and shown.
			messageHandler.sendEmptyMessage(ChapterIdentify.MSG_RELOAD);
		}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Wraps the binder so calls reach the service; the callback is registered before
			// splitting starts so no progress or completion report is missed.
			readService = SmartSplitChapterService.Stub.asInterface(service);
			try
			{
				readService.registerCallback(serviceCallback);
				// Starts a split only if one is not already running, so rebinding during an active
				// split does not restart it.
				if (!SmartSplitChapter.isSplitting())
				{
					readService.startSplitting();
				}
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			try
			{
				readService.pauseSplitting();
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
			readService = null;
		}
	};

	/**
	 * Both handlers hold the activity weakly, so a pending message does not keep a destroyed
	 * activity alive; if the activity is gone, the message is dropped.
	 */
	private static class RefreshHandler extends Handler
	{
        private final WeakReference<ChapterIdentify> activityRef;

        public RefreshHandler(ChapterIdentify activity) {
            activityRef = new WeakReference<ChapterIdentify>(activity);
        }

        @Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().refreshView();
            }
		}
	}

	private static class MessageHandler extends Handler {

		private final WeakReference<ChapterIdentify> activityRef;

		public MessageHandler(ChapterIdentify activity) {
			activityRef = new WeakReference<ChapterIdentify>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
                activityRef.get().onHandlerMessage(msg);
            }
		}
	}

	private void refreshView()
	{
		updateView();
	}

	private void onHandlerMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_PROGRESS:
			// Falls back to -1 when the bundle has no "progress" key.
			int progress = ((Bundle) msg.obj).getInt("progress", -1);
			if (progressBar != null)
				progressBar.setProgress(progress);
			break;
		case MSG_RELOAD:
			// The lists are emptied first because loadChapters appends pages without clearing
			// them.
			if (allChapters != null)
				allChapters.clear();
			if (pagedChapters != null)
				pagedChapters.clear();
			loadChapters();
			updateView();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts splitting the book into chapters once, when it has none yet.
	 */
	private void bindReadService()
	{
		// Binds only when no service is connected, no bind was already requested and a book path
		// is known.
		if (readService != null || splitRequested || bookPath == null)
			return;
		splitRequested = true;
		Intent intent = new Intent(this, SmartSplitChapter.class);
		intent.putExtra("absolutePath", bookPath);
		intent.putExtra("chapterName", chapterName);
		intent.putExtra("code", 0);
		// Tags the request with this activity's hash code, and code 0, as extras for the service.
		intent.putExtra("request", hashCode());
		// bindService returns false when the service cannot be bound, which leaves serviceBound
		// false so unbindReadService skips unbinding.
		serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Shows the current page in the list, restores the last-read highlight and scroll position,
	 * and starts a split when there is nothing to show.
	 */
	private void updateView()
	{
		if (pagedChapters == null)
		{
			pagedChapters = new ArrayList<ArrayList<FavoriteItem>>();
		}
		if (pagedChapters.size() > 0)
		{
			// currentPage is kept in step with the adapter so onChapterItemClick can map a tapped
			// position back to its item.
			currentPage = pagedChapters.get(currentPageIndex - 1);
			chapterAdapter.setChapters(pagedChapters.get(currentPageIndex - 1));
		}
		else
		{
			chapterAdapter.clear();
		}

		// The last-read row is highlighted only on its own page; -1 clears the highlight
		// elsewhere.
		if (currentPageIndex == lastPageIndex)
		{
			chapterAdapter.setSelectedPosition(lastSelectionIndex);
		}
		else
		{
			chapterAdapter.setSelectedPosition(-1);
		}
		// isSelectionLocked always returns false here, so the state passed is 1 for an empty list
		// and 0 otherwise.
		updateEmptyState(isSelectionLocked() ? 2 :
				(chapterAdapter.getCount() == 0 ? 1 : 0));
		// An empty list means no chapters are stored for this book yet, so a split is requested;
		// bindReadService ignores repeats.
		if (chapterAdapter.getCount() == 0)
			bindReadService();

		if (floorLayout != null)
		{
			// The page bar is shown only when there is more than one page.
			if (pageCount > 1)
				floorLayout.setVisibility(View.VISIBLE);
			else
				floorLayout.setVisibility(View.GONE);
		}

		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setSelection(selectionIndex);
		chapterListView.requestFocus();

		updatePageInfo(currentPageIndex, pageCount);

		selectContentTab(0);

	}

	/**
	 * Builds allChapters, and from it pagedChapters, pageCount and the last-read position, from
	 * the history and chapter databases. It runs on a worker thread from onContentReady and on the
	 * UI thread for reloads. timeConstraint is the time of the last reading, or -1 when there is
	 * none.
	 */
	private void loadChapters()
	{

		allChapters = new ArrayList<FavoriteItem>();

		Cursor cursor = null;
		ReadingDatabase readingDb = DatabaseManager.getShelfDatabase();

		final long INVALID_TIME = -1L;
		long timeConstraint = INVALID_TIME;
		try
		{
			// get last read chapter
			try {
			cursor = readingDb.queryHistoryByFile(bookPath);

			// A "continue last" entry is put first only for a file-browser launch without a
			// chapter name and with exactly one history row; its create time equals
			// timeConstraint, so the search below never selects it.
			if (chapterName == null && isFromFileBrowser() && cursor != null && cursor.getCount() == 1)
			{

				cursor.moveToFirst();
				FavoriteItem item = new FavoriteItem();
				item.setPath(cursor.getString(0));
				item.setSummary(getString(R.string.continue_last));
				item.setCreateTime(cursor.getLong(2));
				timeConstraint = cursor.getLong(2);
				item.setSortOrder(cursor.getInt(3));
				item.setPercent(cursor.getInt(7));
				allChapters.add(item);
			}
		}
			catch (Exception e)
			{
				Logger.debug(e);
			}
			finally
			{
				readingDb.closeCursor(cursor);
			}

			// If the first query gave no time, history is read again and the time is taken from
			// column 2 of its first row, whatever the launch source.
			if (timeConstraint < 0)
			{
				try
				{
					cursor = readingDb.queryHistoryByFile(bookPath);
					if (cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						timeConstraint = cursor.getLong(2);
					}
				}
				catch (Exception e)
				{
					Logger.debug(e);
				}
				finally
				{
					readingDb.closeCursor(cursor);
				}
			}
		}
		catch (Exception e)
		{
			Logger.debug(e);
		}

		try
		{
			// Chapter rows are appended after any "continue last" entry; a failing query only
			// logs, and the list keeps what it has.
			cursor = dbHelper.queryChapters(bookPath);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				FavoriteItem item = new FavoriteItem();
				item.setPath(cursor.getString(0));
				item.setChapterName(cursor.getString(4));
				item.setSummary(cursor.getString(1));
				item.setCreateTime(cursor.getLong(2));
				item.setPercent(cursor.getInt(5));
				allChapters.add(item);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

		try
		{
			if (allChapters != null)
			{

				// With the page size at Integer.MAX_VALUE, ends = 0 + MAX_VALUE is never below
				// allSize. So the else branch always runs once, all chapters go into one page, and
				// the loop stops because ends >= allSize.
				final int ARRAY_DIM = Integer.MAX_VALUE;
				// separate chapter to pages
				int allSize = allChapters.size();
				int ends = 0;
				int startIndex;
				boolean hasFound = false;
				for (startIndex = 0; startIndex < allSize; startIndex = ends)
				{
					ArrayList<FavoriteItem> chapterLink = new ArrayList<FavoriteItem>();
					chapterLink.clear();
					ends = startIndex + ARRAY_DIM;
					if (ends < allSize)
					{
						for (int i = startIndex; i < ends; ++i)
						{
							// Selects the entry just before the first chapter created after the
							// last reading: with create times 10, 20, 30 and timeConstraint 15, i
							// is 1 and selectionIndex becomes 0.
							if (!hasFound && allChapters.get(i).getCreateTime() > timeConstraint)
							{
								hasFound = true;
								currentPageIndex = startIndex / ARRAY_DIM + 1;
								selectionIndex = i - startIndex;

								// A match on the first row of a later page points at the last row
								// of the previous page.
								if (selectionIndex == 0 && currentPageIndex != 1)
								{
									--currentPageIndex;
									selectionIndex = ARRAY_DIM - 1;
								}
								else if (i == 0)
								{
									selectionIndex = 0;
								}
								else
								{
									--selectionIndex;
								}

								lastPageIndex = currentPageIndex;
								lastSelectionIndex = selectionIndex;
							}

							chapterLink.add(allChapters.get(i));
						}
					}
					else
					{

						for (int i = startIndex; i < allSize; ++i)
						{
							if (!hasFound && allChapters.get(i).getCreateTime() > timeConstraint)
							{
								hasFound = true;
								currentPageIndex = startIndex / ARRAY_DIM + 1;
								selectionIndex = i - startIndex;

								// Here a match at i = 0 on page 1 leaves selectionIndex at -1.
								if (selectionIndex == 0 && currentPageIndex != 1)
								{
									--currentPageIndex;
									selectionIndex = ARRAY_DIM - 1;
								}
								else
								{
									--selectionIndex;
								}

								lastPageIndex = currentPageIndex;
								lastSelectionIndex = selectionIndex;
							}

							chapterLink.add(allChapters.get(i));
						}

						// If no chapter is newer than the last reading, the last entry is
						// selected: for 5 chapters, allSize % ARRAY_DIM - 1 is 4.
						if (!hasFound)
						{
							currentPageIndex = startIndex / ARRAY_DIM + 1;
							selectionIndex = allSize % ARRAY_DIM - 1;
							lastPageIndex = currentPageIndex;
							lastSelectionIndex = selectionIndex;
						}
					}
					pagedChapters.add(chapterLink);
				}
			}

			// pageCount never drops below 1, even with no chapters, so the page display reads 1 of
			// 1.
			pageCount = pagedChapters.size();
			if (pageCount == 0)
				pageCount = 1;
		}
		catch (Exception e)
		{
			Logger.error(e);
		}

	}

	private boolean isFromFileBrowser()
	{
		// The "from" extra must be exactly "FileBrowser".
		return sourceFrom != null && sourceFrom.equals("FileBrowser");
	}

	private void initData()
	{
		try
		{
			// getExtras returns null when the intent has no extras; the NullPointerException is
			// caught and the fields read so far keep their values.
			bookPath = getIntent().getExtras().getString("absolutePath");
			chapterName = getIntent().getExtras().getString("chapterName");
			sourceFrom = getIntent().getExtras().getString("from");
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	private void unbindReadService()
	{
		if (serviceBound)
		{
			try
			{
				Logger.debug("manual unbind");
				// The flag is cleared before unbinding, so this path and onSplitComplete don't
				// both unbind.
				serviceBound = false;
				unbindService(serviceConnection);
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
		}
	}

	@Override
	protected void onItemLongPress(AdapterView<?> parent, View view, int position, long id)
	{
		super.onItemLongPress(parent, view, position, id);
	}

	@Override
	protected boolean handleBackKey()
	{
		// While isProcessing is true the back key is consumed here.
		return isProcessing || super.handleBackKey();
	}

	@Override
	protected void onContentReady()
	{
		super.onContentReady();
		showWaiting(false, 0);

		// Loading runs off the UI thread; the view is updated through refreshHandler, whose
		// handleMessage ignores the message code.
		new Thread()
		{
			@Override
			public void run()
			{
				loadChapters();
				if (refreshHandler != null)
				{
					refreshHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	protected void onContentLayoutShown()
	{
		super.onContentLayoutShown();
	}

	@Override
	protected void onTabSelected(int tabIndex)
	{
		super.onTabSelected(tabIndex);
	}

	@Override
	protected void onBeforeTabSelect(int tabIndex)
	{
		super.onBeforeTabSelect(tabIndex);
		hideWaiting();
	}

	@Override
	protected void onJumpToChapter(String chapter)
	{
		super.onJumpToChapter(chapter);
		// The entered text is parsed as a 1-based page number. Empty or non-numeric text is ignored.
		if (chapter.equals(""))
			return;
		int page;
		try
		{
			page = Integer.parseInt(chapter);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		// gotoPage clamps the number, so 0 shows page 1 and a number past the end shows the last
		// page.
		gotoPage(page);
	}

	@Override
	protected void onNextPage(View v)
	{

		super.onNextPage(v);

		// Moving past the last page wraps to page 1.
		if (currentPageIndex >= pageCount)
		{
			currentPageIndex = 1;
			currentPage = pagedChapters.get(currentPageIndex - 1);
			chapterAdapter.setChapters(currentPage);
		}
		else
		{
			currentPage = pagedChapters.get(++currentPageIndex - 1);
			chapterAdapter.setChapters(currentPage);
		}

		updatePageInfo(currentPageIndex, pageCount);

		if (currentPageIndex == lastPageIndex)
		{
			chapterAdapter.setSelectedPosition(lastSelectionIndex);
		}
		else
		{
			chapterAdapter.setSelectedPosition(-1);
		}

		chapterListView.setSelection(0);
		chapterListView.requestFocus();
	}

	@Override
	protected void onPrevPage(View v)
	{

		super.onPrevPage(v);

		if (currentPageIndex <= 1)
		{
			// Moving back from page 1 wraps to the last page.
			currentPage = pagedChapters.get((currentPageIndex = pageCount) - 1);
			chapterAdapter.setChapters(currentPage);
		}
		else
		{
			currentPage = pagedChapters.get((--currentPageIndex) - 1);
			chapterAdapter.setChapters(currentPage);
		}
		updatePageInfo(currentPageIndex, pageCount);

		if (currentPageIndex == lastPageIndex)
		{
			chapterAdapter.setSelectedPosition(lastSelectionIndex);
		}
		else
		{
			chapterAdapter.setSelectedPosition(-1);
		}

		chapterListView.setSelection(0);
		chapterListView.requestFocus();
	}

	@Override
	public ViewType getActivityType()
	{
		return ViewType.text_chapter;
	}

	public void gotoPage(int pageIndex)
	{
		// Out-of-range numbers are clamped to 1..pageCount before the page is loaded.
		if (pageIndex <= 0)
		{
			currentPageIndex = 1;
		}
		else if (pageIndex > pageCount)
		{
			currentPageIndex = pageCount;
		}
		else
		{
			currentPageIndex = pageIndex;
		}
		currentPage = pagedChapters.get(currentPageIndex - 1);
		chapterAdapter.setChapters(currentPage);
		updatePageInfo(currentPageIndex, pageCount);

		if (currentPageIndex == lastPageIndex)
		{
			chapterAdapter.setSelectedPosition(lastSelectionIndex);
		}
		else
		{
			chapterAdapter.setSelectedPosition(-1);
		}

		chapterListView.setSelection(0);
		chapterListView.requestFocus();
	}

	/* override methods */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		try
		{
			// An inflation failure or out-of-memory error in the base onCreate ends the activity
			// at once, before any data is read.
			super.onCreate(savedInstanceState);
		}
		catch (InflateException e)
		{

			e.printStackTrace();
			System.gc();
			this.finish();
			return;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
			this.finish();
			return;
		}

		initData();
		// Loading is started directly from onCreate, after initData has read the book path that
		// loadChapters needs.
		onContentReady();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pending handler messages are dropped so no reload or progress update runs after destroy.
		unbindReadService();
		if (refreshHandler != null)
			refreshHandler.removeCallbacksAndMessages(null);
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isProcessed = false;
		switch (item.getItemId())
		{
		// Item ids 0 (clear) and 1 (reset) match the items added in onPrepareOptionsMenu.
		case 0:
			// clear related chapters about current book
			try
			{
				dbHelper.deleteChaptersByFile(bookPath);
				dbHelper.deleteSplitState(bookPath);
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
			allChapters.clear();
			pagedChapters.clear();
			// After a clear the list is reloaded; updateView will bind for a new split only if no
			// split was requested earlier in this activity.
			loadChapters();
			hideWaiting();
			updateView();
			isProcessed = true;
			break;
		case 1:
			// reset

			if (readService != null)
			{
				try
				{
					readService.pauseSplitting();
					// Waits half a second after pausing, before the stored chapters are deleted
					// and splitting starts again.
					Thread.sleep(500);
				}
				catch (Exception e)
				{
					Logger.debug(e);
				}
			}

			try
			{
				dbHelper.deleteChaptersByFile(bookPath);
				dbHelper.deleteSplitState(bookPath);
			}
			catch (Exception e)
			{
				Logger.error(e);
			}
			allChapters.clear();
			pagedChapters.clear();
			chapterAdapter.clear();
			// The list is set to empty state 2 directly, rather than waiting for the reload that
			// follows the split.
			updateEmptyState(2);
			isSelectionLocked();
			if (readService != null)
			{
				try
				{
					readService.startSplitting();
				}
				catch (Exception e)
				{
					Logger.debug(e);
				}
			}
			else
			{
				// With no connected service, the flag is reset so bindReadService passes its guard
				// and binds again.
				splitRequested = false;
				bindReadService();
			}
			isProcessed = true;
			break;
		}
		isProcessed = isProcessed || super.onOptionsItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return isProcessed;
	}

	public void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		// Clear and reset are offered only while the content layout is visible; otherwise the base
		// class builds the menu.
		boolean isImportChapterTabManu = contentLayout != null && contentLayout.getVisibility() == View.VISIBLE;
		if (isImportChapterTabManu)
		{
			menu.add(0, 0, 0, getResources().getString(R.string.common_button_clear)).setIcon(
					R.drawable.icon_menu_delete);
			menu.add(0, 1, 0, getResources().getString(R.string.common_button_reset)).setIcon(
					R.drawable.contentsearch);
		}

        return isImportChapterTabManu || super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onBackPressedAction()
	{
		super.onBackPressedAction();
		finish();
	}

	@Override
	protected Bundle getLaunchExtras()
	{
		// Copies the book details from the launch intent, always as type 1, with chapterIndex -1
		// when absent.
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		bundle.putString("bookName", getIntent().getStringExtra("filepath"));
		bundle.putString("bookID", getIntent().getStringExtra("markBookId"));
		bundle.putString("url", getIntent().getStringExtra("key_primeval_url"));
		bundle.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
		bundle.putString("chapterName", getIntent().getStringExtra("chapterName"));
		
		return bundle;
	}

	@Override
	protected Bundle getLaunchArguments()
	{
		Bundle bundle = new Bundle();
		String filePath = getIntent().getStringExtra("filepath");
		String markBookId = getIntent().getStringExtra("markBookId");
		String primeUrl = getIntent().getStringExtra("key_primeval_url");
		int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
		String chapterName = getIntent().getStringExtra("chapterName");
		// A non-empty file path gives type 1 with the book details; otherwise type 0 with the
		// "booknoteids" extra as the book name.
		if(!TextUtils.isEmpty(filePath)){
			
			bundle.putInt("type", 1);
			bundle.putString("bookName", filePath);
			bundle.putString("bookID", markBookId);
			bundle.putString("url", primeUrl);
			bundle.putInt("chapterIndex", chapterIndex);
			bundle.putString("chapterName", chapterName);
		}else{

			bundle.putInt("type", 0);
			bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
		}
		
		return bundle;
	}

	@Override
	protected void initContentLayout()
	{
		super.initContentLayout();
	}

	@Override
	protected void onChapterItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.onChapterItemClick(parent, view, position, id);

		chapterAdapter.setSelectedPosition(position);
		chapterAdapter.notifyDataSetChanged();

		// currentPage is the page the adapter shows, so position indexes the tapped item directly.
		FavoriteItem item = currentPage.get(position);

		Intent intent = new TextViewerIntents.Builder(this).build();
		Bundle bundle = new Bundle();

		bundle.putString("absolutePath", item.getPath());
		bundle.putString("chapterName", item.getSummary());
		// The chapter's create time is sent as its location and its sort order as the section
		// offset; the caller gets them through the result intent.
		bundle.putLong("location", item.getCreateTime());
		bundle.putInt("sectOffset", item.getSortOrder());
		bundle.putString("from", "FileBrowser");

		intent.putExtras(bundle);
		setResult(RESULT_CHAPTER_SELECTED, intent);
		finish();
	}

	private boolean isSelectionLocked() {
		return false;
	}

}
