/*
 * Renders a PageContent off the UI thread. doInBackground sets up the content's paint from the
 * reading settings, waits for a bitmap from the shared pool and draws the page into it, polling
 * its own cancellation through the Cancellable interface. onPostExecute then copies that bitmap
 * through the content's canvas into its page bitmap and returns it to the pool. It also draws the
 * deferred items, marks the content's draw as pending and notifies the panel's listener. A
 * cancelled task instead returns its bitmap to the pool in onCancelled.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.tormelin.bookread.text.readfile.PageDrawable;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.common.data.Cancellable;
import com.tormelin.common.data.ObjectPoolRegistry;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.color.ColorTypefaces;

public class PageRenderTask extends AsyncTask<Void, Void, Bitmap> implements Cancellable {
	TextPanel2 page;
	private PageContent content;
	private Paint paint;
	Bitmap cacheBitmap = null;
	private Canvas canvas;
	boolean landscape = false;

	public PageRenderTask(PageContent content, Canvas canvas, Paint textPaint, TextPanel2 panel) {
		this.content = content;
		this.canvas = canvas;
		this.page = panel;
		this.paint = textPaint;
		// Decided once, at construction: a panel wider than it is tall is drawn rotated.
		landscape = page.getWidth() > page.getHeight();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		paint.setTextSize(ReadPage.getReadTextSize());

		ReadSettings settings = ReadSettings.getInstance();

		paint.setColor(settings.getTextColor());

		System.currentTimeMillis();
		Typeface typeface = ColorTypefaces.getTypeface(settings.getFontId());
		paint.setTypeface(typeface);
		String bold = settings.getBoldStyle();
		// Any non-null bold or skew style turns the effect on; the value itself is not read.
		if (bold != null)
			paint.setFakeBoldText(true);
		else
			paint.setFakeBoldText(false);

		if (settings.getSkewStyle() != null) {
			paint.setTextSkewX(-0.3f);
		} else {
			paint.setTextSkewX(0);
		}

		paint.setAntiAlias(true);

		Bitmap bmp = null;
		try {

			Bitmap bitmap = null;

			// Waits up to 102 obtain attempts with a 16 ms sleep between them, about 1.6 s in all,
			// and returns null early if the task is cancelled.
			int retry = 0;
			// 等待对象池中有可用的位图
			do {

				bitmap = ObjectPoolRegistry.getFactory(Bitmap.class).obtain();

				if (bitmap != null) {
					bmp = bitmap;
					break;
				}

				if (retry > 100) {
					break;
				}

				try {
					Thread.sleep(16L);
				} catch (InterruptedException ignored) {
				}

				if (isCancelled()) {
					return null;
				}

				retry++;
			} while (true);

			if (bitmap == null) {
				return null;
			}

			Canvas c = new Canvas(bitmap);

			if (!isCancelled()) {
				if (landscape) {
					// Rotates by -90 degrees about the shifted origin; onPostExecute applies the
					// opposite rotation when copying the bitmap back.
					c.translate(0, bitmap.getHeight());
					c.rotate(-90);
				}

				content.prepareCanvas(c);
			}

			if (!isCancelled()) {
				content.drawAll(c, paint, PageRenderTask.this);
			}

			if (!isCancelled()) {
				content.drawProgress(page, c);
			}

			isCancelled();

		} catch (Throwable e) {
			Logger.logError(e);
		}

		return bmp;
	}

	@Override
	protected void onCancelled(Bitmap result) {
		super.onCancelled(result);

		if (result != null) {
			// The pooled bitmap goes back to the pool, so a cancelled render does not keep it.
			ObjectPoolRegistry.getFactory(Bitmap.class).release(result);
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		if (result != null) {
			try {
				if (!isCancelled()) {

					content.prepareCanvas(canvas);

					if (landscape) {
						canvas.save();
						canvas.translate(page.getWidth(), 0);
						canvas.rotate(90);
					}

					canvas.drawBitmap(result, 0, 0, paint);

					if (landscape)
						canvas.restore();

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Released whether or not the copy succeeded.
				ObjectPoolRegistry.getFactory(Bitmap.class).release(result);
			}

			if (isCancelled()) {
				return;
			}
		}

		// A null result, when no pooled bitmap was obtained, still reaches here and finishes the
		// page without a copy.
		if (isCancelled()) {
			return;
		}

		page.frozen = false;
		if (content.deferredItems != null) {
			for (PageDrawable drawable : content.deferredItems) {
				drawable.draw(canvas, paint);
			}
		}

		// Marks the render as done, so requestDraw does nothing until reset, clear or a forced
		// draw.
		content.setDrawPending(true);

		if (page.getListener() != null) {
			page.getListener().onPageChanged(page);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
