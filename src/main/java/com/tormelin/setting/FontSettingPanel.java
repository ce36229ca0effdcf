/*
 * Builds and drives a font chooser panel inside an Activity, and slides it in from the right or
 * out again. Showing the panel requests the font list through NetDataManager, and the callback
 * merges the server fonts with locally installed ones. The callback then puts a system default
 * entry first and an optional Wi-Fi import entry last, wraps the list in a FontListAdapter and
 * binds it to the grid. On a request error the list is built from local fonts only. The back
 * button or back key hides the panel, and the object must be constructed on the main thread.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.util.ArrayList;

public class FontSettingPanel {

	/**
	 * Starts true and changes only in onThemeChanged; applyDemoStyle reads it to pick the night or
	 * day reading settings.
	 */
	private boolean nightMode = true;
	private Button settingButton = null;
	private TextDemoPanel demoPanel;
	/**
	 * Set by animatePanel; handleBackKey consumes the back key only while this is true.
	 */
	private boolean panelShowing = false;
	private GridView fontGrid = null;
	
	private Button backButton = null;
	private Activity activity;
	private FontListAdapter fontAdapter  = null;

	private NetDataManager fontRequester;
	
	/**
	 * Stays null unless the show_wifi_import boolean resource is true, so the Wi-Fi entry is added
	 * to lists only then.
	 */
	ProtocolData.FontInfo wifiSendFont;
	ProtocolData.FontInfo defaultFont;

	private android.view.View.OnClickListener labelClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			animatePanel(true);
		}
	};

	/**
	 * On success the final order is: unmatched local fonts, then server fonts, with the default
	 * entry at index 0 and the Wi-Fi entry at the end.
	 */
	private DataListener<ProtocolData.GetFontInfoResponse> fontInfoCallback = new DataListener<ProtocolData.GetFontInfoResponse>() {

		@Override
		public void onPulled(int requestCode,
				ProtocolData.GetFontInfoResponse resultObject,
				DataResult originalResult) {
			if (null != resultObject && resultObject.fonts != null) {

				// mergeFonts marks server entries that match a local font as bought and drops
				// those local duplicates, so each font appears once.
				resultObject.fonts = mergeFonts(resultObject.fonts);				

				if (null != defaultFont) {
					resultObject.fonts.add(0, defaultFont);
				}
				if (null != wifiSendFont) {
					// Adding at size() appends, so a 5-entry list becomes 6 with the Wi-Fi entry
					// at index 5.
					resultObject.fonts.add(resultObject.fonts.size(), wifiSendFont);
				}
				
				// A new adapter is built on every response, so an adapter obtained earlier from
				// getFontAdapter no longer backs the grid.
				fontAdapter = new FontListAdapter(activity, resultObject.fonts);
				refreshAdapter();
			}
		}

		@Override
		public void onException(int requestCode, int resultCode,
				DataResult originalResult, Throwable exception) {
			DataListenerHelper.notifyException(this, requestCode, resultCode,
					originalResult, exception);
		}

		@Override
		public void onError(int requestCode, int resultCode,
				DataResult originalResult) {

			// On error the user sees a toast, and the grid then falls back to the local fonts.
			ToastHelper.showCustomRes(R.string.sign_details_fail,
					Gravity.CENTER, Toast.LENGTH_SHORT);
			ArrayList<ProtocolData.FontInfo> fontInfos;

			// defaultFont is assigned in the constructor before any request can start, so the
			// fallback list is normally built.
			if (null != defaultFont) {
				fontInfos = getLocalFonts();
				ArrayList<ProtocolData.FontInfo> fontNameList = new ArrayList<ProtocolData.FontInfo>();
				fontNameList.add(defaultFont);
				// Local fonts get the same bought, "local" image and -1 price values as in
				// mergeFonts, so this list matches a merged list with no server entries.
				if (fontInfos.size() > 0) {
					for (int i = 0; i < fontInfos.size(); i++) {
						fontInfos.get(i).hasBuy = true;
						fontInfos.get(i).fontImg = "local";
						fontInfos.get(i).price = -1;
						fontNameList.add(fontInfos.get(i));
					}
				}
				if (null != wifiSendFont) {
					fontNameList.add(wifiSendFont);
				}
				
				fontAdapter = new FontListAdapter(activity, fontNameList);
				refreshAdapter();
			}

		}
	};

	/**
	 * Default entries are created before initViews binds the label click, so they already exist
	 * when the first request is triggered.
	 */
	public FontSettingPanel(Activity activity, TextDemoPanel demoPanel) throws Exception {

		// Touches views and resources, so construction off the main thread is rejected with a
		// RuntimeException.
		if (AppUtils.isMainThread() == false) {
			throw new RuntimeException("it's not running in main thread!");
		}

		if (activity == null || demoPanel == null) {
			throw new NullPointerException("activity or textDemoPanel is null!");
		}
		
		this.activity = activity;
		this.demoPanel = demoPanel;

		this.fontRequester = new NetDataManager();

		initDefaultFonts();
		initViews();
	}

	private void animatePanel(boolean show) {
		if (activity == null) {
			return;
		}
		if (show) {
			panelShowing = true;
			// The request starts before the slide-in animation, so the response may arrive during
			// or after it; refreshAdapter binds the grid either way.
			requestFontList();
			Animation animation = AnimationUtils.loadAnimation(activity,R.anim.in_from_right);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (FontSettingPanel.this.activity != null) {
						FontSettingPanel.this.activity
								.findViewById(R.id.font_setting_new_layout)
								.setVisibility(View.VISIBLE);
					}
					// Blocks repeated taps on the setting button while the panel slides in; this
					// has no effect while settingButton is null.
					setButtonClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setButtonClickable(true);
					if (FontSettingPanel.this.activity != null) {
						View viewSelf = FontSettingPanel.this.activity
								.findViewById(R.id.theme_setting_origin_layout);
						if (viewSelf != null) {
							// The original theme layout is hidden only after the slide-in ends, so
							// it stays visible behind the panel while the panel moves.
							viewSelf.setVisibility(View.GONE);
						}
					}
					applyDemoStyle();
					reset();
				}
			});
			activity.findViewById(R.id.font_setting_new_layout).startAnimation(
					animation);
		} else {

			panelShowing = false;

			// The original layout is shown before the slide-out starts, so it is already in place
			// as the panel leaves.
			activity.findViewById(R.id.theme_setting_origin_layout)
					.setVisibility(View.VISIBLE);

			Animation animation = AnimationUtils.loadAnimation(activity,
					R.anim.out_to_right);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (FontSettingPanel.this.activity != null) {
						FontSettingPanel.this.activity
								.findViewById(R.id.font_setting_new_layout)
								.setVisibility(View.INVISIBLE);
					}
				}
			});
			activity.findViewById(R.id.font_setting_new_layout).startAnimation(
					animation);
		}
	}

	/**
	 * Imports the font file at the given path on a worker thread.
	 * 
	 * @param path
	 */
	private void applyFontAsync(final String path) {
		// Copies the file into the writable font directory under its own file name, then flags the
		// font change. Any failure is only logged, and the caller gets no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.copyFile(path, StorageUtils.getWritablePath(activity.getString(R.string.path_font) + File.separator + new File(path).getName()));
					ReadSettings.getInstance()
							.setFontChanged(true);
				} catch (Exception ex) {
					Logger.d(ex);
				}
			}
		}).start();
	}

	private void recycleDrawables(Drawable[] localDrawables) {

		if (localDrawables == null) {
			return;
		}

		// Each slot is set to null even when recycling throws, so no reference survives the loop;
		// a garbage collection is then requested.
		for (int i = 0; i < localDrawables.length; ++i) {
			try {
				BitmapUtils.recycleDrawable(localDrawables[i]);
				localDrawables[i] = null;
			} catch (Exception ex) {
				localDrawables[i] = null;
			}
		}

		System.gc();
	}

	/**
	 * Reads the current day/night mode from the settings.
	 */
	public void onThemeChanged() {
		// Mirrors the stored mode; applyDemoStyle uses it the next time the panel finishes sliding
		// in.
		if (ReadSettings.getInstance().isNightMode()) {
			nightMode = true;
		} else {
			nightMode = false;
		}
		reset();
	};

	private ArrayList<ProtocolData.FontInfo> getLocalFonts() {
		return ColorTypefaces.getFontInfos();
	}

	private void initDefaultFonts() {
		// 初始化系统默认字体
		defaultFont = new ProtocolData().new FontInfo();
		// The default entry has id 0, a "first" image marker, price -3 and an empty download URL,
		// which sets it apart from the local (-1) and Wi-Fi (-2) entries.
		defaultFont.fontId = 0;
		defaultFont.fontImg = "first";
		defaultFont.fontName = activity.getResources().getString(R.string.font_system_select);
		defaultFont.hasBuy = true;
		defaultFont.price = -3;
		defaultFont.downloadUrl = "";
		
		if (activity.getResources().getBoolean(R.bool.show_wifi_import)) {
			wifiSendFont = new ProtocolData().new FontInfo();
			wifiSendFont.price = -2;
			wifiSendFont.fontName = activity.getResources().getString(R.string.font_wifi_send);
		}
		
	}

	public FontListAdapter getFontAdapter() {
		return fontAdapter;
	}

	private void reset() {}

	protected void initViews() {

		bindLabelClick();

		fontGrid = (GridView) activity.findViewById(R.id.scheme_font);
		backButton = (Button) activity.findViewById(R.id.button_back_font);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						animatePanel(false);
					} catch (Throwable ex) {
						Logger.d(ex);
					}

				}
			});
		}
	}

	private void refreshAdapter() {

		if (null == activity) {
			return;
		}
		TextView mTextView = (TextView) activity
				.findViewById(R.id.daynight_title_textview_font);
		// The adapter is bound even when it is null, which clears the grid.
		fontGrid.setAdapter(fontAdapter);
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
			if (AppUtils.isCustomColorLabel(ReadSettings.getInstance().getColorLabel())) {
				// With a custom color label the grid jumps to the last item, e.g. index 7 for 8
				// entries.
				fontGrid.setSelection(fontAdapter.getCount() - 1);
			}
		}
	}

	private void bindLabelClick() {
		activity.findViewById(R.id.label_font_style).setOnClickListener(labelClickListener);
	}

	private void requestFontList() {
		if (fontRequester != null) {
			String url = MetaDetailHelper.getUrl(20008, null);
			// Results arrive in fontInfoCallback, which rebuilds the adapter or falls back to
			// local fonts.
			fontRequester.pullData(DataSourceType.ACT, 20008, url, ProtocolData.GetFontInfoResponse.class, null, null, fontInfoCallback,true);
		}
	}

	public boolean handleBackKey(int keyCode, KeyEvent event) {
		// Returns true only when the key was consumed to close a visible panel; otherwise the
		// caller should handle the key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && panelShowing == true) {

			try {
				animatePanel(false);
			} catch (Throwable ex) {
				Logger.d(ex);
			}

			return true;
		}

		return false;
	}

	private void applyDemoStyle() {

		if (demoPanel == null) {
			return;
		}

		demoPanel.setColor(nightMode ? ReadSettings.getInstance().getNightTextColor() : ReadSettings.getInstance()
				.getDayTextColor());
		int textSizeIndex = nightMode ? ReadSettings.getInstance().getNightTextSize() : ReadSettings.getInstance()
				.getDayTextSize();
		// A negative size index is clamped to 0 before adding 12, so -2 gives size 12 and index 5
		// gives 17.
		demoPanel.setTextsize((textSizeIndex < 0 ? 0 : textSizeIndex) + 12);

		int leadingIndex = nightMode ? ReadSettings.getInstance().getNightLineSpacing() : ReadSettings.getInstance()
				.getDayLineSpacing();
		// -1 means no stored value: line spacing then defaults to 4 and character spacing to 0.
		if (leadingIndex != -1) {
			demoPanel.setV_spacing(leadingIndex);
		} else {
			demoPanel.setV_spacing(4);
		}

		int charSpaceIndex = nightMode ? ReadSettings.getInstance().getNightCharSpacing() : ReadSettings.getInstance()
				.getDayCharSpacing();
		if (charSpaceIndex != -1) {
			demoPanel.setH_spacing(charSpaceIndex);
		} else {
			demoPanel.setH_spacing(0);
		}

		// Bold, italic and underline are switched on whenever the stored value is non-null,
		// whatever that value holds.
		if ((nightMode ? ReadSettings.getInstance().getNightBold() : ReadSettings
				.getInstance().getDayBold()) != null) {
			demoPanel.setBoldText(true);
		} else {
			demoPanel.setBoldText(false);
		}

		if ((nightMode ? ReadSettings.getInstance().getNightItalic() : ReadSettings.getInstance()
				.getDayItalic()) != null) {
			demoPanel.setItalic(true);
		} else {
			demoPanel.setItalic(false);
		}

		if ((nightMode ? ReadSettings.getInstance().getNightUnderline() : ReadSettings
				.getInstance().getDayUnderline()) != null) {
			demoPanel.setUnderline(true);
		} else {
			demoPanel.setUnderline(false);
		}

		// The demo panel reloads its own settings after the explicit setters, then redraws.
		demoPanel.loadSettings();
		demoPanel.invalidate();
	}

	/**
	 * Example: local [A, B] and server [B, C] give [A, B, C]. B is the server entry, marked bought
	 * with price -1, and A is marked "local". Server entries are changed in place.
	 */
	private ArrayList<ProtocolData.FontInfo> mergeFonts(
			ArrayList<ProtocolData.FontInfo> resultObjectFonts) {
		ArrayList<ProtocolData.FontInfo> fontInfos = getLocalFonts();
		ArrayList<ProtocolData.FontInfo> removeList = new ArrayList<ProtocolData.FontInfo>();
		ArrayList<ProtocolData.FontInfo> mergedFonts = new ArrayList<ProtocolData.FontInfo>();
		ArrayList<ProtocolData.FontInfo> resultObject = resultObjectFonts;

		for (int i = 0; i < resultObject.size(); i++) {
			for (int i2 = 0; i2 < fontInfos.size(); i2++) {
				// Names match either as plain text or after both are passed through
				// CryptoHelper.encrypt, so a local name stored in either form still finds its
				// server entry.
				if (fontInfos.get(i2).fontName
						.equals(resultObject.get(i).fontName)
						|| CryptoHelper
						.getInstance().encrypt(fontInfos.get(i2).fontName)
						.equals(CryptoHelper.getInstance().encrypt(resultObject.get(i).fontName))) {
					removeList.add(fontInfos.get(i2));
					resultObject.get(i).hasBuy = true;
					resultObject.get(i).price = -1;
				}
			}
		}
		// A local font that matches several server entries is added to removeList more than once;
		// removeAll still drops it just once from the result.
		fontInfos.removeAll(removeList);

		if (fontInfos.size() > 0) {
			for (int i = 0; i < fontInfos.size(); i++) {
				fontInfos.get(i).hasBuy = true;
				fontInfos.get(i).fontImg = "local";
				fontInfos.get(i).price = -1;
			}
		}
		mergedFonts.addAll(fontInfos);
		mergedFonts.addAll(resultObject);
		return mergedFonts;
	}

	private void setButtonClickable(boolean clickable) {
		if (settingButton != null) {
			settingButton.setClickable(clickable);
		}
	}

	public void notifyAdapterChanged() {

		// Does nothing until a font list response has created the adapter.
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
		}
	}

	public void setFontList(ArrayList<ProtocolData.FontInfo> lst) {
		if (fontAdapter != null) {
			// Replaces the adapter's list as given, without merging or adding the default and
			// Wi-Fi entries.
			fontAdapter.setFonts(lst);
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
		}
	}

	public void reloadFonts() {
		if (fontAdapter != null) {
			NetWriter nw = new NetWriter();
			// Builds the URL with NetWriter rather than MetaDetailHelper, and reads only the
			// cached response, so no network request is made.
			String url = nw.url(20008);

			ProtocolData.GetFontInfoResponse response = fontRequester.pullCached(
					DataSourceType.ACT, 20008, url,
					ProtocolData.GetFontInfoResponse.class);

			if (null != response && response.fonts != null) {
				ArrayList<ProtocolData.FontInfo> fontList = mergeFonts(response.fonts);
				response.fonts = fontList;
				if (null != defaultFont) {
					response.fonts.add(0, defaultFont);
				}
				if (null != wifiSendFont) {
					response.fonts.add(response.fonts.size(), wifiSendFont);
				}

				fontAdapter.setFonts(response.fonts);
			}

			// The grid is notified even when no cached response exists, so it redraws with the
			// adapter's current list.
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
		}
	}
}
