/*
 * Controls the layout thread on behalf of the reader view. It shares a concurrent map of chapters
 * by index with PageLoadThread and sets the chapter and offset to lay out. It also schedules a
 * refresh that runs 16 ms later. The refresh hands the thread's page buffer and position to the
 * view under the thread's lock, then interrupts the thread so it starts a new pass. The lifecycle
 * methods move the thread to the first position of the shown page, and release shuts the thread
 * down.
 */
package com.tormelin.bookread.text.listener;

import android.content.Context;
import android.os.Handler;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.textpanel.CircularBuffer;
import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.setting.ReadSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责处理分页中的控制，调度功能，主要和界面交互， 在activity的生命周期内负责控制
 */
public class PageManager {
	/**
	 * Posted by scheduleRefresh; several requests within 16 ms collapse into one run.
	 */
	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			stopLoading();
		}
	};

	/**
	 * Holds the last accepted width and height, so a repeated size does not trigger a new layout.
	 */
	public int[] viewSize = new int[2];	
	PageLoadThread pageThread;
	private Handler handler;
	private PageController readerView;
	Map<Integer, ChapterInfo> chapterCache = new ConcurrentHashMap<Integer, ChapterInfo>();

	public PageManager(Context context, PageListener callback, PageController readerView, ChapterPreloader preloadManager) {
		super();

		this.readerView = readerView;
		this.handler = new Handler();

		// The thread starts here, but loadPages does nothing until both a size and a chapter are
		// set.
		pageThread = new PageLoadThread(context, callback, readerView, chapterCache, preloadManager);
		pageThread.start();
	}

	public static final void reportChapterError(Throwable e, ChapterInfo chapter) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (chapter != null) {
			map.put("bookChapterInfo", chapter.describe());
		}
		AnalyticsReporter.reportTypesetErrorDetail(e, map);
	}

	private void stopLoading() {
		PageLoadThread thread;
		synchronized (pageThread.lock) {
			// The view and the thread then share one buffer and one position object.
			readerView.setPageList(pageThread.pageCache);
			readerView.setListener(pageThread.position);
		}
		try {
			thread = pageThread;
			if (thread != null) {
				thread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addChapter(ChapterInfo chapter) {
		chapterCache.put(chapter.chapterIndex, chapter);
	}

	/**
	 * 显示
	 */
	public void onResume() {
		TextPanel2 currentPage = readerView.getCurrentPage();
		// Layout resumes at the first position of the page on screen, so the reader stays on the
		// same text.
		if (currentPage != null)
			pageThread.setChapter(currentPage.getPageData(), currentPage.getFirstPosition());
		scheduleRefresh();
	}

	public void onShow() {
		TextPanel2 currentPage = readerView.getCurrentPage();
		if (currentPage != null)
			pageThread.setChapter(currentPage.getPageData(), currentPage.getFirstPosition());
		scheduleRefresh();
	}

	public void onCreate() {

	}

	public void onDestroy() {
	}

	/**
	 * Forgets the chapters made known and drops the pages laid out from them; none is laid out until
	 * a chapter is set again.
	 */
	public void clearChapters() {
		chapterCache.clear();
		pageThread.setChapter(null, 0);
		// Interrupted before the pages are cleared, so pending page messages do not refill them.
		pageThread.interrupt();
		readerView.clearPages();
	}

	public void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 16);
	}

	public ChapterInfo getChapter(int chapterIndex) {
		return chapterCache.get(chapterIndex);
	}

	/**
	 * Compares the argument with each chapter's id, returns the first match in map iteration
	 * order, and throws on a null argument.
	 */
	public ChapterInfo findChapterByName(String chapterName) {
		Collection<ChapterInfo> list = chapterCache.values();
		Iterator<ChapterInfo> iterator = list.iterator();
		while (iterator.hasNext()) {
			ChapterInfo chapterInfo = iterator.next();
			if (chapterName.equals(chapterInfo.getChapterId())) {
				return chapterInfo;
			}
		}
		return null;
	}

	public ChapterInfo getCurrentChapter() {
		return getActiveChapter(false);
	}

	/**
	 * 获取当前正在显示的章节信息
	 */
	public ChapterInfo getActiveChapter(boolean useCurrent) {
		// Falls back to the thread's chapter when the view has no page yet.
		TextPanel2 text = readerView.getPage(useCurrent);
		if (text != null)
			return text.getPageData();
		return pageThread.chapter;
	}

	/**
	 * 以当前章节的指定偏移重新排版
	 */
	public void setCurrentOffset(long offset) {
		ChapterInfo lastChapter = getCurrentChapter();
		setChapter(lastChapter, offset);
	}

	public void setChapter(ChapterInfo chapter, long startOffset) {
		// A null chapter is ignored; any other chapter is also registered under its index.
		if (chapter == null)
			return;

		pageThread.setChapter(chapter, startOffset);
		chapterCache.put(chapter.chapterIndex, chapter);

		refreshIfReady();
	}

	/**
	 * 到达章节末尾，删除当前章节的排版缓存，再提交新的 情况有两种， 一种是向前看，一种向后看，所以以当前的章节为基准,其他的进行删除
	 * 
	 * @param chapter
	 */
	public void onChapterEndChange(ChapterInfo chapter) {
		// Scroll mode keeps the cached slots and drops only those on the finished chapter's side;
		// page mode lays everything out again.
		if (ReadSettings.getInstance().getScrollMode() != 0) {
			// 找到缓存中chpater对应的PageIndex
			int p = -1;
			CircularBuffer<TextPanel2> pageList = readerView.getPageList();
			for (int i = 0; i < 5; i++) {
				TextPanel2 text = pageList.getAt(i);
				if (text != null && text.valid) {
					// This is an identity comparison, so only the same ChapterInfo instance
					// matches.
					if (text.pageData == chapter) {
						p = i;
						break;
					}
				}
			}
			if (TestConfig.getInstance().isDebug()) {
				Logger.d(new Throwable("onChapterEndChangefindPageIndex:" + p + chapter.describe()));
			}

			if (p == -1)
				return;

			pageThread.interrupt();

			// Example: p = 1 clears slots 0 and 1, and p = 3 clears slots 3 and 4. The thread was
			// interrupted first, and the refresh fills the cleared slots again.
			if (p < 2) {
				for (int i = 0; i <= p; i++) {
					TextPanel2 textPanel2 = pageList.getAt(i);
					if (textPanel2 != null) {
						pageList.setAt(null, i);
						ObjectPoolRegistry.getFactory(TextPanel2.class).release(textPanel2);
					}
				}
			} else {
				for (int i = p; i < 5; i++) {
					TextPanel2 textPanel2 = pageList.getAt(i);
					if (textPanel2 != null) {
						pageList.setAt(null, i);
						ObjectPoolRegistry.getFactory(TextPanel2.class).release(textPanel2);
					}
				}
			}
			scheduleRefresh();
		} else {
			if (TestConfig.getInstance().isDebug()) {
				Logger.d(new Throwable("onChapterEndChange" + chapter.describe()));
			}
			refreshIfReady();
		}
	}

	public void release() {

		// The pending refresh is removed first so it does not run against the thread after
		// shutdown.
		handler.removeCallbacks(refreshTask);
		pageThread.shutdown();

		PageController controller = readerView;
		if (controller == null) {
			return;
		}

		controller.clearPages();
	}

	public void onScaleChanged(float scale) {
		refreshIfReady();
	}

	public void setViewSize(int width, int height) {

		// Zero or negative sizes are ignored, as happens before the view is measured.
		if (width <= 0 || height <= 0) {
			return;
		}

		if (width == viewSize[0] && height == viewSize[1]) {
			return;
		}

		viewSize[0] = width;
		viewSize[1] = height;

		pageThread.setViewSize(width, height);

		refreshIfReady();
	}

	/**
	 * 如果已设置章节，则清空页面并启动排版
	 */
	public void refreshIfReady() {
		// Without a chapter, the pages are left as they are and no refresh is scheduled.
		if (pageThread.chapter != null) {
			readerView.clearPages();
			scheduleRefresh();
		}
	}

	public void freezePages() {
		CircularBuffer<TextPanel2> pageList = readerView.getPageList();
		// All five slots are visited; empty slots and pages without a renderer are skipped.
		for (int i = 0; i < 5; i++) {
			TextPanel2 textPanel2 = pageList.getAt(i);
			if (textPanel2 == null)
				continue;

			PageContent content = textPanel2.getRenderer();
			if (content == null)
				continue;

			content.drawPage(true);
		}
	}

	public void unfreezePages() {
		CircularBuffer<TextPanel2> pageList = readerView.getPageList();
		for (int i = 0; i < 5; i++) {
			TextPanel2 textPanel2 = pageList.getAt(i);
			if (textPanel2 == null)
				continue;

			// Layouts are reset even on pages that have no renderer.
			textPanel2.resetLayouts();

			PageContent content = textPanel2.getRenderer();
			if (content == null)
				continue;

			content.setDrawPending(false);
		}
	}

	/**
	 * Requires a current chapter. Example: fileSize 10000 with scale 0.5 gives offset 5000, scale
	 * 1 gives 9900 (kept 100 below the end), and a 50-byte file gives 0.
	 */
	public void seekToRatio(float scale) {
		ChapterInfo currentChapter = getCurrentChapter();
		long fileSize = currentChapter.fileSize;
		long pos = (long) (fileSize * scale);
		long offset = Math.max(0, Math.min(pos, fileSize - 100));

		setChapter(currentChapter, offset);
	}

	public static final class PageState {
		public boolean pending;
		public long timestamp;
		public boolean ready;
	}

}
