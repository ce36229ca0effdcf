/*
 * Declares what a bookshelf presenter offers on top of Presenter: lifecycle hooks, clicks and
 * selection, deleting, moving, saving and downloading books, syncing and reloading the shelf, and
 * switching loading, empty and progress states. Two nested interfaces complete it: ActionCallback
 * reports the start and success of moveBook, saveBook and downloadBook, and BookshelfDragListener
 * receives drag events as int positions.
 */
package com.tormelin.bookshelf.contract;

import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.mvp.Presenter;

public interface BookshelfPresenter extends Presenter {

    void onAttach();

    void onResume();

    void onPause();

    void onBookClick(BookshelfItem book);
    void onItemClick(BookshelfItem book);
    boolean onBackPressed();
    void setBookChecked(boolean checked, BookshelfItem book);
    void deleteSelected();
    void moveSelected();
    void moveBook(BookshelfItem book, String groupId, ActionCallback callback);
    
    void syncShelf();
    void setLoading(boolean b);
    void refreshData();
    void showToast(String message);
    void startSync();
    void loadBooks();

    void showEmptyView();

    void hideEmptyView();

    void onRefresh();

    void onPageChanged(int newState);


    void cancelSync();

    void showProgress();

    void reloadShelf();

    void saveBook(String myBookId, ActionCallback actionCallback);

    void downloadBook(String myBookId, ActionCallback actionCallback);
    
    public interface ActionCallback {
        void onStart();
        void onSuccess();
    }

    /**
     * BookshelfDataView.setDragListener accepts an implementation of this interface.
     */
    interface BookshelfDragListener {

        void onItemMoved(int fromPosition, int toPosition);

        void onItemSwapped(int fromPosition, int position);

        boolean canDrop(int fromPosition, int toPosition);

        int getDropPosition(BookshelfItem draggedItem, int position);

        void onDragEnd(int currentDraggingPosition, int targetDragPosition);
    }
}
