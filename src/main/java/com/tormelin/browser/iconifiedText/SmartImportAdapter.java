/*
 * Scans external storage on a thread pool for book files modified within 30 days of the scan start
 * and shows them in a sectioned list grouped by age (under a day, under a week, the rest), where
 * the user picks files to import to or delete from the bookshelf. startScan submits one ScanTask
 * for the storage root; each task adds matching files to a bucket through addItem and submits new
 * tasks for subdirectories that the ordered PathRule list lets through. Every finished task
 * reschedules one refresh message, and handleRefresh waits until no pool thread is active before
 * it builds the sections, marks the adapter loaded and redraws. Selection is kept as absolute
 * paths in selectedPaths, shared by row clicks, setMode, updateButtons and the import and delete
 * worker threads. setButtons must be called before the first refresh or button update, because
 * updateButtons dereferences all three buttons.
 */
package com.tormelin.browser.iconifiedText;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.browser.filebrowser.FileItemList;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.view.SectionedAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class SmartImportAdapter extends SectionedAdapter {
	/**
	 * Maps consecutive section indexes, starting at 0, to the non-empty age buckets; handleRefresh
	 * fills it.
	 */
	SparseArrayCompat<FileItemList<IconifiedFileItem>> sections;
	/**
	 * Buckets are written by several scan threads at once, always through the synchronized
	 * addItem.
	 */
	FileItemList<IconifiedFileItem> dayFiles;
	FileItemList<IconifiedFileItem> weekFiles;
	FileItemList<IconifiedFileItem> monthFiles;

	/**
	 * Held as a float: 86,400,000 ms; the long ages are widened to float when compared with it.
	 */
	private final float ONE_DAY_MS = 1000 * 60 * 60 * 24;
	private final int MIN_FILE_SIZE_KB = 1024;
	/**
	 * 10 × 1024 = 10,240 bytes; a file must be strictly larger than this to be listed.
	 */
	private final int MIN_FILE_SIZE = MIN_FILE_SIZE_KB * 10;
	/**
	 * 30 days; entries, directories included, whose modification time is further than this before
	 * startTime are skipped.
	 */
	private final float MAX_AGE_MS = ONE_DAY_MS * 30;

	private final float ONE_WEEK_MS = ONE_DAY_MS * 7;
	private final float ONE_DAY_MS_COPY = ONE_DAY_MS;

	private View emptyView;

	/**
	 * Core and maximum size are both six and the queue is unbounded, so submissions are only
	 * rejected after shutdown.
	 */
	private static final int SCAN_THREADS = 6;
	private ThreadPoolExecutor scanExecutor = null;
	/**
	 * Set by startScan; every age in ScanTask is measured against it, and handleRefresh logs the
	 * elapsed time from it.
	 */
	private long startTime;

	/**
	 * The what value of the refresh message, which is removed and re-sent so only one refresh is
	 * pending.
	 */
	private final int MSG_REFRESH = 0XFF00FF;
	/**
	 * Checked in order by shouldScan; the first rule that returns a non-zero verdict decides.
	 */
	private List<PathRule> rules;
	/**
	 * Absolute paths of selected files; read and cleared on the import and delete worker threads
	 * as well as on the UI thread.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Becomes true after the first refresh that finds the pool idle; from then on startScan
	 * returns at once.
	 */
	volatile private boolean loaded = false;
	public static String baseDir = StorageUtils.sdcardRoot + "/";
	/**
	 * Flat list in day, week, month order, rebuilt by each idle refresh; null until the first one.
	 */
	ArrayList<IconifiedFileItem> allItems = null;
	private FileBrowser fileBrowser;
	private LinkedBlockingQueue<Runnable> taskQueue;

	private Button selectAllButton;
	private Button secondButton;
	private Button importButton;

	/**
	 * These byte values are both rule verdicts and select modes: 1 means skip the directory or
	 * select every file, 16 means scan the directory without checking further rules, 0 means no
	 * decision.
	 */
	private final byte MODE_SELECT_ALL = 1;
	private final byte MODE_NONE = 0;
	private final byte MODE_SELECT_ONE = 1 << 4;

	private int mode = MODE_NONE;

	/**
	 * Created during construction, so its messages run on the Looper of the thread that builds the
	 * adapter; the weak reference keeps queued messages from holding the adapter.
	 */
	private ImportHandler handler = new ImportHandler(this);
	private static class ImportHandler extends Handler {
	    private final WeakReference<SmartImportAdapter> activityRef; 
	    public ImportHandler( SmartImportAdapter activity) {
	        this.activityRef = new WeakReference<SmartImportAdapter>(activity);
	    }
	    
	    @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message that arrives after the adapter is collected is dropped.
			if (activityRef.get() != null) {
				activityRef.get().handleRefresh(msg);
			}
		}
	}

	public SmartImportAdapter(FileBrowser fileBrowser) {
		this.fileBrowser = fileBrowser;

		taskQueue = new LinkedBlockingQueue<Runnable>();
		initRules();
		// The handler field is initialised before this body runs, so afterExecute can use it;
		// after each task, any pending refresh is cancelled and a new one is queued 30 ms later,
		// so a burst of finishing tasks yields one refresh.
		scanExecutor = new ThreadPoolExecutor(SCAN_THREADS, SCAN_THREADS, 0,
				TimeUnit.MILLISECONDS, taskQueue) {
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				handler.removeMessages(MSG_REFRESH);
				handler.sendEmptyMessageDelayed(MSG_REFRESH, 30);
			}
		};
	}

	private void initRules() {
		sections = new SparseArrayCompat<FileItemList<IconifiedFileItem>>(3);
		dayFiles = new FileItemList<IconifiedFileItem>(
				fileBrowser.getString(R.string.one_day_));
		weekFiles = new FileItemList<IconifiedFileItem>(
				fileBrowser.getString(R.string.one_week));
		monthFiles = new FileItemList<IconifiedFileItem>(
				fileBrowser.getString(R.string.one_month));

		// Order matters: hidden names and media or cache names are rejected first, then fixed
		// directories, and last the rule for the tencent folder.
		rules = new LinkedList<PathRule>();
		// Any directory whose name starts with "." is skipped.
		rules.add(new HiddenDirRule("."));
		// The whole lowercased name must match; "MyVideos" becomes "myvideos", which matches as
		// "my" + "video" + "s" and is skipped, while "my-video" does not match because '-' is
		// outside the class.
		rules.add(new RegexNameRule(
				"([\\w \\d]*)(image|cache|temp|video|music)([\\w \\d]*)"));
		// Each exact-path rule skips one directory and then disables itself, since that absolute
		// path can only be met once.
		rules.add(new ExactPathRule(baseDir + "xiami"));
		rules.add(new ExactPathRule(StorageUtils.ensureSdcardAppDir()));
		rules.add(new ExactPathRule(baseDir + "Android"));
		rules.add(new ExactPathRule(baseDir + "alipay"));
		rules.add(new ExactPathRule(baseDir + "baidu"));
		rules.add(new ExactPathRule(baseDir + "DCIM"));
		// For direct children of baseDir + "tencent", a full path matching the QQ…file_recv
		// pattern is scanned and every other child is skipped; the tencent folder itself gets no
		// verdict here and is scanned.
		rules.add(new ParentRegexRule(baseDir
				+ "tencent/QQ\\w*file_recv",
				baseDir + "tencent"));
	}

	/**
	 * One task lists one directory; deeper levels become new tasks in the same pool, so depth is
	 * bounded by the queue, not the call stack.
	 */
	final class ScanTask implements Runnable {
		final File dir;

		public ScanTask(File dir) {
			this.dir = dir;
		}

		@Override
		public final void run() {
			File[] files = this.dir.listFiles();
			// listFiles returns null for unreadable directories or I/O errors; such a directory
			// adds nothing.
			if (files == null) {
				return;
			}
			for (File file : files) {
				// Negative for entries modified after the scan began; they land in the one-day
				// bucket.
				long timeDiff = SmartImportAdapter.this.startTime
						- file.lastModified();
				// Directories are tested too, so a directory whose own timestamp is older than 30
				// days is not descended into.
				if (timeDiff > SmartImportAdapter.this.MAX_AGE_MS) {
					continue;
				}

				if (file.isFile()) {
					// The name is lowercased before the book-name check, so "Novel.TXT" and
					// "novel.txt" are treated alike.
					if ((file.length() > SmartImportAdapter.this.MIN_FILE_SIZE)
							&& FileBrowserHelper.isBookFileName(file.getName()
									.toLowerCase())) {
						IconifiedFileItem item = new IconifiedFileItem(
								file.getName(), file.getAbsolutePath());
						// Example: a file modified 3 days before startTime is not under one day
						// but is under seven, so it goes to weekFiles; one modified 20 days before
						// goes to monthFiles.
						if (timeDiff < SmartImportAdapter.this.ONE_DAY_MS) {
							addItem(SmartImportAdapter.this.dayFiles, item);
						} else if (timeDiff < SmartImportAdapter.this.ONE_WEEK_MS) {
							addItem(SmartImportAdapter.this.weekFiles, item);
						} else {
							addItem(SmartImportAdapter.this.monthFiles, item);
						}

					}
				} else {
					if (!shouldScan(file)) {
						continue;
					}
					try {
						// After release() shuts the pool down this throws
						// RejectedExecutionException, which is printed and the subdirectory is
						// skipped.
						SmartImportAdapter.this.scanExecutor
								.execute(new ScanTask(file));
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	final boolean shouldScan(File file) {
		String filename = file.getName();
		String parent = file.getParent();
		String path = file.getAbsolutePath();

		// Example: for "/sdcard/.thumbs" the hidden rule returns 1 and the directory is skipped; a
		// directory no rule claims falls through to the final true.
		for (PathRule pathRule : this.rules) {
			if (!pathRule.enabled) {
				continue;
			}

			byte ret = pathRule.apply(filename, path, parent);

			if (ret == MODE_SELECT_ALL) {
				return false;
			} else if (ret == MODE_SELECT_ONE) {
				return true;
			}
		}

		return true;
	}

	private void handleRefresh(Message msg) {
		// Any active thread means more tasks may still be queued, so the rebuild waits; the else
		// branch checks again 400 ms later.
		if (this.scanExecutor.getActiveCount() == 0) {
			Log.i("hello", System.currentTimeMillis() - startTime + " ms");
			// Only non-empty buckets get an index, so there are no gaps: with day empty, week
			// holding 3 and month holding 2, sections becomes {0: week, 1: month} and allItems
			// holds those 5 items.
			int index = 0;

			this.allItems = new ArrayList<IconifiedFileItem>();
			if (!this.dayFiles.isEmpty()) {
				this.sections.put(index++, this.dayFiles);
				allItems.addAll(this.dayFiles);
			}
			if (!this.weekFiles.isEmpty()) {
				allItems.addAll(this.weekFiles);
				this.sections.put(index++, this.weekFiles);
			}
			if (!this.monthFiles.isEmpty()) {
				allItems.addAll(this.monthFiles);
				this.sections.put(index, this.monthFiles);
			}

			// Set before updateButtons so later startScan calls are ignored.
			this.loaded = true;
			updateButtons();
			notifyDataSetChanged();
			if (this.emptyView != null) {
				// 8 is View.GONE.
				this.emptyView.setVisibility(8);
			}
		} else {
			this.handler.sendEmptyMessageDelayed(MSG_REFRESH, 400);
		}
	}

	/**
	 * Synchronized on the adapter because up to six scan threads add to the shared bucket lists
	 * concurrently.
	 */
	public final synchronized <E> void addItem(List<E> section, E item) {
		section.add(item);
	}

	/**
	 * Runs on a new thread; when the selection is empty it returns without touching the bookshelf
	 * or signalling completion.
	 */
	public void importSelected() {
		fileBrowser.showWaiting(R.string.import_display, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (selectedPaths.size() > 0) {
					BookshelfManager.addFilePaths(selectedPaths);
					selectedPaths.clear();
					fileBrowser.reloadBookshelfs();
					fileBrowser.onFileOperationDone(1);
				}
			}
		}).start();
	}

	/**
	 * The worker thread registers the selected paths through addBookshelfs and reloads them before
	 * any file is removed.
	 */
	public void deleteSelected() {
		fileBrowser.showWaiting(R.string.filedeleteprogresslabel, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (selectedPaths.size() > 0) {
					fileBrowser.addBookshelfs(selectedPaths);
					fileBrowser.reloadBookshelfs();

					try {
						Iterator<String> iterator = selectedPaths.iterator();
						while (iterator.hasNext()) {
							final String path = iterator.next();
							// List edits are posted to the handler thread so the adapter data
							// changes where the list reads it; path is a per-iteration final
							// local, so the later clear() does not affect posted runnables.
							handler.post(new Runnable() {
								@Override
								public void run() {
									for (int i = 0, size = allItems.size(); i < size; ++i) {
										if ((allItems.get(i).getPath() != null)
												&& (allItems.get(i).getPath().equals(path))) {
											// Only the first item with that path is removed from
											// allItems and from its bucket, then the scan stops.
											IconifiedFileItem item = allItems.remove(i);
											removeItem(item);
											break;
										}
									}
									notifyDataSetChanged();
								}
							});
							File file = new File(path);
							// The file is deleted on this worker thread, so it may be gone from
							// disk before the posted list removal runs.
							if (file.exists()) {
								file.delete();
							}
						}
						selectedPaths.clear();

						fileBrowser.onFileOperationDone(0);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}).start();
	}

	/**
	 * An item sits in at most one bucket; remove on the other two does nothing.
	 */
	public void removeItem(IconifiedFileItem item) {
		this.dayFiles.remove(item);
		this.monthFiles.remove(item);
		this.weekFiles.remove(item);
	}

	/**
	 * True only when at least one file is not yet on the bookshelf and every such file is
	 * selected; with none, or when allItems is still null and the caught NullPointerException ends
	 * the loop, it stays false.
	 */
	public boolean isAllSelected() {
		boolean result = false;
		try {
			Iterator<IconifiedFileItem> it = this.allItems.iterator();
			while (it.hasNext()) {
				IconifiedFileItem item = it.next();
				if (item.isFile()) {
					if (!fileBrowser.getBookshelfs().contains(item.getPath())) {
						if (!this.selectedPaths.contains(item.getPath())) {
							return false;
						} else {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean isSelectionEmpty() {
		return this.selectedPaths.isEmpty();
	}

	public void setButtons(Button selectAllButton, Button secondButton,
			Button importButton) {
		this.selectAllButton = selectAllButton;
		this.secondButton = secondButton;
		this.importButton = importButton;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	/**
	 * Mode 1 selects every listed file that is not on the bookshelf, mode 2 clears the selection,
	 * and any other value only redraws.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch (this.mode) {
		case MODE_SELECT_ALL:
			this.selectedPaths.clear();
			if (allItems != null) {
				try {
					Iterator<IconifiedFileItem> iterator = allItems.iterator();
					while (iterator.hasNext()) {
						IconifiedFileItem item = iterator.next();
						if (item.isFile()) {
							if (!fileBrowser.getBookshelfs().contains(
									item.getPath())) {
								this.selectedPaths.add(item.getPath());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			this.selectedPaths.clear();
			break;
		}

		updateButtons();
		notifyDataSetChanged();
	}

	public void startScan() {
		if (loaded) {
			return;
		}
		if (this.emptyView != null) {
			// 0 is View.VISIBLE.
			this.emptyView.setVisibility(0);
		}
		// Recorded before the permission check, so it is reset on each call even when no scan
		// starts.
		this.startTime = System.currentTimeMillis();
		final String state = Environment.getExternalStorageState();
		// From API 23 read permission is checked at runtime; without it the method returns and
		// nothing is scanned or loaded.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ApplicationInit.appContext
					.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// Only a mounted storage state, which includes read-write access, starts the scan.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {

				File dir = Environment.getExternalStorageDirectory()
						.getAbsoluteFile();
				scanExecutor.execute(new ScanTask(dir));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getMode() {
		return mode;
	}

	/**
	 * path holds an exact path, a prefix or a regex depending on the subclass; enabled is volatile
	 * because scan threads read it and ExactPathRule clears it.
	 */
	abstract class PathRule implements Rule {
		String path;
		volatile boolean enabled = true;

		public PathRule(String path) {
			this.path = path;
		}
	}

	/**
	 * Returns 1 for its one directory, then disables itself so later checks skip it.
	 */
	final class ExactPathRule extends PathRule {
		public ExactPathRule(String key) {
			super(key);
		}

		@Override
		public byte apply(String filename, String path, String parent) {
			if (this.path.equals(path)) {
				enabled = false;
				return MODE_SELECT_ALL;
			}
			return MODE_NONE;
		}
	}

	/**
	 * Returns 16 to scan a matching child of parentPath and 1 to skip any other child; other
	 * directories get 0.
	 */
	final class ParentRegexRule extends PathRule {
		String parentPath;

		public ParentRegexRule(String regex, String parentPath) {
			super(regex);
			this.parentPath = parentPath;
		}

		@Override
		public byte apply(String filename, String path, String parent) {
			if (parentPath.equals(parent)) {
				if (path.matches(this.path))
					return MODE_SELECT_ONE;
				return MODE_SELECT_ALL;
			}
			return MODE_NONE;
		}
	}

	/**
	 * Turns the prefix match of PrefixRule into a skip verdict (1).
	 */
	final class HiddenDirRule extends PrefixRule {
		public HiddenDirRule(String prefix) {
			super(prefix);
		}

		@Override
		public byte apply(String filename, String path, String parent) {
			if (super.apply(filename, path, parent) == MODE_SELECT_ONE)
				return MODE_SELECT_ALL;
			return MODE_NONE;
		}
	}

	/**
	 * Returns 16 when the directory name starts with the stored prefix, 0 otherwise.
	 */
	class PrefixRule extends PathRule {
		public PrefixRule(String name) {
			super(name);
		}

		@Override
		public byte apply(String filename, String path, String parent) {
			if (filename.startsWith(path)) {
				return MODE_SELECT_ONE;
			}
			return MODE_NONE;
		}
	}

	/**
	 * Returns 1 when the lowercased name matches the stored regex in full; the pattern field stays
	 * null because String.matches compiles the regex on each call.
	 */
	final class RegexNameRule extends PathRule {
		Pattern pattern = null;

		public RegexNameRule(String regex) {
			super(regex);
		}

		@Override
		public byte apply(String filename, String path, String parent) {
			if (filename.toLowerCase().matches(this.path)) {
				return MODE_SELECT_ALL;
			}

			return MODE_NONE;
		}
	}

	// Returns 1 to skip the directory, 16 to stop checking further rules, 0 otherwise.
	interface Rule {
		/**
		 * filename is the directory name, path its absolute path and parent the absolute path of
		 * the directory that contains it.
		 */
		byte apply(String filename, String path, String parent);
	}

	/**
	 * True when every listed file is already on the bookshelf, including when the list is empty or
	 * allItems is still null and the NullPointerException is caught.
	 */
	public boolean allImported() {
		try {
			Iterator<IconifiedFileItem> it = this.allItems.iterator();
			while (it.hasNext()) {
				IconifiedFileItem item = it.next();
				if (item.isFile()) {
					if (!fileBrowser.getBookshelfs().contains(item.getPath())) {
						return false;
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return true;
	}

	public void updateButtons() {
		// Example: with 73 selected, the formatted count "73" is replaced by "50+"; with 0
		// selected the "(0)" text is removed; any other occurrence of the same digits in the
		// string would also be replaced.
		String result = fileBrowser.getResources().getString(
				R.string.import_all_books, this.selectedPaths.size());
		if (this.selectedPaths.size() == 0) {
			this.importButton.setText(result.replace("(0)", ""));
		} else {
			if (this.selectedPaths.size() >= 50) {

				this.importButton.setText(result.replace(""
						+ this.selectedPaths.size(), "50+"));
			} else {
				this.importButton.setText(result);
			}
		}
		if (isAllSelected()) {
			selectAllButton.setText(fileBrowser.getResources().getString(
					R.string.cancel_all_label));
		} else {
			selectAllButton.setText(fileBrowser.getResources().getString(
					R.string.select_all_label));
		}

		// When everything is imported all three buttons are disabled; otherwise select-all stays
		// enabled and the other two follow whether anything is selected.
		if (allImported()) {
			this.selectAllButton.setBackgroundResource(R.drawable.book_import_disable);
			this.selectAllButton.setEnabled(false);
			this.secondButton.setBackgroundResource(R.drawable.book_import_disable);
			this.secondButton.setEnabled(false);
			this.importButton.setBackgroundResource(R.drawable.book_import_disable);
			this.importButton.setEnabled(false);
		} else {
			this.selectAllButton.setBackgroundResource(R.drawable.book_import_button_selector);
			this.selectAllButton.setEnabled(true);
			boolean selectEmpty = isSelectionEmpty();
			if (selectEmpty) {
				this.secondButton
						.setBackgroundResource(R.drawable.book_import_disable);
				this.secondButton.setEnabled(false);
				this.importButton
						.setBackgroundResource(R.drawable.book_import_disable);
				this.importButton.setEnabled(false);
			} else {
				this.secondButton
						.setBackgroundResource(R.drawable.book_import_button_selector);
				this.secondButton.setEnabled(true);
				this.importButton
						.setBackgroundResource(R.drawable.book_import_button_selector);
				this.importButton.setEnabled(true);
			}
		}

	}

	/**
	 * purge drops cancelled tasks from the queue and shutdownNow interrupts running tasks and
	 * drains the rest; tasks still running then find execute rejected.
	 */
	public final void release() {
		this.scanExecutor.purge();
		this.scanExecutor.shutdownNow();
	}

	/**
	 * Cached on the row through setTag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView descriptView;
		TextView checkTextView;
		TextView typeView;
		ImageView moreView;
		ImageView iconView;
		TextView nameView;
		LinearLayout rowLayout;
		TextView checkIconView;

		void bindViews(View row) {
			descriptView = (TextView) row.findViewById(R.id.discript);
			checkTextView = (TextView) row.findViewById(R.id.check);
			typeView = (TextView) row.findViewById(R.id.file_type);
			moreView = (ImageView) row.findViewById(R.id.more_file);
			iconView = (ImageView) row.findViewById(R.id.file_icon);
			nameView = (TextView) row.findViewById(R.id.name);
			rowLayout = (LinearLayout) row.findViewById(R.id.LinearLayout03);
			checkIconView = (TextView) row.findViewById(R.id.checkIcon);
		}
	}

	@Override
	public final View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.smart_import_header_item,
					null);
		}
		String title = this.sections.get(section).getTitle();
		((TextView) convertView.findViewById(R.id.textItem)).setText(title);
		// A bucket emptied by deletion keeps its section, and its header text is hidden.
		if (sections.get(section).isEmpty()) {
			convertView.findViewById(R.id.textItem).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.textItem).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public final int computeSectionCount() {
		return sections.size();
	}

	@Override
	public final IconifiedFileItem getChild(int section, int position) {
		// sections is set in the constructor, so this branch is always taken.
		if (this.sections != null) {
			return this.sections.get(section).get(position);
		}
		return null;
	}

	@Override
	public final int getChildCount(int section) {
		return this.sections.get(section).size();
	}

	@Override
	public final long getChildId(int section, int position) {
		return 0L;
	}

	@Override
	public final View getChildView(int section, int position,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(fileBrowser, R.layout.file_list_item,
					null);
			viewHolder.bindViews(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IconifiedFileItem iconifiedFileItem = null;
		try {
			// A stale position past the end of a shrunk bucket falls back to item 0; an empty
			// bucket throws here, which is caught, and the view is returned unchanged.
			if (position < this.sections.get(section).size()) {
				iconifiedFileItem = this.sections.get(section).get(position);
			} else {
				iconifiedFileItem = this.sections.get(section).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (iconifiedFileItem == null) {
			return convertView;
		}
		try {

			String path = iconifiedFileItem.getDisplayPath();

			// Example: "/mnt/sdcard/Books/a.txt" becomes the book-store label followed by
			// "Books/a.txt".
			if (path.contains("/sdcard/")) {
				path = fileBrowser.getString(R.string.common_label_bookStore)
						+ path.substring(path.indexOf("/sdcard/") + "/sdcard/".length());
			}
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.descriptView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(LocaleHelper.localizeText(path));
			viewHolder.nameView.setTextSize(20.0F);
			viewHolder.nameView.setSingleLine();
			viewHolder.nameView.setEllipsize(TextUtils.TruncateAt.END);
			if (!iconifiedFileItem.isFile()) {
				viewHolder.iconView.setImageResource(R.drawable.folder);
				viewHolder.typeView.setVisibility(View.GONE);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.file_type);
				viewHolder.typeView.setVisibility(View.VISIBLE);
				viewHolder.typeView.setText(iconifiedFileItem.getFileType());
			}

			viewHolder.moreView.setImageResource(R.drawable.right_more_selector);
			viewHolder.descriptView
					.setText(iconifiedFileItem.getDescription(fileBrowser));
			viewHolder.moreView.setVisibility(View.GONE);

			// Files not on the bookshelf get a checkbox showing their selection state and a click
			// listener; files already imported show the imported label and lose any listener left
			// from a recycled row.
			if (iconifiedFileItem.isFile()) {
				if (!fileBrowser.getBookshelfs().contains(
						iconifiedFileItem.getPath())) {
					viewHolder.rowLayout.setVisibility(View.VISIBLE);
					viewHolder.checkIconView.setVisibility(View.VISIBLE);
					viewHolder.checkTextView.setVisibility(View.GONE);
					viewHolder.checkIconView
							.setBackgroundResource((this.selectedPaths
									.contains(iconifiedFileItem.getPath()) ? R.drawable.checkbox_2_sel
									: R.drawable.checkbox_2_unsel));
					viewHolder.rowLayout
							.setOnClickListener(new OnFileSelectedListener(
									viewHolder, iconifiedFileItem));
				} else {
					viewHolder.checkIconView.setVisibility(View.GONE);
					viewHolder.checkTextView.setVisibility(View.VISIBLE);
					viewHolder.checkTextView
							.setBackgroundResource(R.color.android_white);
					viewHolder.checkTextView.setText(R.string.file_been_imported);
					viewHolder.checkTextView.setTextSize(18.0F);
					viewHolder.checkTextView.setTextColor(fileBrowser.getResources()
							.getColor(R.color.alpha_gray));
					viewHolder.rowLayout.setOnClickListener(null);
					viewHolder.rowLayout.setVisibility(View.VISIBLE);
				}
			} else if (fileBrowser.getBookshelfs().contains(
					iconifiedFileItem.getPath())) {
				viewHolder.checkIconView.setVisibility(View.GONE);
				viewHolder.checkTextView.setVisibility(View.VISIBLE);
				viewHolder.checkTextView
						.setBackgroundResource(R.color.android_white);
				viewHolder.checkTextView.setText(R.string.file_been_imported);
				viewHolder.checkTextView.setTextSize(18.0F);
				viewHolder.checkTextView.setTextColor(fileBrowser.getResources()
						.getColor(R.color.alpha_gray));
				viewHolder.rowLayout.setOnClickListener(null);
				viewHolder.rowLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.moreView.setVisibility(View.VISIBLE);
				viewHolder.rowLayout.setVisibility(View.GONE);
				return convertView;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any error the row is hidden and its listener removed, so a recycled row never
			// keeps the previous item's listener.
			viewHolder.rowLayout.setOnClickListener(null);
			viewHolder.rowLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Bound to one row and one item; it toggles that item's path in selectedPaths, redraws the
	 * checkbox directly and refreshes the buttons without reloading the list.
	 */
	class OnFileSelectedListener implements View.OnClickListener {
		ViewHolder viewHolder;
		IconifiedFileItem iconifiedFileItem;

		public OnFileSelectedListener(ViewHolder viewHolder,
				IconifiedFileItem iconifiedFileItem) {
			this.viewHolder = viewHolder;
			this.iconifiedFileItem = iconifiedFileItem;
		}

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			if (SmartImportAdapter.this.selectedPaths.contains(this.iconifiedFileItem
					.getPath())) {
				this.viewHolder.checkIconView
						.setBackgroundResource(R.drawable.checkbox_2_unsel);
				this.viewHolder.checkTextView.setText("");
				SmartImportAdapter.this.selectedPaths.remove(this.iconifiedFileItem
						.getPath());
			} else {
				this.viewHolder.checkTextView.setText("");
				SmartImportAdapter.this.selectedPaths.add(this.iconifiedFileItem
						.getPath());
				this.viewHolder.checkIconView
						.setBackgroundResource(R.drawable.checkbox_2_sel);
			}
			updateButtons();
			// Reports the click to the analytics SDK after the selection has been updated.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	}

	/**
	 * True after the first refresh that found the scan pool idle.
	 */
	public boolean isLoaded() {
		return loaded;
	}
}
