/*
 * Defines the operations the chapter-list activity delegates to its controller, which works on one
 * ItemWrapper subtype. The protected fields hold book and source details set by implementations;
 * the activity reads sourceUrl from them. The only concrete method reloads the list when an item
 * is selected.
 */
package com.tormelin.realvoice;

import android.content.Intent;

public abstract class VoiceBookController<T extends ItemWrapper> {
	protected String sourceUrl;
	protected String chapterTag;
	protected String bookId;
	protected String bookTitle;
	
	public abstract void downloadItem(T section, boolean externalUrl);
	public abstract void onItemClick(T section);
	public abstract void handleIntent(Intent intent);
	public abstract void jumpToPage(int page, int pageSize);
	
	public abstract void load();
	public abstract void onTagClick(T section);
	public abstract void release();

	public abstract void pause();
	public abstract void resume();
	
	/**
	 * By default, selecting an item just triggers a full load.
	 */
	public void onItemSelected(T section){
		load();
	}
}
