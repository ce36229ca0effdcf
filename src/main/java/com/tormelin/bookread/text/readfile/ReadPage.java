/*
 * Base class for items laid out in the reading view, plus shared static helpers. buildPage reads a
 * chapter and picks a concrete subclass from the chapter type or a lock marker in the text. It
 * then sets the start offset, length, chapter data and ChapterInfo, and createPage wraps it so any
 * failure yields null. Note-marker bitmaps are static, shared by all pages and refreshed through
 * loadBitmaps. Redraw requests go through notifyListener to the PageLoadingView given to
 * setListener.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.PageLoadingView;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.chapter.ChapterSource;
import com.tormelin.changdulib.chapter.TextChapter;
import com.tormelin.changdulib.parser.chapter.AuthorWordInfo;
import com.tormelin.changdulib.parser.chapter.ChapterLinkInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ReadPage {

	public static final int maxPageLines = 10;

	public static final int maxBufferSize = 30000;
	
	/**
	 * Marker bitmaps shared by all pages. Each stays null until loadBitmaps runs, and loadBitmaps
	 * reloads it after it is recycled.
	 */
	public static Bitmap startCircleBitmap = null;
	public static Bitmap startLineBitmap = null;
	
	public static Bitmap endCircleBitmap = null;

	public static Bitmap startLineTextBitmap = null;// 光标左侧的样条图
	
	/**
	 * Held weakly so the gray note bitmap can be reclaimed; getNoteGrayBitmap loads it again once
	 * the reference is cleared.
	 */
	public static WeakReference<Bitmap>  noteGrayCache;
	
	/**
	 * Stays -1 unless buildPage makes a TextLayoutPage, which gets the source position at the
	 * middle of the chapter span. Copies carry the value over.
	 */
	public int position = -1;
	
	protected PageLoadingView pageListener;
	
	protected ChapterInfo chapterInfo;
	
	public static String stripRecordSeparator(String line) {

		// Looks for the ASCII record separator (char 30). A line without it is trimmed, so " ab "
		// becomes "ab"; a line containing it is returned untouched, spaces included.
		int index = -1;
		int length = line.length();
		for (int i = 0; i < length; i++) {
			if (line.charAt(i) == (char) 30) {
				index = i;
				break;
			}
		}
		return index == -1 ? line.trim() : line;
	}

	public static float getReadTextSize() {
		// The stored size is offset by 12 and read as SP, so a setting of 6 yields 18sp converted
		// to pixels.
		return AppUtils.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, ReadSettings.getInstance().getTextSize() + 12);
	}

	/**
	 * 计算给出索引附件前面和后面的句号的位置 句号的判断：换行符或："。"\"！\"\"？\"\"；\"\"...\"
	 * 
	 * @param strBuff
	 * @param index
	 * @param forLeft 为 true 时逗号也作为分隔
	 * @return
	 */
	public static int[] findSentenceBounds(int index, StringBuffer strBuff,boolean forLeft) {
		// bounds[0] is the sentence's first character and bounds[1] its last, both inclusive.
		int[] bounds = new int[2];

		// i ends past any leading BOM, ASCII space and U+3000 characters, and becomes the lowest
		// allowed sentence start.
		int i = 0;
		int strIndex = 0;
		//去除BOM头
		for (i = 0; i < strBuff.length()
				&& (strBuff.charAt(i) == '\ufeff' 
						|| strBuff.charAt(i) == ' '
						 || strBuff.charAt(i) == '\u3000'); i++) {
		}
		
		
		// Text of at most 14 characters is taken whole from the first non-space character,
		// ignoring index.
		if(strBuff.length()<=14){
			bounds[1] = strBuff.length()-1;
			bounds[0] = i;
			if(bounds[0] == -1) bounds[0] = 0;
		} else {
			bounds[0] = i;
			int eIndex = index;
			String[] splitTextRight = new String[] { ". ", "。", "。\"", "。”", "!",
					"!\"", "!”", "！", "！\"", "！”", "?", "?\"", "?”", "？", "？”", "？\"", ";", "；",
					"..." };
			String[] splitText = new String[] { ", " ,"，" ,"， ", "\n", "\r", ". ", "。", "。\"", "。”", "!", "!\"", "!”", "！",
					"！\"", "！”", "?", "?\"", "?”", "？", "？”", "？\"", ";", "；", "..." };
			
			// With forLeft, commas and line breaks also end a sentence; otherwise only
			// sentence-ending punctuation and ellipsis do.
			String[] finalSplitText = forLeft ? splitText : splitTextRight;
			
			// Each delimiter's last occurrence starting before index moves the start just past it,
			// keeping the latest. For "他说。你好" with index 4, "。" sits at 2, so bounds[0] becomes 3.
			// The search is skipped when index is 1 or less.
			for (strIndex = 0; eIndex > 1 && strIndex < finalSplitText.length; strIndex++) {
				int tIndex = strBuff.lastIndexOf(finalSplitText[strIndex], eIndex - 1);
				if (tIndex != -1
						&& tIndex + finalSplitText[strIndex].length() >= bounds[0]) {
					bounds[0] = tIndex + finalSplitText[strIndex].length();
				}
			}

			// The earliest delimiter at or after index sets the end to its last character. One
			// starting at or before the current end replaces it, so "。\"" found where "。" was
			// extends the end over the quote.
			bounds[1] = strBuff.length() - 1;
			for (strIndex = 0; strIndex < finalSplitText.length; strIndex++) {
				int tIndex = strBuff.indexOf(finalSplitText[strIndex], eIndex);
				if (tIndex != -1 && tIndex <= bounds[1]) {
					bounds[1] = tIndex + finalSplitText[strIndex].length() - 1;

				}
			}
		}
		// 去掉结尾的换行符
		while (bounds[1] > 0
				&& (strBuff.charAt(bounds[1]) == '\r' || strBuff.charAt(bounds[1]) == '\n')) {
			bounds[1]--;
		}
		
		// The end never drops below 0 through stripping; for an empty buffer it stays -1.
		return bounds;
	}


	public static Bitmap getEndCircleBitmap() {
		return endCircleBitmap;
	}

	public static Bitmap getStartLineTextBitmap() {
		return startLineTextBitmap;
	}

	public static int[] createLineOffsets(StringBuffer buffer,
			int[] lineOffsets) {
		int blockLines = 0;
		// Given a table, the new one is twice as long, reset to -1, with nothing copied from the
		// old one.
		if (lineOffsets != null) {
			blockLines = lineOffsets.length * 2;
		} else {
			// Otherwise capacity is guessed from text length: length/3+5 when the size level
			// exceeds 30, else length/5. Add length/4 when 80 minus both paddings exceeds 30, then
			// add 2, capped at the length. For 1000 characters, level 20 and paddings 10 and 10:
			// 200+250+2 = 452.
			if(ReadSettings.getInstance().getTextSizeLevel() > 30){
				blockLines = buffer.length() / 3 + 5;
			}else{
				blockLines = buffer.length() / 5;
			}
			
		    if((80-(ReadSettings.getInstance().getLeftPadding()+ReadSettings.getInstance().getRightPadding()))>30){
		    	blockLines += buffer.length() / 4;
		    }
			blockLines += 2;
			if (blockLines > buffer.length())
				blockLines = buffer.length();
		}
		int[] newLineOffsets = new int[blockLines];
		// 初始化所有行偏移为不可用值
		for (int i = 0; i < newLineOffsets.length; i++) {
			// -1 marks a slot with no line start; LineLayout.justifyLine returns at once when its
			// start slot is negative.
			newLineOffsets[i] = -1;
		}
		return newLineOffsets;
	}

	public static Bitmap getStartCircleBitmap() {
		return startCircleBitmap;
	}

	public static Bitmap getStartLineBitmap() {
		return startLineBitmap;
	}

	private static ReadPage createChapter(ChapterSource source,
			AbstractTextTypesetter readPage, ReadSettings readSettings,
			String charset, String bookName, int chapterIndex, long position) {
		// Same as createPage with a null Context.
		return createPage(source, readPage, readSettings, charset, bookName,
				chapterIndex, position, null);
	}
	/**
	 * 创建章节
	 * @param source
	 * @param readPage
	 * @param readSettings
	 * @param charset
	 * @param bookName
	 * @param chapterIndex
	 * @param position
	 * @param context
	 * @return
	 */
	public static ReadPage createPage(ChapterSource source,
			AbstractTextTypesetter readPage, ReadSettings readSettings,
			String charset, String bookName, int chapterIndex, long position,Context context) {

		// Any Throwable from buildPage, such as a failed read or a wrong cast, is logged and
		// turned into null. It is also logged to file when AppConfig.debugLog is set. Callers must
		// check for null.
		try {
			return buildPage(source, readPage, readSettings, charset,
					bookName, chapterIndex, position,context);
		} catch (Throwable e) {
			if (AppConfig.debugLog) {
				FileLogger.logException(e);
			}
			Logger.d(e);
		}
		return null;
	}

	private static ReadPage buildPage(ChapterSource source,
			AbstractTextTypesetter readPage, ReadSettings readSettings,
			String charset, String bookName, int chapterIndex, long position,Context context)
			throws IOException {

		if (source == null) {
			return null;
		}
		ReadPage page = null;
		// Read before readChapter. The later getOffset calls give the chapter length and the upper
		// end of the position midpoint.
		long chapterOffset = source.getOffset();
		StringBuffer buffer = null;
		// Any other ChapterSource fails this cast, which createPage turns into null.
		TextChapter sourceChapter = (TextChapter) source;
		ChapterData chapterData = sourceChapter.readChapter();
		if (chapterData == null || TextUtils.isEmpty(chapterData.getContent()))
			return null;
		buffer = new StringBuffer(chapterData.getContent());

		// A chapter is locked only when it starts at offset 0, is not blank and contains the
		// chapter_lock_text_1 string. Such chapters become a ReloadPanel and send a lock broadcast
		// below.
		boolean lockChapter = (chapterData.offset == 0)
				&& !TextUtils.isEmpty(buffer.toString().trim())
				&& (chapterData.getContent()
						.contains(ApplicationInit.appContext.getString(R.string.chapter_lock_text_1)));
		if (lockChapter) 
			page = new ReloadPanel(buffer, readPage, chapterIndex);
		else {
			// The type code selects the page class and the expected class of chapterData.extra.
			// Unlisted codes such as 2 or 5 fall to TextLayoutPage.
			switch(chapterData.type){
			case 0:
				page = new AuthorWordParagraph2(context, buffer, (AuthorWordInfo) chapterData.extra, readPage);
				break;
			case 1:
				page = new ChapterLinkParagraph(context, buffer, (ChapterLinkInfo) chapterData.extra, readPage);
				break;
			case 3:
				page = new ImageParagraph(buffer, readPage);
				break;
			case 4:
				page = new PayPanelItem(context, buffer, readPage);
				break;
			case 6:
				page = new ShopParagraph(context, buffer, (ProtocolData.Response_30010_ShopGoodsInfo)chapterData.extra, readPage);
				break;
			case 7:
				page = new ChapterAdPage(context, buffer, (List)chapterData.extra, readPage);
				break;
			default:
				page = new TextLayoutPage(buffer,readPage,readSettings,charset,bookName,chapterIndex);
				// Midpoint of the two offsets: a start of 1000 and a later offset of 3000 look up
				// 2000.
				page.position = sourceChapter.getPositionOf((source.getOffset()+chapterOffset)/2);
				break;
			}
		}
		// Every branch assigns page, so these setters run for each kind built.
		page.setStartOffset(chapterOffset);
		page.setChapterLength(source.getOffset());
		page.setChapterData(chapterData);
		
		// Without PageInfoProvider, chapterInfo stays null, and sendChapterLock then receives
		// null.
		if (source instanceof PageInfoProvider) {
			page.chapterInfo = ((PageInfoProvider)source).getBookInfo();
		}
		
		if (lockChapter) {
			BookReadReceiver.sendChapterLock(page.chapterInfo);
		}

		return page;
	}

	
	/**
	 * Loads each bitmap lazily and reloads it once recycled. startCircleBitmap is loaded
	 * first. A replaced line bitmap is recycled
	 * before its successor is made.
	 */
	public static void loadBitmaps(Paint paint) {

		// The circle bitmaps do not depend on text size, so they load only when missing or
		// recycled.
		if (startCircleBitmap == null || startCircleBitmap.isRecycled()) {
			startCircleBitmap = ApplicationInit.getBitmap(R.drawable.noting_start_circle);

		}

		if (endCircleBitmap == null || endCircleBitmap.isRecycled()) {
			endCircleBitmap = ApplicationInit.getBitmap(R.drawable.noting_end_circle);
		}

		if (startLineBitmap == null
				|| startLineBitmap.isRecycled()
				|| startLineBitmap.getHeight() != Math.round(paint.getTextSize()
						+ AppUtils.dpToPxInt(5.0F))) {

			if (startLineBitmap != null && !startLineBitmap.isRecycled())
				startLineBitmap.recycle();
			Bitmap tmpBitmap = ApplicationInit.getBitmap(R.drawable.noting_start_line);
			Matrix matrix = new Matrix();
			// Only the height scales, to text size plus 5dp. A 25px source with 40px text and 10px
			// for 5dp gives factor 2, a 50px-tall bitmap.
			matrix.postScale(1,
					(paint.getTextSize() + AppUtils.dpToPxInt(5.0F))
							/ tmpBitmap.getHeight());
			startLineBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,
					tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);

		}

		// Rebuilt whenever its height differs from the current text size plus 5dp, so changing
		// the font size regenerates it.
		if (startLineTextBitmap == null
				|| startLineTextBitmap.isRecycled()
				|| startLineTextBitmap.getHeight() != Math.round(paint.getTextSize()
						+ AppUtils.dpToPxInt(5.0F))) {

			if (startLineTextBitmap != null && !startLineTextBitmap.isRecycled())
				startLineTextBitmap.recycle();
			Bitmap tmpBitmap = ApplicationInit.getBitmap(R.drawable.noting_start_line);
			Matrix matrix = new Matrix();
			matrix.postScale(1, (paint.getTextSize()+ AppUtils.dpToPxInt(5.0F))
					/ tmpBitmap.getHeight());
			startLineTextBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,
					tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);

		}
	}

	/**
	 * 获得该ReadPage副本
	 * 
	 * @return
	 */
	public static ReadPage copyPage(ReadPage srcPage) {
		// The first matching instanceof branch picks the copy constructor, so if one listed class
		// extends another, the earlier check decides. A page matching none returns null.
		ReadPage newPage = null;

		if (srcPage instanceof ImageParagraph) {
			newPage = new ImageParagraph((ImageParagraph) srcPage);
		} else if (srcPage instanceof ReloadPanel) {
			newPage = new ReloadPanel((ReloadPanel) srcPage);
		} else if (srcPage instanceof TextLayoutPage) {
			newPage = new TextLayoutPage((TextLayoutPage) srcPage);
		}  else if (srcPage instanceof AuthorWordParagraph) {
			newPage = new AuthorWordParagraph((AuthorWordParagraph) srcPage);
		}  else if (srcPage instanceof AuthorWordParagraph2) {
			newPage = new AuthorWordParagraph2((AuthorWordParagraph2) srcPage);
		} else if (srcPage instanceof AvatarTextLine) {
			newPage = new AvatarTextLine((AvatarTextLine) srcPage);
		}else if (srcPage instanceof ChapterLinkParagraph) {
			newPage = new ChapterLinkParagraph((ChapterLinkParagraph) srcPage);
		} else if(srcPage instanceof PayPanelItem){
			newPage = new PayPanelItem((PayPanelItem)srcPage);
		} 
		else if(srcPage instanceof ShopParagraph){
			newPage = new ShopParagraph((ShopParagraph)srcPage);
		}
		else if(srcPage instanceof ChapterAdPage ){
			newPage = new ChapterAdPage((ChapterAdPage) srcPage);
		}
		return newPage;
	}

	/**
	 * 创建一个简单纯文本读页面
	 * 
	 * @param textBuff
	 * @param readPage
	 * @return
	 */
	public static ReadPage createPlainPage(StringBuffer textBuff,
			AbstractTextTypesetter readPage) {
		// The chapter data gets type 3, offset 0 and trimmed text, while RubyTextLine gets the
		// untrimmed buffer. Start offset and length are both 0.
		ChapterData chapterData = new ChapterData();
		chapterData.setType(3);
		chapterData.setOffset(0L);
		String pageString = textBuff.toString();
		chapterData.setContent(pageString.trim());// 设置章节内容
		ReadPage page = new RubyTextLine(textBuff, readPage);
		page.setStartOffset(0);
		page.setChapterLength(0);
		page.setChapterData(chapterData);

		return page;
	}
	
	public static float measureCharWidth(Paint paint, char ch) {

		float v = 0;

		// The full-width comma, colon, exclamation mark and question mark are measured as their
		// ASCII forms, so '，' is measured as ','. Other characters, including '、', are measured
		// unchanged.
		switch (ch) {
		case '，':
			ch = ',';
			break;
		case '、':
			ch = '、';
			break;
		case '：':
			ch = ':';
			break;
		case '！':
			ch = '!';
			break;
		case '？':
			ch = '?';
			break;

		}

		v = paint.measureText(ch + "");

		return v;

	}
	
	public void setListener(PageLoadingView pageLoadingView) {
		this.pageListener = pageLoadingView;
	}
	
	protected ReadPage() {
	}
	
	protected ReadPage(ReadPage srcPage) {
		// Listener and chapterInfo are shared by reference with the source page.
		this.pageListener = srcPage.pageListener;
		this.chapterInfo = srcPage.chapterInfo;
		this.position = srcPage.position;
	}

	public final int getFirstLineOffset() {
		// Outside typeset mode 1 both edge offsets are 2. In mode 1 the first is -1 in single-line
		// mode, else 0.
		if(ReadSettings.getInstance().getTypesetMode()!=1){
			return 2;
		}
		return isSingleLineMode() ? -1: 0;
	}
	
	/**
	 * In mode 1 the last offset is 1 in reading mode, else 0.
	 */
	public final int getLastLineOffset() {
		if(ReadSettings.getInstance().getTypesetMode()!=1){
			return 2;
		}
		return isReadingMode() ? 1: 0;
	}

	protected int getLeftPadding() {
		// Padding settings are in dp and converted to pixels on every call.
		return AppUtils.dpToPxInt(ReadSettings.getInstance().getLeftPadding());
	}

	protected int getRightPadding() {
		return AppUtils.dpToPxInt(ReadSettings.getInstance().getRightPadding());
	}

	protected final Bitmap getNoteGrayBitmap() {
		// Reloads when the weak reference is absent or cleared, and caches the fresh bitmap weakly
		// again.
		WeakReference<Bitmap> cache = noteGrayCache;
		if (cache != null && cache.get() != null) {
			return noteGrayCache.get();
		}
		Bitmap bitmap = ApplicationInit.getBitmap(R.drawable.note_gray);
		noteGrayCache = new WeakReference<>(bitmap);
		return bitmap;
	}

	protected float getTextSize() {
		return getReadTextSize();
	}

	public ChapterInfo getChapterInfo() {
		return chapterInfo;
	}
	
	public abstract int getLineIndexAt(int currentPageOffset);

	protected abstract boolean isSingleLineMode();
	
	protected abstract boolean isReadingMode();
	
	public abstract void setTitle(String title);
	
	public abstract float getTopOffset();
	
	public abstract void setPageIndex(int pageIndex);
	
	public abstract long getChapterOffset();
	
	public abstract void setChapterData(ChapterData chapterData);
	
	public abstract int getLineStartOffset(int start);
	
	public abstract int getLineCountOnPage();
	
	public abstract void setStartOffset(long offset);
	
	public abstract float layoutLine(TextPanel2 iTextView, Paint paint,float spaceY,
			int pageIndex, boolean lastPage);
	
	public abstract int getCharCount();
	
	public abstract float layoutWrappedLine(TextPanel2 iTextView, Paint paint,float spaceY,
			boolean firstPage,int pageIndex,boolean	lastPage);
	
	public abstract int getPageLength();
	
	public void onRecycle() {
		
	}
	
	public abstract float getContentHeight();

	/**
	 * 取出当前页转化为纯文本
	 */
	public abstract String getPageText();
	
	/*
	 * 根据y值找ReadPage的行数
	 */
	public abstract int findLineAt(int top, float y);

	public abstract float getLineY(int line);
	
	public abstract int getVisibleLineCount();
	
	public abstract int getFirstVisibleLine();
	
	public abstract int getLastVisibleLine();
	
	/**
	 * 获得 offset 所在的行词
	 * @param start
	 * @return
	 */
	public abstract int findLineForChar(int start);
	
	public abstract int getCharForLine(int line);

	/**
	 * 根据 offset 定位所在页面
	 */
	public int findOffsetLine(long offset) {
		// Default for pages without offset lookup: -1, meaning no line.
		return -1;
	}

	/**
	 * 根据当前page坐标返回字符
	 * @param x
	 * @param y
	 * @return
	 */
	public abstract String getTextAt(float x, float y);
	
	public abstract long getOffsetAt(int line, boolean leading);
	
	public abstract ChapterData getChapterData();
	
	public abstract int[] getLineBounds(int i);

	public abstract long getEndOffset();

	public abstract int getLineLength(int startLine);

	public abstract long getLineOffset(int line);

	@MainThread
	public void attachView(ViewGroup container) {
		;
	}

	public void recycle(){
	}

	public abstract void release();

	public abstract float getLineWidth(int line);

	public abstract boolean hasContent();

	public abstract boolean isLoaded();

	public void drawExtra(TextPanel2 iTextView, Canvas canvas, Paint paint, ChapterRange bookmark) {
		;
	}
	
	public void notifyChanged() {
		notifyListener(true);
	}
	
	public void notifyListener(boolean needNotify) {
		// Does nothing until setListener gave a listener. notifyChanged passes true, and
		// ViewPage's repeating hide task passes false.
		if (pageListener != null) {
			pageListener.onRedraw(needNotify);
		}
	}

	public abstract boolean isLineVisible(int line);

	public abstract void setDrawOffset(int paragraphOffset);

	public boolean isCustomLayout() {
		return false;
	}

	public abstract int indexOfText(int line, String string);

	/**
	 * 测量字符段宽度
	 * @param start
	 * @param end
	 * @return
	 */
	public abstract float measureRange(int start,int end,float originX,int line,boolean leadingMargin);

	public abstract float getLineOffsetAt(int line, float advance);

	public void setSpacing(float mSpacingMult) {
		;
	}

	public abstract float getLineHeight(int line);

	public abstract void setBreakIndex(int text);

	public String getChapterText(long offset, long length){
		return null;
	}

	public abstract void setChapterLength(long length);

	public abstract String getLineText(int line);

	public abstract boolean isLineEnd(int line);

	public abstract StringBuffer getBuffer();

	public abstract void setEndOfChapter(boolean b);


}
