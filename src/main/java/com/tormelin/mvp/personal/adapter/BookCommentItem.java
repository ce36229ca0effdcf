/*
 * Wraps each protocol book-comment record with a mutable expanded flag, so the list UI can
 * remember for each book whether its comment list is fully shown. wrapAll converts a whole list in
 * order.
 */
package com.tormelin.mvp.personal.adapter;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class BookCommentItem {
    public ProtocolData.BookComment_Book book;
    /**
     * Flipped by PersonCommentAdapter's expand click and copied back into the nested adapter on
     * every bind, so the state survives row recycling.
     */
    public boolean expanded = false;

    public BookCommentItem(ProtocolData.BookComment_Book book) {
        this.book = book;
    }


    public static BookCommentItem wrap(ProtocolData.BookComment_Book book) {
        return new BookCommentItem(book);
    }

    public static ArrayList<BookCommentItem> wrapAll(List<ProtocolData.BookComment_Book> bookList) {
        ArrayList<BookCommentItem> dataList = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            dataList.add(BookCommentItem.wrap(bookList.get(i)));
        }
        return dataList;
    }
}
