/*
 * Lets the user browse storage volumes and import or delete book files, using two tabs: a
 * smart-import tab whose SmartImportAdapter scans on its own, and a phone tab that lists one
 * directory at a time through ImportFileAdapter. Directory listings and searches run as AsyncTasks
 * through FileBrowserHelper. Their results pass through refreshList into displayItems and reach
 * the UI thread as BrowserHandler messages that dispatchMessage turns into adapter updates. A
 * search panel collects a keyword, a type index and a size index, and SearchTask scans every
 * volume root while driving a progress bar. The busy flag, shared by click handlers, the back key
 * and the tasks, blocks re-entry, and an empty currentPath stands for a virtual root that lists
 * all volumes.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.iconifiedText.ImportFileAdapter;
import com.tormelin.browser.iconifiedText.SmartImportAdapter;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.PinnedHeaderListView;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.skin.SkinManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FileBrowser extends BaseActivity {

	/**
	 * Tab indexes follow the order in which onCreate adds the tabs: smart import first, phone path
	 * second.
	 */
	public final static  int TAB_SMART = 0;
	public final static int TAB_PHONE = 1;
	
	public final static int TAB_PHONE_DEFAULT = TAB_PHONE;
	public final static int TAB_SMART_DEFAULT = TAB_SMART;
	
	public final static int TAB_COUNT = 2;

	/**
	 * Intent extra key read in onCreate; a non-empty value replaces rootPath as the starting
	 * directory.
	 */
	public final static String EXTRA_PATH = "Path";
	
	/**
	 * Posted by SearchTask.onPostExecute; dispatchMessage first switches into search-results mode,
	 * then falls through to the list-loaded handling.
	 */
	private static final int MSG_SEARCH_DONE = 7050;

	public final static String DOWNLOAD_DIR = "download/";
	public final static String TEMP_DIR = "temp/";
	public final static String SKIN_DIR = "skin/";
		
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog, which builds one BaseDialog per id.
	 */
	private static final int DIALOG_IMPORT = 6030;
	private static final int DIALOG_DELETE = 6040;
	private static final int DIALOG_FILE_TYPE = 6050;
	private static final int DIALOG_FILE_SIZE = 6060;
	private static final int DIALOG_SORT = 6070;

	/**
	 * Sent from onResume while no search runs; dispatchMessage re-lists currentPath, or sdcardRoot
	 * while searching.
	 */
	private static final int MSG_REFRESH = 7030;
	
	/**
	 * The message obj carries the boxed index to select as returned by refreshList, where -1 means
	 * no selection.
	 */
	private static final int MSG_LIST_LOADED = 7040;

	/**
	 * Assigned once in the static block below and used by onCreate as the default directory.
	 */
	public static final String rootPath;	//根路径
	/**
	 * Holds whichever task ran last, a directory listing or a SearchTask. openPath, startSearch
	 * and onDestroy cancel it first, so an older result does not replace a newer list.
	 */
	private AsyncTask searchTask;
	
	private TabGroup tabGroup;
	private View phoneTabView;
	private View smartTabView;
	
	private View smartProgressView;
	private PinnedHeaderListView smartListView;
	
	private SmartImportAdapter smartAdapter;
	
	/**
	 * Volume roots from StorageUtils.getVolumePaths. The virtual root (empty currentPath) lists
	 * exactly these, and goBack compares against them to detect the top of a volume.
	 */
	public String[] rootPaths;
	
	static{
		rootPath = StorageUtils.ensureSdcardAppDir();
	}

	private FileBrowserHelper fileManager;
	
	private boolean downloadBound;
	private DownloadServiceConnection downloadConnection;

	/**
	 * Created on the first updateAdapter call, so it stays null until a phone-tab listing has
	 * loaded; the button and dialog handlers check it for null.
	 */
	private ImportFileAdapter adapter;

	/**
	 * The item lists are filled by refreshList on the UI thread and handed to the adapter there.
	 */
	private ArrayList<ArrayList<IconifiedFileItem>> sectionLists = new ArrayList<ArrayList<IconifiedFileItem>>();
	/**
	 * refreshList clears and rebuilds dirItems and fileItems and merges them into displayItems.
	 * The phone adapter and the click and long-click handlers index displayItems by list position.
	 */
	private ArrayList<IconifiedFileItem> dirItems = new ArrayList<IconifiedFileItem>();
	private ArrayList<IconifiedFileItem> fileItems = new ArrayList<IconifiedFileItem>();
	private ArrayList<IconifiedFileItem> displayItems = new ArrayList<IconifiedFileItem>();

	/**
	 * -1 until an item is opened or selected; onResume restores the list position from it.
	 */
	private int selectedIndex = -1;

	/**
	 * Added to the bundle that onActivityResult hands to the text viewer.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	/**
	 * Directory shown on the phone tab. The empty string is the virtual root of all volumes, as
	 * isRootDir checks.
	 */
	public String currentPath;

	/**
	 * Re-entry guard. It is set while a listing, search or file open is in progress and cleared
	 * when the result is dispatched or the open fails; taps are ignored and the back key only
	 * clears the file cache while it is set.
	 */
	private boolean busy = false;
	
	/**
	 * Read from the "noBack" extra; when true, goBack finishes the activity at once.
	 */
	private boolean noBack = false;

	/**
	 * Indexes into the list_whole_search and search_file_size_tip arrays, chosen in the type and
	 * size dialogs and passed to listFilteredFiles. A type index of 0 makes the labels use the
	 * generic R.string.file text.
	 */
	private int typeIndex = 0;
	private int sizeIndex = 0;

	private String keyword = "";
	
	/**
	 * True from startSearch until exitSearch or goBack leaves the search. While it is true, items
	 * carry full paths, refreshList splits without sorting, and the hint shows a result count.
	 */
	private boolean searching = false;
	
	private Activity activity = this;

	private IDownloadService downloader = null;

	/**
	 * Latest listing or search result. updateHintText reads its length, and dispatchMessage clears
	 * it afterwards.
	 */
	private File[] files = null;
	private String[] typeNames = null;
	private String[] sizeTips = null;
	/**
	 * Created in SearchTask.onPreExecute and handed to listFilteredFiles so the scan can report
	 * progress.
	 */
	private FileScanListener progressListener = null;
	private Animation showAnim = null;
	private Animation hideAnim = null;
	private Animation searchInAnim = null;
	private Animation searchOutAnim = null;
	
	/**
	 * Set once search results are shown; it turns the right view into the sort button and makes
	 * exitSearch restore normal browsing.
	 */
	private boolean searchMode = false;
	/**
	 * Position of the directory long-clicked for import, read by the confirm button of
	 * DIALOG_IMPORT.
	 */
	private int pendingIndex = 0;
	
	private View searchPanel = null;
	private View resultPanel = null;
	private View searchingPanel = null;
	private View searchingPanelContent = null;
	private Button smartSearchButton = null;
	private Button cancelButton = null;
	
	private Button selectAllButton = null;
	private Button deleteButton = null;
	private Button importAllButton = null;
	private EditText searchEdit = null;
	private TextView leftText = null;
	private TextView rightText = null;
	private TextView rightView = null;
	private ListView listView = null;
	private TextView fileTypeView = null;
	private TextView fileSizeView = null;
	private TextView searchingMessage = null;
	private TextView resultMessage = null;
	private ProgressBar progressBar = null;
	private View progressView = null;
	NavigationBar navigationBar;
	private final int SORT_NONE = 1;
	private final int SORT_DEFAULT = 0;
	
	/**
	 * Starts at -1 so the first switchTab call always applies, whichever index it gets.
	 */
	private int currentTab = -1;
	
	private BookShelfDbHelper bookshelfManager = DatabaseManager.getChapterDatabase();

	/**
	 * Paths loaded by reloadBookshelfs; the getter and the loader share the activity lock.
	 */
	private HashSet<String> bookshelfs = null;

	private Button selectAllSmartButton = null;
	private Button deleteSmartButton = null;
	private Button importAllSmartButton = null;
	
	private TabGroup.OnTabChangeListener tabChangeListener =  new TabGroup.OnTabChangeListener() {
        @Override
        public void onTabChanged(TabGroup tabGroup, int newSelectIndex) {             
            switchTab(newSelectIndex);
        }
	};
	
	/**
	 * Opens the file behind the tapped child of the smart list. busy is set before the open; this
	 * listener clears it only when the file is missing, and otherwise openPath clears it.
	 */
	PinnedHeaderListView.OnSectionItemClickListener smartItemClickListener = new PinnedHeaderListView.OnSectionItemClickListener() {

		@Override
		public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int position, long id) {
			if (busy) {
				return;
			}
			
			busy = true;
			
			File file = null;
			if (smartAdapter != null){
				// Children are addressed by section and position inside that section, not by a
				// flat list index.
				IconifiedFileItem selectedItem = smartAdapter.getChild(section, position);
				if (selectedItem != null){
					file = new File(selectedItem.getPath());
				}
			}
			
			if (file != null && file.exists()) {
				openPath(file.getAbsolutePath());
			} else {
				// The toast is shown only for positions above 0, but both branches clear busy so
				// the next tap is accepted.
				if (position > 0){
					ToastHelper.queueLongRes(R.string.file_not_exist);
					busy = false;
				}else{
					busy = false;
				}
			}
		}
		
	};
	
	/**
	 * Both callbacks return false, so long presses on the smart list are never consumed.
	 */
	PinnedHeaderListView.OnSectionItemLongClickListener smartItemLongClickListener = new PinnedHeaderListView.OnSectionItemLongClickListener() {

		@Override
		public boolean onSectionLongClick(AdapterView<?> parent, View view, int section, long id) {
			return false;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int section,
				int position, long id) {
			return false;
		}
		
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// The tracking call runs on both paths so every tap is recorded, even one ignored while
		// busy.
		@SensorsDataInstrumented
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (busy) {
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				return;
			}
			openItem(position);

			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	/**
	 * Only directories are handled: they open the import confirmation and remember the position,
	 * while files return false so the event is not consumed. Search results carry full paths; a
	 * normal listing builds the path from currentPath and the item name.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			if (busy) {
				return true;
			}
			boolean processed = false;
			File file = searching ? new File(displayItems.get(position).getPath()) : 
				new File(currentPath + "/" + displayItems.get(position).getName());
			if (file.isDirectory()) {
				showDialog(DIALOG_IMPORT);
				pendingIndex = position;
				processed = true;
			}
			return processed;
		}
	};

	private BrowserHandler handler = new BrowserHandler(this);

	/**
	 * Keeps the activity only through a WeakReference, so queued messages do not hold a finished
	 * activity; a message arriving after the activity is collected is dropped.
	 */
	private static class BrowserHandler extends Handler {
		private final WeakReference<FileBrowser> browserRef;

		public BrowserHandler(FileBrowser browser) {
			this.browserRef = new WeakReference<FileBrowser>(browser);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (browserRef.get() != null) {
				browserRef.get().dispatchMessage(message);
			}
		}	
	}
		
	/**
	 * Shared action for every Cancel button: it just dismisses the dialog.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		}
	};

	/**
	 * Handles clicks for every button. The left arrow of the navigation bar is checked first and
	 * skips the throttle; any other click that AppUtils.isFrameEnabled(id, 1000) rejects is only
	 * tracked and does nothing else.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View v) {
			if(navigationBar!= null && navigationBar.isViewInLeftArea(v)) { // Left Arrow
				exitSearch(true);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}

			if(!AppUtils.isFrameEnabled(v.getId(), 1000)) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}

			switch (v.getId()) {
				// The cancel button of the searching overlay only calls clearFileCache;
				// dispatchTouchEvent lets touches reach it while the overlay blocks everything
				// else.
				case R.id.cancel_btn:
					fileManager.clearFileCache();
					break;
				case R.id.file_size_tv:
					showDialog(DIALOG_FILE_SIZE);
					break;
				case R.id.file_type_tv:
					showDialog(DIALOG_FILE_TYPE);
					break;
				// Before results exist, the view hides itself and opens the search panel; in
				// search mode the same view opens the sort dialog.
				case R.id.right_view:
					if (!searchMode) {
						v.setVisibility(View.GONE);
						showSearchPanel();
					} else {
						showDialog(DIALOG_SORT);
					}
					break;
				case R.id.right_text:
					goBack();
					break;
				case R.id.smart_search_btn:
					startSearch();
					break;
				case R.id.btn_delete:
					showDialog(DIALOG_DELETE);
					break;
				case R.id.btn_select_all:
					if (adapter != null) {
						// 1: select all, 2: deselect all
						if (!adapter.isAllSelected()) {
							adapter.setMode(1);
						} else {
							adapter.setMode(2);
						}
					}
					break;
				case R.id.btn_import_all:
					if (adapter != null) {
						adapter.importSelected();
					}
					break;
				case R.id.btn_delete_smart:
					showDialog(DIALOG_DELETE);
					break;
				// Smart-tab counterpart of the select-all toggle above, using the same mode
				// numbers.
				case R.id.btn_select_all_smart:
					if (smartAdapter != null) {
						if (!smartAdapter.isAllSelected()) {
							smartAdapter.setMode(1);
						} else {
							smartAdapter.setMode(2);
						}
					}
					break;
				case R.id.btn_import_all_smart:
					if (smartAdapter != null) {
						smartAdapter.importSelected();
					}
					break;
				default:
					break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}
	;
	
	/**
	 * Rebuilds the item lists from files and returns the index to select, or whatever indexOfItem
	 * returns for null. Search results are only split into files and directories; a normal listing
	 * is sorted by sortAndSplitFiles relative to currentPath. The name returned by collectDirItems
	 * takes priority over the one from collectBookItems, and when both are empty, null is searched
	 * for.
	 */
	private int refreshList(File[] files) {
		// Recreates the selection list if it has been set to null.
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<String>();
			selectedPaths.clear();
		}

		dirItems.clear();
		fileItems.clear();
		sectionLists.clear();
		displayItems.clear();
		
		//分割成文件和目录
		ArrayList<File> fileArray = new ArrayList<File>();
		ArrayList<File> dirArray = new ArrayList<File>();
		
		File file = new File(currentPath);
		if (searching) {
			splitFiles(files, fileArray, dirArray);
		} else {
			FileBrowserHelper.sortAndSplitFiles(new File(currentPath), files, fileArray,
					dirArray);
		}
		
		String importIconName = FileBrowserHelper.collectDirItems(dirArray, dirItems, file, true);

		String openIconName = FileBrowserHelper.collectBookItems(fileArray, fileItems, file, true);
            
		FileBrowserHelper.addSortedItems(displayItems, fileItems, dirItems);
		
		// A failure while preparing items is printed so that the list still loads with the items
		// already built.
		try {
			prepareItems(displayItems);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String selectIconName = importIconName;
		
		if (TextUtils.isEmpty(selectIconName)) {
			if (!TextUtils.isEmpty(openIconName)) {
				selectIconName = openIconName;
			} else {
				selectIconName = null;
			}
		}
		
		return FileBrowserHelper.indexOfItem(displayItems, selectIconName);
	}

	/**
	 * Moves one level up. It finishes when noBack is set or at the virtual root, and ends a search
	 * by re-listing currentPath. Example with rootPaths {"/storage/emulated/0"}:
	 * "/storage/emulated/0/Books" becomes "/storage/emulated/0"; the next call matches that root
	 * case-insensitively, becomes "", and lists the volumes.
	 */
	private void goBack() {
		if (noBack) { // 配置为不可返回
			finish();
			return;
		}

		if (searching){
			searching = false;
			openPath(currentPath);
			return;
		}
		
		if (isRootDir()) {
			finish();
		} else {
			if (rootPaths != null) {
				for (String path : rootPaths) {
					if (currentPath.equalsIgnoreCase(path)) {
						currentPath = "";
						break;
					}
				}
			}
			if (!StringUtil.isEmpty(currentPath)) { // 退回上层目录
				currentPath = currentPath.substring(0, currentPath
						.lastIndexOf("/"));
			}
			openPath(currentPath);
		}
	}

	/**
	 * Skin drawables are looked up by name, so the two selector names must exist in every skin.
	 */
	private void updateRightView(boolean searchMode) {
		if (searchMode) {
			rightView.setVisibility(View.VISIBLE);
			navigationBar.setUpRightViewBg(SkinManager
					.getInstance().getDrawable("btn_topbar_edge_selector"));
			rightView.setText(getString(R.string.menu_sort1));
		} else {
			navigationBar.setUpRightViewBg(SkinManager
					.getInstance().getDrawable("btn_shop_search_selector"));
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(R.string.smart_search_label);
		}
	}
	
	/**
	 * Does nothing when the index is already current. Each switch to the smart tab calls startScan
	 * again.
	 */
	private void switchTab(int index){
		if (currentTab != index){
			currentTab = index;
			if (index == TAB_SMART){
				phoneTabView.setVisibility(View.GONE);
				smartTabView.setVisibility(View.VISIBLE);
				smartAdapter.startScan();
			}else if (index == TAB_PHONE){
				phoneTabView.setVisibility(View.VISIBLE);
				smartTabView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Central navigation step: cancels any running task and stores path as currentPath. An empty
	 * path with known roots lists the volumes synchronously and posts MSG_LIST_LOADED. A directory
	 * is listed on the thread pool and its result posted from onPostExecute. Anything else is
	 * opened as a file through fileManager, and currentPath falls back to its parent.
	 */
	private void openPath(String path) {
		if (searchTask != null){
			searchTask.cancel(true);
		}
		
		currentPath = path;
		
		//打开根目录
		if (StringUtil.isEmpty(path) && rootPaths != null) {
			files = new File[rootPaths.length];
			for(int i = 0; i < rootPaths.length; ++i){
				files[i] = new File(rootPaths[i]);
			}
			int index = refreshList(files);
			handler.sendMessage(handler.obtainMessage(MSG_LIST_LOADED, index));
			return;
		}
		
		final File file = new File(path);
		if (file.isDirectory()) {
			// The list stays hidden behind the progress view until MSG_LIST_LOADED calls
			// setProgressVisible(true).
			setProgressVisible(false);
			searchTask = new AsyncTask<File, Void, File[]> () {

				@Override
				protected File[] doInBackground(File... params) {

					busy = true;
					File[] listed = fileManager.listFilesByFilter(params[0], 0, searching);
					
					// A null listing becomes an empty array so that refreshList and updateHintText
					// always get a length.
					if (listed == null){
						listed = new File[0];
					}
					return listed;
				}

				@Override
				protected void onPostExecute(File[] listed) {
					try {
						// Runs on the UI thread, so the shared item lists are rebuilt where the
						// adapter reads them.
						files = listed;
						int selectItem = refreshList(files);
						handler.sendMessage(handler.obtainMessage(MSG_LIST_LOADED, selectItem));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}		
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
		} else {
			try {
				fileManager.openFile(file);
				currentPath = file.getParentFile().getAbsolutePath();
				// The parent is saved under last_accessPath only when ensureSdcardAppDir equals
				// sdcardRoot plus the folder name and the parent does not lie under the memory app
				// directory (compared in lower case); the empty first branch skips saving.
				if (!StorageUtils.ensureSdcardAppDir().equals(
						StorageUtils.sdcardRoot + StorageUtils.getFolderName())) {
				} else if (!currentPath
						.toLowerCase()
						.startsWith(
								(StorageUtils.memoryRoot + StorageUtils
										.getMemoryAppRelDir()).toLowerCase())) {
					MmkvHelper.getDefault().putString(
							"last_accessPath", currentPath);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// No task runs for a file, so busy is cleared here right away.
			busy = false;
		}
	}
	
	/**
	 * Split without sorting, keeping the scan order. Null or empty input leaves both lists
	 * unchanged.
	 */
	private void splitFiles(File[] files, ArrayList<File> fileArray,
			ArrayList<File> dirArray) {
		if (files != null && 
				files.length > 0 &&
					fileArray != null && dirArray != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					dirArray.add(file);
				} else {
					fileArray.add(file);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread via BrowserHandler. MSG_SEARCH_DONE switches into results mode (sort
	 * button, phone tab selected, tab bar hidden, overlay animated away) and then shares the
	 * list-loaded steps below.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
			case MSG_SEARCH_DONE:
				searchMode = true;
				updateRightView(true);
				tabGroup.setSelectedTabIndex(TAB_PHONE);
				tabGroup.setVisibility(View.GONE);
				hideSearchingPanel();
				// fall through
			case MSG_LIST_LOADED:
				busy = false;
				updateHintText();
				// Both senders box an int from refreshList, so the cast always holds for these two
				// cases.
				updateAdapter((Integer)msg.obj);
				// 保持ImportAdapter中的“全部导入”、“全部删除”等状态
				listView.setSelection(listView.getSelectedItemPosition());
				// Cleared only after updateHintText has read its length.
				files = null;
				setProgressVisible(true);
				break;
			case MSG_REFRESH:
				updateHintText();
				// While searching, a refresh lists sdcardRoot instead of the current directory.
				openPath(searching ? StorageUtils.sdcardRoot : currentPath);
				break;
		}
	}

	/**
	 * Shows the overlay, cancels any running task and starts SearchTask on the thread pool.
	 * rootPaths is passed as the task's keywords array, which it scans as roots; the empty File
	 * array is not read by doInBackground.
	 */
	private void startSearch() {
		searching = true;
		showSearchingPanel();
		
		if (searchTask != null){
			searchTask.cancel(true);
		}
		keyword = searchEdit.getText().toString().trim();
		searchTask = new SearchTask(keyword, rootPaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{});
	}

	/**
	 * The adapter is built and wired to the phone-tab buttons on first use; later calls swap in
	 * displayItems and notify. A selectItem of -1 keeps the current scroll position.
	 */
	private void updateAdapter(int selectItem) {
		if (adapter == null){
			adapter = new ImportFileAdapter(this);
			adapter.setButtons(selectAllButton, deleteButton, importAllButton);
			adapter.setItems(displayItems);
			listView.setAdapter(adapter);
		}else{
			adapter.setItems(displayItems);
			adapter.notifyDataSetChanged();
		}
		
		//设置焦点
		if (selectItem != -1) {
			selectedIndex = selectItem;
			listView.setSelection(selectItem);
		}
	}
	
	/**
	 * Prefixes the SD card label to currentPath from the last slash of the first root it starts
	 * with. Example: root "/storage/emulated/0" gives a start at "0", so
	 * "/storage/emulated/0/Books" yields the label followed by "0/Books". The virtual root, or no
	 * matching root, gives the label alone.
	 */
	private String getTitleText() {
		String result = getString(R.string.SD_card_string);
		if (StringUtil.isEmpty(currentPath)) {
			return result;
		}
		if (rootPaths != null) {
			int start = 0;
			for (String path : rootPaths) {
				start = path.lastIndexOf("/") + 1;
				if (currentPath.startsWith(path)) {
					return result + currentPath.substring(start);
				}
			}
		}
		return result;
	}
	
	/**
	 * The slide-out animation is built once and reused; the result panel becomes visible as soon
	 * as the slide starts, so the list shows underneath it.
	 */
	private void hideSearchPanel() {
		if (searchOutAnim == null) {
			searchOutAnim = AnimationUtils
					.loadAnimation(activity, R.anim.out_to_right);
			searchOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					resultPanel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}

		searchPanel.setVisibility(View.GONE);
		searchPanel.startAnimation(searchOutAnim);
	}
	
	/**
	 * Drops the overlay content with the jump animation, fades the whole overlay over 400 ms, and
	 * starts sliding the search panel out only when that fade ends.
	 */
	private void hideSearchingPanel() {
		if (hideAnim == null) {
			hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_jump_bottom_anim);
		}
		searchingPanelContent.setVisibility(View.GONE);
		searchingPanelContent.startAnimation(hideAnim);
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideSearchPanel();
			}
		});
		animation.setDuration(400);
		searchingPanel.startAnimation(animation);
		searchingPanel.setVisibility(View.GONE);
	}
	
	/**
	 * busy brackets the call so taps arriving during the import are ignored.
	 */
	private void importItem(int index) {
		if (busy) {
			return;
		}
		busy = true;
		adapter.importItem(index);
		busy = false;
	}
	
	/**
	 * True only when currentPath ends with rootPath and the name is one of five fixed directory
	 * names or starts with "readme" in any case.
	 */
	private boolean isSystemDir(String dirName) {
		if (!currentPath.endsWith(rootPath)) {
			return false;
		}
		if (dirName.equals("Images")) {
			return true;
		}
		if (dirName.equals("RSS")) {
			return true;
		}
		if (dirName.equals("TXT")) {
			return true;
		}
		if (dirName.equals("covers")) {
			return true;
		}
		if (dirName.equals("download")) {
			return true;
		}
		if (dirName.toLowerCase().startsWith("readme")) {
			return true;
		}
		return false;
	}

	private boolean isRootDir() {
		return StringUtil.isEmpty(currentPath);
	}

	private void exitSearch(boolean clickTitle){
		// && binds tighter than ||, so the panel check needs both a non-null panel and visibility.
		// Any of the three search states restores normal browsing and re-lists currentPath.
		if (searchMode || searching || searchPanel != null && searchPanel.getVisibility() == View.VISIBLE){
			tabGroup.setVisibility(View.VISIBLE);
			if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE){
				hideSearchPanel();
			}
			updateRightView(false);
			searchMode = false;
			searching = false;
			navigationBar.setTitle(getString(R.string.local_directory_title));
			openPath(currentPath);
		}else if (currentTab == TAB_PHONE){
				if (clickTitle) {
					finish();
				} else {
					goBack();
				}
		} else {
			finish();
		}
	}
	
	/**
	 * Opens the item at a position in displayItems, which may be a directory to list or a file to
	 * open. A missing file only clears busy, with a toast for positions above 0.
	 */
	private void openItem(int position) {
		if (busy) {
			return;
		}
		busy = true; // 标记为处理中
		final File selectedFile = new File(displayItems.get(position).getPath());
		if (selectedFile.exists()) {
			selectedIndex = position;
			openPath(selectedFile.getAbsolutePath());
		} else {
			if (position > 0){
				ToastHelper.queueLongRes(R.string.file_not_exist);
				busy = false;
			}else{
				busy = false;
			}
		}
	}

	/**
	 * Each item prepares itself with this activity as context before the adapter shows it.
	 */
	private void prepareItems(ArrayList<IconifiedFileItem> items) {
		for (int i=0, len=items.size(); i<len; i++) {
			items.get(i).prepare(this);
		}
	}
	
	/**
	 * While searching, the left text shows the count and type label from files.length; otherwise
	 * it shows the title path, and the up-level link is hidden at the virtual root. A null files
	 * array ends in the outer NullPointerException catch, so the text stays unchanged.
	 */
	private void updateHintText() {
		try {
			if (searching) {
				rightText.setVisibility(View.GONE);
				int count = files.length;
				if (count > 0) {
					String type = typeIndex > 0 ? typeNames[typeIndex]
							: getString(R.string.file);
					leftText.setText(getString(R.string.title_hint_result, count,
							LocaleHelper.localizeText(type)));
				} else {
					leftText
							.setText(getString(R.string.title_hint_result_none));
				}
			} else {
				try {
					String path = getTitleText();
					leftText.setText(LocaleHelper.localizeText(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					if (isRootDir()) {
						rightText.setVisibility(View.GONE);
					} else {
						rightText.setVisibility(View.VISIBLE);
						rightText.setText(R.string.menu_up_level);
					}
				}catch(NullPointerException exc){
					exc.printStackTrace();
				}
			}
		} catch (NullPointerException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * true means loading has finished: it hides the progress view and shows the list, and false
	 * does the reverse.
	 */
	private void setProgressVisible(boolean show) {
		progressView.setVisibility(show ? View.GONE : View.VISIBLE);
		listView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Views and label arrays are looked up on the first call only. The slide-in animation hides
	 * the result panel when it ends, and the labels show the last chosen type and size.
	 */
	private void showSearchPanel() {
		navigationBar.setTitle(getString(R.string.smart_search_label));
		if (searchPanel == null) {
			typeNames = getResources().getStringArray(R.array.list_whole_search);
			sizeTips = getResources().getStringArray(R.array.search_file_size_tip);
			searchPanel = findViewById(R.id.search_panel);
			searchEdit = (EditText) findViewById(R.id.search_content_tv);
			smartSearchButton = (Button) findViewById(R.id.smart_search_btn);
			
			fileTypeView = (TextView) findViewById(R.id.file_type_tv);
			fileSizeView = (TextView) findViewById(R.id.file_size_tv);
			smartSearchButton.setOnClickListener(viewClickListener);
			fileTypeView.setOnClickListener(viewClickListener);
			fileSizeView.setOnClickListener(viewClickListener);
		}

		if (searchInAnim == null) {
			searchInAnim = AnimationUtils
					.loadAnimation(activity, R.anim.in_from_right);
			searchInAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					resultPanel.setVisibility(View.GONE);
				}
			});
		}

		fileTypeView.setText(typeNames[typeIndex]);
		fileSizeView.setText(sizeTips[sizeIndex]);
		searchPanel.setVisibility(View.VISIBLE);
		searchPanel.startAnimation(searchInAnim);
	}

	/**
	 * Views are looked up once; each call fades the overlay in over 400 ms and resets the result
	 * text to a count of 0.
	 */
	private void showSearchingPanel() {
		if (searchingPanel == null) {
			searchingPanel = findViewById(R.id.searching_panel);
			searchingPanelContent = findViewById(R.id.searching_panel_content);
			searchingMessage = (TextView) findViewById(R.id.message_searching);
			resultMessage = (TextView) findViewById(R.id.message_result);
			progressBar = (ProgressBar) findViewById(R.id.message_progress);
			cancelButton= (Button) findViewById(R.id.cancel_btn);
			cancelButton.setOnClickListener(viewClickListener);
		}

		if (showAnim == null) {
			showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_jump_bottom_anim);
		}
		
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.fade_in);

		animation.setDuration(400);
		searchingPanel.startAnimation(animation);
		searchingPanel.setVisibility(View.VISIBLE);
		searchingPanelContent.startAnimation(showAnim);
		searchingPanelContent.setVisibility(View.VISIBLE);
		String type = typeIndex > 0 ? typeNames[typeIndex] : getString(R.string.file);
		resultMessage.setText(getString(R.string.title_hint_result, 0,
				type));
	}

	/**
	 * Scans each root with listFilteredFiles, using the shared typeIndex, sizeIndex and
	 * progressListener, and joins the results. Progress is estimated: onPreExecute lists the
	 * direct children of every root as searchKeywords, each worth 100 units, and getMatchScore
	 * maps the path being scanned onto its child's slot.
	 */
	private class SearchTask extends AsyncTask<File, FileScanListener, File[]> {

		private final String query;
		/**
		 * Holds the root directories passed in from rootPaths.
		 */
		private final String[] keywords;
		
		private int bestScore = 0;
		private int lastProgress = 0;
		/**
		 * Counts callbacks inside the current slot; onProgressUpdate resets it to 0 when the score
		 * jumps more than 100 ahead.
		 */
		private int matchCount = 0;
		private String[] searchKeywords = null;
		private String resultLabel = null;
		private ScanCallback listener;
		private int maxProgress = 0;
		
		public SearchTask(String query, String[] keywords){
			this.query = query;
			this.keywords = keywords;
		}
		
		@Override
		protected File[] doInBackground(File... params) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				Logger.d(e);
			}

			List<File> utFiles = new ArrayList<File>();
			for(String root : keywords){
				File parent = new File(root);
				File[] results = fileManager.listFilteredFiles(parent, query, typeIndex, sizeIndex, progressListener);
				
				for(File f : results){
					utFiles.add(f);
				}
			}
			
			// Copies the joined results into the array form that refreshList and files expect.
			int fileSize = utFiles.size();
			File[] results = new File[fileSize];
			for(int i = 0; i < fileSize; ++i){
				results[i] = utFiles.get(i);
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(File[] results) {
			// Publishes the results as files and builds a pair of the result count and the index
			// to select. The bar is filled to maxProgress, and only the index travels on to
			// dispatchMessage.
			if (results != null){
				files = results;
				Pair<Integer, Integer> pair = new Pair<Integer, Integer>(files.length,
						refreshList(files));
				if (searchKeywords != null && progressBar != null){
					progressBar.setProgress(searchKeywords.length * 100);
				}
				resultMessage.setText(getString(R.string.title_hint_result,
						pair.first, resultLabel));
				handler.sendMessage(handler.obtainMessage(MSG_SEARCH_DONE, pair.second));
			}
		}
		
		@Override
		protected void onProgressUpdate(FileScanListener... scanListeners) {
			if (scanListeners != null && scanListeners.length > 0){
				if (scanListeners[0].isScanning()) {
					//检索进度
					int currentScore = this.getMatchScore(scanListeners[0].getCurrentPath());
					bestScore = currentScore;
					if (lastProgress <= currentScore && currentScore < (this.maxProgress - 100)) {
	
						if (currentScore - lastProgress > 100) {
							this.matchCount = 0;
						}
						lastProgress = currentScore;
						progressBar.setProgress(lastProgress);
					}
					// The path being scanned is shown whether or not the bar moved.
					searchingMessage.setText(scanListeners[0].getCurrentPath());
				} else {
					//搜索结果
					resultMessage.setText(getString(R.string.title_hint_result,
							scanListeners[0].getFoundCount(), resultLabel));
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			busy = true;
			//进度信息监听
			ScanCallback handlerForFileScan = new ScanCallback(){

				@Override
				public void onProgress() {
					publishProgress(progressListener);
				}		
			};
			listener = handlerForFileScan;
			progressListener = new FileScanListener(handlerForFileScan);
			
			List<String> tempKeywords = new ArrayList<String>();
			if (keywords != null){
				for(String parentPath : keywords){
					File[] children = new File(parentPath).listFiles();
					if (children == null){
						continue;
					}
					for(File f : children){
						tempKeywords.add(f.getAbsolutePath());
					}
				}
			}
			int size = tempKeywords.size();
			// Each direct child of a root gets 100 progress units, so the bar's range is the child
			// count times 100.
			maxProgress = size * 100;
			searchKeywords = new String[size];
			for(int i = 0; i< size; ++i){
				searchKeywords[i] = tempKeywords.get(i);
			}
			
			// A type index above 0 labels results with the chosen type name; 0 uses the generic
			// file label.
			if (typeIndex > 0) {
				resultLabel = typeNames[typeIndex];
			} else {
				resultLabel = getString(R.string.file);
			}
			progressBar.setMax(maxProgress);
		}
		
		// Score is the index of the first matching top-level entry times 100 plus the match count;
		// without a match the index is the entry count.
		private int getMatchScore(String name){
			// A blank name or no children gives 0. Example with ["/s/a", "/s/b"] and "/s/b/x.txt":
			// index 0 does not match, index 1 does, matchCount goes from 0 to 1, and the score is
			// 101.
			if (TextUtils.isEmpty(name) || searchKeywords == null || searchKeywords.length == 0){
				return 0;
			}
			
			if (name.equals(searchKeywords[0])) {
				return 0;
			} else {
				int i = 0;
				for (int len = searchKeywords.length; i < len; i++) {
					if (name.startsWith(searchKeywords[i])) {
						++this.matchCount;
						break;
					}
				}
				return matchCount + 100 * i;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (searchingPanel != null && searchingPanel.getVisibility() == View.VISIBLE){
			int[] cancelButtonLoc = new int[2];
			cancelButton.getLocationOnScreen(cancelButtonLoc);
			if (ev.getX() >= cancelButtonLoc[0] && ev.getX() <= cancelButtonLoc[0] + cancelButton.getWidth()){
				if (ev.getY() >= cancelButtonLoc[1] && ev.getY() <= cancelButtonLoc[1] + cancelButton.getHeight()){
					return super.dispatchTouchEvent(ev);
				}
			}
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Passes the list to bookshelfManager.deleteByPaths under the activity lock.
	 */
	public synchronized void addBookshelfs(ArrayList<String> list) {
		bookshelfManager.deleteByPaths(list);
	}
	
	/**
	 * Shares the activity lock with reloadBookshelfs, so callers get either the old set or the new
	 * one.
	 */
	public synchronized HashSet<String> getBookshelfs() {
		return bookshelfs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 989:{
			if (resultCode == 45){
				Bundle bundle = data.getExtras();
				bundle.putStringArrayList("fileList", selectedPaths);
				Intent intent = new TextViewerIntents.Builder(this).build();
				intent.putExtras(bundle);
				startActivity(intent);
			}else if (resultCode == 82){
				Bundle bundle = data.getExtras();
				bundle.putStringArrayList("fileList", selectedPaths);
				bundle.putString("from", "filebrowser");		
				bundle.putString("autosplitstring", "autosplit");		
				Intent intent = new TextViewerIntents.Builder(this).build();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
			break;
		case 10000:{
			if (resultCode == Activity.RESULT_OK){
				Intent intent = new TextViewerIntents.Builder(this).build();
				intent.putExtras(data);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
				
			}
		}
			break;
		case 10010:{
			if (resultCode == Activity.RESULT_OK){
				Intent intent = new TextViewerIntents.Builder(this).build();
				intent.putExtras(data);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
				
			}
		}
		break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ListScrollBar);
		setContentView(R.layout.lib_layout);

		rootPaths = StorageUtils.getVolumePaths(this);
		fileManager = FileBrowserHelper.create(this);
		
		// 设置当前目录
		currentPath = rootPath;

		if (getIntent().getExtras() != null) {
			// The "noBack" extra defaults to false when it is absent.
			noBack = getIntent().getExtras().getBoolean("noBack");

			String path = getIntent().getStringExtra(EXTRA_PATH);
			if (!TextUtils.isEmpty(path)) { // 直接跳转到path指定的目录
				currentPath = path;
			}
		}
		
		phoneTabView = findViewById(R.id.phone);
		smartTabView = findViewById(R.id.smart);
		
		resultPanel = findViewById(R.id.result_panel);
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);

		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.local_directory_title));
		navigationBar.setUpLeftListener(viewClickListener);
		progressView = findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.list);
		listView.setFastScrollEnabled(true);
		listView.setSelection(0);
		// Dividers are effectively hidden by the zero height.
		listView.setDivider(getResources().getDrawable(R.color.common_background));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		navigationBar
				.setUpRightViewBg(SkinManager.getInstance().getDrawable(
						"btn_shop_search_selector"));
		rightView = (TextView)findViewById(R.id.right_view);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText(R.string.smart_search_label);
		rightView.setTextColor(Color.BLACK);
		rightView.setOnClickListener(viewClickListener);

		rightText.setOnClickListener(viewClickListener);

		selectAllButton = (Button)findViewById(R.id.btn_select_all);
		deleteButton = (Button)findViewById(R.id.btn_delete);
		importAllButton = (Button)findViewById(R.id.btn_import_all);
		
		selectAllButton.setOnClickListener(viewClickListener);
		deleteButton.setOnClickListener(viewClickListener);
		importAllButton.setOnClickListener(viewClickListener);

		selectAllSmartButton = (Button)findViewById(R.id.btn_select_all_smart);
		deleteSmartButton = (Button)findViewById(R.id.btn_delete_smart);
		importAllSmartButton = (Button)findViewById(R.id.btn_import_all_smart);
		
		selectAllSmartButton.setOnClickListener(viewClickListener);
		deleteSmartButton.setOnClickListener(viewClickListener);
		importAllSmartButton.setOnClickListener(viewClickListener);
		
		smartListView = (PinnedHeaderListView)findViewById(R.id.list_smart);
		smartProgressView = findViewById(R.id.progress_smart);
		smartListView.setEmptyView(findViewById(R.id.smart_empty));
		
		// The smart progress view becomes the adapter's empty view, separate from the list's own
		// empty view.
		smartAdapter = new SmartImportAdapter(this);
		smartAdapter.setEmptyView(smartProgressView);
		smartAdapter.setButtons(selectAllSmartButton, deleteSmartButton, importAllSmartButton);
		smartListView.setAdapter(smartAdapter);
		smartListView.setOnItemClickListener(smartItemClickListener);
		smartListView.setOnItemLongClickListener(smartItemLongClickListener);
		
		tabGroup = (TabGroup) findViewById(R.id.tabGroup);
		tabGroup.setTabs(new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.filebrowser_tab_smartimport)), new TabGroup.TabItem(ApplicationInit.appContext.getString(R.string.filebrowser_tab_phonepath)));
		tabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		tabGroup.setTabBackgroundResource(R.drawable.title_selector);
		tabGroup.setTabPadding(0, 0, 0, 0);
		tabGroup.setOnTabChangeListener(tabChangeListener);
		tabGroup.setSelectedTabIndex(TAB_SMART_DEFAULT);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		BaseDialog dialog = null;
		BaseDialog.Builder builder = null;
		switch (id) {
		case DIALOG_FILE_TYPE: {
			builder = new BaseDialog.Builder(this);
			builder.setTitle(activity.getResources().getString(
					R.string.book_type_title).replace("：", ""));
			builder.setSingleChoiceItems(
					R.array.list_whole_search, typeIndex,
					new DialogInterface.OnClickListener() {
						@SensorsDataInstrumented
                        @Override
						public void onClick(DialogInterface dialog, int which) {
							typeIndex = which;
							if (fileTypeView != null) {
								fileTypeView.setText(typeNames[typeIndex]);
							}
							dialog.dismiss();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			builder.setNegativeButton(R.string.cancel, dialogClickListener);
			dialog = builder.create();
		}
			break;
		case DIALOG_FILE_SIZE: {
			builder = new BaseDialog.Builder(this);
			builder.setTitle(activity.getResources().getString(
					R.string.book_size_title).replace("：", ""));
			builder.setSingleChoiceItems(
					R.array.search_file_size_tip,
					sizeIndex,
					new DialogInterface.OnClickListener() {
						@SensorsDataInstrumented
                        @Override
						public void onClick(DialogInterface dialog, int which) {
							sizeIndex = which;
							// No null check is needed here, since this dialog is opened only from
							// fileSizeView's own click.
							fileSizeView.setText(sizeTips[which]);
							dialog.dismiss();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			builder.setNegativeButton(R.string.cancel, dialogClickListener);
			dialog = builder.create();
		}
			break;
		case DIALOG_SORT: {
			builder = new BaseDialog.Builder(this);
			builder.setTitle(activity.getResources().getString(R.string.book_sort_title));
			builder.setSingleChoiceItems(R.array.search_file_sort_tip,
					-1, new DialogInterface.OnClickListener() {
						@SensorsDataInstrumented
                        @Override
						public void onClick(DialogInterface dialog, int which) {
							if (adapter != null) {
								adapter.sortItems(which);
							}
							dialog.dismiss();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			builder.setNegativeButton(R.string.cancel, dialogClickListener);
			dialog = builder.create();
		}
			break;
		case DIALOG_IMPORT: {//导入
			builder = new BaseDialog.Builder(this);
			builder.setTitle(R.string.file_lib_import).setMessage(
					getResources().getString(R.string.file_lib_import_hit))
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							})
					.setPositiveButton(R.string.common_btn_confirm,
							new DialogInterface.OnClickListener() {
							@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									importItem(pendingIndex);
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							});
			dialog = builder.create();
		}
			break;
		case DIALOG_DELETE: {
			builder = new BaseDialog.Builder(this);
			builder.setTitle(R.string.delete_hint).setMessage(
					getResources().getString(R.string.hint_deletebook))
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							})
					.setPositiveButton(R.string.common_btn_confirm,
							new DialogInterface.OnClickListener() {
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,int which) {
									// Deletes from whichever tab is current, so one dialog serves
									// both delete buttons.
									if (currentTab == TAB_PHONE){
										adapter.deleteSelected();
									}else if (currentTab == TAB_SMART){
										smartAdapter.deleteSelected();
									}
									dialog.dismiss();
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							});
			dialog = builder.create();
		}
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		if (searchTask != null){
			searchTask.cancel(true);
			searchTask = null;
		}
		
		if (!StorageUtils.ensureSdcardAppDir().equals(
				StorageUtils.sdcardRoot
						+ StorageUtils.getFolderName())) {
		} else if (!currentPath
				.toLowerCase()
				.startsWith(
						(StorageUtils.memoryRoot + StorageUtils.getMemoryAppRelDir()).toLowerCase())) {
			MmkvHelper.getDefault().putString(
					"last_accessPath", currentPath);
		}
		if (fileItems != null) {
			fileItems.clear();
		}
		if (dirItems != null) {
			dirItems.clear();
		}
		if (displayItems != null) {
			displayItems.clear();
			displayItems = null;
		}
		if (sectionLists != null) {
			sectionLists.clear();
			sectionLists = null;
		}
		
		if (smartAdapter != null){
			smartAdapter.release();
		}
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		
		fileManager = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (busy){
			fileManager.clearFileCache();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitSearch(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (downloadBound) {
			ServiceHelper.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class, downloadConnection, 
					!DatabaseManager.getReadRecordDatabase().hasUnfinishedDownload());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!StringUtil.isEmpty(currentPath)) {
			listView.setSelection(selectedIndex);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnItemLongClickListener(itemLongClickListener);
		}

		if (!searching) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		if (bookshelfManager != null) {
			refreshAll();
		}
		
		downloadConnection = new DownloadServiceConnection() {			
			@Override
			public void onConnected() {
				super.onConnected();
				FileBrowser.this.downloader = getService();
			}			
		};	
		downloadBound = ServiceHelper.getInstance().bindService(getApplicationContext(), 
				DownloadManagerService.class, null, downloadConnection, Context.BIND_AUTO_CREATE, true);
		
		
		if (BaseActivity.isFromBrowser){
			this.finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 保持ImportAdapter中的“全部导入”、“全部删除”等状态
		listView.setSelection(listView.getSelectedItemPosition());
	}
	
	/**
	 * Replaces the whole set under the activity lock rather than changing it in place.
	 */
	public synchronized void reloadBookshelfs() {
		bookshelfs = bookshelfManager.getBookPaths();
	}
	
	/**
	 * Posts to the UI thread: hides the waiting indicator and shows a toast for operate 0 (delete)
	 * or 1 (import); other values show none. The phone adapter's buttons are then refreshed, and
	 * the smart adapter's only once it has loaded.
	 */
	public void onFileOperationDone(final int operate) {
		((BaseActivity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseActivity) mContext).hideWaiting();
				((BaseActivity) mContext).getWaiting();
				switch (operate) {
				case 0: {
					ToastHelper.queueShortRes(R.string.common_message_deleteSusscess);
				}
				break;
				case 1: {
					ToastHelper.queueShortRes(R.string.import_complete);
				}
				break;

				default:
					break;
				}
				if (adapter != null) {
					adapter.refreshButtons();
					adapter.notifyDataSetChanged();
				}
				if (smartAdapter != null) {
					if (smartAdapter.isLoaded()){
						smartAdapter.updateButtons();
						smartAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * Reloads bookshelf paths first so the adapters redraw against the current set, then refreshes
	 * the phone adapter and, once loaded, the smart adapter.
	 */
	public void refreshAll() {
		reloadBookshelfs();
		
		if (adapter != null) {
			adapter.refreshButtons();
			adapter.notifyDataSetChanged();
		}
		
		if (smartAdapter != null) {
			if (smartAdapter.isLoaded()){
				smartAdapter.updateButtons();
				smartAdapter.notifyDataSetChanged();
			}
		}
	}
}
