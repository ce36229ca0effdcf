/*
 * Collects everything one reader page shows and renders it through PageRenderTask: character text
 * with a position for each character, overlay characters, line segments, highlight and selection
 * rectangles, images, bitmaps, labels and drawable widgets. Layout code calls reset() first, which
 * allocates the containers, and then the add and set methods. requestDraw or drawPage then start a
 * background render, whose result is copied into pageBitmap through pageCanvas. The drawTranslated
 * methods and drawThumbnail later paint pageBitmap, clipped to the page margins, onto the screen
 * canvas. Once a render completes it sets drawPending, and unforced draw requests then do nothing
 * until reset, clear or a forced draw.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.PageDrawable;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.data.Cancellable;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.setting.ReadSettings;
import com.tormelin.thread.ThreadPools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageContent {

	/**
	 * Capacity of the default positions buffer, which holds two floats (x, y) per character for
	 * drawPosText, so 3072 characters.
	 */
	private static final int POSITION_BUFFER_SIZE = 6144;

	private TextPanel2 layout; 
	/**
	 * Number of segments stored in lines; each takes four floats, and only the first lineCount * 4
	 * entries are drawn.
	 */
	private int lineCount = 0;
	
	private List<TextItem> labels;
	private StringBuffer text;
	/**
	 * <tt>float[]{x0, y0, x1, y1, ...}</tt>
	 */
	private float[] lines;
	/**
	 * Pairs of x, y for each character of text, passed with it to drawPosText.
	 */
	private float[] positions;

	/**
	 * String form of text, built lazily by drawAll; it is set back to null wherever text may have
	 * changed, so the next render rebuilds it.
	 */
	private String cachedText = null;

	private boolean ready;

	private int overlayColor;
	/**
	 * Pairs of x, y for overlayText, filled two at a time by appendChar.
	 */
	private float[] overlayPositions;
	private ArrayList<HighlightRect> highlights;
	private ArrayList<ImageSpan2> images;
	private ArrayList<BitmapItem> bitmaps;
	private StringBuffer overlayText;
	private ArrayList<HighlightRect> selections;
	/**
	 * Screen-sized target for finished renders; pageCanvas draws into it once reset() has created
	 * the canvas.
	 */
	private Bitmap pageBitmap = null;
	private Canvas pageCanvas = null;
	private Rect clip = new Rect();
	/**
	 * widgets are painted by the background render in drawAll. deferredItems hold ViewPage
	 * drawables, which are painted only later on the UI thread, straight onto the page canvas in
	 * PageRenderTask.onPostExecute.
	 */
	public List<PageDrawable> widgets;
	public List<PageDrawable> deferredItems;
	private Rect page = new Rect();
	/**
	 * Scratch rectangles reused by drawStatusBar, so drawing the status bar allocates no new Rect.
	 */
	Rect clip2 = new Rect();
	Rect statusbar_clip = new Rect();

	private Paint paint = new Paint();
	private PageRenderTask drawTask;
	/**
	 * Volatile because the render task sets it on completion while draw requests read it; while it
	 * is true, drawPage(false) starts no new render.
	 */
	private volatile boolean drawPending;

	public PageContent(TextPanel2 layout) {
		super();
		
		this.layout = layout;
		
		// The page bitmap matches the cached screen size and uses the same bitmap config as the
		// page background.
		int[] wh = AppUtils.getScreenSizeCached();
		
		Bitmap.Config config = PageBackground.BITMAP_CONFIG;
		
		pageBitmap = Bitmap.createBitmap(wh[0], wh[1], config);
	}

	/**
	 * Lets each widget drop its cache, then discards both drawable lists; the next addItem
	 * recreates them. Exceptions are only printed, so clear() goes on.
	 */
	private void releaseItems() {
		try {
			if (widgets != null) {
				for (PageDrawable listener : widgets) {
					listener.destroyCache();
				}
			}
			widgets = null;
			deferredItems = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the status bar area with the page background. statusBar runs from the left edge to the
	 * right margin and from the top margin to the bottom margin; clip2 has the same size, shifted
	 * right by the left margin. Example: a 1080x1920 panel with margins of 40 gives statusBar
	 * 0..1040 x 40..1880 and clip2 40..1080 x 40..1880.
	 */
	private void drawStatusBar(Canvas canvas){
		Rect margins = CurlUtil.getMargins();
		
		Rect statusBar = statusbar_clip;
		statusBar.left = 0;
		statusBar.top = margins.top;
		statusBar.right = layout.getWidth() - margins.right;
		statusBar.bottom = layout.getHeight() - margins.bottom;

		Rect rect = clip2;
		rect.left = margins.left;
		rect.top = margins.top;
		rect.right = rect.left + statusBar.width();
		rect.bottom = rect.top + statusBar.height();

		PageBackground.getInstance().drawBackgroundInRects(canvas, clip2, statusBar);
	}
	
	/**
	 * Copies the rendered page bitmap onto the screen canvas, clipped to the text column; header
	 * mode 0 swaps in the alternative margins. The clip stays on the canvas, so callers wrap this
	 * call in save and restore.
	 */
	private void drawContent(Canvas canvas){
		Rect rect = CurlUtil.getMargins();
		ReadSettings settings = ReadSettings.getInstance();
		if (settings.getHeaderMode() == 0) {
			rect = CurlUtil.getAltMargins();
		}
		clip.left = 0;
		clip.top = rect.top;
		// The text column ends at the right margin.
		clip.right = layout.getWidth() - rect.right;
		clip.bottom = layout.getHeight() - (rect.bottom);

		canvas.clipRect(clip);
		canvas.drawBitmap(pageBitmap, 0, 0, null);
	}

	/**
	 * Saves and restores the paint colour, so text drawn afterwards keeps its own colour.
	 */
	private void drawHighlights(Canvas canvas, Paint paint, List<HighlightRect> highlights) {
		int oldColor = paint.getColor();
		for (HighlightRect rect : highlights) {
			paint.setColor(rect.color);
			canvas.drawRect(rect.bounds, paint);
		}
		paint.setColor(oldColor);
	}

	/**
	 * Skips images whose bitmap is null or already recycled, for example after clear().
	 */
	private void drawImages(Canvas canvas, Paint paint) {
		for (ImageSpan2 span : images) {
			if (BitmapUtils.isNullOrRecycled(span.bitmap)) {
				continue;
			}

			canvas.drawBitmap(span.bitmap, span.x, span.y, paint);
		}
	}

	private void drawOverlayText(Canvas canvas, Paint paint) {
		int old = paint.getColor();
		paint.setColor(overlayColor);
		canvas.drawPosText(overlayText.toString(), overlayPositions, paint);
		paint.setColor(old);
	}

	/**
	 * Draws the first lineCount segments; lines may hold more floats than are in use, since it
	 * starts at 80.
	 */
	private final void drawLines(Canvas canvas, Paint paint) {
		canvas.drawLines(lines, 0, lineCount * 4, paint);
	}

	private void drawBitmaps(Canvas canvas, Paint paint) {
		for (BitmapItem span : bitmaps) {
			if (BitmapUtils.isNullOrRecycled(span.bitmap)) {
				continue;
			}

			canvas.drawBitmap(span.bitmap, span.x, span.y, paint);
		}
	}

	public ArrayList<HighlightRect> getHighlights() {
		return highlights;
	}

	public StringBuffer getText(int start) {
		return text;
	}

	public String getCachedText() {
		return cachedText;
	}

	public ArrayList<ImageSpan2> getImages() {
		return images;
	}

	public int getOverlayColor() {
		return overlayColor;
	}

	public float[] getOverlayPositions() {
		return overlayPositions;
	}

	public StringBuffer getOverlayText() {
		return overlayText;
	}

	public int getLineCount() {
		return lineCount;
	}

	public float[] getLines() {
		return lines;
	}

	public ArrayList<BitmapItem> getBitmaps() {
		return bitmaps;
	}

	public float[] getPositions(int start) {
		return positions;
	}

	/**
	 * Prepares for a new layout pass. It allocates any missing container but does not empty
	 * existing ones (clear() does that). It also clears the pending flag so the next requestDraw
	 * renders, and forgets the cached string and the line count. It must run before addLabel and
	 * before any render, since labels, text and pageCanvas are used there without null checks.
	 */
	public void reset() {
		ready = false;
		if (highlights == null) {
			highlights = new ArrayList<HighlightRect>();
		}
		if (images == null) {
			this.images = new ArrayList<ImageSpan2>();
		}
		if (labels == null) {
			labels = new ArrayList<TextItem>();
		}
		if (bitmaps == null) {
			bitmaps = new ArrayList<BitmapItem>();
		}
		if (overlayPositions == null) {
			overlayPositions = new float[2];
		}
		if (positions == null) {
			positions = new float[POSITION_BUFFER_SIZE];
		}
		if (text == null) {
			text = new StringBuffer();
		}
		if (this.pageCanvas == null) {
			this.pageCanvas = new Canvas();
		}

		setDrawPending(false);

		cachedText = null;

		lineCount = 0;
	}

	public void redraw() {
		redrawPage(true);
	}

	/**
	 * A forced redraw drops the cached string and renders even after a completed render. An
	 * unforced one renders only when the previous task has finished, and does nothing if no task
	 * was ever started.
	 */
	public void redrawPage(boolean force) {
		if (force) {
			cachedText = null;
			drawPage(true);
		} else {
			if (drawTask != null) {
				if (drawTask.getStatus() == AsyncTask.Status.FINISHED) {
					drawPage(true);
				}
			}
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void requestDraw() {
		drawPage(false);
	}

	/**
	 * Starts a background render unless one has completed since the last reset, clear or forced
	 * call. Any running task is cancelled first, so only the newest result is copied into
	 * pageBitmap; after destroy() pageBitmap is null and nothing happens.
	 */
	public void drawPage(boolean force) {
		if (force) {
			drawPending = false;
		}

		if (!drawPending) {

			cancelDraw();

			if (this.pageBitmap == null)
				return;

			try {
				// Points the shared canvas at pageBitmap; PageRenderTask copies its result through
				// this canvas on the UI thread.
				this.pageCanvas.setBitmap(this.pageBitmap);

				drawTask = new PageRenderTask(this, pageCanvas, this.paint, layout);
				drawTask.executeOnExecutor(ThreadPools.executor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setDrawPending(boolean drawPending) {
		this.drawPending = drawPending;
	}

	public void setImages(ArrayList<ImageSpan2> images) {
		this.images = images;
	}

	public void setOverlayColor(int overlayColor) {
		this.overlayColor = overlayColor;
	}

	public void setOverlayPositions(float[] overlayPositions) {
		this.overlayPositions = overlayPositions;
	}

	public void setOverlayText(StringBuffer overlayText) {
		this.overlayText = overlayText;
	}

	protected void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setLines(float[] lines) {
		this.lines = lines;
	}

	public void setBitmaps(ArrayList<BitmapItem> bitmaps) {
		this.bitmaps = bitmaps;
	}

	/**
	 * Ignored until reset() has allocated the list.
	 */
	public void addHighlight(float left, float top, float right, float bottom, int color) {
		HighlightRect rect = new HighlightRect(new RectF(left, top, right, bottom), color);

		if (highlights != null)
			highlights.add(rect);
	}

	public void setSelections(ArrayList<HighlightRect> selections) {
		this.selections = selections;
	}

	public void addHighlightRect(HighlightRect rect) {
		if (highlights != null)
			highlights.add(rect);
	}

	public void setPositions(int start, float[] positions) {
		this.positions = positions;
	}

	public void addImage(ImageSpan2 image) {
		if (images != null && image != null) {
			images.add(image);
		}
	}

	/**
	 * Converts the page text and every label in place through LanguageSwitch, then drops the
	 * cached string so the next render draws the converted text.
	 */
	public void recycleText() {
		LanguageSwitch.convertLanguageBuffer(this.text);
		cachedText = null;
		if (labels != null) {
			for (TextItem span : labels) {
				span.text = LanguageSwitch.convertLanguage(span.text);
			}
		}
	}

	/**
	 * Appends one character together with its own drawing position. Example: with two characters
	 * already stored, the third grows overlayPositions to at least 6 floats and writes x at index
	 * 4 and y at index 5.
	 */
	public void appendChar(char c, float x, float y) {
		if (overlayText == null) {
			overlayText = new StringBuffer();
		}

		if (overlayPositions == null) {
			overlayPositions = new float[30 * 2];
		}

		// The writes below rely on this returning an array of at least (length + 1) * 2 floats.
		overlayPositions = AppUtils.ensureFloatArray(overlayPositions, (overlayText.length() + 1) * 2);

		overlayText.append(c);
		overlayPositions[(overlayText.length() - 1) * 2] = x;
		overlayPositions[(overlayText.length() - 1) * 2 + 1] = y;
	}

	/**
	 * ViewPage drawables go to deferredItems and are drawn on the UI thread after the render; all
	 * others go to widgets and are drawn in the background. An item already in its list, by
	 * equals, is not added again.
	 */
	public void addItem(PageDrawable view) {
		if (view instanceof ViewPage) {
			if (deferredItems == null) {
				deferredItems = new ArrayList<PageDrawable>();
			}
			if (!deferredItems.contains(view)) {
				deferredItems.add(view);
			}
		} else {
			if (widgets == null) {
				widgets = new ArrayList<PageDrawable>();
			}
			if (!widgets.contains(view)) {
				widgets.add(view);
			}
		}
	}

	/**
	 * Stores one segment as four consecutive floats. Example: with lineCount 2 the new segment
	 * fills indices 8 to 11 and lineCount becomes 3; the array starts at 80 floats, room for 20
	 * segments.
	 */
	public void addLine(float x1, float y1, float x2, float y2) {
		if (lines == null) {
			lines = new float[20 * 4];
		}

		lines = AppUtils.ensureFloatArray(lines, (lineCount + 1) * 4);

		lines[lineCount * 4] = x1;
		lines[lineCount * 4 + 1] = y1;
		lines[lineCount * 4 + 2] = x2;
		lines[lineCount * 4 + 3] = y2;
		lineCount++;
	}

	public void addBitmap(BitmapItem bmp) {
		if (bitmaps != null && bmp != null) {
			bitmaps.add(bmp);
		}
	}

	/**
	 * labels must already exist, so reset() has to come first.
	 */
	public void addLabel(String text, float x, float y) {
		TextItem item = new TextItem();
		item.text = text;
		item.x = x;
		item.y = y;
		labels.add(item);
	}

	/**
	 * cancel(true) may interrupt the worker thread; the task checks isCancelled between stages and
	 * returns its pooled bitmap in onCancelled.
	 */
	public void cancelDraw() {
		if (this.drawTask != null) {
			try {
				this.drawTask.cancel(true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.drawTask = null;
		}
	}

	/**
	 * Empties the page for reuse but keeps the containers. Widgets get their caches destroyed and
	 * image bitmaps are recycled; item bitmaps are recycled only when flagged recycleOnRelease.
	 * Selections, positions and the lines array are left as they are, though resetting lineCount
	 * hides the old lines.
	 */
	public void clear() {
		ready = false;
		releaseItems();
		if (text != null)
			text.delete(0, text.length());

		if (labels != null) {
			labels.clear();
		}

		if (overlayText != null)
			overlayText.delete(0, overlayText.length());

		clearHighlights();

		if (images != null) {
			for (ImageSpan2 span : images) {
				span.recycle();
			}
			images.clear();
		}

		if (bitmaps != null) {
			for (BitmapItem span : bitmaps) {
				span.recycle();
			}
			bitmaps.clear();
		}

		cachedText = null;

		lineCount = 0;

		this.setDrawPending(false);
	}

	public void clearHighlights() {
		if (highlights != null)
			highlights.clear();
	}

	/**
	 * Erases the canvas to fully transparent pixels, so nothing from earlier drawing into the same
	 * bitmap shows through. It then paints the status bar background when header mode is 1.
	 */
	void prepareCanvas(Canvas canvas) {
		try {
			ReadSettings setting = ReadSettings.getInstance();

			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			if (setting.getHeaderMode() == 1) {
				drawStatusBar(canvas);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the page for good; afterwards drawPage returns early because pageBitmap is null.
	 */
	public void destroy() {
		clear();
		BitmapUtils.recycleBitmap(pageBitmap);

		pageBitmap = null;
		pageCanvas = null;
		cancelDraw();
	}

	/**
	 * A coloured rectangle drawn beneath the text by drawAll, used both for highlights and for
	 * selections.
	 */
	public static class HighlightRect {
		public RectF bounds;
		public int color;

		public HighlightRect(RectF bounds, int color) {
			this.bounds = bounds;
			this.color = color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setBounds(RectF rect) {
			bounds = rect;
		}
	}

	public static class TextItem {
		public float x;
		public float y;
		public String text;
	}

	/**
	 * An inner class, so each instance belongs to a PageContent; drawImages draws its bitmap at x,
	 * y, and recycle() frees that bitmap.
	 */
	public class ImageSpan2 {
		protected Bitmap bitmap;
		protected String label;
		protected String subtitle;
		protected String extra;
		protected float x;
		protected float y;

		public ImageSpan2(String label, String subtitle, String extra) {
			this.label = label;
			this.subtitle = subtitle;
			this.extra = extra;
		}

		public void recycle() {
			if (BitmapUtils.isNullOrRecycled(bitmap)) {
				return;
			}

			bitmap.recycle();
			bitmap = null;
		}

		public String getExtra() {
			return extra;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getLabel() {
			return label;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getName() {
			return label;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		public void setBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setLabel(final String label) {
			this.label = label;
		}

		public void setSubtitle(final String subtitle) {
			this.subtitle = subtitle;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}

		public void setPosition(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Unlike ImageSpan2, its bitmap is recycled on clear() only when recycleOnRelease is set; with
	 * the flag unset the bitmap stays usable afterwards.
	 */
	public class BitmapItem {
		protected Bitmap bitmap;
		protected float x;
		protected float y;
		protected boolean recycleOnRelease;

		public BitmapItem(final Bitmap bitmap, float x, float y, boolean recycleOnRelease) {
			this.x = x;
			this.y = y;
			this.bitmap = bitmap;
			this.recycleOnRelease = recycleOnRelease;
		}

		protected void recycle() {
			if (!recycleOnRelease)
				return;

			if (BitmapUtils.isNullOrRecycled(bitmap)) {
				return;
			}

			bitmap.recycle();
			bitmap = null;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public boolean isRecycleOnRelease() {
			return recycleOnRelease;
		}

		public void setBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setRecycleOnRelease(boolean recycle) {
			this.recycleOnRelease = recycle;
		}

		public void setX(float x) {
			this.x = x;
		}

		public void setY(float y) {
			this.y = y;
		}
	}

	/**
	 * Paints pageBitmap shifted by dx, dy. save and restore keep the translation, and the clip set
	 * by drawContent, off the caller's canvas; exceptions are printed and the canvas is still
	 * restored.
	 */
	public void drawTranslatedXY(Canvas canvas, float dx, float dy, Paint paint, LinkedList<ReadPage> paragraphList) {
		canvas.save();
		canvas.translate(dx, dy);

		try {
			drawContent(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}

		canvas.restore();

	}

	/**
	 * Draws the header and status bar for vi. When vi.dirty, the book title is drawn and progress
	 * stays 0; otherwise the loading hint is drawn and progress starts from the first position.
	 * vi.valid overrides this to 1. Example: first position 5000 with a fileSize of 20000 gives
	 * 0.25. The division is in float, so a zero fileSize gives NaN or infinity instead of
	 * throwing.
	 */
	void drawProgress(TextPanel2 vi, Canvas canvas) {
		ChapterInfo pageData = vi.getPageData();
		if (pageData == null) {
			return;
		}

		long pos = 0;
		if (vi.dirty) {
			ReaderInfoPainter.getInstance().drawTitle(pageData.bookName, canvas);
		} else {
			pos = vi.getFirstPosition();
			ReaderInfoPainter.getInstance().drawLoadingHint(canvas, pageData, false);
		}

		if (vi.valid) {
			pos = pageData.fileSize;
		}

		float totalProgress = ((float) pos) / pageData.fileSize;

		ReaderInfoPainter.getInstance().drawStatusBar(canvas, totalProgress, false, pageData, vi.getWidth(),
				vi.getMaxWidth());
	}

	/**
	 * Same as drawTranslatedXY, with a vertical shift only.
	 */
	public void drawTranslatedY(Canvas canvas, float f, Paint bookPaint) {
		canvas.save();
		canvas.translate(0, f);
		try {
			drawContent(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

	/**
	 * Paints the content back to front: highlights and selections, overlay characters, lines,
	 * images, bitmaps, then the main text, labels and widgets. Between stages it polls cancellable
	 * (null means never cancelled) and returns early, leaving a partly drawn canvas. It must
	 * follow reset(), since text is read without a null check.
	 */
	public void drawAll(Canvas canvas, Paint paint, Cancellable cancellable) {
		// 先画高亮区域
		if (highlights != null && highlights.size() != 0) {
			drawHighlights(canvas, paint, highlights);
		}

		if (selections != null && selections.size() != 0) {
			drawHighlights(canvas, paint, selections);
		}

		if (cancellable != null && cancellable.isCancelled()) {
			return;
		}

		if (overlayText != null) {
			drawOverlayText(canvas, paint);
		}

		if (cancellable != null && cancellable.isCancelled()) {
			return;
		}

		if (lineCount > 0) {
			drawLines(canvas, paint);
		}

		if (cancellable != null && cancellable.isCancelled()) {
			return;
		}

		if (images != null && images.size() > 0) {
			drawImages(canvas, paint);
		}

		if (cancellable != null && cancellable.isCancelled()) {
			return;
		}

		if (bitmaps != null && bitmaps.size() > 0) {
			drawBitmaps(canvas, paint);
		}

		if (cancellable != null && cancellable.isCancelled()) {
			return;
		}

		// Built once and reused by later renders until reset, clear, recycleText or a forced
		// redraw drops it.
		if (cachedText == null) {
			cachedText = text.toString();
		}

		try {
			if (!TextUtils.isEmpty(cachedText)) {
				// positions must hold at least two floats for each character of cachedText.
				canvas.drawPosText(cachedText, positions, paint);
			}

			if (cancellable != null && cancellable.isCancelled()) {
				return;
			}

			if (labels != null) {
				for (TextItem span : labels) {
					canvas.drawText(span.text, span.x, span.y, paint);
				}
			}

			if (widgets != null) {
				for (PageDrawable listener : widgets) {
					
					// Checked before each widget, so a cancel stops between widgets, not inside
					// one.
					if (cancellable!=null && cancellable.isCancelled()) {
						break;
					}
					
					listener.draw(canvas, paint);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints pageBitmap shifted by dx and clipped from one pixel above dy down to the panel
	 * bottom; the clip is as wide as the panel less both side margins. It then stretches myTemp
	 * into a band from 12 above dy to 23 below it, spanning the bitmap width plus dx. Example: dy
	 * 300, dx 0 and a 1080-wide bitmap give the band (0, 288, 1080, 323).
	 */
	public void drawThumbnail(Bitmap myTemp, Canvas canvas, float dx, float dy, Paint paint,
			LinkedList<ReadPage> paragraphList) {
		canvas.save();
		canvas.translate(dx, 0);
		
		Rect rect = CurlUtil.getMargins();
		
		RectF f = new RectF(0 , dy - 1, layout.getWidth() - rect.left - rect.right , layout.getHeight());
		
		canvas.clipRect(f);
		canvas.drawBitmap(pageBitmap, 0, 0, paint);
		canvas.restore();
		
		Rect dst = new Rect(0, (int) dy - 12, (int) (pageBitmap.getWidth() + dx), 23 + (int) (dy));
		
		canvas.drawBitmap(myTemp, null, dst, null);
	}
}
