/*
 * Drives the bookshelf screen: it keeps a model positioned at one shelf class, reloads that
 * class's books from the shelf manager and pushes them to the view, and turns view events into
 * model and database changes. Many actions end in onAttach, which reloads the current class and
 * redraws, so changes to stored items must be made before it. Browsing for a move target is
 * tracked separately in moveClass, starting at the root and stepping up through loadBooks.
 * Dragging reorders items by swapping last-open times, and dropping onto a folder moves the
 * dragged item into it.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.net.Uri;

import com.tormelin.AppConfig2;
import com.tormelin.OpenFileActivity;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.bookshelf.contract.BookshelfDataView;
import com.tormelin.bookshelf.contract.BookshelfPresenter;
import com.tormelin.bookshelf.contract.BookshelfView;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.shortcut.ShortcutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架的Presenter：当前分类的书籍列表、编辑选择、删除、移动、重命名、封面与拖拽
 */
public class BookshelfPresenterImpl extends BasePresenter<BookshelfDataView, BookshelfView>
        implements BookshelfPresenter, BookshelfPresenter.BookshelfDragListener {

    /**
     * 移动面板当前浏览的分类
     */
    private String moveClass = AppConfig2.rootBookClass;

    public BookshelfPresenterImpl(BookshelfDataView view) {
        super(view);
    }

    @Override
    public BookshelfView createModel() {
        BookShelfDataManager model = new BookShelfDataManager();
        model.setGroupName(AppConfig2.rootBookClass);
        return model;
    }

    /**
     * Everything before the last slash, so "a/b/c" gives "a/b"; a class with no slash, or whose
     * only slash is at index 0, maps to the root class.
     */
    private static String parentClass(String bookClass) {
        int pos = bookClass.lastIndexOf('/');
        return pos > 0 ? bookClass.substring(0, pos) : AppConfig2.rootBookClass;
    }

    /**
     * Case is ignored when comparing with the root class.
     */
    private boolean isRoot(String bookClass) {
        return AppConfig2.rootBookClass.equalsIgnoreCase(bookClass);
    }

    /**
     * 读出当前分类的书籍并显示
     */
    @Override
    public void onAttach() {
        // Reads the current class's listing from the shelf manager and hands it to the model
        // through removeBooks before redrawing.
        getModel().removeBooks(BookshelfManager.listShelf(getModel().getCurrentBookId(), true));
        showGroups();
    }

    private void showGroups() {
        BookshelfDataView view = getView();
        if (view != null) {
            view.onGroupsUpdated(getModel().getAllBooks(), getModel().getVisibleBooks(),
                    getModel().getCurrentBookId(), getModel().isSelectMode());
            // The drag listener is set again on each refresh, so whichever view is attached at
            // that time receives drag events.
            view.setDragListener(this);
        }
    }

    @Override
    public void onResume() {
        onAttach();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onBookClick(BookshelfItem book) {
        if (book == null) {
            return;
        }
        // In select mode a tap is only passed to the model's deleteBook for ordinary books and
        // never opens anything; special items are ignored.
        if (getModel().isSelectMode()) {
            if (!book.isSpecialType()) {
                getModel().deleteBook(book);
                showGroups();
            }
            return;
        }
        if (BookShelfActions.isAddBook(book)) {
            activity.startActivity(new Intent(activity, FileBrowser.class));
        } else if (BookShelfActions.isGameBook(book)) {
            getView().onLoadEmpty();
        } else if (book.isFolder()) {
            getModel().setGroupName(book.getFullPath());
            onAttach();
        } else if (!book.getFile().exists()) {
            List<BookshelfItem> bad = new ArrayList<BookshelfItem>();
            bad.add(book);
            getModel().showBooks(bad);
            getView().onBookRemoved(book);
        } else {
            // Before opening, the item's state is cleared and its last-open time set to now, then
            // written back through replaceItem under its own path.
            book.state = BookshelfManager.ItemState.NONE;
            book.lastOpenTime = System.currentTimeMillis();
            BookshelfManager.replaceItem(book, book.path);
            FileBrowserHelper.create(activity).openFile(book.getFile(), true);
        }
    }

    /**
     * 为书籍在桌面创建快捷方式
     */
    @Override
    public void onItemClick(BookshelfItem book) {
        if (book == null || !book.isFile()) {
            return;
        }
        // The shortcut intent views the book file but is routed explicitly to OpenFileActivity;
        // the builder is keyed by the book path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book.getFile()));
        intent.setClass(activity, OpenFileActivity.class);
        Object info = new ShortcutHelper.ShortcutBuilder(activity, book.path)
                .setShortLabel(BookShelfEditPanel2.getBookTitle(book))
                .setIcon(R.drawable.shelf_default_cover)
                .setIntent(intent)
                .build();
        ShortcutHelper.requestPinShortcut(info, null);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode, then climbs one class level; only at the root is it left
        // unhandled and returns false.
        if (getModel().isSelectMode()) {
            setBookChecked(false, null);
            return true;
        }
        String current = getModel().getCurrentBookId();
        if (!isRoot(current)) {
            getModel().setGroupName(parentClass(current));
            onAttach();
            return true;
        }
        return false;
    }

    /**
     * 进入(checked)或退出编辑状态，book不为空时选中它
     */
    @Override
    public void setBookChecked(boolean checked, BookshelfItem book) {
        getModel().clearSelection();
        getModel().setEditMode(checked);
        // Special items are never passed to the model when entering edit mode.
        if (checked && book != null && !book.isSpecialType()) {
            getModel().deleteBook(book);
        }
        showGroups();
    }

    /**
     * 登录等返回后刷新书架
     */
    @Override
    public void deleteSelected() {
        onAttach();
    }

    /**
     * 移动面板中移动到path分类
     */
    @Override
    public void saveBook(String path, ActionCallback callback) {
        callback.onStart();
        // The visible books are copied so the loop runs over a fixed snapshot.
        moveItems(new ArrayList<BookshelfItem>(getModel().getVisibleBooks()), path);
        callback.onSuccess();
        // Edit mode is left and the shelf reloaded only after the move, so the view lists the
        // current class after the items have left it.
        setBookChecked(false, null);
        onAttach();
    }

    /**
     * 在移动面板的当前分类下新建文件夹，并把选中的书移入
     */
    @Override
    public void downloadBook(String name, ActionCallback callback) {
        callback.onStart();
        BookShelfDbHelper db = DatabaseManager.getChapterDatabase();
        // A clash with an existing name in moveClass gets a numbered suffix through
        // makeUniqueName.
        String folderName = BookshelfUtils.makeUniqueName(moveClass, name, db);
        BookshelfItem folder = db.createItem("/" + moveClass + "/" + folderName, folderName, moveClass);
        // If the database returns no folder, nothing is moved and the callback never gets success,
        // though the shelf still reloads.
        if (folder != null) {
            moveItems(new ArrayList<BookshelfItem>(getModel().getVisibleBooks()), folder.getFullPath());
            callback.onSuccess();
            setBookChecked(false, null);
        }
        onAttach();
    }

    private void moveItems(List<BookshelfItem> items, String targetClass) {
        for (BookshelfItem item : items) {
            // Special items and items already in the target class are left where they are.
            if (item.isSpecialType() || targetClass.equals(item.parentPath)) {
                continue;
            }
            if (item.isFolder()) {
                String oldFullPath = item.getFullPath();
                String oldPath = item.path;
                // A folder cannot go into itself or below itself.
                if (targetClass.equals(oldFullPath) || targetClass.startsWith(oldFullPath + "/")) {
                    continue;
                }
                item.parentPath = targetClass;
                // A folder without a real directory gets a path built from its new parent and
                // name, so parent "a" and name "b" give "/a/b"; relocateChildren is then given the
                // old full path and old path alongside the updated item.
                if (!item.existsAsDirectory()) {
                    item.path = "/" + item.parentPath + "/" + item.fileName;
                }
                BookshelfManager.relocateChildren(item, oldFullPath, oldPath);
            } else {
                item.parentPath = targetClass;
                BookshelfManager.replaceItem(item, item.path);
            }
        }
    }

    /**
     * 重命名：文件改磁盘上的文件名，文件夹改分类名
     */
    @Override
    public void moveBook(BookshelfItem book, String newName, ActionCallback callback) {
        callback.onStart();
        if (book.isFolder()) {
            String oldFullPath = book.getFullPath();
            String oldPath = book.path;
            // The new folder name is made unique within its parent before the path is rebuilt.
            book.fileName = BookshelfUtils.makeUniqueName(book.parentPath, newName,
                    DatabaseManager.getChapterDatabase());
            if (!book.existsAsDirectory()) {
                book.path = "/" + book.parentPath + "/" + book.fileName;
            }
            BookshelfManager.relocateChildren(book, oldFullPath, oldPath);
        } else {
            File file = book.getFile();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // The old extension is kept, so renaming "old.txt" to "new" gives "new.txt"; a name
            // whose only dot is at index 0 gets no extension.
            File renamed = new File(file.getParentFile(), newName + (dot > 0 ? name.substring(dot) : ""));
            // An existing target or a failed rename returns early, so the callback gets onStart
            // but neither success nor a reload.
            if (renamed.exists() || !file.renameTo(renamed)) {
                return;
            }
            // The stored item is renamed from the old path before the in-memory path changes, then
            // saved again under the new one.
            BookshelfManager.renameItem(book.path, renamed.getAbsolutePath());
            book.path = renamed.getAbsolutePath();
            book.fileName = BookshelfUtils.getShowName(renamed.getName());
            BookshelfManager.replaceItem(book, book.path);
        }
        callback.onSuccess();
        onAttach();
    }

    @Override
    public void syncShelf() {
        BookshelfManager.reloadCaches();
        onAttach();
    }

    /**
     * 删除选中的书，deleteFile时同时删除文件
     */
    @Override
    public void setLoading(boolean deleteFile) {
        // Each selected item is removed from the shelf, with its files when deleteFile is set;
        // folders take their children with them through removeBookItem.
        for (BookshelfItem item : getModel().getSelectedBooks()) {
            BookshelfUtils.removeBookItem(item, DatabaseManager.getProgressDatabase(),
                    DatabaseManager.getShelfDatabase(), deleteFile);
        }
        // The model's lists, selection and edit mode are reset before reloading.
        getModel().showBooks(new ArrayList<BookshelfItem>());
        getModel().clearSelection();
        getModel().setEditMode(false);
        onAttach();
    }

    /**
     * 全选/取消全选
     */
    @Override
    public void refreshData() {
        getModel().refresh();
        showGroups();
    }

    /**
     * 用于封面选择：自定义封面地址
     */
    @Override
    public void showToast(String coverUrl) {
        BookshelfItem book = getModel().getCurrentBook();
        if (book != null) {
            book.coverUrl = coverUrl;
            // shelfKind and coverType are set before the writes, since updateCustomCover is passed
            // the whole item and updateCoverInfo is passed both fields.
            book.shelfKind = 2;
            book.coverType = 6;
            BookShelfDbHelper db = DatabaseManager.getChapterDatabase();
            db.updateCustomCover(book);
            db.updateCoverInfo(book.path, book.coverType, book.shelfKind);
        }
    }

    /**
     * 书架顶部签到/推荐面板
     */
    @Override
    public void startSync() {
        String url = new NetWriter().url(3525);
        new NetDataManager().requestData(DataSourceType.ACT, 3525, url, ProtocolData.Response_3525.class, null, null,
                new DataListener<ProtocolData.Response_3525>() {
                    @Override
                    public void onPulled(int forwardType, ProtocolData.Response_3525 response, DataResult dataResult) {
                        // Only a response with result state 10000 reaches the view, and only while
                        // one is attached; errors are ignored.
                        if (response != null && response.resultState == 10000 && getView() != null) {
                            getView().onShelfUpdate(response);
                        }
                    }

                    @Override
                    public void onError(int sourceType, int dataType, DataResult dataResult) {
                    }

                    @Override
                    public void onException(int sourceType, int dataType, DataResult dataResult, Throwable throwable) {
                        DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, throwable);
                    }
                }, true);
    }

    @Override
    public void loadBooks() {
        // Steps the move browser up one class, using parentClass's rule for names with no deeper
        // slash.
        moveClass = parentClass(moveClass);
        showMoveList();
    }

    @Override
    public void showEmptyView() {
        getModel().removeBooks(new ArrayList<BookshelfItem>());
        showGroups();
    }

    @Override
    public void hideEmptyView() {
        onAttach();
    }

    @Override
    public void onRefresh() {
        onAttach();
    }

    /**
     * 选中封面样式，-1为书籍自带封面
     */
    @Override
    public void onPageChanged(int coverIndex) {
        BookshelfItem book = getModel().getCurrentBook();
        if (book != null) {
            DatabaseManager.getChapterDatabase().updateCoverIndex(book.path, coverIndex);
        }
    }

    /**
     * 删除按钮：确认框中列出选中的书
     */
    @Override
    public void cancelSync() {
        // Works on a copy of the visible books and does nothing when there are none.
        List<BookshelfItem> selected = new ArrayList<BookshelfItem>(getModel().getVisibleBooks());
        if (!selected.isEmpty()) {
            getModel().showBooks(selected);
            getView().onBooksLoaded(selected);
        }
    }

    /**
     * 详情按钮：编辑唯一选中的书
     */
    @Override
    public void showProgress() {
        List<BookshelfItem> selected = getModel().getVisibleBooks();
        // Acts only when exactly one book is listed; with zero or several the button does nothing.
        if (selected.size() == 1) {
            getModel().addBook(selected.get(0));
            getView().onBookUpdated(selected.get(0));
        }
    }

    @Override
    public void reloadShelf() {
        BookshelfManager.reloadCaches();
        onAttach();
    }

    /**
     * 移动按钮：从根分类开始列出可移入的文件夹
     */
    @Override
    public void moveSelected() {
        // With nothing listed the move panel is not opened; otherwise browsing restarts at the
        // root.
        if (getModel().getVisibleBooks().isEmpty()) {
            return;
        }
        moveClass = AppConfig2.rootBookClass;
        showMoveList();
    }

    private void showMoveList() {
        ArrayList<BookshelfItem> items = BookshelfManager.listShelf(moveClass, true);
        // The books being moved are taken out of the listing so they cannot be picked as their own
        // target.
        items.removeAll(getModel().getVisibleBooks());
        getView().onDataChanged(items, moveClass);
    }

    private BookshelfItem itemAt(int position) {
        List<BookshelfItem> books = getModel().getAllBooks();
        // Returns null for an out-of-range position or a missing list, which callers treat as no
        // item.
        return books != null && position >= 0 && position < books.size() ? books.get(position) : null;
    }

    /**
     * 拖拽换位：拖动的书依次与经过的书交换阅读时间，按阅读时间排序时保存的顺序即所见的顺序；
     * 列表本身由拖拽控制器的 adapter.moveItem 移动（与模型共用同一列表）
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        BookshelfItem from = itemAt(fromPosition);
        BookshelfItem to = itemAt(toPosition);
        if (from != null && to != null && !from.isSpecialType() && !to.isSpecialType()) {
            // Walks from the position after fromPosition to toPosition inclusive, swapping
            // last-open times with each item passed; 2 to 5 swaps with items 3, 4 and 5, and 5 to
            // 2 with items 4, 3 and 2.
            int step = fromPosition < toPosition ? 1 : -1;
            for (int i = fromPosition + step; i != toPosition + step; i += step) {
                BookshelfManager.swapLastOpenTime(from, itemAt(i));
            }
        }
    }

    /**
     * 拖到另一本书或文件夹上放下：移入该文件夹
     */
    @Override
    public void onItemSwapped(int fromPosition, int position) {
        BookshelfItem from = itemAt(fromPosition);
        BookshelfItem target = itemAt(position);
        // Only a drop onto a folder moves anything; the shelf is reloaded either way.
        if (from != null && target != null && target.isFolder()) {
            List<BookshelfItem> items = new ArrayList<BookshelfItem>();
            items.add(from);
            moveItems(items, target.getFullPath());
        }
        onAttach();
    }

    @Override
    public boolean canDrop(int fromPosition, int toPosition) {
        BookshelfItem from = itemAt(fromPosition);
        BookshelfItem target = itemAt(toPosition);
        // A drop is allowed only when a non-folder item is released on a different position
        // holding a folder.
        return from != null && target != null && fromPosition != toPosition
                && !from.isFolder() && target.isFolder();
    }

    @Override
    public int getDropPosition(BookshelfItem draggedItem, int position) {
        return position;
    }

    @Override
    public void onDragEnd(int currentDraggingPosition, int targetDragPosition) {
        // The end of a drag is handled as a single move from the drag's start position to its
        // final position.
        onItemMoved(currentDraggingPosition, targetDragPosition);
    }
}
