package com.tormelin.speech;

import java.util.ArrayList;

/**
 * Collects the text of consecutive pages into one buffer and maps positions or percentages in that
 * buffer back to pages.
 */
public class TextPaginator {
	public static final int CHECK_LIMIT = 256;
	public ArrayList<PageEntry> pages = null;
	private boolean[] countable = null;// 是否有效字符
	int countableTotal = -1;// 有效字符数
	private int pageIndex = -1;// 页索引
	int scanPos = 0;// 当前字符偏移
	int countedSoFar = 0;// 当前计数的有效字符
	public StringBuffer text = new StringBuffer(512);// 已添加页面的全部文本

	public TextPaginator() {
		countable = new boolean[512];
	}

	/**
	 * 跳过空白字符
	 * 
	 * @param pos
	 * @return
	 */
	private int skipBlanks(int pos) {
		// Stops at the last index, so a result is never past the end of non-empty text; if no
		// non-blank character is found, the last index is returned.
		for (; pos < text.length() - 1; pos++) {
			if (text.charAt(pos) != '　' && text.charAt(pos) != ' '
					&& text.charAt(pos) != '\r' && text.charAt(pos) != '\n') {
				return pos;
			}
		}
		return pos;
	}

	/**
	 * 添加页面缓存信息
	 * 
	 * @param offset
	 * @param content
	 * @param start
	 * @param end
	 */
	public void addPage(long offset, String content, int start, int end) {
		if (null == pages) {
			pages = new ArrayList<PageEntry>(10);
		}
		// reset keeps the list, so after a reset existing entries are overwritten in place before
		// new ones are appended.
		pageIndex++;

		if (pages.size() > pageIndex) {
			pages.get(pageIndex).update(offset, start, end, text.length());
		} else {
			// textLength is taken before the append, so it is where this page's content starts in
			// text.
			PageEntry page = new PageEntry(offset, start, end, text.length());
			pages.add(page);
		}

		text.append(content);

	}

	public final String getText() {
		return text.toString();
	}

	/**
	 * 根据百分比计算对应字符偏移
	 * @param percent     百分比
	 * @param isRealPos   是否为真实字节偏移
	 * @return
	 */
	public int findPageStart(int percent, boolean isRealPos) {
		int targetPos = -1;
		int length = text.length();
		// countableTotal of -1 means not yet counted; flags are computed once until reset.
		if (countableTotal == -1) {
			countableTotal = 0;
			if (countable.length < length) {
				countable = new boolean[length];
			}
			for (int i = 0; i < length; i++) {
				try {
					// countable is grown to the text length, so every character gets a flag.
					if ("　「*_&…」\n\r/:-?. ".indexOf("" + text.charAt(i)) == -1) {
						countable[i] = true;
						countableTotal++;
					} else {
						countable[i] = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (isRealPos) {
			// Raw position: 50 percent of 300 characters gives 151, returned without skipping
			// blanks.
			targetPos = percent * length / 100 + 1;
			return targetPos;
		} else {
			targetPos = percent * countableTotal / 100 + 1;
		}

		// scanPos and countedSoFar carry over between calls, so each search continues from where
		// the last one stopped; both go back to 0 when the target lies behind them or when the end
		// is reached with no match.
		if (countedSoFar > targetPos) {
			scanPos = 0;
			countedSoFar = 0;
		}
		for (; scanPos < length; scanPos++) {
			if (countedSoFar == targetPos) {
				targetPos = scanPos;
				return skipBlanks(targetPos);
			} else {
				// 只统计countable数组范围内的字符
				if (scanPos < countable.length && countable[scanPos]) {
					countedSoFar++;
				}
			}
		}
		scanPos = 0;
		countedSoFar = 0;
		return -1;
	}

	public int getCurrentPageEnd() {
		if (pages == null) {
			return -1;
		}
		return pages.get(pageIndex).getEnd();
	}

	public long getCurrentPageOffset() {
		return getPageOffset(pageIndex);
	}

	public int getPageStartCount(int index) {
		if (null == pages) {
			return -1;
		}
		if (pages.get(index).getOffset() == pages.get(0).getOffset()) {
			return pages.get(0).getStart() * (-1);
		} else {
			long pageOffset = pages.get(index).getOffset();
			int count = 0;
			for (int i = 0; i < index; i++) {
				if (pageOffset != pages.get(i).getOffset()) {
					count += pages.get(i).getLength();
				}
			}
			return count;
		}
	}

	/**
	 * 获取pos在所在页中的相对位置
	 * 
	 * @param pos
	 * @return
	 */
	public int getPagePosition(int pos) {
		return pos - getPageStartCount(findPageIndex(pos));
	}

	/**
	 * 获取当前字符串pos位置在第几页
	 * 
	 * @param pos
	 * @return
	 */
	public int findPageIndex(int pos) {
		if (null == pages) {
			return -1;
		}
		int count = 0;
		for (int i = 0; i <= pageIndex; i++) {
			count += pages.get(i).getLength();
			if (count > pos) {
				return i;
			}
		}
		return 0;
	}

	public long getPageOffset(int index) {
		if (null == pages || index > pageIndex || index < 0
				|| index >= pages.size()) {
			return -1;
		}
		return pages.get(index).getOffset();
	}

	public boolean hasPages() {
		return pageIndex != -1;
	}

	public void reset() {
		text.delete(0, text.length());
		pageIndex = -1;
		countableTotal = -1;
		scanPos = 0;
		countedSoFar = 0;
	}

}
