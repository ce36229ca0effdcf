/*
 * Supplies shelf data to its consumer: items, a status map, download data per item, grid settings
 * and an enabled flag.
 */
package com.tormelin.bookshelf;

import com.tormelin.download.DownloadData;

import java.util.List;
import java.util.Map;

public interface BookShelfProvider {
	Map<String, Integer> getStatusMap();

	DownloadData getDownloadData(BookshelfManager.BookshelfItem item);

	List<BookshelfManager.BookshelfItem> getBookItems();

	BookShelfActivity.ShelfGridConfig getGridConfig();

	boolean isEnabled();
}
