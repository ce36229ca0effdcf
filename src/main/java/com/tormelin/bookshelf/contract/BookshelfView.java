/*
 * Declares the book-list operations of the shelf, extending Model: adding, removing and deleting
 * books, edit and selection mode, position updates from a String-to-Integer map, lookups of the
 * current, selected, all and visible books, and title and group name display.
 */
package com.tormelin.bookshelf.contract;

import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.mvp.Model;

import java.util.HashMap;
import java.util.List;

public interface BookshelfView extends Model {
    
    void addBook(BookshelfItem book);
    void removeBooks(List<BookshelfItem> books);
    void deleteBook(BookshelfItem book);
    
    void setEditMode(boolean editMode);
    boolean isSelectMode();
    void clearSelection();
    
    
    void updateBookPositions(HashMap<String,Integer> bookPositionMap);

    BookshelfItem getCurrentBook();

    String getCurrentBookId();
    List<BookshelfItem> getSelectedBooks();
    List<BookshelfItem> getAllBooks();

    boolean hasBooks();
    boolean hasBookId(String id);
    boolean isBookSelected(BookshelfItem book);
    
    void refresh();
    void showBooks(List<BookshelfItem> books);

    List<BookshelfItem> getVisibleBooks();

    void setTitle(String title);

    void setGroupName(String name);
}
