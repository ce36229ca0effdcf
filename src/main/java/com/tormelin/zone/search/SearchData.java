/*
 * Mutable row record for the search list that pairs an int type code with a payload in data. The
 * result adapter picks a row's layout and click handling from the type, shows title, and reads
 * favoriteItem for a shelf book's read progress.
 */
package com.tormelin.zone.search;

import com.tormelin.favorite.model.LocalFileFavorite;

public class SearchData
{
	public Object data = null;
	
	// item type; the adapter maps it to a view type.
	public int type;

	public CharSequence title;
	public LocalFileFavorite favoriteItem;

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_SHELF_ITEM = 1;
	public static final int TYPE_KEYWORD_HISTORY = 0x1000;
	public static final int TYPE_STORE_ITEM = 0x1100;
	public static final int TYPE_SEARCH_RESULT = 0x1001;
	public static final int TYPE_BOOK_SHELF_ALT = 0x111;
	public static final int TYPE_BOOK_SHELF = 0x110;
	public static final int TYPE_GROUP_HEAD = 0x10;
	public static final int TYPE_GROUP_COLLAPSED = 0x11;

	/**
	 * Bit flag: HistoryHolder styles any row type containing this bit as a delete row.
	 */
	public static final int FLAG_DELETABLE =  0x100000;
	/**
	 * The two modes differ only in FLAG_EXPAND_TOGGLE, so XOR with that flag switches one mode to
	 * the other.
	 */
	public static final int MODE_COLLAPSED = 0x100100;
	public static final int MODE_EXPANDED =  0x110100;
	public static final int FLAG_EXPAND_TOGGLE = 0x10000;
	public static final int MASK_GROUP_HEAD = 0x10;
	public static final int MASK_GROUP_COLLAPSED = 0x11;

	public SearchData(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "SearchData [type=" + type + ", data=" + data + "]";
	}
}
