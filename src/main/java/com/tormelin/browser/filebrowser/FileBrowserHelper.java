/*
 * Opens local book files in the matching reader and prepares directory listings for the file
 * browser. Listing works in stages: sortAndSplitFiles or sortAndSplitFileList splits raw files
 * into directories and files and sorts both with a comparator from getSorter or getListSorter; the
 * collect methods turn those lists into display items; addSortedItems joins them in the folder
 * order from ReadSettings. Opening starts at openFile, which passes to openFileInternal and routes
 * by suffix to the archive, text, UMD, comic, CHM, EPUB or NDL paths. Most book paths read the
 * last reading position from the shelf database and put it into the Bundle of a TextViewerIntents
 * intent. The static currentFile holds the file being opened for the length of openFileInternal.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.Stats;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubReadHelper;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.browser.iconifiedText.IconifiedTextItem;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.sort.BookShelfComparator;
import com.tormelin.sort.FileNameComparator;
import com.tormelin.sort.FileSizeComparator;
import com.tormelin.sort.NaturalNameComparator;
import com.tormelin.sort.ResettableComparator;
import com.tormelin.storage.FileUtils;
import com.tormelin.zip.ZipJNIInterface;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.w3c.dom.Document;

/**
 * Both constructors are private, so instances come only from the create factories; each instance
 * is bound to one Activity and uses it for resources, intents and waiting dialogs.
 */
public class FileBrowserHelper {

	private static final String TAG = "e";

	public static final int MAX_SCAN_DEPTH = 12;
	public static final String EXTRA_FROM_EXTERNAL = "isFromExternal";

	private Activity activity;

	private ReadSettings settings;
	private ReadingDatabase database;

	private FileFilter[] fileFilters;

	/**
	 * Set at the start of openFileInternal and set back to null on each exit from it that the code
	 * shows, including the early zip returns.
	 */
	public static File currentFile = null;

	/**
	 * ReadSettings and the shelf database are looked up once here and kept for the life of the
	 * helper.
	 */
	private FileBrowserHelper(Activity activity) {
		this.activity = activity;
		this.settings = ReadSettings.getInstance();
		this.database = DatabaseManager.getShelfDatabase();
		// One filter is built per entry of R.array.list_file, using that entry as the suffix list,
		// so filter indexes line up with that array's entries.
		String[] fileListValues = activity.getResources().getStringArray(R.array.list_file);
		fileFilters = new FileFilter[fileListValues.length];
		// The loop starts at 1, which leaves slot 0 null; getFileFilter returns null for index 0,
		// which callers read as showing every file.
		for (int i = 1; i < fileFilters.length; i++) {
			fileFilters[i] = new SuffixFileFilter(fileListValues[i]);
		}
	}

	private FileBrowserHelper(Activity activity, boolean isFromExternal) {
		this(activity);
	}

	/**
	 * The refer string gives the dstat URL parameter, with ReadActionReporter.DEFAULT_DSTAT used
	 * when it is absent or empty.
	 */
	private void openEpubBook(final String absolutePath, String chapterName,	final boolean isFromShelf, String refer) {
		TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
		final Bundle bundle = new Bundle();
		String dStat = AppUtils.getUrlParam(refer, ReadActionReporter.KEY_DSTAT);
		if (TextUtils.isEmpty(dStat)) {
			dStat = ReadActionReporter.DEFAULT_DSTAT;
		}
		bundle.putString("epub_dstat", dStat);
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		Cursor cursor = null;

		try {
			// 从数据库中读取阅读进度
			if (chapterName != null) {
				// With a chapter name the history row is looked up by file and chapter; otherwise
				// only by file. Either way column 2 goes to location, 3 to sectOffset, 15 to
				// actualOffset and 9 to chapterIndex, and a found row marks the intent as coming
				// from history.
				bundle.putString("chapterName", chapterName);
				try {
					// Any exception in the query or while reading the row is logged and the book
					// still opens, just without a saved position.
					cursor = database.queryHistoryByFileAndChapter(absolutePath, chapterName);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putInt("actualOffset", cursor.getInt(15));
						bundle.putInt("chapterIndex", cursor.getInt(9));
						builder.setFromHistory(true);
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					database.closeCursor(cursor);
				}
			} else {
				try {
					cursor = database.queryHistoryByFile(absolutePath);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putInt("actualOffset", cursor.getInt(15));
						bundle.putInt("chapterIndex", cursor.getInt(9));
						builder.setFromHistory(true);
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					database.closeCursor(cursor);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		// Falls back to chapter 0 when no history row set chapterIndex.
		int chapterIndex = bundle.getInt("chapterIndex", 0);
		boolean isDialog = false;
		String epubfile = EpubBookFactory.getEpubFilePath(absolutePath);
		// The waiting dialog is shown only when the path from getEpubFilePath is null or missing
		// on disk, and only if the Activity is a BaseActivity, which is also the condition for the
		// cast in hideWaiting below.
		if ((epubfile == null || !new File(epubfile).exists()) && activity instanceof BaseActivity) {
			isDialog = true;
			((BaseActivity) activity).showWaiting(false, 0);
		}

		// Opening and fetching the chapter run on the calling thread between showWaiting and
		// hideWaiting.
		final EpubBook epubBook = EpubBookFactory.open(absolutePath);
		EpubChapter chapter = epubBook.getChapter(chapterIndex);
		if (isDialog) {
			((BaseActivity) activity).hideWaiting();
		}
		// The book ID from the EPUB metadata is added after opening, so it is in the bundle
		// whichever way the intent is started below.
		bundle.putString("bookID", epubBook.getMetadata().getBookId());
		final Intent openIntent = builder.build();
		if (chapter != null) {
			// When openWithCallback returns false the intent starts at once with the original
			// absolutePath; when it returns true the start happens from onReady, which first
			// replaces absolutePath with the path it is given.
			if (!EpubReadHelper.openWithCallback(activity, epubBook, chapterIndex, new EpubReadHelper.EpubReadCallback() {
				@Override
				public void onReady(String path) {
					bundle.putString("absolutePath", path);
					openIntent.putExtras(bundle);
					activity.startActivity(openIntent);
				}
			})) {
				openIntent.putExtras(bundle);
				activity.startActivity(openIntent);
			}
		} else {
			// A null chapter means the chapter index could not be resolved, so no reader is
			// started and only a toast is queued.
			ToastHelper.queueLongRes(R.string.epub_parser_fail);
		}
	}

	/**
	 * Same history lookup as the EPUB path but without chapterIndex; fileList carries the sibling
	 * files of the same type so the reader can move between them.
	 */
	private void openTextBook(String absolutePath, String chapterName, ArrayList<String> fileList, boolean isFromShelf) {
		TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
		final Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		bundle.putStringArrayList("fileList", fileList);
		Cursor cursor = null;
		try {
			if (chapterName != null) {
				bundle.putString("chapterName", chapterName);
				cursor = database.queryHistoryByFileAndChapter(absolutePath, chapterName);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					bundle.putLong("location", cursor.getLong(2));
					bundle.putInt("sectOffset", cursor.getInt(3));
					bundle.putInt("actualOffset", cursor.getInt(15));
					builder.setFromHistory(true);
				}
				// The cursor is closed here on the normal path; the finally block closes it only
				// if an exception skipped this line.
				StreamUtil.closeQuietly(cursor);
			} else {
				cursor = database.queryHistoryByFile(absolutePath);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					bundle.putLong("location", cursor.getLong(2));
					bundle.putInt("sectOffset", cursor.getInt(3));
					bundle.putInt("actualOffset", cursor.getInt(15));
					builder.setFromHistory(true);
				}
				StreamUtil.closeQuietly(cursor);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		bundle.putString("from", "filebrowser");
		final Intent intent = builder.build();
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}


	/**
	 * 扫描目录中的子文件夹，直接添加到dirItems中，按扫描的顺序排列。
	 * clearFilesAfterScanned 为 true 时清除传入的文件夹列表。
	 * @return 当前所在目录的名称，未扫描到时为 null
	 */
	public static String collectDirItems(ArrayList<File> detectedTxtDirs, ArrayList<IconifiedFileItem> dirItems, File curDir, boolean clearFilesAfterScanned) {
		// Walks detectedTxtDirs in order, adds an item for each browsable directory, and returns
		// the name of the entry whose absolute path matches curDir ignoring case. Example: curDir
		// /sdcard/Books and entries /sdcard/books and /sdcard/music give "books". Returns null
		// when no entry matches or curDir is null or missing.
		String selectPath = null;
		if (detectedTxtDirs != null && !detectedTxtDirs.isEmpty() && dirItems != null) {
			String curPath = null;
			if (null != curDir && curDir.exists()) {
				curPath = curDir.getAbsolutePath().toLowerCase();
			}
			for (File file : detectedTxtDirs) {
				if (!isBrowsableDirectory(file)) {
					continue;
				}
				String name = file.getName();
				String path = file.getAbsolutePath();
				dirItems.add(new IconifiedFileItem(name, path));
				// 是当前目录做标记
				if (!TextUtils.isEmpty(curPath) && curPath.toLowerCase().equals(file.getAbsolutePath().toLowerCase())) {
					selectPath = name;
				}
			}
		}
		// The source list is cleared even when dirItems was null and nothing was collected.
		if (clearFilesAfterScanned) {
			if (detectedTxtDirs != null) {
				detectedTxtDirs.clear();
			}
		}

		return selectPath;
	}

	/**
	 * Same as collectDirItems, but builds IconifiedTextItem entries.
	 */
	public static String collectDirTextItems(ArrayList<File> detectedTxtDirs, ArrayList<IconifiedTextItem> dirItems, File curDir, boolean clearFilesAfterScanned) {
		String selectPath = null;
		if (detectedTxtDirs != null && !detectedTxtDirs.isEmpty() && dirItems != null) {
			String curPath = null;
			if (null!=curDir && curDir.exists()) {
				curPath = curDir.getAbsolutePath().toLowerCase();
			}
			for (File file : detectedTxtDirs) {
				if (!isBrowsableDirectory(file)) {
					continue;
				}
				String name = file.getName();
				String path = file.getAbsolutePath();
				dirItems.add(new IconifiedTextItem(name, path));
				// 是当前目录做标记
				if (!TextUtils.isEmpty(curPath) && curPath.toLowerCase().equals(file.getAbsolutePath().toLowerCase())) {
					selectPath = name;
				}
			}
		}
		if (clearFilesAfterScanned) {
			if (detectedTxtDirs != null) {
				detectedTxtDirs.clear();
			}
		}

		return selectPath;
	}

	/**
	 * Only existing files whose names pass isBookFileName become items, yet the current-directory
	 * match is checked on every entry, including ones that were not added.
	 */
	public static String collectBookItems(ArrayList<File> detectedTxt, ArrayList<IconifiedFileItem> fileItems, File curDir, boolean clearFilesAfterScanned) {
		String selectPath = null;
		if (detectedTxt != null && !detectedTxt.isEmpty() && fileItems != null) {
			String curPath = null;
			if (null != curDir && curDir.exists()) {
				curPath = curDir.getAbsolutePath().toLowerCase();
			}
			for (File file : detectedTxt) {
				String name = file.getName();
				String path = file.getAbsolutePath();
				if (isBookFile(file)) {
					fileItems.add(new IconifiedFileItem(name, path));
				}
				// 是当前目录做标记
				if (!TextUtils.isEmpty(curPath) && curPath.equals(file.getAbsolutePath().toLowerCase())) {
					selectPath = name;
				}
			}
		}

		if (clearFilesAfterScanned) {
			if (detectedTxt != null) {
				detectedTxt.clear();
			}
		}

		return selectPath;
	}

	/**
	 * Same as collectBookItems, but keeps png, jpg and jpeg files as IconifiedTextItem entries.
	 */
	public static String collectImageItems(ArrayList<File> detectedTxt, ArrayList<IconifiedTextItem> fileItems, File curDir, boolean clearFilesAfterScanned) {
		String selectPath = null;
		if (detectedTxt != null && !detectedTxt.isEmpty() && fileItems != null) {
			String curPath = null;
			if (null != curDir && curDir.exists()) {
				curPath = curDir.getAbsolutePath().toLowerCase();
			}
			for (File file : detectedTxt) {
				String name = file.getName();
				String path = file.getAbsolutePath();
				if (isImageFile(file)) {
					fileItems.add(new IconifiedTextItem(name, path));
				}
				// 是当前目录做标记
				if (!TextUtils.isEmpty(curPath) && curPath.equals(file.getAbsolutePath().toLowerCase())) {
					selectPath = name;
				}
			}
		}

		if (clearFilesAfterScanned) {
			if (detectedTxt != null) {
				detectedTxt.clear();
			}
		}

		return selectPath;
	}

	/**
	 * 参数设置父文件夹在上或者在下
	 */
	public static void addSortedItems(ArrayList<IconifiedFileItem> allFiles, ArrayList<IconifiedFileItem> dirItems,
			ArrayList<IconifiedFileItem> fileItems) {
		// A folder order of 1 puts directories before files; any other value puts files first.
		// Empty or null parts are skipped and the input lists are left as they are.
		if (null == allFiles) {
			return;
		}

		if (1 == ReadSettings.getInstance().getFolderOrder()) {
			if (null != dirItems && !dirItems.isEmpty()) {
				allFiles.addAll(dirItems);
			}
			if (null != fileItems && !fileItems.isEmpty()) {
				allFiles.addAll(fileItems);
			}
		} else {
			if (null != fileItems && !fileItems.isEmpty()) {
				allFiles.addAll(fileItems);
			}
			if (null != dirItems && !dirItems.isEmpty()) {
				allFiles.addAll(dirItems);
			}
		}
	}

	/**
	 * Same as addSortedItems for IconifiedTextItem lists.
	 */
	public static void addSortedTextItems(ArrayList<IconifiedTextItem> allFiles, ArrayList<IconifiedTextItem> dirItems, ArrayList<IconifiedTextItem> fileItems) {
		if (allFiles == null) return;

		if (1 == ReadSettings.getInstance().getFolderOrder()) {
			if (null != dirItems && !dirItems.isEmpty()) {
				allFiles.addAll(dirItems);
			}
			if (null != fileItems && !fileItems.isEmpty()) {
				allFiles.addAll(fileItems);
			}
		} else {
			if (null != fileItems && !fileItems.isEmpty()) {
				allFiles.addAll(fileItems);
			}
			if (null != dirItems && !dirItems.isEmpty()) {
				allFiles.addAll(dirItems);
			}
		}
	}

	/**
	 * Entries that are neither a directory nor a regular file are dropped, and directories named
	 * exactly "legacy" are left out. Both lists are then sorted with the comparator from getSorter
	 * for dir.
	 */
	public static void sortAndSplitFiles(File dir, File[] files, ArrayList<File> detectedTxt, ArrayList<File> detectedTxtDirs) {
		if (files == null || files.length <= 0 || detectedTxt==null || detectedTxtDirs==null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (!file.getName().equals("legacy")) {
					detectedTxtDirs.add(file);
				}
			} else if (file.isFile()) {
				detectedTxt.add(file);
			}
		}

		// A sorting exception is logged and leaves the lists as far as the sort got; reset is
		// called on the comparator whether or not sorting threw.
		ResettableComparator<Object> sorter = null;
		try {
			// 对dirs和fs做简单排序
			sorter = getSorter(dir.getAbsolutePath(), ReadSettings.getInstance().getSortMode());
			Collections.sort(detectedTxtDirs, sorter);
			Collections.sort(detectedTxt, sorter);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (sorter != null) {
				sorter.reset();
			}
		}
	}

	/**
	 * Like sortAndSplitFiles, but it does not exclude "legacy" and takes its comparator from
	 * getListSorter, built from the input list, not from a directory path.
	 */
	public static void sortAndSplitFileList(ArrayList<File> files, ArrayList<File> detectedTxt, ArrayList<File> detectedTxtDirs) {
		if (files != null && !files.isEmpty() && detectedTxt != null && detectedTxtDirs != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					detectedTxtDirs.add(file);
				} else if (file.isFile()) {
					detectedTxt.add(file);
				}
			}
			ResettableComparator<Object> sorter = null;
			try {
				// 对dirs和fs做简单排序
				sorter = getListSorter(files, ReadSettings.getInstance().getSortMode());
				Collections.sort(detectedTxtDirs, sorter);
				Collections.sort(detectedTxt, sorter);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				if (sorter != null) {
					sorter.reset();
				}
			}
		}
	}

	/**
	 * The check runs on the path relative to the storage root, so the excluded folders are hidden
	 * under whichever root the directory lives on. "/tmp" is matched ignoring case, while the
	 * other prefixes are compared case-sensitively.
	 */
	public static boolean isBrowsableDirectory(File file) {
		boolean isBrowsable = false;
		if (file != null && file.exists() && file.isDirectory()) {
			isBrowsable = true;
			String path = StorageUtils.stripBaseRoot(file.getAbsolutePath());
			// 去除临时文件目录
			if (path.startsWith("/temp") ||  path.startsWith(FONT_DIR_PATH) ||
				path.equalsIgnoreCase("/tmp") || path.startsWith("/tmp/") ||
				path.startsWith("/SettingScheme") || path.startsWith("/smiley_image")) {
				isBrowsable = false;
			}
		}
		return isBrowsable;
	}

	public static boolean hasSuffixFromArray(String name, int arrayResId) {
		if (name == null) return false;
		// Only the name is lowercased, so a suffix in the resource array can match only if it is
		// stored in lowercase; a null name returns false before resources are read.
		String[] endingList = ApplicationInit.appContext.getResources().getStringArray(arrayResId);
		int l = endingList.length;
		String match;
		for (int i = 0; i < l; i++) {
			match = endingList[i];
			if (name.toLowerCase().endsWith(match)) {
				return true;
			}
		}
		return false;
	}

	public static FileBrowserHelper create(Activity activity) {
		return new FileBrowserHelper(activity);
	}

	public static FileBrowserHelper create(Activity activity, boolean isFromExternal) {
		return new FileBrowserHelper(activity, isFromExternal);
	}

	/**
	 * Computed when the class is initialised, so ApplicationInit.appContext must already be set by
	 * the time the class is first used.
	 */
	private static final String FONT_DIR_PATH = File.separator + ApplicationInit.appContext.getString(R.string.path_font);
	public static final int SORT_NONE = 0;
	public static final int SORT_BY_NAME = 1;
	public static final int SORT_BY_TIME = 2;
	/**
	 * A single comparator is shared by all callers of getSorter and rebuilt only when the
	 * requested mode changes.
	 */
	private static ResettableComparator<Object> cachedSorter = null;
	private static int cachedSortMode = SORT_BY_NAME;

	/**
	 * Directories outside the app's sdcard folder are always sorted with SORT_NONE, which lands in
	 * the default branch. The cache is keyed by the mode alone, so the FileSizeComparator built
	 * for one path is returned again for another path with the same mode.
	 */
	public static ResettableComparator<Object> getSorter(String absolutePath, int sortMode) {
		if (!absolutePath.startsWith(StorageUtils.ensureSdcardAppDir())) {
			sortMode = SORT_NONE;
		}
		if (cachedSortMode != sortMode || null == cachedSorter) {
			switch (sortMode) {
			case SORT_BY_NAME:
				cachedSorter = new FileSizeComparator(absolutePath);
				break;

			case SORT_BY_TIME:
				cachedSorter = new BookShelfComparator();
				break;

			default:
				cachedSorter = new FileNameComparator();
				break;
			}
			cachedSortMode = sortMode;
		}

		return cachedSorter;
	}


	/**
	 * Builds a new comparator on every call; mode 1 builds a FileSizeComparator from the given
	 * list, mode 2 a BookShelfComparator, and any other value a FileNameComparator.
	 */
	public static ResettableComparator<Object> getListSorter(ArrayList<File> fileList, int sortMode) {
		ResettableComparator<Object> sorter = null;
		switch(sortMode) {
			case SORT_BY_NAME:
				sorter = new FileSizeComparator(fileList);
				break;
			case SORT_BY_TIME:
				sorter = new BookShelfComparator();
				break;
			default:
				sorter = new FileNameComparator();
				break;
		}
		return sorter;
	}

	/**
	 * Same mapping as getListSorter, with the FileSizeComparator built from the array.
	 */
	public static ResettableComparator<Object> getArraySorter(File[] files, int sortMode) {
		ResettableComparator<Object> sorter = null;
		switch(sortMode) {
			case SORT_BY_NAME:
				sorter = new FileSizeComparator(files);
				break;
			case SORT_BY_TIME:
				sorter = new BookShelfComparator();
				break;
			default:
				sorter = new FileNameComparator();
				break;
		}
		return sorter;
	}

	/**
	 * Matches on each item's name ignoring case, so it pairs with the name returned by
	 * collectDirItems. It returns the first match, and -1 for an empty list, a null path or no
	 * match.
	 */
	public static int indexOfItem(ArrayList<IconifiedFileItem> list, final String path) {
		if (list == null || list.size() <= 0) {
			return -1;
		}

		for (int i = 0, l = list.size(); i < l; i++) {
			// 是当前目录做标记
			if (null != path && path.toLowerCase().equals(list.get(i).getName().toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfTextItem(ArrayList<IconifiedTextItem> list, final String path) {
		if (list == null || list.size() <= 0) {
			return -1;
		}

		for (int i = 0, l = list.size(); i < l; i++) {
			// 是当前目录做标记
			if (null != path && path.toLowerCase().equals(list.get(i).getName().toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isBookFile(File file) {
		if (file != null && file.exists() && file.isFile()) {
			String name = file.getName();
			return isBookFileName(name);
		}
		return false;
	}

	public static boolean isBookFileName(String fileName) {
		// matches tests the whole name, and the suffixes in the pattern are lowercase, so
		// "Book.TXT" does not match while "book.txt" does.
		String pattern = ".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|chm)$";
		return fileName.matches(pattern);
	}

	public static boolean isImageFile(File file) {
		if (file != null && file.exists() && file.isFile()) {
			String name = file.getName();
			return isImageFileName(name);
		}
		return false;
	}

	public static boolean isImageFileName(String fileName) {
		String pattern = ".*\\.(png|jpg|jpeg)$";
		return fileName.matches(pattern);
	}

	/**
	 * 是否chm文件
	 */
	public static boolean isChmFile(String str) {
		// Lowercases before comparing, so ".CHM" also counts; a null argument throws.
		return str.toLowerCase().endsWith(".chm");
	}

	/**
	 * 是否zip/rar文件
	 */
	public static boolean isArchiveFile(String str) {
		return str.toLowerCase().endsWith(".zip") || str.toLowerCase().endsWith(".rar");
	}

	public static boolean isEpubFile(String str) {
		return str.toLowerCase().endsWith(".epub");
	}

	/**
	 * 检测是否是存储根目录
	 */
	public static boolean isStorageRoot(File dir) {
		if (dir == null) {
			return false;
		}

		// The first test is true only when the absolute path is the separator itself; the second
		// compares with the app's sdcard folder ignoring case. Either one also needs the directory
		// to exist.
		boolean isValid = File.separator.startsWith(dir.getAbsolutePath())
				|| StorageUtils.getSdcardAppDir().equalsIgnoreCase(dir.getAbsolutePath());

		return dir.isDirectory() && isValid;
	}

	/**
	 * Static pass-through, so a host Activity can route its results to the EPUB helper without
	 * holding an instance.
	 */
	public static void onActivityResult(int request, int result, Intent data) {
		EpubReadHelper.handleActivityResult(request, result, data);
	}

	/**
	 * Same history lookup and extras as openEpubBook, but with no dstat, no EPUB parsing and no
	 * waiting dialog before starting the viewer.
	 */
	private void openChmBook(String absolutePath, String chapterName, boolean isFromShelf) {
		TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
		final Bundle bundle = new Bundle();
		bundle.putString("from", "filebrowser");
		bundle.putString("absolutePath", absolutePath);
		Cursor cursor = null;
		try {
			// 从数据库中读取阅读进度
			if (chapterName != null) {
				bundle.putString("chapterName", chapterName);

				try {
					cursor = database.queryHistoryByFileAndChapter(absolutePath, chapterName);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putInt("actualOffset", cursor.getInt(15));
						bundle.putInt("chapterIndex", cursor.getInt(9));
						builder.setFromHistory(true);
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					database.closeCursor(cursor);
				}
			} else {
				try {
					cursor = database.queryHistoryByFile(absolutePath);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putInt("actualOffset", cursor.getInt(15));
						bundle.putInt("chapterIndex", cursor.getInt(9));
						builder.setFromHistory(true);
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					database.closeCursor(cursor);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		final Intent intent = builder.build();
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * A favorite with a non-empty tag is handed to NdActionDispatcher without any file check; only
	 * untagged favorites need the file to exist on disk.
	 */
	public void openFavorite(final LocalFileFavorite favorite) {
		TextViewerIntents.Builder builder;
		final String absolutePath = favorite.getFilePath();

		if (favorite.getTag() != null && !favorite.getTag().equals("")) {
			NdActionDispatcher.create(this.activity).dispatchFavoriteDoc(favorite);
		} else if (!new File(absolutePath).exists()) {
			ToastHelper.queueShortRes(R.string.common_message_fileNotExist);
		} else {
			// 文本文件
			builder = new TextViewerIntents.Builder(activity);
			// favorite has already been used above, so it is non-null here and the builder is
			// always marked as coming from history.
			builder.setFromHistory(favorite != null);
			if (absolutePath.toLowerCase().endsWith(".txt")) {
				final Intent intent = builder.build();
				final Bundle bundle = new Bundle();

				// For stored favorites the position comes from the favorite itself:
				// getModifiedTime feeds location, getSortIndex sectOffset, getWordCount
				// actualOffset and, where used, getPageCount chapterIndex.
				bundle.putString("absolutePath", favorite.getFilePath());
				bundle.putLong("location", favorite.getModifiedTime());
				bundle.putInt("sectOffset", favorite.getSortIndex());
				bundle.putInt("actualOffset", favorite.getWordCount());

				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			// zip文件
			else if (absolutePath.toLowerCase().endsWith(".zip")) {
				// 该机型直接返回
				if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
					// For one device model the zip favorite is not opened at all.
					return;
				}

				// A null list of readable files or of entry names ends the method without opening
				// anything or telling the user.
				CompressFile zipFile = CompressFileFactory.createCompressFile(favorite.getFilePath());
				ArrayList<IconifiedFileItem> items1 = new ArrayList<IconifiedFileItem>();
				ArrayList<String> entryIdList = new ArrayList<String>();
				ArrayList<String> currentChapters = new ArrayList<String>();
				ArrayList<String> entryList = zipFile.getReadableFiles();
				ArrayList<String> fileList = zipFile.getEntryNames();
				if (entryList == null)
					return;
				if (fileList == null)
					return;
				Collections.sort(entryList, new NaturalNameComparator(
						ApplicationInit.appContext));
				// The loop keeps the HTML and text entries and records each one's index in the
				// unsorted entry-name list, so the index survives the name sort below.
				for (int i = 0; i < fileList.size(); i++) {
					String fileName = fileList.get(i);
					// 只保留HTML和文本条目
					if (AppUtils.endsWithAnySuffix(fileName,
							R.array.fileEndingHTML)
							|| AppUtils.endsWithAnySuffix(fileName,
									R.array.fileEndingText)) {
						IconifiedFileItem item = new IconifiedFileItem(
								fileName);
						item.setEntryIndex(i);
						items1.add(item);
					}
				}
				Collections.sort(items1, new NaturalNameComparator(
						ApplicationInit.appContext));

				// choosePosition is the sorted position of the entry whose recorded index equals
				// getPageCount. Example: entries b.txt, img.png, a.txt give items a.txt(2) and
				// b.txt(0); with a page count of 0, choosePosition is 1. It stays -1 when nothing
				// matches.
				int choosePosition = -1;
				for (int i = 0; i < items1.size(); i++) {
					currentChapters.add(items1.get(i).getName());
					int entryId = items1.get(i).getEntryIndex();
					entryIdList.add(Integer.toString(entryId));

					if (entryId == favorite.getPageCount()) {
						choosePosition = i;
					}
				}

				final Intent intent = builder.build();
				final Bundle bundle = new Bundle();
				bundle.putString("chapterName", favorite.getZipName());
				bundle.putString("absolutePath", favorite.getFilePath());
				bundle.putLong("location", favorite.getModifiedTime());
				bundle.putInt("sectOffset", favorite.getSortIndex());
				bundle.putInt("actualOffset", favorite.getWordCount());
				bundle.putInt("chapterIndex", favorite.getPageCount());
				bundle.putString("from", "RARBrowser");
				bundle.putStringArrayList("filePathList", currentChapters);
				bundle.putStringArrayList("fileList", entryList);
				bundle.putStringArrayList("compressEntryIdList", entryIdList);
				bundle.putInt("filePosition", choosePosition);
				bundle.putString("compressFileAbsolutePath",
						favorite.getFilePath());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			// rar文件
			else if (absolutePath.toLowerCase().endsWith(".rar")) {
				// 收藏夹里面打开最后一次阅读的某个章节
				final String path = favorite.getFilePath();
				final String chapterName = favorite.getZipName();
				// RAR favorites go through ArchiveOpener, and the chapter's read time is updated
				// only when its dialog is dismissed.
				ArchiveOpener.openCompressFileChapter(activity, favorite.getFilePath(), favorite.getZipName(), new ArchiveOpener.ArchiveCallback() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onDismiss() {
						DatabaseManager.getShelfDatabase().updateReadTime(path, chapterName);
					}
				});
			} else if (favorite.getFilePath().toLowerCase().endsWith(".umd")) {
				// UMD opens its own contents screen with the path and no saved position.
				Intent intent = new Intent(activity, UMDContents.class);
				intent.putExtra("absolutePath", absolutePath);
				intent.putExtra("from", "FileBrowser");
				activity.startActivity(intent);
			} else if (favorite.getFilePath().endsWith(".html") || favorite.getFilePath().endsWith(".htm")) {
				final Intent intent = builder.build();
				final Bundle bundle = new Bundle();

				bundle.putString("absolutePath", favorite.getFilePath());
				bundle.putLong("location", favorite.getModifiedTime());
				bundle.putInt("sectOffset", favorite.getSortIndex());
				bundle.putInt("actualOffset", favorite.getWordCount());

				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (favorite.getFilePath().endsWith(".chm")) {
				final Intent intent = builder.build();
				final Bundle bundle = new Bundle();

				bundle.putString("absolutePath", favorite.getFilePath());
				bundle.putLong("location", favorite.getModifiedTime());
				bundle.putInt("sectOffset", favorite.getSortIndex());
				bundle.putInt("actualOffset", favorite.getWordCount());
				bundle.putInt("chapterIndex", favorite.getPageCount());

				intent.putExtras(bundle);
				activity.startActivity(intent);

			} else if (favorite.getFilePath().endsWith(".epub")) {
				final Intent intent = builder.build();
				final Bundle bundle = new Bundle();
				bundle.putString("absolutePath", favorite.getFilePath());
				bundle.putLong("location", favorite.getModifiedTime());
				bundle.putInt("sectOffset", favorite.getSortIndex());
				bundle.putInt("actualOffset", favorite.getWordCount());
				bundle.putInt("chapterIndex", favorite.getPageCount());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else if (favorite.getFilePath().toLowerCase().endsWith(".cbr")
					|| favorite.getFilePath().toLowerCase().endsWith(".cbz")) {
				Intent intent = new Intent(activity, ComicActivity.class);
				intent.setData(Uri.fromFile(new File(absolutePath)));
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * An empty refer means openEpubBook will use the default dstat.
	 */
	public void openFile(File file) {
		openFile(file, "");
	}

	public void openFile(File file, String refer) {
		if (null != file && file.exists()) {
			// Only this overload checks that the file exists; openFile(File, boolean) passes
			// straight through, so a null file there would fail on getName.
			openFileInternal(file, false, refer);
		} else {
			ToastHelper.queueShortRes(R.string.file_not_exist);
		}
	}

	public void openFile(File file, boolean isFromShelf) {
		openFileInternal(file, isFromShelf, "");
	}

	public void openFileInternal(File file, boolean isFromShelf, String refer) {
		Stats.lastTime = System.currentTimeMillis();
		// Set before routing so it is available while the book is opening; it is cleared at the
		// end of this method.
		currentFile = file;
		String name = file.getName().toLowerCase();
		String path = file.getAbsolutePath();
		// Archives consult history first: with a row they reopen the last chapter directly, and
		// without one they show the archive's contents screen.
		if (isArchiveFile(name)) {
			Cursor cursor = null;
			try {
				if (name.endsWith(".zip")) {
					Analytics.logEventWithValue(activity, "10036", "书架_zip书籍");
				} else if (name.endsWith(".rar")) {
					Analytics.logEventWithValue(activity, "10035", "书架_rar书籍");
				}

				cursor = database.queryHistoryByFile(path);
				try {
					if (cursor != null && cursor.getCount() > 0) {
						FavoriteItem item = new FavoriteItem();
						cursor.moveToFirst();
						// Column 0 holds the stored path, resolved with StorageUtils and used
						// unchanged when that gives null. The other columns follow the same layout
						// as openEpubBook, so location, sectOffset, actualOffset and chapterIndex
						// come from columns 2, 3, 15 and 9.
						String filename = StorageUtils.getAbsolutePath(cursor.getString(0));

						if (filename == null) {
							filename = cursor.getString(0);
						}
						item.setPath(filename);
						item.setPercent(cursor.getInt(7));
						item.setTimestamp(cursor.getLong(5));
						item.setCreateTime(cursor.getLong(2));
						item.setSummary(cursor.getString(1));
						item.setSortOrder(cursor.getInt(3));

						item.setChapterName(cursor.getString(8));
						item.setLastChapterIndex(cursor.getInt(9));
						item.setReadPosition(cursor.getInt(15));
						if (name.endsWith(".zip")) {
							CompressFile zipFile = CompressFileFactory.createCompressFile(path);
							ArrayList<IconifiedFileItem> items1 = new ArrayList<IconifiedFileItem>();
							ArrayList<String> entryIdList = new ArrayList<String>();
							ArrayList<String> currentChapters = new ArrayList<String>();
							ArrayList<String> entryList = zipFile.getReadableFiles();
							ArrayList<String> fileList = zipFile.getEntryNames();
							// These early returns repeat the shelf reset and the clearing of
							// currentFile done at the end of the method, because they skip it; the
							// finally block still closes the cursor.
							if (entryList == null) {
								if (isFromShelf) {
									BookshelfManager.resetState(file.getAbsolutePath());
								}
								currentFile = null;
								return;
							}
							if (fileList == null) {
								if (isFromShelf) {
									BookshelfManager.resetState(file.getAbsolutePath());
								}
								currentFile = null;
								return;
							}
							// The same entry filtering and choosePosition rule as openFavorite,
							// with the stored last chapter index used in place of the favorite's
							// page count.
							Collections.sort(entryList, new NaturalNameComparator(ApplicationInit.appContext));
							for (int i = 0; i < fileList.size(); i++) {
								String fileName = fileList.get(i);
								// 只保留HTML和文本条目
								if (AppUtils.endsWithAnySuffix(fileName, R.array.fileEndingHTML)
										|| AppUtils.endsWithAnySuffix(fileName, R.array.fileEndingText)) {
									IconifiedFileItem item2 = new IconifiedFileItem(fileName);
									item2.setEntryIndex(i);
									items1.add(item2);
								}
							}
							Collections.sort(items1, new NaturalNameComparator(ApplicationInit.appContext));

							int choosePosition = -1;
							for (int i = 0; i < items1.size(); i++) {
								currentChapters.add(items1.get(i).getName());
								int entryId = items1.get(i).getEntryIndex();
								entryIdList.add(Integer.toString(entryId));

								if (entryId == item.getLastChapterIndex()) {
									choosePosition = i;
								}
							}
							// The chapter suffix picks the path: text chapters always open, HTML
							// chapters open except on the one model excluded elsewhere, and any
							// other suffix opens nothing. A null chapter name throws inside
							// endsWithAny and ends up in the catch below.
							if (endsWithAny(item.getChapterName(), activity.getResources().getStringArray(R.array.fileEndingText))) {
								TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
								filename = StorageUtils.getAbsolutePath(item.getPath());
								if (filename == null) {
									filename = item.getPath();
								}
								Intent intent = builder.build();
								Bundle bundle = new Bundle();
								bundle.putString("chapterName", item.getChapterName());
								bundle.putString("absolutePath", filename);
								bundle.putLong("location", item.getCreateTime());
								bundle.putInt("sectOffset", item.getSortOrder());
								bundle.putInt("actualOffset", item.getReadPosition());
								bundle.putInt("chapterIndex", item.getLastChapterIndex());
								bundle.putString("from", "RARBrowser");
								bundle.putStringArrayList("filePathList", currentChapters);
								bundle.putStringArrayList("fileList", entryList);
								bundle.putStringArrayList("compressEntryIdList", entryIdList);
								bundle.putInt("filePosition", choosePosition);
								bundle.putString("compressFileAbsolutePath", path);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							} else if (endsWithAny(item.getChapterName(), ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingHTML))
									&& !"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
								filename = StorageUtils.getAbsolutePath(item.getPath());
								if (filename == null) {
									filename = item.getPath();
								}
								// 过滤html文件
									TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
									Intent intent = builder.build();
									Bundle bundle = new Bundle();
									bundle.putString("chapterName", item.getChapterName());
									bundle.putString("absolutePath", filename);
									bundle.putLong("location", item.getCreateTime());
									bundle.putInt("sectOffset", item.getSortOrder());
									bundle.putInt("actualOffset", item.getReadPosition());
									bundle.putInt("chapterIndex", item.getLastChapterIndex());
									bundle.putString("from", "RARBrowser");
									bundle.putStringArrayList("filePathList", currentChapters);
									bundle.putStringArrayList("fileList", entryList);
									bundle.putStringArrayList("compressEntryIdList", entryIdList);
									bundle.putInt("filePosition", choosePosition);
									bundle.putString("compressFileAbsolutePath", path);
									intent.putExtras(bundle);
									activity.startActivity(intent);
							}
						} else if (name.endsWith(".rar")) {
							// The anonymous callback reads item when the dialog is dismissed,
							// which works because item is effectively final.
							ArchiveOpener.openCompressFileChapter(activity, item.getPath(), item.getChapterName(), new ArchiveOpener.ArchiveCallback() {
								@Override
								public void onComplete() {
								}

								@Override
								public void onDismiss() {
									DatabaseManager.getShelfDatabase().updateReadTime(item.getPath(), item.getChapterName());
								}
							});
						}
					} else {
						// 压缩文件
						Intent intent = new Intent(activity, CompressFileActivity.class);
						// No history row for the archive, so the user picks an entry from the
						// archive's contents.
						intent.putExtra("compressfilepath", path);
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					// Any failure while reading or opening from history marks that file's history
					// as deleted and falls back to the contents screen, so the next open takes the
					// no-history path.
					Logger.logException(e);
					// 无法解析的文件标记为弃用
					DatabaseManager.getShelfDatabase().markHistoryDeletedByFile(path);

					Intent intent = new Intent(activity, CompressFileActivity.class);
					intent.putExtra("compressfilepath", path);
					activity.startActivity(intent);
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			} catch (Exception e1) {
				Logger.logException(e1);
			}
		} else if (hasSuffixFromArray(name, R.array.fileEndingText)) {
			// Text and HTML are checked before UMD, comics, CHM, EPUB and NDL, and the first
			// matching suffix decides the viewer; a name matching none of them opens nothing.
			Analytics.logEventWithValue(activity, "10037", "书架_txt书籍");
			openTextBook(path, null, listSiblingFiles(file, R.array.fileEndingText), isFromShelf);
		} else if (hasSuffixFromArray(name, R.array.fileEndingHTML)) {
			Analytics.logEventWithValue(activity, "10038", "书架_html书籍");
			openTextBook(path, null, listSiblingFiles(file, R.array.fileEndingHTML), isFromShelf);
		} else if (hasSuffixFromArray(name, R.array.fileEndingUMD)) {
			Analytics.logEventWithValue(activity, "10043", "书架_umd书籍");
			Intent intent = new Intent(activity, UMDContents.class);
			intent.putExtra("absolutePath", path);
			intent.putExtra("from", "FileBrowser");
			activity.startActivity(intent);
		} else if (hasSuffixFromArray(name, R.array.fileEndingCBR)
				|| hasSuffixFromArray(name, R.array.fileEndingCBZ)) {
			Analytics.logEventWithValue(activity, "10039", "书架_cbr和cbz书籍");
			Intent intent = new Intent(activity, ComicActivity.class);
			intent.setData(Uri.fromFile(new File(path)));
			activity.startActivity(intent);
		} else if (isChmFile(name)) {
			Analytics.logEventWithValue(activity, "10040", "书架_chm书籍");
			openChmBook(path, null, isFromShelf);
		} else if (isEpubFile(name)) {
			Analytics.logEventWithValue(activity, "10041", "书架_epub书籍");
			openEpubBook(path, null, isFromShelf, refer);
		} else if (NdlBookHelper.isNdlFile(name)) {
			Analytics.logEventWithValue(activity, "10042", "书架_书城书籍");
			openNdlBook(path, isFromShelf);
		}

		// The shelf reset and clearing of currentFile run after every route, including suffixes
		// that opened nothing.
		if (isFromShelf) {
			BookshelfManager.resetState(file.getAbsolutePath());
		}
		currentFile = null;
	}

	public void openNdlBook(String absolutePath, boolean isFromShelf) {
		// BookInfo.xml is extracted to the same writable temp file on every call, so each call
		// overwrites the previous copy.
		final String desFilePath = StorageUtils.getWritablePath("/temp/BookInfo.xml");
		File destFile = new File(desFilePath);
		if (!destFile.exists()) {
			destFile.getParentFile().mkdirs();
		}

		try {
			// The "GBK" argument is passed as the charset for the extraction. When UnZip returns
			// false nothing is shown to the user.
			if (ZipJNIInterface.UnZip(absolutePath, "BookInfo.xml", desFilePath, "GBK")) {
				Document doc = XmlUtils.parseDocument(destFile);
				if (doc == null) {
					ToastHelper.queueShortRes(R.string.ndl_error);
					destFile.delete();
				} else {
					String url = XmlUtils.getElementText(doc.getDocumentElement(), "readUrl");
					if (TextUtils.isEmpty(url)) {
						ToastHelper.queueShortRes(R.string.ndl_error);
						destFile.delete();
					} else {
						// The readUrl from the XML is rewritten by NdlBookHelper and dispatched as
						// an action URL, so reading continues outside this class.
						url = NdlBookHelper.rewriteReadUrl(url);
						NdActionDispatcher.create(activity).dispatchUrl(url, false);
					}
				}
			}
		} catch (Error err) {
			err.printStackTrace();
		}
	}


	public File[] listFilteredFiles(File dir, String suffixList, int size,
			int sortMode, FileScanListener scanListener) {
		// Scanning and progress reporting happen in FileUtils; this method only supplies the
		// filter, built from size, sort mode and suffix list.
		return FileUtils.listFilesWithProgress(dir, new TypeAndSuffixFilter(size, sortMode, suffixList), scanListener);
	}


	public File[] listFilteredFilesAlt(File dir, String suffixList, int size,
			int sortMode, FileScanListener scanListener) {
		return FileUtils.listFilesWithProgress(dir, new TypeAndSuffixFilterAlt(size, sortMode, suffixList), scanListener);
	}

	public void clearFileCache() {
		// Asks FileUtils to stop any scan it is running.
		FileUtils.stopScanning();
	}

	/**
	 * 是否以任一后缀结尾
	 */
	public boolean endsWithAny(String str, String[] suffixArr) {
		// Matching is case-sensitive and a null string throws; callers pass chapter names and
		// resource suffix arrays.
		for (String suffixName : suffixArr) {
			if (str.endsWith(suffixName)) {
				return true;
			}
		}
		return false;
	}

	// 其它默认全部显示
	public FileFilter getFileFilter(int arrayIdIndex) {
		// Index 0 and negative values give null, meaning no filtering; an index past the end of
		// R.array.list_file throws.
		return (arrayIdIndex > 0) ? fileFilters[arrayIdIndex] : null;
	}

	/**
	 * 列出同目录下相同类型的文件
	 */
	public ArrayList<String> listSiblingFiles(File file, final int resId) {
		ArrayList<String> fileList;
		File parentDir = file.getParentFile();
		// Only the parent folder is scanned, not subfolders, and the file itself is included when
		// its suffix matches the same resource array.
		File[] files = parentDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return FileBrowserHelper.hasSuffixFromArray(pathname.getName(), resId);
			}
		});

		if (files == null || files.length <= 0) {
			fileList = new ArrayList<String>(0);
		} else {
			fileList = new ArrayList<String>(files.length);
			ResettableComparator<Object> sorter = null;

			try {
				// The shared comparator from getSorter is used, so files outside the app folder
				// fall back to the default comparator. If sorting throws, the files keep the order
				// they had when it stopped.
				sorter = getSorter(parentDir.getAbsolutePath(), settings.getSortMode());
				// 对dirs和fs做简单排序
				Arrays.sort(files, sorter);
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				if (null != sorter) {
					sorter.reset();
				}
			}
			for (int i = 0; i < files.length; i++) {
				fileList.add(files[i].getAbsolutePath());
			}
		}
		return fileList;
	}

	public File[] listFilesByFilter(File dir, int arrayResId, boolean scanRecursively) {
		// getFileFilter returns null for index 0, which lists files without filtering.
		return FileUtils.listFiles(dir, getFileFilter(arrayResId), scanRecursively);
	}


	public File[] listFilesBySuffix(File dir, String suffixes, boolean scanRecursively) {
		return FileUtils.listFiles(dir, new EndingFileFilter(suffixes), scanRecursively);
	}

	public File[] listFilesBySuffixes(File dir, String endings, boolean filesOnly, String[] blockedFolders) {
		// The search always recurses, skipping the given blocked folders.
		return FileUtils.listFilesExcluding(dir, new EndingFileFilter(endings), true, blockedFolders);
	}
}
