/*
 * Shows the reading history as a list panel. onInitData inflates the layout, reads how many
 * records to show and wires the list views. onResume reloads the records from the shelf database
 * after a delay and switches between the empty view and the list; onStop and both delete paths
 * reuse this refresh. A tap opens the record by its file extension or hands a tagged record to the
 * action dispatcher. A long press opens an action list that leads to confirmation dialogs, which
 * mark history deleted and then refresh.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.favorite.ndview.HistoryAdapter;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.sort.NaturalNameComparator;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HistoryFragment extends FavoritesBase {
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private View noneLayout;
    private ImageView noneImage;
    private TextView noneText;
    private TextView detailText;
    private View listLayout;
    private ListView listView;

    /**
     * Upper limit on how many records queryFavorites returns. It is read from the
     * "favorites_amount" bundle key and defaults to 0, and 0 or any value larger than the row
     * count means every row.
     */
    private int favoritesAmount;

    /**
     * Created on the first refresh in onResume and reused after that, so later refreshes only swap
     * its data and notify the list.
     */
    private HistoryAdapter adapter = null;

    /**
     * Values passed to showEmptyOrList; any other value leaves the views as they are.
     */
    private static final int STATE_EMPTY = 1;
    private static final int STATE_LIST = 2;

    /**
     * Types accepted by showOperationDialog; a long press always passes 2, the action-list menu,
     * which then leads to type 0 or type 1.
     */
    private static final int TYPE_DELETE_ONE_CONST = 0;// 删除单本书籍
    private static final int TYPE_DELETE_ALL_CONST = 1;// 删除所有书籍
    private static final int TYPE_MENU_CONST = 2;// 菜单

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows whose view tag is a LocalFileFavorite are opened; analytics tracking of
            // the click happens either way.
            Object objTag = view.getTag();

            if (null != objTag && objTag instanceof LocalFileFavorite) {
                LocalFileFavorite item = (LocalFileFavorite) objTag;
                openFavorite(item);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click that would open the book.
            Object objTag = view.getTag();

            if (null != objTag && objTag instanceof LocalFileFavorite) {
                LocalFileFavorite item = (LocalFileFavorite) objTag;
                showOperationDialog(2, item);
            }
            return  true;
        }
    };

    public HistoryFragment() {
        super();
    }
    
    @Override
	public void onAttach() {
		super.onAttach();
	}

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Also called from onStop, clearAllFavorites and removeFavorite, so each of these runs
     * super.onResume again and schedules another reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        // listView is only set by initViews, so before onInitData nothing is scheduled.
        if (listView!=null) {
            // The reload runs on the UI thread 800 ms later, so the database query and the adapter
            // update both run on that thread.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<LocalFileFavorite> history = queryFavorites(favoritesAmount);
                    if (adapter == null) {
                        adapter = new HistoryAdapter(activity);
                        adapter.setHistory(history);
                        if (listView != null) {
                            listView.setAdapter(adapter);
                        }
                    } else {
                        adapter.setHistory(history);
                        adapter.notifyDataSetChanged();
                    }
                    // The adapter is never null at this point, so an empty result or a null list
                    // from queryFavorites shows the empty view and one or more records shows the
                    // list.
                    showEmptyOrList((adapter != null && adapter.getCount() > 0) ? STATE_LIST : STATE_EMPTY);
                }
            }, 800);
        }
    }

    @Override
    protected void onInitData(Bundle bundle) {
        super.onInitData(bundle);
        // This has to come before initViews, which looks up every child view inside rootView.
        rootView = View.inflate(activity, R.layout.label_nddata,null);

        if (bundle != null) {
            favoritesAmount=bundle.getInt("favorites_amount",0);
        } else {
            favoritesAmount=0;
        }

        setupData();
        initViews();
    }

    private void setupData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only CODE_999, the clear-list item added in onCreateOptionsMenu, is handled here: confirming
     * the dialog with its second button clears all history. Any other id falls through to the
     * superclass.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onMenuItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case CODE_999:
                result = true;
                CustomDialog dialog = new CustomDialog(activity, 0, R.string.history_message_isDelAllHistory,
                        R.string.cancel, R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        clearAllFavorites();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                break;
        }

        // When the item was handled here, the short-circuit means the superclass is never asked.
        boolean r = result || super.onMenuItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return r;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu entry, with id CODE_999, which onMenuItemSelected matches.
        MenuItem itemSort = menu.add(0, CODE_999, 0, R.string.clear_list);
        itemSort.setIcon(R.drawable.history_clear_selector);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reuses the resume path, so a stop also schedules the delayed reload of the list.
        onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
	public void show() {
		super.show();
	}

    /**
     * 打开书籍
     */
    private void openFavorite(LocalFileFavorite item) {
        // Before opening, a record with a series clears the shelf's child states for that path and
        // series; otherwise only the state for the path is reset.
        String cartoonMainName = item.getSeries();

        if (!TextUtils.isEmpty(cartoonMainName)) {
            BookshelfManager.clearChildStates(item.getFilePath(), cartoonMainName);
        } else {
            BookshelfManager.resetState(item.getFilePath());
        }

        // A null or empty tag marks a local file; any other tag sends the record to the action
        // dispatcher in the else branch.
        if (item.getTag() == null || item.getTag().equals("")) {// 打开本地文件
            File f = new File(item.getFilePath());
            if (!f.exists()) {// 文件不存在
                ToastHelper.showShortRes(R.string.common_message_fileNotExist);
                return;
            }

            String path = item.getFilePath();
            // If the path has no dot the index clamps to 0 and the whole path becomes the
            // "extension". For example "/sd/book.TXT" yields ".txt", while "/sd/readme" yields
            // "/sd/readme", which matches no branch below, so nothing opens.
            int index = Math.max(0, path.lastIndexOf('.'));
            String fileName = path.substring(index);
            fileName = fileName.toLowerCase();

            Bundle bundle = new Bundle();
            TextViewerIntents.Builder builder = new TextViewerIntents.Builder(activity);
            builder.setFromHistory(true);

            // The reader's position comes from record fields filled by queryFavorites: location
            // from cursor column 2 (modifiedTime), sectOffset from column 3 (sortIndex) and
            // actualOffset from column 15 (wordCount).
            if (fileName.equals(".txt")) {
                Intent intent = builder.build();
                bundle.putString("absolutePath", item.getFilePath());
                bundle.putLong("location", item.getModifiedTime());
                bundle.putInt("sectOffset", item.getSortIndex());
                bundle.putInt("actualOffset", item.getWordCount());

                intent.putExtras(bundle);
                ChapterLoader.reset();
                activity.startActivity(intent);
            } else if (fileName.equals(".zip")) {
                // A zip that cannot be opened, or that returns no readable-file list or no
                // entry-name list, opens nothing.
                CompressFile cf = CompressFileFactory.createCompressFile(path);

                if (cf == null) {
                    return;
                }

                ArrayList<IconifiedFileItem> htmlList = new ArrayList<IconifiedFileItem>();
                ArrayList<String> filePathList = new ArrayList<String>();
                ArrayList<String> compressEntryIdList = new ArrayList<String>();
                ArrayList<String> fileList = cf.getReadableFiles();
                ArrayList<String> entryNameList = cf.getEntryNames();

                if (fileList == null)
                    return;
                if (entryNameList == null)
                    return;

                Collections.sort(fileList, new NaturalNameComparator(activity));
                // Keeps only HTML and text entries and records each one's index in the full entry
                // list, so that index survives the natural sort that follows.
                for (int i = 0; i < entryNameList.size(); i++) {
                    String name = entryNameList.get(i);
                    if (AppUtils.endsWithAnySuffix(name, R.array.fileEndingHTML)
                            || AppUtils.endsWithAnySuffix(name, R.array.fileEndingText)) {
                        IconifiedFileItem itemf = new IconifiedFileItem(name);
                        itemf.setEntryIndex(i);
                        htmlList.add(itemf);
                    }
                }

                Collections.sort(htmlList, new NaturalNameComparator(activity));
                int filePosition = -1;
                // filePosition is the position, in the sorted list, of the entry whose original
                // index equals the stored pageCount (cursor column 9). For example, if sorting
                // leaves entry indices in the order 3, 1, 2 and pageCount is 2, filePosition is 2;
                // if no index matches it stays -1.
                for (int i = 0; i < htmlList.size(); i++) {
                    filePathList.add(htmlList.get(i).getName());
                    int chapterId = htmlList.get(i).getEntryIndex();
                    compressEntryIdList.add(Integer.toString(chapterId));
                    if (chapterId == item.getPageCount()) {
                        filePosition = i;
                    }
                }
                String zipName = item.getZipName();

                // The stored entry name (cursor column 8) chooses between the text and HTML
                // readers; a name matching neither suffix list opens nothing.
                if (endsWithAny(zipName, activity.getResources().getStringArray(R.array.fileEndingText))) {
                    Intent intent = builder.build();
                    bundle.putString("chapterName", item.getZipName());
                    bundle.putString("absolutePath", item.getFilePath());
                    bundle.putLong("location", item.getModifiedTime());
                    bundle.putInt("sectOffset", item.getSortIndex());
                    bundle.putInt("actualOffset", item.getWordCount());
                    bundle.putInt("chapterIndex", item.getPageCount());
                    bundle.putString("from", "RARBrowser");

                    // On this device model the three lists are left out, but filePosition and the
                    // archive path are still sent.
                    if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {// 该机型不传文件列表
                        bundle.putStringArrayList("filePathList", filePathList);
                        bundle.putStringArrayList("fileList", fileList);
                        bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                    }
                    bundle.putInt("filePosition",  filePosition);
                    bundle.putString("compressFileAbsolutePath", path);

                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else if (endsWithAny(zipName, activity.getResources().getStringArray(R.array.fileEndingHTML))) {
                    // On the same model an HTML entry inside a zip is not opened at all.
                    if ("SM-N7507".equalsIgnoreCase(Build.MODEL)) {// 该机型不打开
                        return;
                    }
                    Intent intent = builder.build();
                    bundle.putString("chapterName", item.getZipName());
                    bundle.putString("absolutePath", item.getFilePath());
                    bundle.putLong("location", item.getModifiedTime());
                    bundle.putInt("sectOffset", item.getSortIndex());
                    bundle.putInt("actualOffset", item.getWordCount());
                    bundle.putInt("chapterIndex", item.getPageCount());
                    bundle.putString("from", "RARBrowser");
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putStringArrayList("fileList", fileList);
                    bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                    bundle.putInt("filePosition",  filePosition);
                    bundle.putString("compressFileAbsolutePath", path);
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            } else if (fileName.equals(".rar")) {
                // RAR archives are opened by ArchiveOpener. When its UI is dismissed, the history
                // row for this path and entry is updated, and any failure is only logged.
                ArchiveOpener.openCompressFileChapter(activity, item.getFilePath(), item.getZipName(),
                        new ArchiveOpener.ArchiveCallback() {

                            @Override
                            public void onDismiss() {
                                try {
                                    DatabaseManager.getShelfDatabase().updateHistory(item.getFilePath(), item.getZipName());
                                } catch (Exception ex) {
                                    Logger.d(ex);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else if (fileName.equals(".html") || fileName.equals(".htm")) {
                // HTML is opened with the same four position extras as .txt but without a chapter
                // index.
                Intent intent = builder.build();
                bundle.putString("absolutePath", item.getFilePath());
                bundle.putLong("location", item.getModifiedTime());
                bundle.putInt("sectOffset", item.getSortIndex());
                bundle.putInt("actualOffset", item.getWordCount());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (fileName.equals(".chm")) {
                Intent intent = builder.build();
                bundle.putString("absolutePath", item.getFilePath());
                bundle.putLong("location", item.getModifiedTime());
                bundle.putInt("sectOffset", item.getSortIndex());
                bundle.putInt("actualOffset", item.getWordCount());
                bundle.putInt("chapterIndex", item.getPageCount());

                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (fileName.endsWith(".umd")) {
                Intent umdIntent = new Intent(activity, UMDContents.class);
                umdIntent.putExtra("absolutePath", item.getFilePath());
                umdIntent.putExtra("from", "FileBrowser");
                activity.startActivity(umdIntent);
            } else if (fileName.endsWith(".cbr") || fileName.endsWith(".cbz")) {
                // Comic archives are passed as a file Uri with no position extras.
                Intent intent = new Intent(activity, ComicActivity.class);
                intent.setData(Uri.fromFile(new File(item.getFilePath())));
                activity.startActivity(intent);
            } else if (fileName.endsWith(".epub")) {
                Intent intent = builder.build();
                bundle.putString("absolutePath", item.getFilePath());
                bundle.putLong("location", item.getModifiedTime());
                bundle.putInt("sectOffset", item.getSortIndex());
                bundle.putInt("actualOffset", item.getWordCount());
                bundle.putInt("chapterIndex", item.getPageCount());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } else {// 打开网络书籍
            // Records with a non-empty tag are handed over whole to the action dispatcher.
            NdActionDispatcher.create(activity)
                    .dispatchFavoriteDoc(item);
        }
    }

    /**
     * A case-sensitive suffix test that returns true on the first match and false for an empty
     * array.
     */
    private boolean endsWithAny(String s, String[] values) {
        for (String v : values) {
            if (s.endsWith(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清空所有阅读记录
     */
    private void clearAllFavorites() {
        // The finally block refreshes the list even when marking fails, so the UI always reflects
        // whatever the database now holds.
        try {
            DatabaseManager.getShelfDatabase().markAllHistoryDeleted();
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            onResume();
        }
    }

    /**
     * 删除这本书的阅读记录
     */
    private void removeFavorite(LocalFileFavorite book) {
        // Marks every shelf history row for the path as deleted, since the chapter argument is
        // null, and then drops its read record. If the first call throws, the second is skipped,
        // and the list is refreshed either way.
        try {
            DatabaseManager.getShelfDatabase().markHistoryDeletedByChapter(book.getFilePath(), null);
            DatabaseManager.getReadRecordDatabase().deleteBookByPath(book.getFilePath());
        } catch (Exception ex) {
            Logger.d(ex);
        } finally {
            this.onResume();
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_group);
        refreshLayout.I(false);
        refreshLayout.Z(false);

        noneLayout = rootView.findViewById(R.id.layout_none);
        // Starts with the empty view shown and the list hidden, so the screen stays empty until
        // the first delayed refresh decides which one to show.
        noneLayout.setVisibility(View.VISIBLE);

        noneImage = (ImageView) rootView.findViewById(R.id.image);
        noneImage.setImageResource(R.drawable.history_none);

        noneText = (TextView) rootView.findViewById(R.id.text);
        noneText.setText(R.string.history_none);

        detailText = (TextView) rootView.findViewById(R.id.detail);
        // INVISIBLE rather than GONE keeps the detail line's space in the layout.
        detailText.setVisibility(View.INVISIBLE);

        listLayout = rootView.findViewById(R.id.layout_has);
        listLayout.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // Transparent selector, divider, cache hint and no fading edge, so only the rows' own
        // drawing is visible.
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        listView.setDivider(activity.getResources().getDrawable(R.color.transparent));// 去掉ListView的下划线
        listView.setDividerHeight(0);// 去掉ListView的下划线
        listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));// 去掉滚动背黑色
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * The null checks let this run even if the views have not been looked up yet.
     */
    private void showEmptyOrList(int type) {
        switch (type) {
            case STATE_EMPTY: {
                if (noneLayout != null) {
                    noneLayout.setVisibility(View.VISIBLE);
                }
                if (listLayout != null) {
                    listLayout.setVisibility(View.GONE);
                }
                break;
            }
            case STATE_LIST: {
                if (noneLayout != null) {
                    noneLayout.setVisibility(View.GONE);
                }
                if (listLayout != null) {
                    listLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * 获得所有阅读记录
     */
    private ArrayList<LocalFileFavorite> queryFavorites(int amount) {
        // Walks the cursor from its last row backwards and stops after amount rows or at the first
        // row. For example, with 5 rows and amount 3 it reads rows 4, 3 and 2; with amount 0 it
        // reads all 5. It returns null if the cursor is null, a partial list if an exception
        // occurs after the list is created, and always closes the cursor.
        Cursor cursor = null;
        ArrayList<LocalFileFavorite> localFileFavoriteList = null;
        try {
            cursor = DatabaseManager.getShelfDatabase().queryVisibleHistory(false);
            if (cursor == null)
                return null;

            if (amount <= 0 || amount > cursor.getCount()) {
                amount = cursor.getCount(); //取所有数据
            }

            localFileFavoriteList = new ArrayList<LocalFileFavorite>(amount);
            LocalFileFavorite tmpFavorite;
            if (cursor.moveToLast()) {
                for (int i = 0; i < amount; i++) {
                    tmpFavorite = new LocalFileFavorite();
                    // The stored path is resolved through StorageUtils first, and the raw column
                    // value is used when that resolution gives null.
                    String realpath=StorageUtils.getAbsolutePath(cursor.getString(0));
                    if(realpath==null){
                        realpath=cursor.getString(0);
                    }
                    if(TextUtils.isEmpty(realpath)){
                        // 路径为空时改用 bookName 列
                        realpath=cursor.getString(cursor.getColumnIndex("bookName"));
                    }
                    tmpFavorite.setFilePath(realpath);
                    // The other fields are read by fixed column position, so openFavorite's extras
                    // depend on this mapping, for example column 9 into pageCount and column 8
                    // into zipName.
                    tmpFavorite.setChapterId(cursor.getInt(7));
                    tmpFavorite.setCreateTime(cursor.getLong(5));
                    tmpFavorite.setModifiedTime(cursor.getLong(2));
                    tmpFavorite.setName(cursor.getString(1));
                    tmpFavorite.setSortIndex(cursor.getInt(3));
                    tmpFavorite.setWordCount(cursor.getInt(15));
                    tmpFavorite.setZipName(cursor.getString(8));
                    tmpFavorite.setPageCount(cursor.getInt(9));
                    tmpFavorite.setDisplayName(cursor.getString(13));
                    tmpFavorite.setTag(cursor.getString(14));
                    tmpFavorite.setStatus(cursor.getInt(4));
                    tmpFavorite.setPublisher(cursor.getString(10));
                    tmpFavorite.setSeries(cursor.getString(11));

                    // These two values are looked up by column name instead of by fixed position.
                    tmpFavorite.setLastReadTime(cursor.getInt(cursor.getColumnIndex("extra_flag")));
                    tmpFavorite.setRemark(cursor.getString(cursor.getColumnIndex("coverUrl")));
                    localFileFavoriteList.add(tmpFavorite);

                    if(!cursor.moveToPrevious()){
                        break;
                    }
                }
            }

            return localFileFavoriteList;
        } catch (Exception ex) {
            Logger.d(ex);
            return localFileFavoriteList;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * 操作对话框
     */
    private void showOperationDialog(int type, final LocalFileFavorite item) {
        // A null record shows no dialog.
        if (item == null) {
            return;
        }
        switch (type) {
            case TYPE_DELETE_ONE_CONST: {
                // 删除一本书籍的阅读记录对话框
                CustomDialog dialog = new CustomDialog(activity, 0, R.string.history_message_isDelTheHistory,
                        R.string.cancel, R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        removeFavorite(item);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case TYPE_DELETE_ALL_CONST: {
                // 删除全部记录的警告对话框
                CustomDialog dialog = new CustomDialog(activity, 0, R.string.history_message_isDelAllHistory,
                        R.string.cancel, R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new CustomDialog.ButtonCallback() {
                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        clearAllFavorites();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);

                break;
            }
            case TYPE_MENU_CONST: {
                // The action list is cancelable, and every choice dismisses it before acting.
                BaseDialog.ActionListDialog action_list_dialog = new BaseDialog.ActionListDialog(activity, R.style.new_dialog, true);
                action_list_dialog.setItems(R.array.history_operation_2, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        // Adding one maps the first list entry to the delete-one confirmation and
                        // the second to the delete-all confirmation. Case 0, which opens the book,
                        // is reached only if which is -1.
                        switch (which + 1) {
                            case 0: {
                                openFavorite(item);
                                break;
                            }
                            case 1: {
                                showOperationDialog(TYPE_DELETE_ONE_CONST, item);
                                break;
                            }
                            case 2: {
                                showOperationDialog(TYPE_DELETE_ALL_CONST, item);
                                break;
                            }
                        }
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                });

                action_list_dialog.setCancelable(true);
                action_list_dialog.create().show();

                break;
            }
        }
    }

}
