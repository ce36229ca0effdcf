/*
 * Draws a shareable note card off-screen, saves it as a JPEG and returns the file path on the UI
 * thread. createShareImageAsync shows a waiting indicator, then builds the image on a pool thread.
 * buildShareImage inflates a layout, fills in the book title, date, author, cover, user avatar,
 * nickname and note text, captures the view as a bitmap and writes it to a fixed temp path. The
 * activity is held through a SoftReference: once it is cleared, the build is skipped and no
 * callback runs. Every call overwrites the same file, so a path given to the listener stays valid
 * only until the next build.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 分享阅读笔记图片生成
 *
 */
public class ShareNoteImageHelper {
	
	/**
	 * 生成分享图片
	 * 
	 * @return Path of the real image  
	 */
	private static String buildShareImage(Context context,BookshelfItem bookItem,String note) {
		// Called from doInBackground; the image loads below are synchronous, which is why it runs
		// off the UI thread.
		LayoutInflater li = LayoutInflater.from(context);
		View root = li.inflate(R.layout.layout_share_note, null);
		TextView bookName = (TextView)root.findViewById(R.id.bookName);
		bookName.setText("《"+bookItem.fileName+"》");
		
		TextView noteDate = (TextView)root.findViewById(R.id.noteDate);
		SimpleDateFormat format= new SimpleDateFormat(context.getString(R.string.fotmat_data_style));
		String dateStr = format.format(
                Calendar.getInstance().getTime())+context.getString(R.string.excerpt_string);
		
		noteDate.setText(dateStr);
		
		TextView authorName = (TextView)root.findViewById(R.id.authorName);
		// 作者
		StringBuilder author = new StringBuilder();
		author.append(StringUtil.isEmpty(bookItem.author) ? context
						.getString(R.string.unkown_name) : bookItem.author);
		author.append(context.getString(R.string.author_tip));
		authorName.setText(author.toString());
		
		// Tries the local thumbnail first and uses the remote image URL only when that fails and a
		// URL exists; with no cover the layout's default image stays.
		Bitmap cover = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, bookItem.thumbnailPath);
		if(cover ==null && !StringUtil.isEmpty(bookItem.imageUrl)){
			cover = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, bookItem.imageUrl);
		}
		if(cover !=null){
			ImageView coverView = (ImageView)root.findViewById(R.id.bookCover);
			coverView.setImageBitmap(cover);
		}
		
		UserSession2 user = UserSession.getUser();
		Bitmap userHead = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, user.getUserHeadImg());
		if(userHead !=null){
			ImageView coverView = (ImageView)root.findViewById(R.id.user_head);
			coverView.setImageBitmap(userHead);
		}
		
		TextView userName = (TextView)root.findViewById(R.id.user_name);
		userName.setText(user.getNickName());
		
		
		TextView noteText = (TextView)root.findViewById(R.id.note);
		// The first five characters, "[img]", are covered by the start drawable through the span
		// below, and the space keeps the icon apart from the note.
		SpannableString spannableString = new SpannableString("[img] "+note);
		Drawable drawable = context.getResources().getDrawable(R.drawable.img_share_note_start);
		// An ImageSpan drawable needs bounds to be drawn, so it is given its intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		noteText.setText(spannableString);

		Bitmap imageBitmap = BitmapUtils.captureView(root);

		String storeFolder = StorageUtils.ensureDirectory("temp");
		String imagePath = storeFolder + "/" + "share_note.jpg";
		// Written as JPEG at quality 80 under a fixed name, replacing the previous share image.
		BitmapUtils.saveJpeg(imageBitmap, 80, imagePath, true);
		return imagePath;
	}
	
	/**
	 * 异步生成图片
	 * 
	 * @param activity
	 * @param bookItem
	 * @param note
	 * @param listener
	 */
	public static void createShareImageAsync(BaseActivity activity,final BookshelfItem bookItem,final String note,ShareImageListener listener) {
		activity.showWaiting(0);

		// The SoftReference lets the activity be collected while the task runs; every callback
		// checks it again before use.
		final SoftReference<BaseActivity> activityRef = new SoftReference<BaseActivity>(
				activity);
		
		final ShareImageListener shareImageListener = listener;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				BaseActivity buyActivity = activityRef.get();
				if (buyActivity == null) {
					return null;
				}
				return buildShareImage(buyActivity,bookItem,note);
			}

			@Override
			protected void onPostExecute(String filePath) {
				super.onPostExecute(filePath);
				BaseActivity buyActivity = activityRef.get();
				if (buyActivity == null) {
					return;
				}
				// Hides the indicator before the result is checked, so it is dismissed on failure
				// too.
				activityRef.get().hideWaiting();
				if(filePath ==null){
					Logger.d("图片文件生成失败");
					return;
				}
				if(shareImageListener!=null){
					shareImageListener.onImageReady(filePath);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				BaseActivity buyActivity = activityRef.get();
				if (buyActivity == null) {
					return;
				}
				BaseActivity baseActivity = activityRef.get();
				baseActivity.hideWaiting();
			}
		}.executeOnExecutor(ThreadPools.executor);
	}
	
	/**
	 * Receives the saved image path on the UI thread after a successful build.
	 */
	interface ShareImageListener{
		public void onImageReady(String path);
	}
}
