/*
 * Holds int codes and string keys as constants on a BasePanel subclass, so any panel extending it
 * can use them unqualified. The history list uses CODE_999 both to add its clear-list menu item
 * and to recognise that item when it is selected.
 */
package com.tormelin.favorite;

import com.tormelin.panel.BasePanel;

public class FavoritesBase extends BasePanel{
    public static final int CODE_999=999;
    public static final int CODE_998=998;
    public static final int CODE_997=997;
    public static final int CODE_996=996;

    public static final int CODE_8=8;
    public static final int CODE_7=7;
    public static final int CODE_6=6;
    public static final int CODE_5=5;
    public static final int CODE_4=4;
    public static final int CODE_3=3;
    public static final int CODE_2=2;
    public static final int CODE_0=0;

    public static final String KEY_BOOK_NAME="bookName";
    public static final String KEY_BOOK_ID="bookID";
    public static final String KEY_URL="url";
    public static final String KEY_CHAPTER_INDEX="chapterIndex";
    public static final String KEY_CHAPTER_NAME="chapterName";
    public static final String KEY_IDS="ids";
}
