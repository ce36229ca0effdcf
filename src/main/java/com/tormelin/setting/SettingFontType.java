/*
 * Lets the user toggle bold, italic and underline for reading text, previewing each change on a
 * TextDemoPanel and saving it in the shared ReadSettings instance. A style counts as on when its
 * ReadSettings string is non-null. Each click flips that state, updates the preview and the
 * matching button, then clears the book cache asynchronously.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.cache.BookCacheUtils;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.common.view.NavigationBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingFontType extends BaseActivity {
	private NavigationBar navigationBar;
	private TextDemoPanel demoPanel;
	private Button boldButton;
	private Button italicButton;
	private Button underlineButton;
	private ReadSettings settings;

	private void initView() {
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		// Preview size is the stored text size plus 12, e.g. a stored 6 draws at 18.
		demoPanel.setTextsize(settings.getTextSize() + 12);
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.loadSettings();
		demoPanel.refresh();
		demoPanel.invalidate();
		boldButton = (Button) findViewById(R.id.fond_bold_selected);
		// Each toggle button starts selected when its style string is already set.
		boldButton.setSelected(settings.getShowBold() != null);
		boldButton.setOnClickListener(clickListener);
		italicButton = (Button) findViewById(R.id.font_italy_selected);
		italicButton.setSelected(settings.getShowItalic() != null);
		italicButton.setOnClickListener(clickListener);
		underlineButton = (Button) findViewById(R.id.font_underline_selected);
		underlineButton.setSelected(settings.getShowUnderline() != null);
		underlineButton.setOnClickListener(clickListener);
		// The label rows and the buttons share one listener, which maps each pair of ids to the
		// same toggle.
		findViewById(R.id.font_bold).setOnClickListener(clickListener);
		findViewById(R.id.font_italy).setOnClickListener(clickListener);
		findViewById(R.id.font_underline).setOnClickListener(clickListener);
	}

	private void applyBold(boolean enabled) {
		demoPanel.setBoldText(enabled);
		demoPanel.invalidate();
		boldButton.setSelected(enabled);
		// Enabling stores a marker string and clears the plain-style flag; disabling stores null
		// and leaves the plain-style flag as it was.
		String styleValue = enabled ? "bold" : null;
		settings.setShowBold(styleValue);

		if (styleValue != null) {
			settings.setPlainStyle(false);
		}
	}

	private void applyItalic(boolean enabled) {
		demoPanel.setItalic(enabled);
		demoPanel.invalidate();
		italicButton.setSelected(enabled);
		String styleValue = enabled ? "italy" : null;
		settings.setShowItalic(styleValue);

		if (styleValue != null) {
			settings.setPlainStyle(false);
		}
	}

	private void applyUnderline(boolean enabled) {
		demoPanel.setUnderline(enabled);
		demoPanel.invalidate();
		underlineButton.setSelected(enabled);
		String styleValue = enabled ? "unline" : null;
		settings.setShowUnderline(styleValue);
		if (styleValue != null) {
			settings.setPlainStyle(false);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.font_italy:
			case R.id.font_italy_selected:
				// Passes true when the style is currently off, so each click inverts the stored
				// state.
				applyItalic((settings.getShowItalic()) == null);
				break;
			case R.id.fond_bold_selected:
			case R.id.font_bold:
				applyBold((settings.getShowBold()) == null);
				break;
			case R.id.font_underline:
			case R.id.font_underline_selected:
				applyUnderline((settings.getShowUnderline()) == null);
				break;
			}
			// 这里处理后应该把缓存删除
			BookCacheUtils.clearCacheAsync();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingfonttype_layout);
		// setContentView must come before initView so findViewById finds the views, and settings
		// must be set first because initView reads it.
		settings =ReadSettings.getInstance();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
