/*
 * Shows one picture full-screen, fades it in when it loads, and closes on a tap anywhere. A save
 * button copies the cached file for the picture into temp/savedImage and tells the media scanner.
 * Callers use start(), which puts the URL and book name in the intent. onCreate sets the layout
 * before initView reads those extras and looks up the views.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.storage.FileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.Calendar;

public class ViewPictureActivity extends BaseActivity {
	public static final String EXTRA_PICTURE_URL = "pictureUrl";
	public static final String EXTRA_BOOK_NAME = "bookName";
	private ImageView pictureView;
	private View saveButton;
	private IDrawablePullover drawablePullover;
	private View rootView;

	/**
	 * 初始化页面
	 */
	private void initView() {
		final String pictureUrl = getIntent().getStringExtra(EXTRA_PICTURE_URL);
		final String bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
		this.saveButton = findViewById(R.id.download);
		pictureView = (ImageView) findViewById(R.id.picture);
		rootView = findViewById(R.id.root);
		drawablePullover = DrawablePulloverHolder.getPuller();
		// The picture is loaded through the shared puller. The callback below runs only after a
		// bitmap arrives.
		drawablePullover.pullForImageView(pictureUrl, pictureView, new IDrawablePullover.PullCallbackAdapter() {
			@Override
			public void onBitmapLoaded(int index, Bitmap bitmap, String url) {
				c.f.a.q animator = c.f.a.q.d0(0, 255);
				animator.k(600L);
				animator.F(new c.f.a.q.g() {

					@Override
					public void onAnimationUpdate(c.f.a.q animation) {
						// The value is cast to Integer and passed to ImageView.setAlpha(int),
						// which takes 0 to 255. The null check skips updates once the view field
						// is gone.
						Integer alpha = (Integer) animation.N();
						if (pictureView != null) pictureView.setAlpha(alpha.intValue());
					}
				});
				animator.r();
			}
		});
		
		// One listener is shared by the picture and the root layout, so a tap on either starts the
		// fade and closes the screen.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				c.f.a.q animator = c.f.a.q.d0(255, 0);
				animator.k(300L);
				animator.F(new c.f.a.q.g() {

					@Override
					public void onAnimationUpdate(c.f.a.q animation) {
						Integer alpha = (Integer) animation.N();
						if (pictureView != null) pictureView.setAlpha(alpha.intValue());
					}
				});
				animator.r();
				// finish() is called right after r() and does not wait for any update callbacks.
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
		pictureView.setOnClickListener(clickListener);
		rootView.setOnClickListener(clickListener);
		
		// The button is hidden when pictureUrl already names an existing local file, and shown
		// otherwise.
		saveButton.setVisibility(new File(pictureUrl).exists() ? View.GONE : View.VISIBLE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Every exit path reports the click to the analytics tracker before returning.
				if (StringUtil.isEmpty(pictureUrl)) {
					ToastHelper.queueLongText(getString(R.string.picture_not_found));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}

				// What gets copied is the puller's file for this URL, not the URL itself. A null
				// or missing file gives the not-found toast.
				File cssFile = drawablePullover.getFile(pictureUrl);
				if (cssFile == null || !cssFile.exists()) {
					ToastHelper.queueLongText(getString(R.string.picture_not_found));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}

				try {
					File saveFileDir = new File(StorageUtils.ensureDirectory("temp/savedImage"));
					String suffix = null;
					int index = pictureUrl.lastIndexOf("/");
					int tag = pictureUrl.lastIndexOf("?");

					if (index == -1) {
						suffix = String.valueOf(Calendar.getInstance().getTimeInMillis());
					} else if (tag > 0 && tag > index) {
						suffix = pictureUrl.substring(index + 1, tag);
					} else {
						suffix = pictureUrl.substring(index + 1);
					}
					// The book name is a prefix: with "Tale" and "b.jpg" the file is "Taleb.jpg".
					File saveFile = new File(saveFileDir, bookName + suffix);
					
					FileUtils.copyFile(cssFile.getPath(), saveFile.getPath());
					
					ToastHelper.queueLongText(getString(R.string.picture_save_to) + saveFile.getPath());
					notifyMediaScanner(saveFile);
				} catch (Throwable e) {
					e.printStackTrace();
					ToastHelper.queueLongText(getString(R.string.picture_save_failed));
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	
	/**
	 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the saved picture gets indexed.
	 */
	private void notifyMediaScanner(File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		sendBroadcast(intent);
	}
	
	public static final void start(Activity a, String pictureUrl, String bookName) {
		Intent i = new Intent(a, ViewPictureActivity.class);
		i.putExtra(EXTRA_PICTURE_URL, pictureUrl);
		i.putExtra(EXTRA_BOOK_NAME, bookName);
		a.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_picture);
		initView();
	}
}
