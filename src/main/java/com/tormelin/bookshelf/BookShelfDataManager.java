/*
 * Holds the bookshelf's view state: the current category, the book list with per-book progress
 * values, edit mode, a set of checked books, and a separate list that showBooks stores and
 * getSelectedBooks returns. removeBooks installs the list and copies progress from the stored map
 * into each item's version field. It then re-runs updateSpecialBooks, which keeps at most one
 * placeholder item at the end of the list. setGroupName and setEditMode also re-run
 * updateSpecialBooks, so the placeholder follows whichever of category, mode or list changed last.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.bookshelf.contract.BookshelfView;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfDataManager implements BookshelfView {

    /**
     * Compared case-insensitively to AppConfig2.rootBookClass by hasBooks, and exactly to
     * AppConfig2.rootGamePath by isPinnedCategory.
     */
    private String category;

    public final static String LAST_ADD_BOOK_KEY = "last_add_book!@#";

    public final static String LAST_GAME_BOOK_KEY = "last_game_book!@#";

    /**
     * Stored by reference from removeBooks; updateSpecialBooks adds and removes placeholders on
     * this same list object, so the caller's list changes too.
     */
    private List<BookshelfManager.BookshelfItem> bookList;

    private boolean editMode;

    /**
     * Toggled item by item by deleteBook, and filled or emptied as a whole by refresh.
     */
    private List<BookshelfManager.BookshelfItem> checkedBooks = new ArrayList<>();

    private List<BookshelfManager.BookshelfItem> pinnedBooks = new ArrayList<>();

    /**
     * Keyed by book name and held by reference, so setTitle's removals also affect the caller's
     * map.
     */
    private HashMap<String, Integer> readProgress;

    BookshelfManager.BookshelfItem addBook = new BookshelfManager.BookshelfItem(LAST_ADD_BOOK_KEY);

    BookshelfManager.BookshelfItem gameBook = new BookshelfManager.BookshelfItem(LAST_GAME_BOOK_KEY);

    BookshelfManager.BookshelfItem selectedBook;

    /**
     * Does nothing until both the list and the map are set. Example: map {"A": 3} with books A and
     * B gives A.version 3 and B.version 0.
     */
    private void refreshReadProgress() {
        if (bookList != null && readProgress != null) {
            for (BookshelfManager.BookshelfItem book : bookList) {
                Integer value = readProgress.get(book.name);

                if (value != null) {
                    book.version = value;
                } else {
                    book.version = 0;
                }
            }
        }
    }

    private boolean isPinnedCategory() {
        return TextUtils.equals(getCurrentBookId(), AppConfig2.rootGamePath);
    }

    // Removes the trailing placeholder entries and re-appends the one that fits the current category
    private void updateSpecialBooks() {
        if (bookList == null) {
            return;
        }

        // Removing both first means repeated calls never stack placeholders; List.remove matches
        // by equals.
        bookList.remove(addBook);
        bookList.remove(gameBook);

        // No placeholder in select mode or on an empty list. Otherwise the add item is used for
        // the root book category unless either product resource flag is set, and the game item is
        // used for the pinned category.
        if (!isSelectMode() && bookList.size() > 0) {
            if (hasBooks()) {
                if (!ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)
                        && !ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
                    bookList.add(addBook);
                }
            } else if (isPinnedCategory()) {
                bookList.add(gameBook);
            }
        }
    }

    @Override
    public boolean isSelectMode() {
        return editMode;
    }

    @Override
    public List<BookshelfManager.BookshelfItem> getSelectedBooks() {
        return pinnedBooks;
    }

    @Override
    public boolean hasBookId(String bookId) {
        return AppConfig2.rootBookClass.equalsIgnoreCase(bookId);
    }

    @Override
    public boolean isBookSelected(BookshelfManager.BookshelfItem book) {
        // True only for the add placeholder instance, compared by reference.
        return book == addBook;
    }

    @Override
    public void updateBookPositions(HashMap<String, Integer> readProgress) {
        this.readProgress = readProgress;

        refreshReadProgress();
    }

    @Override
    public void addBook(BookshelfManager.BookshelfItem book) {
        this.selectedBook = book;
    }

    @Override
    public BookshelfManager.BookshelfItem getCurrentBook() {
        return selectedBook;
    }

    /**
     * Dropping the id from the progress map makes the matching book's version fall back to 0 on
     * the refresh below.
     */
    @Override
    public void setTitle(String id) {
        if (readProgress != null) {
            readProgress.remove(id);
        }

        refreshReadProgress();
    }

    @Override
    public void refresh() {
        // Works as select-all or select-none: with 3 of 5 checked it checks all 5; with 5 of 5 it
        // clears. bookList must already be set by removeBooks.
        if (checkedBooks.size() == bookList.size()) {
            checkedBooks.clear();
        } else {
            checkedBooks.clear();
            checkedBooks.addAll(bookList);
        }
    }

    @Override
    public String getCurrentBookId() {
        return category;
    }

    @Override
    public List<BookshelfManager.BookshelfItem> getAllBooks() {
        return bookList;
    }

    @Override
    public boolean hasBooks() {
        return AppConfig2.rootBookClass.equalsIgnoreCase(category);
    }

    @Override
    public void showBooks(List<BookshelfManager.BookshelfItem> books) {
        this.pinnedBooks = books;
    }

    @Override
    public void removeBooks(List<BookshelfManager.BookshelfItem> books) {
        this.bookList = books;

        refreshReadProgress();

        updateSpecialBooks();
    }

    @Override
    public void setGroupName(String category) {
        this.category = category;

        updateSpecialBooks();
    }

    @Override
    public void setEditMode(boolean enabled) {
        this.editMode = enabled;

        updateSpecialBooks();
    }

    @Override
    public void clearSelection() {
        checkedBooks.clear();
    }

    @Override
    public List<BookshelfManager.BookshelfItem> getVisibleBooks() {
        return checkedBooks;
    }

    @Override
    public void deleteBook(BookshelfManager.BookshelfItem book) {
        // Each call flips one book between checked and unchecked.
        if (checkedBooks.contains(book)) {
            checkedBooks.remove(book);
        } else {
            checkedBooks.add(book);
        }
    }
}
