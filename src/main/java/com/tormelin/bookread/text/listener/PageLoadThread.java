/*
 * Lays out reader pages on a PeriodicWorker thread and posts them to a handler that passes them to
 * the PageController. Each pass of loadPages uses the chapter and offset given to setChapter. In
 * page mode the pass rebuilds the pages around the current one and sends them with MSG_SHOW_PAGE.
 * In scroll mode it fills only the empty slots of the five-slot pageCache with MSG_CACHE_PAGE. A
 * chapter whose file is missing is reported through MSG_PRELOAD_PAGE so the listener can fetch it,
 * and PageManager reads pageCache and position under lock.
 */
package com.tormelin.bookread.text.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.textpanel.CircularBuffer;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.frame.UiUtil;
import com.tormelin.setting.ReadSettings;

import java.io.File;
import java.util.Map;

/**
 * 负责排版队列数据的
 */
class PageLoadThread extends PeriodicWorker {
	/**
	 * Middle slot of the five-slot cache; scroll mode lays out two slots on each side of it.
	 */
	private static int centerIndex = 2;

	public static final int MSG_SHOW_PAGE = 32;

	public static final int MSG_CACHE_PAGE = 33;
	
	public static final int MSG_PRELOAD_PAGE = 34;

	ChapterInfo chapter;
	/**
	 * Read under lock; PageManager gives this same object to the view as its listener.
	 */
	public TextDraw.PagePosition position = new TextDraw.PagePosition();
	
	/**
	 * The view receives this same buffer in PageManager.stopLoading, so slots filled through
	 * MSG_CACHE_PAGE are what the next pass reads.
	 */
	final CircularBuffer<TextPanel2> pageCache = new CircularBuffer<TextPanel2>(5);
	PageLayoutEngine pageLoader;

	private PageListener callback;
	private PageController pageView;

	/**
	 * Guards pageCache and position between this thread and PageManager.
	 */
	public Object lock = new Object();

	/**
	 * Offset within the chapter where layout starts when no current page is cached.
	 */
	long startOffset = 0;

	/**
	 * 用于切换章节的引用
	 */
	private Map<Integer, ChapterInfo> chapterMap;
	
	public PageLoadThread(Context context, PageListener callback, PageController pageView, Map<Integer, ChapterInfo> chapterMap, ChapterPreloader preloadManager) {
		super();

		this.callback = callback;
		this.pageView = pageView;
		this.chapterMap = chapterMap;
		this.pageLoader = new PageLayoutEngine(context);
		pageLoader.preloader = preloadManager;
	}

	/**
	 * 加载前一页
	 */
	private TextPanel2 loadPreviousPage(TextPanel2 cur, int i) {
		// 页面的数据不存在，不能进行排版
		if (cur == null)
			return null;
		
		// Without the dirty flag, the previous page is laid out from the same chapter as cur.
		ChapterInfo chapter = cur.pageData;
		boolean noCache = cur.dirty; // 要求重新排版
		if (noCache) {
			chapter = findPreviousChapter(cur.pageData, i);
			if (chapter == null)
				return null;
		}

		if (isInterrupted())
			return null;

		// 反向排版章节，先要取前一章
		if (chapter == null) {
			return null;
		}
		
		// 排版一页
		return pageLoader.previousPage(cur, chapter);
	}

	/**
	 * Returns the neighbouring chapter only when its file exists. A missing chapter or file posts
	 * MSG_PRELOAD_PAGE for that index. An index below zero, such as chapter 0 with offset -1,
	 * returns null and posts nothing.
	 */
	private ChapterInfo findChapter(ChapterInfo cur, int offset, int i) {
		if (cur == null)
			return null;

		int index = cur.chapterIndex + offset;
		if (index < 0)
			return null;

		ChapterInfo chapter = chapterMap.get(index);
		if (chapter == null || chapter.filePath == null || !new File(chapter.filePath).exists()) {
			// 章节文件不可用时，限频通知加载该章节
			if (UiUtil.hasFlag(index + 544, 600)) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_PRELOAD_PAGE;
				msg.arg1 = index;
				handler.sendMessage(msg);
			}
		} else {
			return chapter;
		}
		
		return null;
	}
	
	private ChapterInfo findNextChapter(ChapterInfo cur, int i) {
		return findChapter(cur, 1, i);
	}
	
	private ChapterInfo findPreviousChapter(ChapterInfo cur, int i) {
		return findChapter(cur, -1, i);
	}
	
	/**
	 * arg1 holds the direction for MSG_SHOW_PAGE or the slot index for MSG_CACHE_PAGE; obj holds
	 * the page.
	 */
	private final void sendPageMessage(int i, TextPanel2 cur, int flag) {
		Message msg = handler.obtainMessage();
		msg.what = i;
		msg.arg1 = flag;
		msg.obj = cur;

		handler.sendMessage(msg);
	}

	/**
	 * 加载下一页
	 */
	private TextPanel2 loadNextPage(TextPanel2 next, int i) {
		if (next == null)
			return null;

		ChapterInfo chapter = next.pageData;
		// When valid is set, layout moves to the following chapter and starts at its beginning,
		// with no page to continue from.
		boolean noCache = next.valid; // 要求重新排版
		if (noCache) {
			chapter = findNextChapter(next.pageData, i);
			if (chapter == null)
				return null;
			next = null;
		}

		if (isInterrupted())
			return null;

		if (chapter == null) {
			return null;
		}

		next = pageLoader.nextPage(next, chapter, 0);
		return next;
	}

	@Override
	public void doWork() {
		// A Throwable from a pass is reported to analytics instead of leaving the worker.
		try {
			loadPages();
		} catch (Throwable e) {
			AnalyticsReporter.reportTypesetError(e);
		}
	}
	
	/**
	 * 结束读书界面线程
	 */
	@Override
	public void shutdown() {
		super.shutdown();

		// Dropping these references keeps the view and the listener from being held after
		// shutdown; setViewSize checks pageLoader for the same reason.
		callback = null;
		pageView = null;

		handler.removeMessages(MSG_CACHE_PAGE);
		handler.removeMessages(MSG_SHOW_PAGE);
		handler.removeMessages(MSG_PRELOAD_PAGE);
		handler = null;

		chapterMap = null;
		pageLoader = null;
	}

	public void loadPages() {
		// Nothing is laid out until the view size is known.
		if (!pageLoader.hasSize())
			return;
		
		// 从队列中取要排版的章节参数
		ChapterInfo param = chapter;
		// Chapter and offset are read once, so the whole pass uses one pair even if setChapter
		// runs meanwhile.
		long oldStartOffset =  startOffset;
		
		// 要排版的章节
		if (param == null) {
			return;
		}

		if (isStopped())
			return;

		if (isInterrupted())
			return;

		long startTime = System.currentTimeMillis();
		
		pageLoader.updatePaint();

		// Scroll mode 0 rebuilds the page list on each pass; any other mode keeps filled slots and
		// lays out only the missing ones.
		if (ReadSettings.getInstance().getScrollMode() == 0) {
			TextPanel2 firstPage = null;
			TextPanel2 currentPage = null;
			TextPanel2 last = null;
			int count;
			int posPageIndex;
			// The cache is read and cleared under one lock; pages return to the view only through
			// the MSG_SHOW_PAGE messages sent below.
			synchronized (lock) {
				// 缓存大小
				count = pageCache.size();
				// 显示的是第几页
				posPageIndex = position.pageIndex;
				// 当前的偏移
				float offset = position.pageOffset;

				// 取当前页
				currentPage = pageCache.get(posPageIndex);
				if (currentPage != null) {
					// 当前页已滚过 2/3 时，以下一页作为当前页
					if(count > 0 && offset >= ((currentPage.getRemainingSpace()) * 2f / 3f)) posPageIndex = posPageIndex + 1;
					if (count != 0) {
						currentPage = pageCache.get(posPageIndex);
					} else
						currentPage = null;
				}

				if (count == 0) {
					firstPage = null;
				} else
					firstPage = pageCache.peekFirst();

				if (count == 0) {
					last = null;
				} else
				last = pageCache.peekLast();
				
				// 清除缓存
				pageCache.clear();
			}
			
			// If no page is cached at the index, the chapter is laid out afresh from the saved
			// offset and shown as the only page.
			if (currentPage == null) {
				currentPage = pageLoader.nextPage(null, param, oldStartOffset);
				if (isInterrupted() || isStopped()) {
					// Pages that were made but not handed over go back to the object pool.
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(currentPage);
					return;
				} else {
					sendPageMessage(MSG_SHOW_PAGE, currentPage, 1);
					firstPage = currentPage;
					last = currentPage;
					count = 1;
				}
			}

			if (firstPage == null)
				return;
			
			// 从当前页往前排
			int n = 3 - (count - posPageIndex);
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					if (isInterrupted() || isStopped())
						return;
					
					last = loadNextPage(last, i);
					// Reaching the end of the readable chapters stops only this direction;
					// backward layout still runs.
					if (last == null)
						break;
					if (isInterrupted() || isStopped()) {
						ObjectPoolRegistry.getFactory(TextPanel2.class).release(last);
						return;
					}

					sendPageMessage(MSG_SHOW_PAGE, last, 1);
				}
			}
			
			if (firstPage == null)
				return;

			// 从当前页往后排
			n = (2 - posPageIndex);
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					if (isInterrupted() || isStopped())
						return;
					
					firstPage = loadPreviousPage(firstPage, i);
					// Unlike the forward loop, a missing earlier page ends the whole pass.
					if (firstPage == null)
						return;
					if (isInterrupted() || isStopped()) {
						ObjectPoolRegistry.getFactory(TextPanel2.class).release(firstPage);
						return;
					}
					
					sendPageMessage(MSG_SHOW_PAGE, firstPage, -1);
				}
			}
		} else {
			// Local order is current, next, next-next, previous, previous-previous. Layout runs
			// current, next, previous, then the two outer pages, so the nearest pages arrive
			// first.
			TextPanel2 cachePanels[];
			
			// 正在显示的页
			int currentIndex = centerIndex;
			int nextIndex = centerIndex + 1;
			int nextNext = currentIndex + 2;
			int prevIndex = centerIndex - 1;
			int prevPrev = currentIndex - 2;

			synchronized (lock) {
				cachePanels = new TextPanel2[5];
				// These are buffer slots 0 to 4, with slot 2 the page being shown.
				cachePanels[0] = pageCache.getAt(currentIndex);
				cachePanels[1] = pageCache.getAt(nextIndex);
				cachePanels[2] = pageCache.getAt(nextNext);
				cachePanels[3] = pageCache.getAt(prevIndex);
				cachePanels[4] = pageCache.getAt(prevPrev);
				// Kept: the interrupt that follows this list's hand-over (PageManager.stopLoading) may
				// end this pass just after the read, and the next pass takes the list again (an empty
				// one is laid out afresh from the offset the chapter was set at).
			}
			
			if (isInterrupted()) {
				return;
			}

			if (cachePanels[0] == null) {// 先排当前页
				// The chapter is laid out from the setChapter offset only when the centre slot is
				// empty.
				cachePanels[0] = pageLoader.nextPage(null, param, oldStartOffset);
				if (isInterrupted() || isStopped()) {
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(cachePanels[0]);
					return;
				}

				if (cachePanels[0] != null) {
					sendPageMessage(MSG_CACHE_PAGE, cachePanels[0], currentIndex);
				}
			}

			if (isStopped())
				return;
			
			if (cachePanels[1] == null) { // 排版下一页
				cachePanels[1] = loadNextPage(cachePanels[0], nextIndex);
				if (isInterrupted() || isStopped()) {
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(cachePanels[1]);
					return;
				}

				if (cachePanels[1] != null) {
					sendPageMessage(MSG_CACHE_PAGE, cachePanels[1], nextIndex);
				}
			}

			if (cachePanels[3] == null) { // 排版和当前页之前的一页
				cachePanels[3] = loadPreviousPage(cachePanels[0], prevIndex);
				if (isInterrupted() || isStopped()) {
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(cachePanels[3]);
					return;
				}
				if (cachePanels[3] != null) {
					sendPageMessage(MSG_CACHE_PAGE, cachePanels[3], prevIndex);
				}
			}

			if (cachePanels[2] == null) {// 排版和当前页之后的一页
				// Continues from the page in slot 3 and goes to slot 4; if slot 3 is still empty,
				// nothing is laid out.
				TextPanel2 next = loadNextPage(cachePanels[1], nextNext);
				if (isInterrupted() || isStopped()) {
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(next);
					return;
				}
				
				if (next != null) {
					sendPageMessage(MSG_CACHE_PAGE, next, nextNext);
				}
			}

			if (cachePanels[4] == null) {// 排版和当前页之前的一页
				// Continues from the page in slot 1 and goes to slot 0.
				TextPanel2 prev = loadPreviousPage(cachePanels[3], prevPrev);
				if (isInterrupted() || isStopped()) {
					ObjectPoolRegistry.getFactory(TextPanel2.class).release(prev);
					return;
				}
				
				if (prev != null) {
					sendPageMessage(MSG_CACHE_PAGE, prev, prevPrev);
				}
			}

			if (isStopped())
				return;
			
		}

		long endTime = System.currentTimeMillis();
	}

	/**
	 * 中断排版操作
	 * */
	@Override
	public void interrupt() {
		// Pending pages are dropped before the worker is woken: the pages of the pass it then
		// starts must stay.
		this.handler.removeMessages(MSG_CACHE_PAGE);
		this.handler.removeMessages(MSG_SHOW_PAGE);
		this.handler.removeMessages(MSG_PRELOAD_PAGE);

		super.interrupt();
	}
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds this object, not on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRELOAD_PAGE: {
				int index = msg.arg1;
				// Also rate limited per index, and dropped once shutdown has cleared the callback.
				if (UiUtil.hasFlag(hashCode() + index, 2000) && callback != null)
					callback.onPageIndexChanged(index);
			} break;
			case MSG_SHOW_PAGE: {
				int pageIndex = msg.arg1;
				TextPanel2 textPanel2 = (TextPanel2) msg.obj;
				pageView.addPage(pageIndex, textPanel2);
				return;
			}
			case MSG_CACHE_PAGE: {
				int pageIndex = msg.arg1;
				TextPanel2 textPanel2 = (TextPanel2) msg.obj;
				pageView.setPage(pageIndex, textPanel2);
				return;
			}
			default:
				break;
			}
		}
	};

	public void setViewSize(int width, int height) {
		if (pageLoader != null)
			pageLoader.setSize(width, height);
	}

	/**
	 * Takes effect on the next pass; a null chapter makes loadPages return without laying anything
	 * out.
	 */
	public void setChapter(ChapterInfo chapter, long offset) {
		this.chapter = chapter;
		startOffset = offset;
	}

	public static final boolean DEBUG_LOG = false;

}
