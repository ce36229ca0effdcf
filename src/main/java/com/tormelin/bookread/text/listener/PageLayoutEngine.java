/*
 * Lays out a chapter's reading pages into pooled TextPanel2 objects. nextPage continues from the
 * previous page's last paragraph. previousPage walks backward from the current page's first
 * paragraph, stacking paragraphs until the free height runs out. Each build borrows a ChapterItem
 * from the preloader, hands it back in a finally, and tracks the content bottom in lastY. Backward
 * layout falls back to stepping forward from the chapter start in cases such as pay or hint
 * chapters, page mode 1 or dirty pages. Failed builds report the error, release their page and
 * return null; sizes and the preloader must be set first.
 */
package com.tormelin.bookread.text.listener;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BaseReadItem;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.PageLoader;
import com.tormelin.bookread.text.textpanel.ReadPanelPainter;
import com.tormelin.bookread.text.textpanel.ReaderInfoPainter;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.text.textpanel.TypesetterFactory;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.ui.util.ResourceUtil;

import java.util.LinkedList;
import java.util.Stack;

public class PageLayoutEngine {

	public static final int NO_POSITION = -100;

	public static final boolean DEBUG = false;

	volatile int viewWidth;// 容器宽度
	volatile int viewHeight;// 容器高度
	/**
	 * openReader takes readers from it and releaseReader gives them back, so it must be assigned
	 * before any page is laid out.
	 */
	public ChapterPreloader preloader;
	private Context context;
	// 测量字体宽度画笔
	Paint paint = new Paint(); 

	public PageLayoutEngine(Context ctx){
		this.context = ctx;
	}

	/**
	 * The chapter title is typeset as an ordinary plain paragraph with the same typesetter, so it
	 * is measured and stacked like body text.
	 */
	private ReadPage createFirstPage(ChapterInfo info, AbstractTextTypesetter ts) {
		final String name = info.chapterName;
		return ReadPage.createPlainPage(new StringBuffer(name), ts);
	}

	/**
	 * 创建新页面：有上一页时从上一页最后一段未显示的行继续编排，否则从章节内指定偏移处开始编排。
     *
     * @param lastPage
     *            上一页，可为 null
     * @param chapter
     *            当前章节
     * @param newChapterOffset
     *            章节内偏移，为负数时从章节末尾倒算
	 * @param isMapChange
	 *            为 true 时不作为章节首页处理（不绘制章节名）
	 */
	private TextPanel2 buildPage(final TextPanel2 lastPage,
			final ChapterInfo chapter, final long newChapterOffset,
			final boolean isMapChange) {
		// The page comes from the shared pool; failure paths below release it, while a returned
		// page belongs to the caller.
		TextPanel2 newPage = obtainPage(chapter);
		// 章节首页：需要绘制章节名，并设置为脏页
		final boolean isChapterStart = (lastPage == null) && (newChapterOffset == 0) && !isMapChange;
		newPage.dirty = isChapterStart;

		final ReadSettings rs = ReadSettings.getInstance();
		// lastY is the bottom of the content laid out so far, in pixels from the page top, and
		// grows with each appended paragraph.
		float lastY = getTopOffset();
		newPage.setPaddingTop(lastY);

		// 行开头偏移量
		long offset = newChapterOffset;

		// 首行留出显示标题的空间
		lastY = lastY + ReadPage.getReadTextSize();

		// windowWidth holds getMaxWidth and serves as the bottom limit lastY is compared to;
		// paintWidth, less any insets, is the width lines are broken to.
		final int windowWidth = newPage.getMaxWidth();
		final int paintWidth = newPage.getWidth();
		final AbstractTextTypesetter ts = TypesetterFactory
				.createTypesetter(paint, adjustWidth(paintWidth),
						rs.getTypesetMode());

		if (!isChapterStart && lastPage != null) {
			// 取上一页的最后一段，从其未显示的行开始编排
            ReadPage cs = lastPage.getParagraphs().size() > 0 ? lastPage.getParagraphs().getLast() : null;
			if (cs != null) {
				final int firstVisibleLine = cs.getFirstVisibleLine();
				// Only a paragraph whose shown lines stop before its last line is continued;
				// otherwise reading resumes at the chapter offset that paragraph records.
				if (firstVisibleLine > -1 && firstVisibleLine < cs.getLastVisibleLine() - 1) {
                    ReadPage flatPage = ReadPage
                            .copyPage(cs);
                    // firstVisibleLine is the last line shown: the copy starts at the next one.
                    flatPage.isLineEnd(firstVisibleLine + 1);

					lastY = appendPage(newPage, flatPage, lastY, windowWidth);

					// If the remaining lines also overflow this page, it is returned full and no
					// reader is opened.
					if (lastY < windowWidth)
						offset = flatPage.getChapterOffset();
					else {
						return newPage;
					}
				} else {
					offset = cs.getChapterOffset();
				}
			}
		}

		ChapterItem reader = null;
		try {
			reader = openReader(chapter);
			// The reader is reset and positioned before either branch; the plain-text branch seeks
			// again once a negative offset has been resolved.
			reader.reset();
			reader.seek(offset, true);

			// 付费或提示章节交由 PageLoader 编排
			if (chapter.hasPayOrHint()) {
				// Pay or hint pages are marked valid and dirty whatever PageLoader placed, so
				// layoutFromStart stops at them and layoutFromPrevious does not read backward from
				// them.
				PageLoader.layoutChapter(context, newPage, reader, ts, paint, lastY);
				newPage.valid = true;
				newPage.dirty = true;
			} else {
				if (isChapterStart) {
					// 先绘制章节名
					lastY = appendPage(newPage, createFirstPage(chapter, ts), lastY, windowWidth);
				}

				if (offset < 0) {
					// A negative offset counts back from the chapter end: -500 in a chapter with
					// fileSize 8000 seeks to 7500.
					offset += chapter.fileSize;
				}
				reader.seek(offset, true);

				// Opening mid-chapter with no previous page, the reader is stepped onto the
				// paragraph holding offset, with one more advance when offset lies before the
				// rewound line start. That paragraph is typeset whole, and findOffsetLine makes
				// the line containing offset its first shown line.
				if (offset > 0 && lastPage == null) {
					reader.advance();
					reader.getOffset();
					reader.rewindLine();
					long lineStartOffset = reader.getOffset();
					if (offset < lineStartOffset) {
						reader.advance();
					}
					String line = reader.getFilePath();
					String extraInfo = chapter.extraInfo;
					ReadPage ref = ReadPage.createPage(reader, ts,
							rs, line, extraInfo, 0,
							-1, context);
					if (ref != null) {
						ref.isLineEnd(ref.findOffsetLine(offset));
						lastY = appendPage(newPage, ref, lastY, windowWidth);
						if (lastY >= windowWidth) {
							return newPage;
						}
					}
				}

				// After the loop, cs holds the last paragraph read, and the validity test uses it.
				// The page counts as valid, which layoutFromStart reads as the chapter's last
				// page, when reading ran out (cs null). It is also valid when the reader stands at
				// its last byte and that paragraph has first visible line -1 or, if it is not a
				// BaseReadItem, a first visible line at or past the second-to-last line; && binds
				// before ||.
				ReadPage cs = null;
				int lineOffset = 0;
				// lineOffset carries the last line offset of each paragraph that has visible lines
				// into the next createPage call.
				while (lastY < newPage.getMaxWidth()) {
					try {
						String line = reader.getFilePath();
						final String extraInfo = chapter.extraInfo;
						cs = ReadPage.createPage(reader, ts, rs, line,
								extraInfo, lineOffset, -1, context);
						if (cs != null && cs.getLastVisibleLine() != 0)
							lineOffset = cs.getLastLineOffset();
					} catch (Exception e) {
						Logger.debug(e);
						cs = null;
					}
					if (cs == null) {
						break;
					} else {
						lastY = appendPage(newPage, cs, lastY, windowWidth);
					}
				}

				// 这里判断页面是否已经编排完毕
				newPage.valid = cs == null
						|| reader.getOffset() >= reader.getSize() - 1
						&& (cs.getFirstVisibleLine() == -1 || !(cs instanceof BaseReadItem)
                        && cs.getFirstVisibleLine() >= cs.getLastVisibleLine() - 1);
			}
		} catch (Throwable e) {
			// Any error reports the chapter, returns the pooled page and yields null; the finally
			// still hands the reader back.
			PageManager.reportChapterError(e, chapter);
			ObjectPoolRegistry.getFactory(TextPanel2.class).release(newPage);
			return null;
		} finally {
			// Runs on every path once the try is entered, passing reader as null if opening it
			// failed.
			releaseReader(chapter, reader);
		}

		return newPage;
	}

	/**
	 * 从当前页的第一段开始向前反向编排出上一页
	 * @param toPage
	 *            当前页
	 * @param chapter
	 *            当前章节
	 */
	private TextPanel2 layoutFromPrevious(final TextPanel2 toPage,
                                          final ChapterInfo chapter, final long offset) {
		int lineOffset;
		long fromStart;

		ReadSettings rs = ReadSettings.getInstance();

        ReadPage last = null;
        // A dirty page is never read backward from: last stays null and one of the fallbacks below
        // is taken.
        if (toPage != null && !toPage.dirty) {
            try {
                LinkedList<ReadPage> paragraphs = toPage.getParagraphs();
                if (paragraphs != null && !paragraphs.isEmpty()) {
                    last = paragraphs.getFirst();
                }
            } catch (Throwable e) {
                PageManager.reportChapterError(e, chapter);
            }
        }

        // commingY is the free height left for the previous page, reduced as each paragraph is
        // stacked.
        float commingY = toPage.getMaxWidth() - getTopOffset();// 首行留出显示标题的空间
		// Paragraphs are found nearest-first while walking back, so popping later yields them top
		// to bottom, and the title, pushed last, lands on top.
		Stack<ReadPage> stack = new Stack<ReadPage>();

		if (last == null) {
			// Here the page is built forward instead: layout starts at the chapter start and steps
			// ahead until a page is valid, the last page as forward paging shows it. Each
			// intermediate page is recycled.
			if (chapter.hasPayOrHint() || (rs.getPageMode() == 1) || toPage.dirty) {
                // 从章节开头向后编排，取得本章的最后一页
                return layoutFromStart(chapter, Long.MAX_VALUE);
            } else {
				// A fromStart of -1 means reading backward from the chapter end; it becomes the
				// reader size minus one once the reader is open.
				lineOffset = 0;
				fromStart = -1;
			}
		} else {
			// Backward reading is bounded by the end offset of the current page's first paragraph,
			// and lineOffset carries its first line offset into typesetting.
			lineOffset = last.getFirstLineOffset();
			fromStart = last.getEndOffset();
			int lineCount = last.getLineCountOnPage();
			if (lineCount > 0
					&& lineCount < last.getLastVisibleLine()) {
                // 当前页第一段在其之前还有行，先把这些行放入上一页
                ReadPage flatPage = ReadPage.copyPage(last);
                int pageIndex = lineCount - 1;
                flatPage.setPageIndex(pageIndex);
                // The copy stops before the current page's first line, whatever room is left.
                flatPage.setBreakIndex(lineCount);
                // Height of the lines before the current page: 3 lines at text size 40 with
                // spacing 10 take 2*10 + 3*40 = 140.
                float lineHeight = pageIndex * rs.getLineSpacing() + ReadPage.getReadTextSize() * lineCount;
                if (lineHeight > commingY) {
                    // 不能完整显示，只保留能容纳的行
                    int lines = (int) ((commingY + rs.getLineSpacing()) / (rs.getLineSpacing() + ReadPage.getReadTextSize()));
                    int firstHalfLineCount = flatPage.getLineCountOnPage() - lines;
                    flatPage.isLineEnd(firstHalfLineCount);
                    commingY = 0;
                } else {
                    flatPage.isLineEnd(-1);
                    // Otherwise all those lines are shown, and their height plus the paragraph gap
                    // comes off the free space.
                    commingY = commingY - lineHeight - rs.getParagraphBottomSpace();
                }
                stack.push(flatPage);
            }
        }

        TextPanel2 bufferPage = obtainPage(chapter);
		final AbstractTextTypesetter ts = TypesetterFactory.createTypesetter(paint,
                adjustWidth(bufferPage.getWidth()), rs.getTypesetMode());

		// 剩余高度还能容纳内容且未到章节开头时，继续向前读取
		boolean notEnought = commingY > 0 && fromStart != 0;

		if (notEnought) {
			ChapterItem reader = null;
			try {

				reader = openReader(chapter);
				reader.reset();
				if (fromStart == -1)
					fromStart = reader.getSize() - 1;
				reader.seek(fromStart, true);

				while (true){
					float length = commingY - ReadPage.getReadTextSize();
					// Stops when not one more line fits (the gap below it is already taken off), or
					// the chapter start is reached.
					if (!(length > 0 && fromStart != 0)) {
						break;
                    }
					// 定位到 fromStart 之前一段的开头
                    reader.seek(fromStart, true);
                    reader.advance();
                    // Advancing until the offset falls below fromStart makes reading start
                    // strictly before the text already placed.
                    while (reader.getOffset() >= fromStart)
                        reader.advance();
                    String line = reader.getFilePath();
					String extraInfo = chapter.extraInfo;

					// 由textReader获取新的readPage
					ReadPage ref = ReadPage.createPage(
							reader, ts, rs, line,
							extraInfo, lineOffset, fromStart, context);

					if (ref == null) {
						break;
					}

					// Read from a blank line, the reader skips on to the paragraph already placed: one
					// more line back.
					boolean placed = ref.getChapterData().offset >= fromStart;
					// fromStart moves to this paragraph's end offset before either skip, so a
					// skipped paragraph still moves the walk back.
					fromStart = ref.getEndOffset();
					if (placed) {
						continue;
					}
					// A paragraph with no visible lines takes no height and is dropped.
					if (ref.getLastVisibleLine() == 0) {
						continue;
					}
					// Paragraph height is lines*(text+spacing) minus one spacing: 3 lines at 40
					// and 10 give 3*50 - 10 = 140.
					float lastY = ref.getLastVisibleLine()
							* (ReadPage.getReadTextSize() + rs
                            .getLineSpacing())
                            - rs.getLineSpacing();// 该段的高度
                    if (!(lastY < commingY)) {
                        // 该段放不下，只保留末尾能容纳的行
                        if (ref.getLastVisibleLine() > 1) {
                            int lines = (int) ((rs.getLineSpacing() + commingY) / (ReadPage.getReadTextSize() + rs.getLineSpacing()));

                            if (lines > 0) {
                                int firstHalfLineCount = ref.getLastVisibleLine() - lines;
                                ref.isLineEnd(firstHalfLineCount);
                                ref.setPageIndex(-1);
                                stack.push(ref);
                            }
                        }
                        break;
                    }
                    stack.push(ref);
                    // A paragraph that fits is kept whole, and its height plus the paragraph gap
                    // comes off the free space.
                    commingY = commingY - lastY - rs.getParagraphBottomSpace();
                }
			} catch (Throwable e) {
				// On error the pooled buffer page is returned and null comes back; the finally
				// still releases the reader.
				PageManager.reportChapterError(e, chapter);
                ObjectPoolRegistry.getFactory(TextPanel2.class).release(bufferPage);
                return null;
			} finally {
				releaseReader(chapter, reader);
			}
		}

        // dirty is cleared first and set again only when the title is placed.
        bufferPage.dirty = false;
        // fromStart 0 here means the walk reached the chapter start, so the title may head this
        // page.
        if (0 == fromStart) {
			// 预算剩余可容纳高度是否已经足够容纳章名高度
			ReadPage title = createFirstPage(chapter, ts);
            // The title fits when its height, measured from 0, is below the free space with one
            // paragraph gap added back.
            boolean showHeader = commingY + rs.getParagraphBottomSpace() > bufferPage.measureParagraph(title, 0, paint);

            if (ReadSettings.getInstance().getPageMode() == 1 || !showHeader) {
                // Page mode 1, or a title that would not fit, takes the page forward paging shows
                // before toPage when toPage is one it shows; else the backward result stays.
                TextPanel2 page = layoutFromStart(chapter, toPage.getFirstPosition());
                if (page != null) {
                    ObjectPoolRegistry.getFactory(TextPanel2.class).release(bufferPage);
                    return page;
                }
            }
            // dirty marks this page as its chapter's start, so a later previousPage from it skips
            // backward reading.
            if (showHeader) {
				stack.push(title);
                bufferPage.dirty = true;
            }
        }

        // The final layout starts like buildPage: top padding, then room for one text line, then
        // the paragraphs popped top to bottom.
        float lastY = getTopOffset();
        bufferPage.setPaddingTop(lastY);
        lastY += ReadPage.getReadTextSize();// 留出第一行的高度

		ReadPage crs;
		do {
			if (!stack.empty()) {
				crs = stack.pop();
				lastY = bufferPage.measureParagraph(crs, lastY, paint);
				bufferPage.addParagraph(crs);
			} else
				crs = null;
        } while (crs != null);

        return bufferPage;
    }

    /**
     * Lays out the chapter forward from its start, as forward paging does: the page before the one
     * that starts at end, null when none starts there, or with Long.MAX_VALUE the chapter's last
     * page. Each page passed is recycled.
     */
    private TextPanel2 layoutFromStart(ChapterInfo chapter, long end) {
        // Each step passes the current page to nextPage, which continues from its last paragraph.
        // With pages starting at 0, 1200 and 2400, end 2400 returns the page at 1200 and end 2000
        // returns null.
        TextPanel2 page = buildPage(null, chapter, 0, false);
        if (page == null) {
            return null;
        }
        // valid marks the chapter's last page, which ends the walk.
        while (!page.valid) {
            TextPanel2 next = nextPage(page, chapter, 0);
            if (next == null) {
                ObjectPoolRegistry.getFactory(TextPanel2.class).release(page);
                return null;
            }
            long start = next.getFirstPosition();
            if (start >= end) {
                ObjectPoolRegistry.getFactory(TextPanel2.class).release(next);
                if (start == end) {
                    return page;
                }
                break;
            }
            ObjectPoolRegistry.getFactory(TextPanel2.class).release(page);
            page = next;
        }
        if (end == Long.MAX_VALUE) {
            return page;
        }
        // A walk that never met end exactly has nothing to return, so the last page built is
        // released.
        ObjectPoolRegistry.getFactory(TextPanel2.class).release(page);
        return null;
    }

    /**
     * Returns the new bottom whether or not the paragraph was added, so callers compare it with
     * their limit.
     */
    private float appendPage(TextPanel2 newPage, ReadPage flatPage, float lastY, int windowWidth) {
        float newTop = newPage.measureParagraph(flatPage, lastY, paint);
        if (newTop > lastY){// 段落占用了高度才加入页面
            newPage.addParagraph(flatPage);
        }
        return newTop;
    }

    /**
     * 页面内容的顶部偏移：章节名高度，页面模式不为0时再加上顶部边距
	 */
	private float getTopOffset() {
		float offset = ReaderInfoPainter.getInstance()
				.getChapterNameHeight();
		offset = ReadSettings.getInstance().getPageMode() != 0 ? offset
				+ ReadingPanelMargins.topMargin
				: offset;
		return offset;
	}

	/**
	 * In page mode 1 with insets enabled, the typesetting width loses the system insets: 1080 wide
	 * with 40 left and 40 right gives 1000.
	 */
	private int adjustWidth(int paintWidth) {
		Rect rect = CurlUtil.getSystemInsets();
		return ReadSettings.getInstance().getPageMode() == 1 &&
				ReadSettings.getInstance().isInsetsEnabled() ? paintWidth - (rect.left + rect.right) : paintWidth;
	}

	/**
	 * Pages come reset and frozen from the pool. Content height is viewHeight less the banner
	 * height (only in page mode 1 for a chapter allowing banners) and less the footer: 1920 - 150
	 * - 60 = 1710.
	 */
	private TextPanel2 obtainPage(final ChapterInfo chapter) {
		TextPanel2 p = ObjectPoolRegistry.getFactory(TextPanel2.class).obtain();
		p.reset();
		p.freeze();
		int height = viewHeight;
		if (chapter.supportBannerInjectOnContent && ReadSettings.getInstance().getPageMode() == 1)
			height -= ResourceUtil.getDimenPixels(R.dimen.read_banner_ad_height);

		p.setup(viewWidth, viewHeight, height - ReadPanelPainter.getFooterHeight());
		p.pageData = chapter;
		return p;
	}

 	public void releaseReader(ChapterInfo chapter, ChapterItem reader) {
		preloader.track(chapter, reader);
	}

	/**
	 * A non-null page is continued from its last paragraph, and position is used only if that page
	 * has none. With page null, position 0 yields a chapter-start page with its title.
	 */
	public TextPanel2 nextPage(TextPanel2 page,
                                       ChapterInfo chapter,
                                       long position) {
        TextPanel2 nextPage = buildPage(page,
                chapter, position, false);

        // Highlights are refreshed only on a page that was actually built.
        if (nextPage != null)
            nextPage.updateHighlights();

		return nextPage;
	}

	public TextPanel2 previousPage(TextPanel2 page,
                                           ChapterInfo chapter) {
        // Goes backward from page's first paragraph, or falls back to forward layout from the
        // chapter start when backward reading is not taken.
        TextPanel2 prevPage = layoutFromPrevious(page, chapter, 0);

        if (prevPage != null)
			prevPage.updateHighlights();

		return prevPage;
	}

	public ChapterItem openReader(ChapterInfo chapter) {
		return preloader.obtain(chapter);
	}

	/**
	 * Layout measures text with this paint, so text size and typeface changes in settings reach
	 * new pages only after this call.
	 */
	public void updatePaint() {
		ReadSettings rs = ReadSettings.getInstance();
		paint.setTextSize(ReadPage.getReadTextSize());
		paint.setTypeface(ColorTypefaces.getTypeface(rs.getTypefaceId()));
	}

	/**
	 * Layout needs both sizes, because obtainPage sizes every page from them.
	 */
	public boolean hasSize() {
		return viewWidth > 0 && viewHeight > 0;
	}

	/**
	 * The fields are volatile, so a size set on one thread is seen by layout running on another.
	 */
	public void setSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
	} 
}
