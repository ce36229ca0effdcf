/*
 * Drives a file-import list in which each row shows a file or folder from items. Entries whose
 * path is already in the browser's bookshelf list are marked as imported, and other files get a
 * checkbox that adds or removes their path in selectedPaths. selectedPaths is the state shared by
 * the rows, the three action buttons and the import and delete tasks, and refreshButtons
 * recomputes button labels and enabled states from it. Background tasks import or delete the
 * selected paths, or recursively scan one folder into new bookshelf items, then reload the
 * bookshelf list and report to the browser through onFileOperationDone. setButtons must run before
 * setItems, setMode or any checkbox click, since each of these calls refreshButtons.
 */
package com.tormelin.browser.iconifiedText;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.BookshelfManager.ItemState;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.browser.filebrowser.BookshelfFileFilter;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.storage.FileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImportFileAdapter extends BaseAdapter {
	private FileBrowser browser;
	/**
	 * Null until setItems is called; getCount, getView and the selection checks all need it set.
	 */
	private ArrayList<IconifiedFileItem> items = null;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private Button selectAllButton, importSelectedButton, importAllButton;
	/**
	 * Stored by setMode and returned by getMode; setMode only acts on the values 1 and 2.
	 */
	private int mode = 0;
	private BookshelfFileFilter fileFilter = null;
	/**
	 * Collects the BookshelfItem entries built by one scan; it is created on the first importItem
	 * run and cleared at the start of each later one.
	 */
	ArrayList<BookshelfItem> pendingItems = null;

	public ImportFileAdapter(FileBrowser browser) {
		// Reloads the browser's bookshelf list up front, because getView and the selection checks
		// test paths against it.
		this.browser = browser;
		this.browser.reloadBookshelfs();
	}

	/**
	 * Builds a click handler bound to one row. It toggles the item's path in selectedPaths,
	 * switches the checkbox drawable to match, blanks the imported label, and refreshes the
	 * buttons so the count and enabled states follow the new selection.
	 */
	View.OnClickListener checkBoxClickListener(final IconifiedFileItem item, final ViewHolder clickHolder) {
		return new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (selectedPaths.contains(item.getPath())) {
					clickHolder.checkIcon.setBackgroundResource(R.drawable.checkbox_2_unsel);
					clickHolder.importedLabel.setText("");
					selectedPaths.remove(item.getPath());
				} else {
					clickHolder.importedLabel.setText("");
					selectedPaths.add(item.getPath());
					clickHolder.checkIcon.setBackgroundResource(R.drawable.checkbox_2_sel);
				}
				refreshButtons();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
	}

	/**
	 * Deletes the selected files on a worker thread, then removes the matching rows from items on
	 * the main thread. With an empty selection the task returns null and the list is left
	 * unchanged.
	 */
	public void deleteSelected() {
		browser.showWaiting(R.string.filedeleteprogresslabel, true);
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if (selectedPaths.size() > 0) {
					// The selected paths go through browser.addBookshelfs, and the bookshelf list
					// is reloaded before any file is deleted.
					browser.addBookshelfs(selectedPaths);
					browser.reloadBookshelfs();
					// The copy is needed because selectedPaths is cleared below, and onPostExecute
					// uses this copy to find the rows to drop.
					ArrayList<String> deletedPaths = new ArrayList<String>(selectedPaths);
					for (String filepath : deletedPaths) {
						File file = new File(filepath);
						if (file.exists()) {
							file.delete();
						}
					}
					selectedPaths.clear();
					// Code 0 reports a delete to the browser; importSelected and importItem report
					// 1.
					browser.onFileOperationDone(0);
					return deletedPaths;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result == null) {
					return;
				}
				@SuppressWarnings("unchecked")
				ArrayList<String> deletedPaths = (ArrayList<String>) result;
				// For each deleted path only the first row with that path is removed, and rows
				// with a null path are skipped.
				for (String filepath : deletedPaths) {
					int size = items.size();
					for (int i = 0; i < size; i++) {
						if (items.get(i).getPath() != null && items.get(i).getPath().equals(filepath)) {
							items.remove(i);
							break;
						}
					}
				}
				notifyDataSetChanged();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//获取编辑模式
	public int getMode() {
		return mode;
	}

	/**
	 * Hands every selected path to BookshelfManager on a worker thread, clears the selection,
	 * reloads the bookshelf list and reports code 1. Nothing here calls notifyDataSetChanged or
	 * refreshButtons.
	 */
	public void importSelected() {
		browser.showWaiting(R.string.import_display, true);
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if (selectedPaths.size() > 0) {
					BookshelfManager.addFilePaths(selectedPaths);
					selectedPaths.clear();
					browser.reloadBookshelfs();
					browser.onFileOperationDone(1);
				}
				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing; getView then falls into its catch
		// block and draws a blank row.
		if (items.size() > position) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once; later binds reuse the
		// holder stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(browser, R.layout.file_list_item, null);
			holder.bind(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int index = position;
		final IconifiedFileItem item = (IconifiedFileItem) getItem(position);
		try {
			String filePath = item.getDisplayPath();
			// In any display path containing "/sdcard/", everything up to and including it is
			// replaced by the bookstore label.
			if (filePath.contains("/sdcard/")) {
				// For example, "/mnt/sdcard/books/a.txt" becomes the label followed by
				// "books/a.txt", because the cut is made at the index where "/sdcard/" is found.
				filePath = browser.getString(R.string.common_label_bookStore)
						+ filePath.substring(filePath.indexOf("/sdcard/") + "/sdcard/".length());
			}
			holder.fileIcon.setVisibility(View.VISIBLE);
			holder.descriptionLabel.setVisibility(View.VISIBLE);
			holder.nameLabel.setVisibility(View.VISIBLE);
			holder.nameLabel.setText(LocaleHelper.convertText(filePath));
			holder.nameLabel.setTextSize(20);
			holder.nameLabel.setSingleLine();
			holder.nameLabel.setEllipsize(TextUtils.TruncateAt.END);
			// Folders get the folder icon and no type label, while files show their file type.
			if (!item.isFile()) {
				holder.fileIcon.setImageResource(R.drawable.folder);
				holder.typeLabel.setVisibility(View.GONE);
			} else {
				holder.fileIcon.setImageResource(R.drawable.file_type);
				holder.typeLabel.setVisibility(View.VISIBLE);
				holder.typeLabel.setText(item.getFileType());
			}
			holder.moreIcon.setImageResource(R.drawable.right_more_selector);
			holder.descriptionLabel.setText(item.getDescription(browser));
			// The more arrow starts hidden and is shown only for folders that are not yet
			// imported.
			holder.moreIcon.setVisibility(View.GONE);
			if (item.isFile()) {
				// A file not yet on the bookshelf gets a checkbox that reflects selectedPaths and
				// a new click handler, since a recycled row may still hold a handler bound to
				// another item.
				if (!browser.getBookshelfs().contains(item.getPath())) {
					holder.checkLayout.setVisibility(View.VISIBLE);
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.importedLabel.setVisibility(View.GONE);
					holder.checkIcon.setBackgroundResource(selectedPaths.contains(items.get(index).getPath()) ? R.drawable.checkbox_2_sel : R.drawable.checkbox_2_unsel);
					holder.checkLayout.setOnClickListener(checkBoxClickListener(item, holder));
				} else {
					// For an imported file, the checkbox is replaced by the greyed imported label
					// and clicks are removed.
					holder.checkIcon.setVisibility(View.GONE);
					holder.importedLabel.setVisibility(View.VISIBLE);
					holder.importedLabel.setBackgroundResource(R.color.android_white);
					holder.importedLabel.setText(R.string.file_been_imported);
					holder.importedLabel.setTextSize(18);
					holder.importedLabel.setTextColor(browser.getResources().getColor(R.color.alpha_gray));
					holder.checkLayout.setOnClickListener(null);
					holder.checkLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A folder whose own path is on the bookshelf shows the same imported label; other
				// folders hide the check area and show the more arrow.
				if (browser.getBookshelfs().contains(item.getPath())) {
					holder.checkIcon.setVisibility(View.GONE);
					holder.importedLabel.setVisibility(View.VISIBLE);
					holder.importedLabel.setBackgroundResource(R.color.android_white);
					holder.importedLabel.setText(R.string.file_been_imported);
					holder.importedLabel.setTextSize(18);
					holder.importedLabel.setTextColor(browser.getResources().getColor(R.color.alpha_gray));
					holder.checkLayout.setOnClickListener(null);
					holder.checkLayout.setVisibility(View.VISIBLE);
				} else {
					holder.moreIcon.setVisibility(View.VISIBLE);
					holder.checkLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any failure while binding, including a null item, blanks the row's text, hides its
			// icons and check area and drops the click handler, so nothing from a recycled row
			// stays visible.
			e.printStackTrace();
			holder.nameLabel.setText("");
			holder.typeLabel.setText("");
			holder.descriptionLabel.setText("");
			holder.fileIcon.setVisibility(View.GONE);
			holder.moreIcon.setVisibility(View.GONE);
			holder.checkLayout.setOnClickListener(null);
			holder.checkLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views; checkIcon is a TextView whose background drawable acts as the
	 * checkbox image.
	 */
	class ViewHolder {
		ImageView fileIcon;
		ImageView moreIcon;
		LinearLayout checkLayout;
		TextView nameLabel, typeLabel, descriptionLabel, checkIcon, importedLabel;

		void bind(View rootView) {
			descriptionLabel = (TextView) rootView.findViewById(R.id.discript);
			importedLabel = (TextView) rootView.findViewById(R.id.check);
			typeLabel = (TextView) rootView.findViewById(R.id.file_type);
			moreIcon = (ImageView) rootView.findViewById(R.id.more_file);
			fileIcon = (ImageView) rootView.findViewById(R.id.file_icon);
			nameLabel = (TextView) rootView.findViewById(R.id.name);
			checkLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout03);
			checkIcon = (TextView) rootView.findViewById(R.id.checkIcon);
		}
	}

	/**
	 * Imports the entry at index, scanning a folder recursively, on a worker thread; an entry
	 * already on the bookshelf only shows a toast. index must be valid for items here because its
	 * path is read before the task starts, and the task checks it again against the current size.
	 */
	public void importItem(final int index) {
		if (browser.getBookshelfs() != null && browser.getBookshelfs().contains(items.get(index).getPath())) {
			ToastHelper.queueShortRes(R.string.class_been_imported);
			return;
		}
		browser.showWaiting(R.string.import_display, true);
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if (index < items.size()) {
					String filePath = items.get(index).getPath();
					if (pendingItems == null) {
						pendingItems = new ArrayList<BookshelfItem>();
					} else {
						pendingItems.clear();
					}
					// AppConfig2.rootBookClass is used as the parent path of the top entry.
					scanDirectory(new File(filePath), AppConfig2.rootBookClass);
					// All collected items go to BookshelfManager in one call after the scan, with
					// each directory listed before its contents.
					BookshelfManager.refreshItemsMeta(pendingItems);
					browser.reloadBookshelfs();
					browser.onFileOperationDone(1);
				}
				return null;
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 这个方法在异步任务里运行
	// 注意他使用了递归来扫描子目录
	private void scanDirectory(File dirFile, String parentPath) {
		// A directory already on the bookshelf is skipped along with everything inside it.
		if (browser.getBookshelfs() != null && browser.getBookshelfs().contains(dirFile.getAbsolutePath())) {
			return;
		}
		if (fileFilter == null) {
			fileFilter = new BookshelfFileFilter();
		}
		// The filter is given the current bookshelf list on every call, not only when it is
		// created.
		fileFilter.setBookshelfs(browser.getBookshelfs());
		File[] files = FileUtils.listFiles(dirFile, fileFilter, false);
		// A directory with no entries passing the filter adds nothing, so empty folders never
		// become bookshelf items.
		if (files == null || files.length == 0) {
			return;
		}
		// 当有目录和文件时，就新建目录项，并将目录项放在目录的第一项
		BookshelfItem dirItem = createDirectoryItem(dirFile.getAbsolutePath(), parentPath);
		if (dirItem != null) {
			pendingItems.add(dirItem);
			// Example: for a folder holding a.txt and sub/ with b.txt, listed in that order,
			// pendingItems ends up as folder, a.txt, sub, b.txt, and each child's parentPath is
			// its directory's full path.
			for (int j = 0; j < files.length; j++) {
				File file = files[j];
				if (file.isFile()) {
					BookshelfItem fileItem = createFileItem(file.getAbsolutePath(), dirItem.getFullPath());
					pendingItems.add(fileItem);
				} else {
					this.scanDirectory(file, dirItem.getFullPath()); // 由于是dirItem第一个，将其递归插入就行了
				}
			}
		}

	}

	/**
	 * Builds a NEW bookshelf entry for a directory, or returns null if the path does not exist.
	 * Its name is the display name passed through BookshelfUtils.makeUniqueName with parentPath
	 * and the chapter database.
	 */
	private BookshelfItem createDirectoryItem(String dirPath, String parentPath) {
		BookshelfItem item = null;
		File file = new File(dirPath);
		if (file.exists()) {
			String bookName = BookshelfUtils.getShowName(file.getName());
			String dbBookName = BookshelfUtils.makeUniqueName(parentPath, bookName, DatabaseManager.getChapterDatabase());
			item = new BookshelfItem(dirPath);
			item.parentPath = parentPath;
			item.thumbnailPath = BookshelfUtils.toCachePath(item.path);
			item.state = ItemState.NEW;
			item.addTime = System.currentTimeMillis();
			item.name = dbBookName;
			// type is 0 for a file and 1 for anything else.
			item.type = file.isFile() ? 0 : 1;
		}
		return item;
	}

	/**
	 * Works like createDirectoryItem, except the name is the plain display name without the
	 * makeUniqueName step.
	 */
	private BookshelfItem createFileItem(String filePath, String parentPath) {
		BookshelfItem item = null;
		File file = new File(filePath);
		if (file.exists()) {
			item = new BookshelfItem(filePath);
			item.parentPath = parentPath;
			item.thumbnailPath = BookshelfUtils.toCachePath(item.path);
			item.state = ItemState.NEW;
			item.addTime = System.currentTimeMillis();
			item.name = BookshelfUtils.getShowName(file.getName());
			item.type = file.isFile() ? 0 : 1;
		}
		return item;
	}

	/**
	 * True only when at least one importable file exists (a file not on the bookshelf) and every
	 * such file is selected; a list with no importable files gives false. An exception ends the
	 * loop and returns the value reached so far.
	 */
	public boolean isAllSelected() {
		boolean result = false;
		try {
			for (IconifiedFileItem item : items) {
				if (item.isFile() && !browser.getBookshelfs().contains(item.getPath())) {
					if (!selectedPaths.contains(item.getPath())) {
						result = false;
						break;
					} else {
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean hasNoSelection() {
		return selectedPaths.isEmpty();
	}

	/**
	 * True when no file in the list is outside the bookshelf, which includes an empty list;
	 * folders are not counted.
	 */
	public boolean isAllImported() {
		boolean imported = true;
		for (IconifiedFileItem item : items) {
			if (item.isFile() && !browser.getBookshelfs().contains(item.getPath())) {
				imported = false;
				break;
			}
		}
		return imported;
	}

	/**
	 * Recomputes the button texts and enabled states from selectedPaths, items and the bookshelf
	 * list; the three buttons must already be set through setButtons.
	 */
	public void refreshButtons() {
		String fragmentStr = browser.getResources().getString(R.string.import_all_books, selectedPaths.size());
		// The count is put into import_all_books. With 0 the "(0)" text is removed, with 50 or
		// more the count digits are replaced so that 73 shows as 50+, and below 50 the text is
		// used as formatted.
		if (selectedPaths.size() == 0) {
			importAllButton.setText(fragmentStr.replace("(0)", ""));
		} else if (selectedPaths.size() >= 50) {
			importAllButton.setText(fragmentStr.replace(selectedPaths.size() + "", "50+"));
		} else {
			importAllButton.setText(fragmentStr);

		}
		if (isAllSelected()) {
			selectAllButton.setText(browser.getResources().getString(R.string.cancel_all_label));
		} else {
			selectAllButton.setText(browser.getResources().getString(R.string.select_all_label));
		}
		// When nothing is left to import, all three buttons are disabled. Otherwise select-all is
		// enabled, and both import buttons follow whether anything is selected.
		if (isAllImported()) {
			selectAllButton.setBackgroundResource(R.drawable.book_import_disable);
			selectAllButton.setEnabled(false);
			importSelectedButton.setBackgroundResource(R.drawable.book_import_disable);
			importSelectedButton.setEnabled(false);
			importAllButton.setBackgroundResource(R.drawable.book_import_disable);
			importAllButton.setEnabled(false);
		} else {
			selectAllButton.setBackgroundResource(R.drawable.book_import_button_selector);
			selectAllButton.setEnabled(true);
			if (hasNoSelection()) {
				importSelectedButton.setBackgroundResource(R.drawable.book_import_disable);
				importSelectedButton.setEnabled(false);
				importAllButton.setBackgroundResource(R.drawable.book_import_disable);
				importAllButton.setEnabled(false);
			} else {
				importSelectedButton.setBackgroundResource(R.drawable.book_import_button_selector);
				importSelectedButton.setEnabled(true);
				importAllButton.setBackgroundResource(R.drawable.book_import_button_selector);
				importAllButton.setEnabled(true);
			}
		}

	}

	public void setButtons(Button btnSelectAll, Button btnImportSelected, Button btnImportAll) {
		this.selectAllButton = btnSelectAll;
		this.importSelectedButton = btnImportSelected;
		this.importAllButton = btnImportAll;
	}

	/**
	 * A new list always starts with an empty selection.
	 */
	public void setItems(ArrayList<IconifiedFileItem> itemList) {
		items = itemList;
		selectedPaths.clear();
		refreshButtons();
	}

	/**
	 * Mode 2 clears the selection, and mode 1 replaces it with every file not yet on the
	 * bookshelf; other values keep the current selection. In every case the buttons and rows are
	 * refreshed afterwards.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case 2:
			selectedPaths.clear();
			break;
		case 1:
			// 选中所有尚未导入的文件
			selectedPaths.clear();
			for (IconifiedFileItem item : items) {
				if (item.isFile() && !browser.getBookshelfs().contains(item.getPath())) {
					selectedPaths.add(item.getPath());
				}
			}
			break;
		}
		refreshButtons();
		this.notifyDataSetChanged();
	}

	/**
	 * Sorts items in place with a PinyinComparator for sortType; an exception during sorting is
	 * ignored, and the list is then not redrawn.
	 */
	public void sortItems(int sortType) {
		try {
			Collections.sort(items, new PinyinComparator(sortType));
			this.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
}
