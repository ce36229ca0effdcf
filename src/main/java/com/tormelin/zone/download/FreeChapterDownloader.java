/*
 * Downloads a book's chapters page by page, 100 per page, as a ChapterAdvancer task. isReady
 * resets the paging and checks for a loader and the book identifiers. Each downloadNext fetches
 * the next page, updates pageCount from the loader's total, fetches eligible chapters not yet
 * stored locally, and reports status and overall progress to the listener. hasMoreChapters keeps
 * the task going while pages remain, and finishing also clears the shared counts in BatchPurchase.
 */
package com.tormelin.zone.download;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadHelper;
import com.tormelin.payment.PurchaseHelper;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;

/**
 * 下载所有的免费章节
 * 
 */
public class FreeChapterDownloader extends ChapterAdvancer {

	/**
	 * pageIndex is the 1-based next page to fetch, and pageCount is the loader's last reported
	 * total. Both start at 1, so the first page is always requested.
	 */
	private int pageIndex = 1;
	private int pageCount = 1;

	public FreeChapterDownloader(String bookKey, String bookTag) {
		super(bookKey, bookTag);
	}

	@Override
	public boolean hasMoreChapters() {
		return pageIndex <= pageCount;
	}

	@Override
	public void finishAdvance() {
		super.finishAdvance();
		BatchPurchase.clearCounts();
	}

	@Override
	public boolean isReady() {
		pageIndex = 1;
		pageCount = 1;

		return null != chapterLoader && !TextUtils.isEmpty(getBookKey()) && !TextUtils.isEmpty(getBookTag());
	}

	@Override
	public void downloadNext() throws Exception {
		String bookKey = getBookKey();
		final int pageSize = 100;
		// pageIndex is incremented here, so for the rest of this method it already points at the
		// following page.
		ChapterItem arr[] = chapterLoader.fetchChapters(getBookKey(), getBookTag(), getExtraParam1(), pageIndex++, pageSize);
		pageCount = chapterLoader.getTotalCount();

		// 增加网络错误提示
		if (arr == null || arr.length <= 0) {
			ToastHelper.queueShortRes(DownloadHelper.isNetworkConnected() ? R.string.network_error : R.string.common_message_netConnectFail);
			throw new Exception("download fail!");
		}

		// Before downloading, the result path gets a start message if the page holds at least one
		// eligible, non-local, non-free chapter.
		boolean show = false;
		for (ChapterItem item : arr) {
			if (item != null && isEligible(item) && TextUtils.isEmpty(NovelChapterManager.findLocalFileFor(item)) && !item.isFree()) {
				show = true;
				break;
			}
		}

		if (show) {
			setResultPath(ApplicationInit.appContext.getString(R.string.start_free_chapter_download));
		}

		int index = 0;
		for (ChapterItem item : arr) {
			index++;

			if (!DownloadHelper.isNetworkConnected()) {
				throw new Exception("net connect fail: bookname: " + getBookTag() + ", pageIndex: " + pageIndex);
			}

			// Chapters already on disk or not eligible are skipped, but they still count toward
			// progress.
			if (item != null && isEligible(item) && TextUtils.isEmpty(NovelChapterManager.findLocalFileFor(item))) {
				if (item.isFree()) {
					if (PurchaseHelper.isChapterPurchased(bookKey, ResourceType.parseResType(getSourceUrl()), item)) {
						checkPayment(item, true);
					} else {
						// Stopping and breaking here ends the whole book, not just this chapter.
						setStopped(true);// 该章节需要购买..退出下载整本..
						break;
					}
				} else {
					downloadChapter(item);
				}

				String key = BatchPurchase.joinKey(item.getKey(), item.getName());
				BatchPurchase.removeCount(key);

				if (listener != null) {
					listener.onStatusText(item.getSize(), key);
				}

				if (!running) {
					break;
				}
			}

			if (listener != null) {
				// With pageCount 4, chapter 50 of 100 on page 1 (pageIndex now 2) gives 50 / 4 =
				// 12. The same chapter on page 2 (pageIndex 3) adds (3 - 2) * 100 / 4 = 25, giving
				// 37.
				float percent = index * 100f / arr.length;
				percent /= pageCount;
				int progress = (int) percent;
				if (pageIndex > 2) {
					progress += (pageIndex - 2) * 100 / pageCount;
				}
				listener.onProgress(progress);

				notifyProgress(progress);
			}

			notifyFinished();
		}

		if (listener != null) {
			if (running) {
				// After a full page, progress snaps to the share of pages done, for example 2 *
				// 100 / 4 = 50 after page 2.
				int progress = (pageIndex - 1) * 100 / pageCount;
				listener.onProgress(progress);

				notifyProgress(progress);
			}
		}
	}

	@Override
	public String getSourceUrl() {
		return super.getSourceUrl();
	}

}
