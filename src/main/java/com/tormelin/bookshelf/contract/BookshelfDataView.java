/*
 * Declares the callbacks a bookshelf data screen receives: load failure, empty and error states,
 * remote book lists, protocol responses, notices, sync completion, and changes to books and
 * groups. It extends MvpView, takes BookshelfItem lists and ProtocolData responses, and accepts
 * the drag listener declared in BookshelfPresenter.
 */
package com.tormelin.bookshelf.contract;

import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public interface BookshelfDataView extends MvpView {

        void onLoadFailed();


        void onLoadEmpty();

        void onError(String message);


        void setDragListener(BookshelfPresenter.BookshelfDragListener dragListener);

        void onBookListReceived(ArrayList<ProtocolData.Response_8002_Book> remoteBooks);


        void onItemReceived(ProtocolData.Response_3009_Item response);

        void showNotice(String notice);


        void onSyncDone();

        void executeNdAction(String ndAction);

        void onDataChanged(List<BookshelfItem> books,String groupId);

        void onGroupsUpdated(List<BookshelfItem> groups, List<BookshelfItem> books, String all, boolean b);

        void onBookRemoved(BookshelfItem book);
        void onBookUpdated(BookshelfItem book);

        void onShelfUpdate(ProtocolData.Response_3525 response);

         void onBooksLoaded(List<BookshelfItem> books);
}
