/*
 * Shows a list of book notes read from the shelf database and lets the user open, edit, select and
 * delete them. onInitData takes its bundle as the arguments, inflates and sets up the views, then
 * calls onResume. onResume re-queries the notes either by an id list or by book, as KEY_TYPE says,
 * hands them to the adapter and switches between the empty and the list layout. A tap opens a note
 * or edits its remark, depending on editMode. A long press, or a menu item, goes through operate
 * to open, delete or confirm dialogs, and each database change made here ends by calling onResume
 * to reload the list.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.ebook.CoverExtractor;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ActivityStack.ActivityPredicate;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.widget.dialog.BaseDialog.ActionListDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.CustomDialog.ButtonCallback;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.favorite.model.LocalBookFavorite;
import com.tormelin.favorite.ndview.BookNoteAdapter;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.mainutil.ArchiveOpener.ArchiveCallback;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.sort.NaturalNameComparator;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * What is listed is decided entirely by the arguments bundle, so any code that replaces that
 * bundle also changes what the next reload and deleteAll act on.
 */
public class FavoriteFragment extends FavoritesBase {

	/**
	 * Keys read from the arguments bundle. KEY_TYPE selects one of the TYPE_ constants, and a
	 * missing value is treated as TYPE_BY_IDS.
	 */
	public static final String KEY_TYPE = "type";
	public final static String KEY_EDIT_MODE = "editMode";

	public final static int TYPE_BY_IDS = 0;
	public final static int TYPE_BY_BOOK = 1;

	private ListView listView;
	/**
	 * Rebuilt on every onResume. It is null when the query finds no rows, or when it fails before
	 * any row is read.
	 */
	private ArrayList<LocalBookFavorite> items;

	private BookNoteAdapter adapter;
	/**
	 * Read again from the arguments on every onResume. While it is true, a tap edits the note's
	 * remark instead of opening the book.
	 */
	private boolean editMode;

	private View contentView;

	private View noneLayout;
	private View hasLayout;
	private ImageView noneImage;
	private TextView noneText;
	private TextView noneDetail;

	private TextView rightView;

	/**
	 * Set and cleared by the select-mode menu items and by resetState.
	 */
	private boolean selecting;

	/**
	 * Starts as the bundle given to onInitData and is replaced by the outState filled in
	 * onSaveInstanceState. Both the queries and deleteAll read from it.
	 */
	private Bundle arguments;

	/**
	 * Action codes accepted by operate.
	 */
	protected static final int ACTION_DELETE_ITEM = 0;
	protected static final int ACTION_DELETE_ALL = 1;
	protected static final int ACTION_ITEM_MENU = 2;
	protected static final int ACTION_EDIT_NOTE = 3;
	protected static final int ACTION_LONG_PRESS_MENU = 4;
	/**
	 * Arguments for toggleEmptyView.
	 */
	private static final int VIEW_EMPTY = 1;
	private static final int VIEW_HAS_ITEMS = 2;

    /**
     * Loads the notes with the given ids, newest first.
     */
    private ArrayList<LocalBookFavorite> queryIds(String ids) {
		// This stays null when there are no rows, so callers can receive null. sortByTime ignores
		// a null list.
		ArrayList<LocalBookFavorite> notes = null;
		Cursor cursor = null;
		try {
			ReadingDatabase rd = DatabaseManager.getShelfDatabase();

			cursor = rd.queryNotesByIds(ids);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				sortByTime(notes);
				return notes;
			}
			int count = cursor.getCount();
			// Walks the cursor from its last row backward, so the list is built in reverse query
			// order. The sortByTime call at the end reorders it by tag time anyway.
			cursor.moveToLast();
			notes = new ArrayList<LocalBookFavorite>();
			for (int i = 0; i < count; i++) {
				LocalBookFavorite info = new LocalBookFavorite();
				// The stored path may not be absolute. getAbsolutePath resolves it, and when that
				// returns null the raw stored value is kept.
				String path = StorageUtils.getAbsolutePath(cursor.getString(1));
				if (path == null) {
					path = cursor.getString(1);
				}
				// sortIndex serves as the note's key: deleteItem, deleteSelected and the remark
				// editor all pass it to the database.
				info.setSortIndex(cursor.getInt(0));
				info.setSeries(cursor.getString(12));
				info.setPublisher(cursor.getString(11));
				info.setFilePath(path);
				info.setChapterId(cursor.getInt(8));
				info.setCreateTime(cursor.getLong(6));
				info.setModifiedTime(cursor.getLong(3));
				info.setName(cursor.getString(2));
				info.setOrderIndex(cursor.getInt(4));
				info.setZipName(cursor.getString(9));
				info.setPageCount(cursor.getInt(10));
				info.setTag(cursor.getString(14));
				// fileSize, lastReadTime and progress are also reused later. fileSize becomes the
				// "actualOffset" extra when a book is opened, and the three become the
				// ChapterRange fields when a remark is saved.
				info.setFileSize(cursor.getLong(17));
				info.setLastReadTime(cursor.getLong(18));
				info.setProgress(cursor.getInt(19));
				info.setRemark(cursor.getString(20));
				info.setCategory(cursor.getString(15));
				notes.add(info);
				cursor.moveToPrevious();
			}

		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			// The finally block closes the cursor on both the normal path and the exception path.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		sortByTime(notes);
		return notes;
	}

	/**
	 * Loads the notes of a book, newest first.
	 */
	private ArrayList<LocalBookFavorite> queryChapter(String bookName, String bookID, String url, int chapterIndex, String chapterName) {
		// chapterIndex and chapterName are accepted here but the query itself uses only bookName,
		// bookID and url.
		ArrayList<LocalBookFavorite> notes = null;
		Cursor cursor = null;
		try {
			ReadingDatabase rd = DatabaseManager.getShelfDatabase();

			cursor = rd.queryNotes(bookName, bookID, url);
			if (cursor == null || cursor.getCount() <= 0) {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				sortByTime(notes);
				return notes;
			}
			int count = cursor.getCount();
			cursor.moveToLast();
			notes = new ArrayList<LocalBookFavorite>();
			for (int i = 0; i < count; i++) {
				LocalBookFavorite info = new LocalBookFavorite();
				String path;
				// With a non-empty url, every note takes the book's own path: bookName, or a name
				// derived from the url when bookName is empty. This holds only if that file exists
				// on disk; otherwise the note's stored path is resolved as in queryIds. For
				// example, if bookName names an existing file, all rows get that file as their
				// path.
				if (url != null && !url.equals("")) {
					if (TextUtils.isEmpty(bookName)) {
						path = AppUtils.getBookNameFromUrl(url);
					} else {
						path = bookName;
					}
					if (path == null || !new File(path).exists()) {
						path = StorageUtils.getAbsolutePath(cursor.getString(1));
						if (path == null) {
							path = cursor.getString(1);
						}
					}
				} else {
					path = StorageUtils.getAbsolutePath(cursor.getString(1));
					if (path == null) {
						path = cursor.getString(1);
					}
				}

				info.setSortIndex(cursor.getInt(0));
				info.setSeries(cursor.getString(12));
				info.setPublisher(cursor.getString(11));
				info.setFilePath(path);
				info.setChapterId(cursor.getInt(8));
				info.setCreateTime(cursor.getLong(6));
				info.setModifiedTime(cursor.getLong(3));
				info.setName(cursor.getString(2));
				info.setOrderIndex(cursor.getInt(4));
				info.setZipName(cursor.getString(9));
				info.setPageCount(cursor.getInt(10));
				info.setTag(cursor.getString(14));
				info.setFileSize(cursor.getLong(17));
				info.setLastReadTime(cursor.getLong(18));
				info.setProgress(cursor.getInt(19));
				info.setRemark(cursor.getString(20));
				info.setCategory(cursor.getString(15));
				notes.add(info);
				cursor.moveToPrevious();
			}

		} catch (Exception e) {
			// As in queryIds, a failure is logged and the rows read so far are still sorted and
			// returned.
			Logger.logError(e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		sortByTime(notes);
		return notes;
	}

	/**
	 * Clears the selection and edit flags before the views are built. onResume reads editMode from
	 * the arguments again afterwards.
	 */
	private void resetState() {
		selecting = false;
		editMode = false;
	}

	/**
	 * rightView is looked up on the activity, not on contentView. It is blanked and hidden here.
	 * The empty layout starts visible and the list layout hidden until onResume chooses between
	 * them.
	 */
	private void initViews() {
		rightView = (TextView) activity.findViewById(R.id.right_view);
		rightView.setBackgroundResource(R.drawable.shelf_menu_selector);
		ViewUtils.setBackground(rightView, SkinManager.getInstance().getDrawable("shelf_menu_selector"));
		rightView.setText("");
		rightView.setVisibility(View.GONE);

		noneLayout = contentView.findViewById(R.id.layout_none);
		noneLayout.setVisibility(View.VISIBLE);
		noneImage = (ImageView) contentView.findViewById(R.id.image);
		noneText = (TextView) contentView.findViewById(R.id.text);
		noneText.setText(R.string.booknote_none);
		noneDetail = (TextView) contentView.findViewById(R.id.detail);
		noneDetail.setText(R.string.booknote_detail);
		noneDetail.setVisibility(View.VISIBLE);

		hasLayout = contentView.findViewById(R.id.layout_has);
		hasLayout.setVisibility(View.GONE);

		listView = (ListView) contentView.findViewById(R.id.listView);

		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundResource(R.color.transparent);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
		listView.setFadingEdgeLength(0);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// Inside a ContentActivity not opened from the bookstore, colours and the empty-state
		// image come from theme resources chosen by nightMode. Otherwise a fixed image and a
		// transparent divider are used.
		if (activity instanceof ContentActivity && !((ContentActivity) activity).isFromBookstore) {
			int backgroundId = ThemeResources.getThemeResourceId("color", "content_background", nightMode);
			contentView.setBackgroundResource(backgroundId);

			int imageBackgroundId = ThemeResources.getThemeResourceId("drawable", "booknote_none", nightMode);
			noneImage.setImageResource(imageBackgroundId);
			listView.setDivider(ThemeResources.getDrawable("blank", R.drawable.blank, nightMode));
			noneText.setTextColor(activity.getResources().getColor(R.color.dn_night_content_title_color_unsel));
			noneDetail.setTextColor(activity.getResources().getColor(R.color.dn_night_content_list_item_color_second));
		} else {
			noneImage.setImageResource(R.drawable.dn_day_booknote_none);
			listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		}
		listView.setDividerHeight(1);
	}

	/**
	 * Only rows whose view tag is a LocalBookFavorite react to a tap. The analytics tracking call
	 * runs for every tap.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof LocalBookFavorite) {
				LocalBookFavorite item = (LocalBookFavorite) tag;
				if (editMode) {
					operate(ACTION_EDIT_NOTE, item);
				} else {
					openItem(item);
				}
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	/**
	 * Returning true consumes the long press, so Android does not also deliver a click for the
	 * same touch.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof LocalBookFavorite) {
				LocalBookFavorite item = (LocalBookFavorite) tag;
				operate(ACTION_LONG_PRESS_MENU, item);
			}
			return true;
		}

	};

	/**
	 * Inside a text_chapter activity, a .txt note is not launched. Its intent is returned to the
	 * caller with result code 45 and the activity finishes. In every other case, openBook runs
	 * after any open text_view activity in the stack has been finished, unless this is an
	 * ROChapterActivity.
	 */
	private void openItem(LocalBookFavorite info) {
		if (info != null) {
			if (((BaseActivity) activity).getActivityType().equals(ViewType.text_chapter)) {
				String series = info.getSeries();
				if (TextUtils.isEmpty(series)) {
					// An empty series clears the child states for the path, and a non-empty series
					// resets the path's state.
					BookshelfManager.clearChildStates(info.getFilePath(), series);
				} else {
					BookshelfManager.resetState(info.getFilePath());
				}

				Intent i;
				Bundle bundle = new Bundle();
				// The extension is the lowercased text from the last dot. With no dot, lastIndexOf
				// gives -1, which is clamped to 0, so the whole path is compared and matches no
				// extension. For example, "/b/Book.TXT" gives ".txt".
				String extension1 = info.getFilePath().substring(Math.max(0, info.getFilePath().lastIndexOf('.'))).toLowerCase();
				if (extension1.equals(".txt")) {
					i = new TextViewerIntents.Builder(activity).build();
					String path = info.getFilePath();
					info.getCategory();
					bundle.putString("absolutePath", path);
					bundle.putLong("location", info.getModifiedTime());
					bundle.putInt("sectOffset", info.getOrderIndex());
					// The file size is cast to int, so a value above Integer.MAX_VALUE would not
					// survive the cast.
					bundle.putInt("actualOffset", (int) info.getFileSize());
					i.putExtras(bundle);
					ChapterLoader.reset();
					activity.setResult(45, i);
					activity.finish();
					return;
				}
			}

			if (!(activity instanceof ROChapterActivity)) {
				BaseActivity textViewer = ActivityStack.getInstance().find(new ActivityPredicate() {
					@Override
					public boolean test(BaseActivity obj) {
						return ViewType.text_view.equals(obj.getActivityType());
					}
				});

				if (textViewer != null) {
					textViewer.finish();
				}
			}

			openBook(info);
			// The activity is finished after opening, except when its type is one of these three.
			if (activity != null && (!((BaseActivity) activity).getActivityType().equals(ViewType.ndbtype1))
					&& (!((BaseActivity) activity).getActivityType().equals(ViewType.ro_chapter))
					&& (!((BaseActivity) activity).getActivityType().equals(ViewType.ndbtype1_online))) {
				activity.finish();
			}
		}
	}

	/**
	 * The null checks let this run before initViews has found the layouts. Values other than the
	 * two VIEW_ constants change nothing.
	 */
	private void toggleEmptyView(int emptyOrHas) {
		switch (emptyOrHas) {
		case VIEW_EMPTY:
			if (noneLayout != null)
				noneLayout.setVisibility(View.VISIBLE);
			if (hasLayout != null)
				hasLayout.setVisibility(View.GONE);
			break;
		case VIEW_HAS_ITEMS:
			if (noneLayout != null)
				noneLayout.setVisibility(View.GONE);
			if (hasLayout != null)
				hasLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void sortByTime(ArrayList<LocalBookFavorite> items) {
		// Tags must follow this exact pattern. A tag that fails to parse makes that pair compare
		// as equal, and the error is logged.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Comparator<LocalBookFavorite> comparator = new Comparator<LocalBookFavorite>() {
			@Override
			public int compare(LocalBookFavorite left, LocalBookFavorite right) {
				try {
					// 如果两个笔记的时间不同，时间比较大的，排前面;
					// 如果两个笔记时间相同，则sortIndex比较大的，排前面
					long t1 = dateFormat.parse(left.getTag()).getTime();
					long t2 = dateFormat.parse(right.getTag()).getTime();
					if (t2 != t1) {
						return Long.compare(t2, t1);
					} else {
						return (int) (right.getSortIndex() - left.getSortIndex());
					}
				} catch (ParseException e) {
					Logger.logError(e);
					return 0;
				}
			}
		};

		// A null list, which the queries return when nothing was found, is left as it is.
		if (items != null) {
			Collections.sort(items, comparator);
		}
	}

	/**
	 * 打开指定的书籍（书签）
	 */
	@SuppressWarnings("deprecation")
    private void openBook(LocalBookFavorite current) {
		if (current == null) {
			return;
		}
		// open comment
		if (!TextUtils.isEmpty(current.getCategory())) {
			NdActionDispatcher.create(activity).dispatchFavoriteComment(current);
			return;
		}
		String absolutePath = current.getFilePath();
		// if file exists
		if (!new File(absolutePath).exists()) {
		    ToastHelper.showShortRes(R.string.common_message_fileNotExist);
			return;
		}
		Bundle bundle = new Bundle();
		// The extension is derived the same way as in openItem. Only .txt uses
		// startActivityForResult. The other types use startActivity, and extensions not listed
		// below do nothing.
		String extension = current.getFilePath().substring(Math.max(0, current.getFilePath().lastIndexOf('.'))).toLowerCase();
		if (extension.equals(".txt")) {
			Intent i = new TextViewerIntents.Builder(activity).build();
			bundle.putString("absolutePath", current.getFilePath());
			bundle.putLong("location", current.getModifiedTime());
			bundle.putInt("sectOffset", current.getOrderIndex());
			bundle.putInt("actualOffset", (int) current.getFileSize());
			i.putExtras(bundle);

			ChapterLoader.reset();
			activity.startActivityForResult(i, 0);
		} else if (extension.equals(".zip")) {
			// On this one Build.MODEL value, the zip branch returns without opening anything.
			if ("SM-N7507".equalsIgnoreCase(Build.MODEL))
				return;
			CompressFile zipFile = CompressFileFactory.createCompressFile(absolutePath);

			ArrayList<IconifiedFileItem> items = new ArrayList<IconifiedFileItem>();
			ArrayList<String> entries = new ArrayList<String>();
			ArrayList<String> readableFiles = new ArrayList<String>();
			// The archive's readable-file list is sorted naturally and passed on as "fileList".
			// Apart from that, the entry names are filtered by the HTML and text suffix lists, and
			// each kept item remembers its original entry index.
			ArrayList<String> fileList = zipFile.getReadableFiles();
			ArrayList<String> entryNames = zipFile.getEntryNames();

			// If the archive yields no file list or no entry names, nothing is opened.
			if (fileList == null) {
				return;
			}

			if (entryNames == null) {
				return;
			}

			Collections.sort(fileList, new NaturalNameComparator(activity));

			for (int i = 0; i < entryNames.size(); i++) {
				String name = entryNames.get(i);
				if (AppUtils.endsWithAnySuffix(name, R.array.fileEndingHTML) || AppUtils.endsWithAnySuffix(name, R.array.fileEndingText)) {
					IconifiedFileItem item = new IconifiedFileItem(name);
					item.setEntryIndex(i);
					items.add(item);
				}
			}
			Collections.sort(items, new NaturalNameComparator(activity));

			// After sorting, readableFiles and entries are parallel lists of paths and entry
			// indexes. filePosition is the position, in the sorted list, of the entry whose index
			// equals the note's pageCount, or -1 if there is none. For example, entries [a.txt,
			// img.jpg, b.htm] keep a (index 0) and b (index 2), so a pageCount of 2 gives position
			// 1.
			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				readableFiles.add(items.get(i).getPath());
				int j = items.get(i).getEntryIndex();
				entries.add(Integer.toString(j));
				if (j == current.getPageCount()) {
					index = i;
				}
			}

			Intent i = new TextViewerIntents.Builder(activity).build();
			bundle.putString("chapterName", current.getName());
			bundle.putString("absolutePath", current.getFilePath());
			bundle.putLong("location", current.getModifiedTime());
			bundle.putInt("sectOffset", current.getOrderIndex());
			bundle.putInt("actualOffset", (int) current.getFileSize());
			bundle.putInt("chapterIndex", current.getPageCount());

			bundle.putString("from", "RARBrowser");
			bundle.putStringArrayList("filePathList", readableFiles);
			bundle.putStringArrayList("fileList", fileList);
			bundle.putStringArrayList("compressEntryIdList", entries);

			bundle.putInt("filePosition", index);
			bundle.putString("compressFileAbsolutePath", absolutePath);
			i.putExtras(bundle);

			activity.startActivity(i);
		} else if (extension.equals(".rar")) {
			// RAR archives are left to ArchiveOpener. Both callbacks are empty, so nothing follows
			// here when it completes or is dismissed.
			ArchiveOpener.openFavoriteArchiveChapter(activity, current, new ArchiveCallback() {
				
				@Override
				public void onComplete() {
				}
				
				@Override
				public void onDismiss() {
				}
			});
		} else if (extension.equals(".html") || extension.equals(".htm")) {
			Intent i = new TextViewerIntents.Builder(activity).build();
			bundle.putString("absolutePath", current.getFilePath());
			bundle.putLong("location", current.getModifiedTime());
			bundle.putInt("sectOffset", current.getOrderIndex());
			bundle.putInt("actualOffset", (int) current.getFileSize());
			i.putExtras(bundle);
			activity.startActivity(i);
		} else if (extension.equals(".chm")) {
			// CHM and EPUB, like zip, also pass the note's pageCount as "chapterIndex".
			Intent i = new TextViewerIntents.Builder(activity).build();
			bundle.putString("absolutePath", current.getFilePath());
			bundle.putLong("location", current.getModifiedTime());
			bundle.putInt("sectOffset", current.getOrderIndex());
			bundle.putInt("chapterIndex", current.getPageCount());
			bundle.putInt("actualOffset", (int) current.getFileSize());
			i.putExtras(bundle);
			activity.startActivity(i);
		} else if (extension.endsWith(".umd")) {
			CoverExtractor umdParser = new CoverExtractor(current.getFilePath());
			// A UMD book is opened only when parseChapters returns 1. Any other result opens
			// nothing and shows no message.
			if (umdParser.parseChapters() == 1) {
				Intent i = new TextViewerIntents.Builder(activity).build();
				bundle.putString("chapterName", current.getName());
				bundle.putString("absolutePath", current.getFilePath());
				bundle.putLong("location", current.getModifiedTime());
				bundle.putInt("sectOffset", current.getOrderIndex());
				bundle.putInt("actualOffset", (int) current.getFileSize());
				i.putExtras(bundle);
				activity.startActivity(i);
			}
		} else if (extension.endsWith(".epub")) {
			Intent i = new TextViewerIntents.Builder(activity).build();
			bundle.putString("absolutePath", current.getFilePath());
			bundle.putLong("location", current.getModifiedTime());
			bundle.putInt("sectOffset", current.getOrderIndex());
			bundle.putInt("chapterIndex", current.getPageCount());
			bundle.putInt("actualOffset", (int) current.getFileSize());
			i.putExtras(bundle);
			activity.startActivity(i);
		}
	}

	/**
	 * The note is marked deleted by its sortIndex rather than removed here. The list reloads in
	 * finally whether the call succeeded, failed, or was skipped because info was null.
	 */
	public void deleteItem(LocalBookFavorite info) {
		try {
			ReadingDatabase rd = DatabaseManager.getShelfDatabase();
			if (info != null)
				rd.markNoteDeleted(info.getSortIndex());
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			onResume();
		}
	}

    /**
     * Joins the sortIndex of each selected note with commas, so selecting notes 3 and 7 gives
     * "3,7". With no selection it returns before touching the database and does not reload.
     */
    public void deleteSelected(ArrayList<LocalBookFavorite> items) {
        if (items == null || items.isEmpty())
            return;
        int size = items.size();
        String ids = "";
        for (int i = 0; i < size; i++) {
            if (items.get(i).isSelected()) {
                if (ids.equals("")) {
                    ids = String.valueOf(items.get(i).getSortIndex());
                } else {
                    ids += "," + items.get(i).getSortIndex();
                }
            }
        }

        if (TextUtils.isEmpty(ids)) {
            return;
        }

        try {
            ReadingDatabase rd = DatabaseManager.getShelfDatabase();
            rd.markNotesDeletedByIds(ids);
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            onResume();
        }
    }

	/**
	 * Every dialog-driven action passes through here, and a dialog choice can re-enter it with
	 * another action code. For example, a menu's delete entry calls it again with
	 * ACTION_DELETE_ITEM.
	 */
	public void operate(final int action, final LocalBookFavorite info) {
		switch (action) {
		case ACTION_LONG_PRESS_MENU:
			ActionListDialog longPressOperation = new ActionListDialog(activity, R.style.new_dialog, true);
			longPressOperation.setItems(R.array.history_operation_2, new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					// The item index is shifted by one, so the first entry asks to delete this
					// note and the second asks to delete all notes.
					switch (item + 1) {
					case 0:
						openBook(info);
						break;
					case 1:
						operate(ACTION_DELETE_ITEM, info);
						break;
					case 2:
						operate(ACTION_DELETE_ALL, info);
						break;
					}
					SensorsDataAutoTrackHelper.trackDialog(dialog, item);
				}
			});

			longPressOperation.create().show();

			break;
		case ACTION_DELETE_ITEM:
			// The second button confirms the delete and the first only dismisses. Touching outside
			// the dialog also dismisses it without deleting.
			final CustomDialog dialogDel = new CustomDialog(activity, 0, R.string.bookMark_message_isDelTheBookNote, R.string.cancel, R.string.common_btn_confirm);

			dialogDel.show();
			dialogDel.setListener(new ButtonCallback() {
				@Override
				public void doButton1() {
					dialogDel.dismiss();
				}

				@Override
				public void doButton2() {
					dialogDel.dismiss();
					deleteItem(info);
				}
			});
			dialogDel.setCanceledOnTouchOutside(true);
			break;
		case ACTION_EDIT_NOTE:
			if (info != null) {
				final EditText input = new EditText(activity);
				input.setLines(3);
				input.setGravity(Gravity.TOP);
				input.setHint(activity.getString(R.string.hint_booknote));
				// The remark is capped at 250 characters. The current text is trimmed before it is
				// shown.
				InputFilter[] filters = { new InputFilter.LengthFilter(250) };
				input.setFilters(filters);
				// A null remark starts the editor empty.
				input.setText(info.getRemark() == null ? "" : info.getRemark().trim());

				ActionListDialog builder = new ActionListDialog(activity).setTitle(R.string.note_mark);
				builder.setCustomView(input);
				builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The update is keyed on the note's sortIndex. The note's fileSize,
						// lastReadTime and progress are carried into the start time, end time and
						// level, and the edited text becomes the label.
						ChapterRange info_U = new ChapterRange();
						info_U.setChapterIndex(info.getSortIndex());
						info_U.setStartTime(info.getFileSize());
						info_U.setEndTime(info.getLastReadTime());
						info_U.setLevel(info.getProgress());
						info_U.setLabel(input.getText().toString());
						try {
							ReadingDatabase rd = DatabaseManager.getShelfDatabase();
							rd.updateNoteContent(info_U);
						} catch (Exception e) {
							Logger.logError(e);
						}
						// The list reloads even if the update threw.
						onResume();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				builder.show();
			}
			break;
		// Unlike the long-press menu, this menu's item index is used unshifted, and its first
		// entry opens the note through openItem rather than openBook.
		case ACTION_ITEM_MENU:
			ActionListDialog operation = new ActionListDialog(activity);
			operation.setTitle(R.string.fileoperationtitle);
			operation.setItems(R.array.history_operation, new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					switch (item) {
					case 0:
						openItem(info);
						break;
					case 1:
						operate(ACTION_DELETE_ITEM, info);
						break;
					case 2:
						operate(ACTION_DELETE_ALL, info);
						break;
					}
					SensorsDataAutoTrackHelper.trackDialog(dialog, item);
				}
			});

			operation.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling this menu calls onAttach.
					onAttach();
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			operation.create().show();
			break;
		case ACTION_DELETE_ALL:
			// info may be null here, as the delete-all menu item passes null. deleteAll does not
			// use it.
			final CustomDialog dialog = new CustomDialog(activity, 0, R.string.bookMark_message_isDelAllBookNote, R.string.cancel, R.string.common_btn_confirm);
			dialog.show();
			dialog.setListener(new ButtonCallback() {
				@Override
				public void doButton1() {
					dialog.dismiss();
				}

				@Override
				public void doButton2() {
					dialog.dismiss();
					deleteAll();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			break;
		}
	}

	@Override
	public void onAttach() {
		super.onAttach();
	}

	@Override
	public View getView() {
		return contentView;
	}

	/**
	 * Throws away the previous list and queries again according to the current arguments. With no
	 * arguments, it shows the empty layout and turns edit mode off.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (items != null) {
			items.clear();
			items = null;
		}
		if (arguments != null) {
			int type = arguments.getInt(KEY_TYPE, TYPE_BY_IDS);
			editMode = arguments.getBoolean(KEY_EDIT_MODE, false);
			switch (type) {
			case TYPE_BY_IDS:
				items = queryIds(arguments.getString("ids"));
				break;
			case TYPE_BY_BOOK:
				// chapterIndex defaults to -1 when it is absent from the arguments.
				items = queryChapter(arguments.getString("bookName"), arguments.getString("bookID"), arguments.getString("url"), arguments.getInt("chapterIndex", -1),
						arguments.getString("chapterName"));
				break;
			}

			// The adapter is created once. Its change listener reloads through onResume, and it is
			// attached to the list view only if initViews has already found the list.
			if (adapter == null) {
				adapter = new BookNoteAdapter(activity);
				adapter.setListener(new BookNoteAdapter.NoteChangeListener() {
					@Override
					public void onNotesChanged() {
						onResume();
					}
				});
				adapter.setNotes(items);
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			} else {
				adapter.setNotes(items);
				adapter.notifyDataSetChanged();
			}
			// The layout is chosen from the adapter's count after the new notes have been set.
			toggleEmptyView((this.adapter != null && this.adapter.getCount() > 0) ? VIEW_HAS_ITEMS : VIEW_EMPTY);
		} else {
			editMode = false;
			toggleEmptyView(VIEW_EMPTY);
		}

	}

	@Override
	protected void onInitData(Bundle savedInstanceState) {
		super.onInitData(savedInstanceState);
		// The bundle passed in is kept as the arguments that drive every later query and delete.
		arguments = savedInstanceState;

		// The order matters: contentView must be inflated before initViews searches it, and
		// initViews must run before onResume so that listView exists when the adapter is attached.
		contentView = View.inflate(activity, R.layout.label_nddata, null);
		resetState();
		initViews();

		onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Menu ids not handled below fall through to the superclass. Every id is reported to
	 * analytics.
	 */
	@Override
	@SensorsDataInstrumented
	public boolean onMenuItemSelected(MenuItem item) {
		boolean result = false;
		int menuId = item.getItemId();
		switch (menuId) {
		// delete all notes
		case 999:
			operate(ACTION_DELETE_ALL, null);
			result = true;
			break;
		// enter select mode
		case 997:
			selecting = true;
			if (adapter != null) {
				adapter.setCheckMode(true);
				adapter.notifyDataSetChanged();
			}
			result = true;
			break;
		// delete the selected notes
		case 998:
			// Deletes the notes in the current list whose isSelected flag is set.
			deleteSelected(items);
			result = true;
			break;
		// leave select mode
		case 996:
			selecting = false;
			if (adapter != null)
				adapter.setCheckMode(false);
			// Reloads so the list is rebuilt without check mode.
			onResume();
			result = true;
			break;
		}
		result = result ? result : super.onMenuItemSelected(item);
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// outState, after the superclass has filled it, becomes the arguments that the next
		// onResume and deleteAll read.
		arguments = outState;
	}

	/**
	 * With null arguments nothing is deleted, but the list still reloads in finally, as it does
	 * after a failure.
	 */
	public void deleteAll() {
		try {
			ReadingDatabase rd = DatabaseManager.getShelfDatabase();
			// Deletes what the list queried: the book's notes, or the notes of its ids.
			if (arguments != null && arguments.getInt(KEY_TYPE, TYPE_BY_IDS) == TYPE_BY_BOOK)
				rd.deleteNotes(arguments.getString("bookName"), arguments.getString("bookID"), arguments.getString("url"), arguments.getInt("chapterIndex", -1),
						arguments.getString("chapterName"));
			else if (arguments != null)
				rd.markNotesDeletedByIds(arguments.getString("ids"));
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			onResume();
		}
	}

}
