/*
 * Reopens the most recently read item from the reading history kept in the shelf database. open
 * loads up to three history rows into historyItems and takes the first as currentItem. Items
 * matching the special marker go to openBook, and items whose series ends with the real-voice
 * suffix go to openVoice. Everything else goes to openFile. openFile resets bookshelf state for
 * the item, then either starts a reader chosen by file extension, passing the saved position in a
 * Bundle, or hands tagged items to the action dispatcher.
 */
package com.tormelin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.parser.ndb.NdbUri;
import com.tormelin.changdulib.storage.PathInfo;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.sort.NaturalNameComparator;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HistoryOpener {

	private Activity activity;
	/**
	 * Fetched lazily by createLoadingDialog on first use and reused afterwards.
	 */
	private Resources resources;
	/**
	 * Rebuilt on every loadHistory call; holds at most three items in cursor order.
	 */
	private ArrayList<LocalFileFavorite> historyItems = null;
	/**
	 * Obtained once in the constructor; loadHistory queries it and closes the cursor through it.
	 */
	private ReadingDatabase historyDao = null;
	/**
	 * Set by open to the first history item; openFile reads it without a null check.
	 */
	private LocalFileFavorite currentItem = null;
	private Bundle args = null;

	public HistoryOpener(Activity activity, Bundle args) {
		this.historyDao = DatabaseManager.getShelfDatabase();
		this.activity = activity;
		this.args = args;
	}
	
	/**
	 * 
	 * @Description 是否是真人语音文件
	 */
	private boolean isVoiceFile(LocalFileFavorite item){
		// A null series throws inside the try, which is caught and printed, so the result is
		// false; any other exception also yields false.
		try{
			String series = item.getSeries();
			if(series.endsWith(RealVoiceActivity.realVoiceSuffix)){
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies at most three rows by fixed column index into a fresh list. An exception stops the
	 * loop and is only logged, keeping the rows read so far. The cursor is closed through the DAO
	 * in every case.
	 */
	private void loadHistory() {
		historyItems = new ArrayList<LocalFileFavorite>();
		Cursor c = null;
		try {
			c = historyDao.queryAllHistory();
			int count = c.getCount();
			// For example, a cursor of 10 rows yields 3 items. 0 rows yields an empty list, which
			// open reports as no history.
			if (count > 3)
				count = 3;
			// The cursor starts before the first row, so it must be moved before any getString or
			// getInt call.
			c.moveToFirst();
			for (int i = 0; i < count; i++) {
				LocalFileFavorite item = new LocalFileFavorite();
				String filePath = c.getString(0);
				// An empty stored path leaves the item's file path unset.
				if (!StringUtil.isEmpty(filePath)) {
					// The full path is preferred when the resolver reports the file exists,
					// otherwise the display path. Either replaces the stored path only if a file
					// is really there, so a missing file keeps its stored path and later reaches
					// the file-not-exist toast.
					PathInfo pathInfo = StorageUtils.resolveFile(filePath, 0L);
					String resolvedPath;
					if (pathInfo.isFileExists())
						resolvedPath = pathInfo.getFullPath();
					else
						resolvedPath = pathInfo.getDisplayPath();
					if (new File(resolvedPath).exists())
						filePath = resolvedPath;
					item.setFilePath(filePath);
				}
	
				// The saved reading position is spread over several fields: modifiedTime as
				// location, sortIndex as section offset, wordCount as actual offset, pageCount as
				// chapter or entry index, and zipName as chapter name. openFile passes them on
				// under those bundle keys.
				item.setChapterId(c.getInt(7));
				item.setCreateTime(c.getLong(5));
				item.setModifiedTime(c.getLong(2));
				item.setName(c.getString(1));
				item.setSortIndex(c.getInt(3));
	
				item.setZipName(c.getString(8));
				item.setPageCount(c.getInt(9));
	
				item.setTag(c.getString(14));
	
				item.setWordCount(c.getInt(15));
	
				item.setPublisher(c.getString(10));
				item.setSeries(c.getString(11));
				// Column 20 carries the value that isSpecialItem and openVoice compare against
				// marker constants.
				item.setLastReadTime(c.getLong(20));
	
				historyItems.add(item);
				c.moveToNext();
			}
		} catch (Exception e) {
			Logger.d(e);
		} finally {
			if (historyDao != null) {
				historyDao.closeCursor(c);
			}
		}
	}

	/**
	 * Opens currentItem: first clears the bookshelf state keyed by its path, then picks a reader
	 * from its tag and file extension.
	 */
	private void openFile() {
		// Hides the indicator shown by open before any activity starts or any early return below.
		if (activity != null && activity instanceof BaseActivity)
			((BaseActivity) activity).hideWaiting();

		String currentPath = currentItem.getFilePath();
		
		NdbUri uri = new NdbUri(currentPath);
		// The id comes from series when present, otherwise from the book parsed out of the tag's
		// action URL. With neither, the path's state is reset without an id. A tag that fails to
		// parse, or whose URL yields no book, clears nothing.
		String bookId = currentItem.getSeries();
		if (!TextUtils.isEmpty(bookId)) {
			BookshelfManager.clearChildStates(currentPath, bookId);
		} else if (!TextUtils.isEmpty(currentItem.getTag())) {
			NdAction.ActionData ad = NdAction.ActionData.parse(currentItem.getTag());
			if (ad != null) {
				Book Book = UrlActions.parseBookUrl(ad.getUrl());
				if (Book != null)
					BookshelfManager.clearChildStates(currentPath, Book.getId());
			}
		} else
			BookshelfManager.resetState(currentPath);

		// A null or empty tag means a local file; any other tag is dispatched as a favorite action
		// in the final else.
		if (currentItem.getTag() == null || currentItem.getTag().equals("")) {
			// 本地文件打开方式
			if (new File(currentPath).exists()) {

				TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
				builder.setFromHistory(null != currentItem);
				// Extension checks run in order and the first match wins; for example "a.TXT"
				// lowercases to a .txt match and never reaches the HTML branch. A file matching no
				// branch starts nothing.
				if (currentPath.toLowerCase().endsWith(".txt")) {
					Intent i  = builder.build();

					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", currentItem.getFilePath());
					bundle.putLong("location", currentItem.getModifiedTime());
					bundle.putInt("sectOffset", currentItem.getSortIndex());
					bundle.putInt("actualOffset", currentItem.getWordCount());
					ChapterLoader.reset();
					i.putExtras(bundle);
					activity.startActivity(i);

				} else if (currentPath.toLowerCase().endsWith(".zip")) {
					// On this one device model the zip branch returns without opening anything.
					if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {
						return;
					}

					// A null archive from the factory, or a null readable-file or entry-name list,
					// ends the method silently, with the waiting indicator already hidden.
					CompressFile compressFile = CompressFileFactory
							.createCompressFile(currentItem.getFilePath());
					if (compressFile == null) {
						return;
					}

					ArrayList<IconifiedFileItem> iconifiedFileItems = null;
					ArrayList<String> filePathList = new ArrayList<String>();
					ArrayList<String> compressEntryIdList = new ArrayList<String>();
					ArrayList<String> fileList = compressFile.getReadableFiles();
					ArrayList<String> entryNameList = compressFile.getEntryNames();
					if (fileList == null) {
						return;
					}
					if (entryNameList == null) {
						return;
					}

					iconifiedFileItems = new ArrayList<IconifiedFileItem>();

					// 對HTML/txt文件進行排序
					Collections.sort(fileList, new NaturalNameComparator(
							activity));

					// Entry indices are positions in getEntryNames. Only HTML and text entries are
					// kept, each remembering its original index so it can still be located after
					// sorting.
					for (int entryId = 0; entryId < entryNameList.size(); entryId++) {
						String fileName = entryNameList.get(entryId);
						/** 判断是否是txt文件或者是超文本 **/
						if (AppUtils
								.endsWithAnySuffix(fileName,
										R.array.fileEndingHTML)
								|| AppUtils.endsWithAnySuffix(fileName,
										R.array.fileEndingText)) {
							IconifiedFileItem iconifiedFileItem = new IconifiedFileItem(
									fileName);
							iconifiedFileItem.setEntryIndex(entryId);
							iconifiedFileItems.add(iconifiedFileItem);
						}
					}

					Collections.sort(iconifiedFileItems,
							new NaturalNameComparator(activity));

					// filePosition is the sorted position of the entry whose original index equals
					// the saved pageCount. For example, if pageCount is 2 and entry 2 ends up
					// third after sorting, filePosition is 2. No match leaves -1.
					int filePosition = -1;
					for (int i = 0; i < iconifiedFileItems.size(); i++) {
						filePathList.add(iconifiedFileItems.get(i).getPath());
						int entryId = iconifiedFileItems.get(i).getEntryIndex();
						// compressEntryIdList runs parallel to filePathList: element i holds the
						// original entry index of path i, as a string.
						compressEntryIdList.add(Integer.toString(entryId));
						// 历史记录定位
						if (entryId == currentItem.getPageCount()) {
							filePosition = i;
						}
					}

					Intent i   = builder.build();

					Bundle bundle = new Bundle();
					bundle.putString("chapterName", currentItem.getZipName());
					bundle.putInt("chapterIndex", currentItem.getPageCount());
					bundle.putString("absolutePath", currentItem.getFilePath());
					bundle.putLong("location", currentItem.getModifiedTime());
					bundle.putInt("sectOffset", currentItem.getSortIndex());
					bundle.putInt("actualOffset", currentItem.getWordCount());
					bundle.putString("from", "RARBrowser");
					bundle.putStringArrayList("filePathList", filePathList);
					bundle.putStringArrayList("fileList", fileList);
					bundle.putStringArrayList("compressEntryIdList",
							compressEntryIdList);
					bundle.putInt("filePosition", filePosition);
					bundle.putString("compressFileAbsolutePath",
							currentItem.getFilePath());

					i.putExtras(bundle);
					activity.startActivity(i);
				} else if (currentPath.toLowerCase().endsWith(".rar")) {
					// Copied into finals for the callback. On dismiss, the read time for this path
					// and chapter is updated in the shelf database; completion does nothing.
					final String path = currentPath;
					final String chapterName = currentItem.getZipName();
					ArchiveOpener.openCompressFileChapter(activity, currentItem.getFilePath(), currentItem.getZipName(), new ArchiveOpener.ArchiveCallback() {
						
						@Override
						public void onDismiss() {
							DatabaseManager.getShelfDatabase().updateReadTime(path, chapterName);
						}
						@Override
						public void onComplete() {		
						}
					});
					
				} else if (AppUtils.endsWithAnySuffix(currentPath,
						R.array.fileEndingUMD)) {
					// UMD files open their own contents screen with only the path; the saved
					// position is not passed.
					Intent i  = new Intent(activity, UMDContents.class);
					i.putExtra("absolutePath", currentItem.getFilePath());
					i.putExtra("from", "FileBrowser");
					activity.startActivity(i);
				} else if (AppUtils.endsWithAnySuffix(currentPath, R.array.fileEndingCBR)
						|| AppUtils.endsWithAnySuffix(currentPath, R.array.fileEndingCBZ)) {
					// Comic archives get a file URI as intent data instead of position extras.
					Intent i  = new Intent(activity, ComicActivity.class);
					i.setData(Uri.fromFile(new File(currentPath)));
					activity.startActivity(i);
				} else if (AppUtils.endsWithAnySuffix(currentPath, R.array.fileEndingHTML)) {
					Intent i  = builder.build();
					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", currentItem.getFilePath());
					bundle.putLong("location", currentItem.getModifiedTime());
					bundle.putInt("sectOffset", currentItem.getSortIndex());
					bundle.putInt("actualOffset", currentItem.getWordCount());
					i.putExtras(bundle);
					activity.startActivity(i);

				} else if (currentPath.toLowerCase().endsWith(".chm")) {
					Intent i  = builder.build();
					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", currentItem.getFilePath());
					bundle.putLong("location", currentItem.getModifiedTime());
					bundle.putInt("sectOffset", currentItem.getSortIndex());
					bundle.putInt("actualOffset", currentItem.getWordCount());
					// CHM and EPUB also pass pageCount as chapterIndex, which the plain text and
					// HTML branches do not.
					bundle.putInt("chapterIndex", currentItem.getPageCount());
					i.putExtras(bundle);
					activity.startActivity(i);

				} else if (currentPath.toLowerCase().endsWith(".epub")) {
					Intent i  = builder.build();
					Bundle bundle = new Bundle();
					bundle.putString("absolutePath", currentItem.getFilePath());
					bundle.putLong("location", currentItem.getModifiedTime());
					bundle.putInt("sectOffset", currentItem.getSortIndex());
					bundle.putInt("actualOffset", currentItem.getWordCount());
					bundle.putInt("chapterIndex", currentItem.getPageCount());
					i.putExtras(bundle);
					activity.startActivity(i);

				}
			} else {
				// Reached when a tag-less item's path, after resolution in loadHistory, has no
				// file on disk.
				ToastHelper.queueShortRes(R.string.common_message_fileNotExist);
			}
		} else {
			// Tagged items are handed to the dispatcher whole, whether or not a local file exists.
			NdActionDispatcher.create(activity).dispatchFavoriteDoc(
					currentItem);
		}
	}
	
	/**
	 * 
	 * @Description 打开语音
	 */
	private void openVoice(LocalFileFavorite item){
		// Starts the voice player for the item's series id; open calls this only after isVoiceFile
		// has matched.
		Intent intent = new Intent(this.activity, RealVoiceActivity.class);
		// lastReadTime doubles as a type marker; equality with ResourceType.CODE_147148 sets the extra.
		intent.putExtra(RealVoiceActivity.ximalayaExtra,ResourceType.CODE_147148 == item.getLastReadTime());
		intent.putExtra(RealVoiceActivity.bookIdExtra,item.getSeries());
		activity.startActivity(intent);
	}

	/**
	 * Public so callers can test an item themselves; it matches only the exact lastReadTime
	 * marker.
	 */
	public boolean isSpecialItem(LocalFileFavorite item) {
		return item.getLastReadTime() == 147149L;
	}

	private void openBook(LocalFileFavorite item) {
	}

	/**
	 * Builds an indeterminate, non-cancelable loading dialog showing string resource msg; it is
	 * returned without being shown here.
	 */
	protected Dialog createLoadingDialog(int msg) {
		LoadingDialog result = new LoadingDialog(activity);
		if (resources == null) {
			resources = activity.getResources();
		}
		result.setMessage(resources
				.getString(msg));
		result.setIndeterminate(true);
		result.setCancelable(false);
		return result;
	}

	/**
	 * Same as open(false), so every kind of item is opened.
	 */
	public boolean open() {
		return open(false);
	}
	/**
	 * Returns false only when there is no history, or when onlySpecial skips a special or voice
	 * item. Otherwise it returns true, even if openFile returned early without starting anything.
	 * openFile hides the waiting indicator itself.
	 */
	public boolean open(boolean onlySpecial) {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(false, 1, true);
		}
		loadHistory();
		// loadHistory always assigns a new list, so in practice only emptiness leads here.
		if (historyItems == null || historyItems.isEmpty()) {
			ToastHelper.queueShortRes(R.string.no_history_label);
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideWaiting();
			}
			return false;
		}

		// Only the first loaded item is used; the other rows are read but not opened.
		currentItem = historyItems.get(0);
		// The special check runs before the voice check, so an item matching both goes to
		// openBook.
		if (isSpecialItem(currentItem)) {
			if (onlySpecial) {
				if (activity != null && activity instanceof BaseActivity) {
					((BaseActivity) activity).hideWaiting();
				}
				return false;
			}
			openBook(currentItem);
		}else if(isVoiceFile(currentItem)){
			if (onlySpecial) {
				if (activity != null && activity instanceof BaseActivity) {
					((BaseActivity) activity).hideWaiting();
				}
				return false;
			}
			openVoice(currentItem);
		}else{
			openFile();
		}
		return true;
	}
}
