/*
 * Lists saved reading-display schemes, one subdirectory each under the writable SettingScheme
 * path, and lets the user apply or delete one. loadData reads each directory's scheme.ini line by
 * line into a parallel DisplaySettings array, and SchemeAdapter draws rows from the two arrays
 * using the same index. A row click opens a choice dialog: applying copies the scheme's fields
 * into settingContent, and deleting removes the files on a worker thread. Both paths show a
 * waiting indicator and post message 0 to WeakHandler, whose handleMessage calls onDataLoaded on
 * the main thread to hide the indicator, reload the arrays and rebind the list.
 */
package com.tormelin.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.view.ColorPickerView;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

public class SettingFont extends BaseActivity {
	/**
	 * Created once in onCreate and reused; initView sets it as the whole content view on every
	 * load.
	 */
	private ListView listView = null;
	/**
	 * Number of rows and the value of getCount; it equals schemeDirs.length, or 0 when listing the
	 * directory returns null.
	 */
	private int schemeCount = 0;
	/**
	 * Parallel arrays: schemeInfos[i] holds the parsed scheme.ini of schemeDirs[i], so both must
	 * be rebuilt together, which loadData does on each call.
	 */
	private File[] schemeDirs = null;
	private DisplaySettings[] schemeInfos = null;
	private SchemeAdapter schemeAdapter = null;
	/**
	 * Kept in a field so the choice callback can dismiss it after either action.
	 */
	private AlertDialog schemeDialog;

	/**
	 * Runs on the main thread through the handler once a background task ends; it closes the
	 * waiting indicator, reloads the arrays and binds the list again to them.
	 */
	private void onDataLoaded() {
		hideWaiting();
		loadData();
		initView();
	}

	/**
	 * Binds the adapter built by the latest loadData, so it must run after loadData; it is called
	 * again on every reload, setting the same ListView as content each time.
	 */
	private void initView() {
		listView.setAdapter(schemeAdapter);
		listView.setOnItemClickListener(itemClickListener);
		setContentView(listView);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Single-choice dialog with no item preselected (-1); choice index 0 applies the
			// clicked scheme and any other index deletes it.
			schemeDialog = new AlertDialog.Builder(SettingFont.this)
					.setTitle(R.string.save_setting_scheme)
					.setSingleChoiceItems(R.array.scheme_operation, -1, new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Copies the stored fields into settingContent on the main thread,
								// in this fixed order; setSpacing and setScreenLock get literal
								// second arguments (0 and true).
								final int displayMode = schemeInfos[position].getDisplayMode();

								settingContent.setSchemeName(schemeDirs[position].getName());
								settingContent.setDisplayMode(displayMode);
								settingContent.setImagePath(schemeInfos[position].getImagePath());
								settingContent.setAlphaValue(schemeInfos[position].getAlphaValue());
								settingContent.setSpacing(schemeInfos[position].getSpacing(), 0);

								settingContent.setScreenLock(schemeInfos[position].getScreenLock(), true);

								settingContent.setPageSpacing(schemeInfos[position].getPageSpacing());
								settingContent.setLineSpacing(schemeInfos[position].getLineSpacing());
								settingContent.setFontWeight(schemeInfos[position].getFontWeight());
								settingContent.setFaceName(schemeInfos[position].getFaceName());
								settingContent.setThemeName(schemeInfos[position].getThemeName());
								settingContent.setShowItalic(schemeInfos[position].getIconName());

								settingContent.setWidthLimit(schemeInfos[position].getWidthLimit());
								settingContent.setPaddingTop(schemeInfos[position].getPaddingTop());
								settingContent.setPaddingBottom(schemeInfos[position].getPaddingBottom());
								settingContent.setPaddingRight(schemeInfos[position].getPaddingRight());

								// The handler message brings control back to the main thread,
								// which reloads the data and refreshes the list.
								showWaiting(0);
								(new Thread() {
									public void run() {
										if (handler != null) {
											handler.sendEmptyMessage(0);
										}
									}
								}).start();
								// Dismissed right after the thread starts, so the dialog closes
								// before the reload message is handled.
								schemeDialog.dismiss();
							} else {
								showWaiting(0);
								(new Thread() {
									public void run() {
										// scheme.ini is deleted first because File.delete removes
										// a directory only when it is empty; the directory goes
										// away only if nothing else is inside it.
										String setFile = schemeDirs[position].getAbsolutePath() + "/scheme.ini";
										new File(setFile).delete();
										schemeDirs[position].delete();
										if (handler != null) {
											handler.sendEmptyMessage(0);
										}
									}
								}).start();
								schemeDialog.dismiss();
							}
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					}).create();
			schemeDialog.show();
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	/**
	 * Rows map one-to-one to indices of schemeDirs and schemeInfos; getItem and getItemId just
	 * return the position.
	 */
	class SchemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schemeCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so no state from a
			// recycled row carries over.
			convertView = View.inflate(SettingFont.this, R.layout.layout_scheme_item, null);
			convertView.setPadding(0, 6, 0, 6);

			ImageView coverView = (ImageView) convertView.findViewById(R.id.magazinemanagerimage);
			// For display mode 1 the cover is read from the asset at imagePath; for any other mode
			// the stored alpha value is painted as a solid background colour.
			if (schemeInfos[position].getDisplayMode() == 1) {
				Drawable background = null;
				try {
					InputStream is = SettingFont.this.getAssets().open(schemeInfos[position].getImagePath());
					background = Drawable.createFromStream(is, schemeInfos[position].getImagePath());
					is.close();
				} catch (IOException e) {
				}

				// An asset that fails to open leaves background null because the IOException is
				// swallowed, and createFromStream can also yield null; either way the default
				// cover is shown.
				if (background == null) {
					background = getResources().getDrawable(R.drawable.default_cover);
				}
				coverView.setBackgroundDrawable(background);
			} else {
				coverView.setBackgroundColor(schemeInfos[position].getAlphaValue());
			}

			TextView titleView = (TextView) convertView.findViewById(R.id.magazine_name);
			titleView.setText(getString(R.string.label_scheme_name) + schemeDirs[position].getName());

			TextView timeView = (TextView) convertView.findViewById(R.id.subscribe_time);
			// Shows only the date part of the stored timestamp, in yyyy-MM-dd form.
			String time = AppUtils.formatTime(schemeInfos[position].getTimestamp(), "yyyy-MM-dd");
			timeView.setText(getString(R.string.label_create_time) + time);

			return convertView;
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		String str = null;
		// listFiles returns null when the path is not a readable directory, which gives zero
		// schemes rather than an exception; every entry returned, file or directory, becomes a
		// row.
		schemeDirs = new File(StorageUtils.getWritablePath("/SettingScheme/")).listFiles();
		if (schemeDirs != null) {
			schemeCount = schemeDirs.length;
		} else {
			schemeCount = 0;
		}

		// Each slot gets a fresh DisplaySettings before parsing, so a scheme whose file is missing
		// or malformed still appears, with the fields read before the failure and defaults for the
		// rest.
		schemeInfos = new DisplaySettings[schemeCount];
		for (int i = 0; i < schemeCount; i++) {
			schemeInfos[i] = new DisplaySettings();

			str = schemeDirs[i].getAbsolutePath() + "/scheme.ini";
			RandomAccessFile tf = null;
			try {
				tf = new RandomAccessFile(new File(str), "r");
				// The format is strictly positional: each readLine takes the next field, and its
				// value is what follows a fixed-length prefix, e.g. substring(15) drops the first
				// 15 characters. A missing or too-short line throws, and the outer catch abandons
				// the rest of this file.
				String sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(15);
				schemeInfos[i].setDisplayMode(Integer.parseInt(sbuffer));

				// The second line depends on the mode just read: an image path for mode 1,
				// otherwise an integer alpha value; only one of the two is present.
				if (schemeInfos[i].getDisplayMode() == 1) {
					sbuffer = tf.readLine();
					sbuffer = sbuffer.substring(20);
					schemeInfos[i].setImagePath(sbuffer);
				} else {
					sbuffer = tf.readLine();
					sbuffer = sbuffer.substring(16);
					schemeInfos[i].setAlphaValue(Integer.parseInt(sbuffer));
				}

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(10);
				schemeInfos[i].setSpacing(Integer.parseInt(sbuffer));

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(9);
				schemeInfos[i].setScreenLock(Integer.parseInt(sbuffer));

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(11);
				schemeInfos[i].setPageSpacing(Integer.parseInt(sbuffer));

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(9);
				schemeInfos[i].setLineSpacing(Integer.parseInt(sbuffer));

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(9);
				schemeInfos[i].setFontWeight(Integer.parseInt(sbuffer));

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(9);
				// The literal text null is stored as a real null for the face, theme and icon
				// names.
				if (!sbuffer.equals("null")) {
					schemeInfos[i].setFaceName(sbuffer);
				} else {
					schemeInfos[i].setFaceName(null);
				}

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(14);
				if (!sbuffer.equals("null")) {
					schemeInfos[i].setThemeName(sbuffer);
				} else {
					schemeInfos[i].setThemeName(null);
				}

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(11);
				if (!sbuffer.equals("null")) {
					schemeInfos[i].setIconName(sbuffer);
				} else {
					schemeInfos[i].setIconName(null);
				}

				sbuffer = tf.readLine();
				sbuffer = sbuffer.substring(11);
				schemeInfos[i].setTimestamp(Long.parseLong(sbuffer));

				// 可选的一行，读取失败时忽略
				try {
					sbuffer = tf.readLine();
					// At end of file readLine returns null and the field is skipped; a line
					// shorter than 14 characters throws, is swallowed here, and parsing continues
					// with the next line.
					if (!(sbuffer == null)) {
						sbuffer = sbuffer.substring(14);
						schemeInfos[i].setDefaultText(sbuffer);
					}
				} catch (Exception e) {
				}

				// An empty value, end of file, or the literal null falls back to
				// ColorPickerView.DEFAULT_VALUE, which is parsed with Float.parseFloat below, so a
				// file that ends before these lines still gets default points and margins.
				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(7);
				}
				String startX = sbuffer;

				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(7);
				}
				String startY = sbuffer;

				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(13);
				}
				String endX = sbuffer;

				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(13);
				}
				String endY = sbuffer;

				// Builds the start and end points from the four values above; a non-numeric value
				// throws here and skips all remaining fields.
				schemeInfos[i].setPoints(new PointF[] {new PointF(Float.parseFloat(startX), Float.parseFloat(startY)),
						new PointF(Float.parseFloat(endX), Float.parseFloat(endY))});

				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(12);
				}
				String marginTop = sbuffer;

				sbuffer = tf.readLine();
				if (TextUtils.isEmpty(sbuffer) || "null".equalsIgnoreCase(sbuffer)) {
					sbuffer = ColorPickerView.DEFAULT_VALUE;
				} else {
					sbuffer = sbuffer.substring(18);
				}
				String marginBottom = sbuffer;

				schemeInfos[i].setMargins(new float[] {Float.parseFloat(marginTop), Float.parseFloat(marginBottom)});
				
				/**
				 * 阅读区边距的配置属性
				 */
				String value;
				// These four lines are split at the first '=' instead of a fixed offset: for
				// "key=24" indexOf gives 3 and substring(4) yields "24"; with no '=' the whole
				// line is parsed. A missing line leaves sbuffer null and throws.
				sbuffer = tf.readLine();
				value = sbuffer.substring(sbuffer.indexOf("=") + 1);
				schemeInfos[i].setWidthLimit(Integer.parseInt(value));
				sbuffer = tf.readLine();
				value = sbuffer.substring(sbuffer.indexOf("=") + 1);
				schemeInfos[i].setPaddingTop(Integer.parseInt(value));
				sbuffer = tf.readLine();
				value = sbuffer.substring(sbuffer.indexOf("=") + 1);
				schemeInfos[i].setPaddingBottom(Integer.parseInt(value));
				sbuffer = tf.readLine();
				value = sbuffer.substring(sbuffer.indexOf("=") + 1);
				schemeInfos[i].setPaddingRight(Integer.parseInt(value));
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the file handle is released whether parsing finished or
				// threw.
				if (tf != null) {
					try {
						tf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A new adapter is made per load; initView must run afterwards to bind it to the list.
		schemeAdapter = new SchemeAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the list is created here; loading and setContentView happen in onResume, so the
		// directory is scanned again each time the screen resumes.
		listView = new ListView(this);
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive;
	 * every message, whatever its what value, triggers onDataLoaded while the activity is still
	 * reachable.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<SettingFont> activityRef;

		public WeakHandler(SettingFont view) {
			activityRef = new WeakReference<SettingFont>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() != null) {
				activityRef.get().onDataLoaded();
			}
		}
	}

	/**
	 * Built during field initialisation on the main thread, so its messages are handled on the
	 * main looper.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Loads on the main thread here, as onDataLoaded does after the click paths.
		loadData();
		initView();
	}

	private View.OnClickListener applyClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			// The scheme index is taken from the clicked view's id, so any view given this
			// listener must have its id set to the row position.
			final int position = v.getId();
			showWaiting(0);
			Thread thread = new Thread() {
				public void run() {
					// Unlike the dialog path, the settings are copied on the worker thread, and
					// the reload message is posted once copying finishes.
					final int displayMode = schemeInfos[position].getDisplayMode();

					settingContent.setSchemeName(schemeDirs[position].getName());
					settingContent.setDisplayMode(displayMode);
					settingContent.setImagePath(schemeInfos[position].getImagePath());
					settingContent.setAlphaValue(schemeInfos[position].getAlphaValue());
					settingContent.setSpacing(schemeInfos[position].getSpacing(), 0);

					settingContent.setScreenLock(schemeInfos[position].getScreenLock(), true);

					settingContent.setPageSpacing(schemeInfos[position].getPageSpacing());
					settingContent.setLineSpacing(schemeInfos[position].getLineSpacing());
					settingContent.setFontWeight(schemeInfos[position].getFontWeight());
					settingContent.setFaceName(schemeInfos[position].getFaceName());
					settingContent.setThemeName(schemeInfos[position].getThemeName());
					settingContent.setShowItalic(schemeInfos[position].getIconName());

					settingContent.setWidthLimit(schemeInfos[position].getWidthLimit());
					settingContent.setPaddingTop(schemeInfos[position].getPaddingTop());
					settingContent.setPaddingBottom(schemeInfos[position].getPaddingBottom());
					settingContent.setPaddingRight(schemeInfos[position].getPaddingRight());

					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			final int position = v.getId();
			showWaiting(0);
			Thread thread = new Thread() {
				public void run() {
					// Same order as the dialog's delete path: the file before its directory, then
					// the reload message.
					String setFile = schemeDirs[position].getAbsolutePath() + "/scheme.ini";
					new File(setFile).delete();
					schemeDirs[position].delete();
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

}
