/*
 * Holds chapter items and tells the optional finish listener each time items are set, even to
 * null; a listener set afterwards is not told. isEmpty checks only for null, so an empty array
 * counts as not empty.
 */
package com.tormelin.zone;

import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;

public class NovelZoneHolder {

	private ChapterItem[] items;
	private NovelChapterManager.FinishCallback listener;

	public boolean isEmpty() {
		return items == null;
	}

	public ChapterItem[] getItems() {
		return items;
	}

	public void setListener(NovelChapterManager.FinishCallback listener) {
		this.listener = listener;
	}

	public void setItems(ChapterItem[] items) {
		this.items = items;
		if (listener != null) {
			listener.onFinish();
		}
	}
}
