/*
 * Renders HTML with images into a TextView and fills in image spans whose drawables are still
 * empty. setHtmlText parses through an HtmlImageGetter. loadSpanImages scans the existing
 * ImageSpans, and if any KeyedDrawable lacks its bitmap it runs one background task per TextView,
 * kept in the view's tag. That task pulls the missing bitmaps synchronously and then sets the text
 * again so the spans redraw.
 */
package com.tormelin.zone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.tormelin.util.ActivityUtils;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.thread.ThreadPools;
import com.tormelin.mainutil.AppUtils;

public class HtmlTextHelper {

	/**
	 * 方法描述：设置图文混排
	 * 
	 * @param text
	 *            文本内容
	 * @param width
	 *            文本外还有图片时，文本图片的长宽设为想要图片的长宽
	 * @param height
	 *            文本外还有图片时，文本图片的长宽设为想要图片的长宽
	 */
	public static void setHtmlText(String text, TextView textView, int width,
			int height) {
		setHtmlTextWithListener(text, textView, width, height, null);
	}

	/**
	 * 方法描述：设置图文混排
	 * 
	 * @param text
	 *            文本内容
	 * @param width
	 *            文本外还有图片时，文本图片的长宽设为想要图片的长宽
	 * @param height
	 *            文本外还有图片时，文本图片的长宽设为想要图片的长宽
	 */
	public static void setHtmlTextWithListener(String text, TextView textView,
			int width, int height, OnImageLoadedListener listener) {

		// Image tags resolve through the getter during parsing, so cached bitmaps already show in
		// the first setText.
		CharSequence content = Html.fromHtml(text, new HtmlImageGetter(width,
				height, textView, listener), null);
		textView.setText(content);
	}

	@MainThread
	public static void setHtmlSpans(TextView textView, CharSequence content) {
		// Uses the default padding value as the side of the square the loaded images are sized to.
		loadSpanImages(textView, content, AppUtils.getDefaultPadding());
	}

	@MainThread
	public static void loadSpanImages(final TextView textView,
			CharSequence content, final int width) {
		if (content instanceof Spanned) {

			Spanned span = (Spanned) content;

			ImageSpan[] spans = span.getSpans(0, span.length(), ImageSpan.class);

			// One empty KeyedDrawable is enough to start the task; spans with any other drawable
			// type are never loaded.
			boolean hasLackSpan = false;
			if (spans.length > 0) {
				for (ImageSpan imageSpan : spans) {
					if (imageSpan.getDrawable() instanceof KeyedDrawable
							&& !((KeyedDrawable) imageSpan.getDrawable())
									.hasDrawable()) {
						hasLackSpan = true;
						break;
					}
				}
			}

			if (hasLackSpan) {
				// Only the latest task per TextView may finish its work: an earlier one stored
				// under the same tag is cancelled, and onPostExecute also checks that the tag
				// still holds its own task.
				Object waitAsyncTask = textView
						.getTag(R.id.tag_html_image_task);

				if (waitAsyncTask instanceof AsyncTask) {
					((AsyncTask) waitAsyncTask).cancel(true);
				}

				AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object[] params) {
						for (ImageSpan span : spans) {

							if (span.getDrawable() instanceof KeyedDrawable) {

								KeyedDrawable drawable = (KeyedDrawable) span
										.getDrawable();

								if (!drawable.hasDrawable()) {
									// Checked again under a lock on the class, so a drawable
									// already filled by another task is not pulled a second time.
									synchronized (HtmlTextHelper.class) {
										if (!((KeyedDrawable) span
												.getDrawable()).hasDrawable()) {
											Activity activity = ActivityUtils
													.getActivity(textView);

											// Stops the whole task, leaving later spans empty,
											// once the host activity is gone or the task is
											// cancelled.
											if (null == activity
													|| activity
															.isFinishing()
													|| activity.isDestroyed())
												return null;

											if (isCancelled()) {
												return null;
											}

											Bitmap bitmap = DrawablePulloverHolder
													.getPuller()
													.pullDrawabeSync(
															textView.getContext(),
															drawable.getKey());

											BitmapDrawable bd = new BitmapDrawable(
													bitmap);

											// Square bounds of width by width, whatever the
											// bitmap's own aspect ratio.
											bd.setBounds(0, 0, width, width);
											drawable.setDrawable(bd);
										}
									}
								}
							}
						}

						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						Activity activity = ActivityUtils.getActivity(textView);

						if (null == activity || activity.isFinishing()
								|| activity.isDestroyed())
							return;

						if (null != textView
								&& textView.getTag(R.id.tag_html_image_task) == this) {
							// Setting the same text again makes the view lay out and draw the
							// spans with their new drawables; clearing the tag marks that no task
							// is pending.
							textView.setText(textView.getText());
							textView.setTag(R.id.tag_html_image_task, null);
						}
					}
				};

				asyncTask.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);

				textView.setTag(R.id.tag_html_image_task, asyncTask);
			}
		}
	}

	public interface OnImageLoadedListener {

		void onLoaded();
	}
}
