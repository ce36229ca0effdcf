/*
 * Runs the typesetting settings screen of the reader: gear bars, seek bars and buttons write the
 * page-turn mode, indent, empty-line handling, paragraph distance and the four paddings into the
 * ReadSettings singleton, and the small preview is invalidated after each change. onCreate must
 * find the views first, then build the TextDemoPanel, add the chapter state panel and footer
 * banner on top of it inside demoContainer, and only then size the preview. The preview height is
 * chosen so that the space left below its last whole line matches a full reading screen. A
 * TimeBatteryMonitor, started in onStart and stopped in onStop, pushes clock and battery changes
 * into the banner.
 */
package com.tormelin.setting;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.text.textpanel.TimeBatteryMonitor;
import com.tormelin.bookread.text.textpanel.PanelStyles;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.view.Padding;
import com.tormelin.common.view.ScaleBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 综合设置：转页方式，缩进，空行，段间距，空白边
 */
public class SettingTypeSet extends BaseActivity {

	private int savedTurnMode;
	private ScaleBar indentBar;
	private ScaleBar emptyLineBar;
	private ScaleBar paragraphDistanceBar;

	/**
	 * Layout container for the preview; its height is set by updateDemoPanelLayout, and the demo
	 * panel, state panel and banner are added to it as children in that order.
	 */
	private RelativeLayout demoContainer;
	private TextDemoPanel demoPanel;

	/**
	 * Chapter strip at the top of the preview; it is shown only in left-right mode and only when
	 * the setting enables it.
	 */
	private StatePanelView statePanel;
	private StateBannerView stateBanner;

	/**
	 * Created in initData and run only between onStart and onStop, so clock and battery updates
	 * stop while the screen is not visible.
	 */
	private TimeBatteryMonitor monitor;

	/**
	 * The banner depends only on its own setting, not on the turn mode, unlike the state panel.
	 */
	private void updateBannerVisibility() {
		if (stateBanner != null) {
			stateBanner.setVisibility(shouldShowBanner() ? View.VISIBLE
					: View.GONE);
		}
	}

	private void updateDemoPanelLayout() {
		// Does nothing until initView and initDemoPanel have run, so it is safe to call from the
		// turn-mode listener at any time.
		if (demoContainer == null || demoPanel == null)
			return;

		// The dimension is rounded to the nearest pixel by adding 0.5 before the int cast.
		int buttonheight = (int) (ApplicationInit.appContext.getResources()
				.getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		// Mode 0 is up/down scrolling; mode 1 is left-right page turning, as set by
		// turnPageListener.
		boolean isUpDown = ReadSettings.getInstance().getTurnPageMode() == 0;

		// 起始的高度
		int startHeight = ReadingPanelMargins.topMargin
				+ buttonheight
				+ ReadingPanelMargins.bottomMargin;

		// The same +12 offset is used in initDemoPanel, so the line height computed here matches
		// the size the preview actually draws with.
		int textsize = ReadSettings.getInstance().getTextSize() + 12;

		int lineheight = (int) (AppUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, textsize) + 0.5f);

		int linespacing = ReadSettings.getInstance().getLineSpacing();

		int totallineheight = lineheight + linespacing;

		int maxViewHeight = getResources().getDisplayMetrics().heightPixels
				- startHeight;

		if (!isUpDown) {
			if (linespacing > 2) {
				// 预留的行数基础上行距为2时不用调整
				maxViewHeight += (linespacing - 2);
			}
		}

		// Pixels a full-height page leaves under its last whole line; the preview keeps the same
		// remainder so its line breaks and bottom gap look like a real page.
		int oldMargin = maxViewHeight % totallineheight;

		int previewheight = (int) (AppUtils.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 160) + 0.5);
		int previewlines = (previewheight - startHeight) / totallineheight + 1;
		previewheight = oldMargin + previewlines * totallineheight
				+ startHeight;

		ViewGroup.LayoutParams params = demoContainer.getLayoutParams();
		params.height = previewheight;
		demoContainer.setLayoutParams(params);

		// In up/down mode the demo panel stops short of the button area and bottom margin, which
		// paddingSeekListener relies on when it shifts the height by the margin change; in
		// left-right mode it fills the whole container.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				isUpDown ? previewheight - buttonheight
						- ReadingPanelMargins.bottomMargin : previewheight);
		((RelativeLayout.LayoutParams) params)
				.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		demoPanel.setLayoutParams(params);
	}

	private boolean shouldShowStatePanel() {
		// Both conditions are needed, so switching to up/down mode hides the panel even when the
		// setting is on.
		return ReadSettings.getInstance().getTurnPageMode() == 1
				&& ReadSettings.getInstance().isShowStatePanel();
	}

	private boolean shouldShowBanner() {
		return ReadSettings.getInstance().isShowStateBanner();
	}

	private void initData() {
		// Read once here and refreshed again in onPause and onResume.
		savedTurnMode = ReadSettings.getInstance().getTurnPageMode();

		monitor = new TimeBatteryMonitor(this);
		// batteryListener is a field initializer, so it is already assigned when onCreate calls
		// this method even though it is declared below.
		monitor.setListener(batteryListener);
	}

	private TimeBatteryMonitor.TimeBatteryListener batteryListener = new TimeBatteryMonitor.TimeBatteryListener() {

		@Override
		public void onTimeChanged() {
			// Both callbacks check for null because the banner is created later in onCreate than
			// the monitor.
			if (stateBanner != null) {
				stateBanner.setToNow();
			}
		}

		@Override
		public void onBatteryChanged(float level) {
			if (stateBanner != null) {
				stateBanner.setBattery(level);
			}
		}
	};

	private void initView() {
		demoContainer = (RelativeLayout) findViewById(R.id.panel_textdemo);

		// The indent label and bar are hidden together when the product flag is true; the bar is
		// still configured and listened to below.
		findViewById(R.id.label_scale_indent).setVisibility(
				ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE
						: View.VISIBLE);
		indentBar = (ScaleBar) findViewById(R.id.scale_indent);
		indentBar
				.setVisibility(ResourceUtil
						.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE
						: View.VISIBLE);

		// 行首缩进
		indentBar.setGears(//
				new ScaleBar.ScaleGear<Integer>(
						R.string.empty_line_process_disable, 0),//
				new ScaleBar.ScaleGear<Integer>(R.string.indent_one_char, 1),
				new ScaleBar.ScaleGear<Integer>(R.string.indent_two_char, 2));
		// Gear index and stored value coincide (0, 1, 2), so getIndentGear can return the index
		// directly.
		indentBar.setSelected(getIndentGear());
		indentBar.setOnScaleGearChangeListener(scaleGearListener);

		// 空行处理
		emptyLineBar = (ScaleBar) findViewById(R.id.scale_empty);
		emptyLineBar.setGears(//
				new ScaleBar.ScaleGear<Integer>(
						R.string.empty_line_process_disable, 0),//
				new ScaleBar.ScaleGear<Integer>(
						R.string.empty_line_process_one_line, 1),
				new ScaleBar.ScaleGear<Integer>(
						R.string.empty_line_process_no_line, 2));
		emptyLineBar.setSelected(getEmptyLineGear());
		emptyLineBar.setOnScaleGearChangeListener(scaleGearListener);

		// 段间距
		paragraphDistanceBar = (ScaleBar) findViewById(R.id.scale_paragrah_distance);
		// Unlike the integer bars, these gear values are not their indexes, so the stored float
		// has to be matched by searching below.
		ScaleBar.ScaleGear<Float>[] paragraphDistances = new ScaleBar.ScaleGear[] {
				new ScaleBar.ScaleGear<Float>(R.string.paragraph_distance1,
						1.0f),
				new ScaleBar.ScaleGear<Float>(R.string.paragraph_distance1_2,
						1.25f),
				new ScaleBar.ScaleGear<Float>(R.string.paragraph_distance2, 1.5f),
				new ScaleBar.ScaleGear<Float>(R.string.paragraph_distance3,
						2.0f),
				new ScaleBar.ScaleGear<Float>(R.string.paragraph_distance4, 2.5f) };
		paragraphDistanceBar.setGears(paragraphDistances);
		float value = ReadSettings.getInstance().getParagraphDistance();
		// Defaults to the first gear (1.0) when the stored distance equals none of the listed
		// values. Example: 1.25 selects index 1, while 1.3 falls back to index 0.
		int selIndex = 0;
		for (int i = 0; i < paragraphDistances.length; i++) {
			// Float.compare needs an exact match, so only values written from these gears are ever
			// found.
			if (java.lang.Float.compare(value, paragraphDistances[i].value) == 0) {
				selIndex = i;
				break;
			}
		}
		// The selection is set before the listener is attached, so restoring it does not write
		// back to ReadSettings.
		paragraphDistanceBar.setSelected(selIndex);
		paragraphDistanceBar.setOnScaleGearChangeListener(scaleGearListener);

		// 空白边
		findViewById(R.id.btn_padding_top_sub).setOnClickListener(
				paddingButtonListener);
		// All eight plus/minus buttons share one listener that works out the side and direction
		// from the view id.
		findViewById(R.id.btn_padding_top_add).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_bottom_sub).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_bottom_add).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_left_sub).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_left_add).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_right_sub).setOnClickListener(
				paddingButtonListener);
		findViewById(R.id.btn_padding_right_add).setOnClickListener(
				paddingButtonListener);
		((SeekBar) findViewById(R.id.seekbar_padding_top))
				.setProgress(ReadSettings.getInstance().getPaddingTop());
		((SeekBar) findViewById(R.id.seekbar_padding_bottom))
				.setProgress(ReadSettings.getInstance().getPaddingBottom());
		((SeekBar) findViewById(R.id.seekbar_padding_left))
				.setProgress(ReadSettings.getInstance().getPaddingLeft());
		((SeekBar) findViewById(R.id.seekbar_padding_right))
				.setProgress(ReadSettings.getInstance().getPaddingRight());
		((SeekBar) findViewById(R.id.seekbar_padding_top))
				.setOnSeekBarChangeListener(paddingSeekListener);
		((SeekBar) findViewById(R.id.seekbar_padding_bottom))
				.setOnSeekBarChangeListener(paddingSeekListener);
		((SeekBar) findViewById(R.id.seekbar_padding_left))
				.setOnSeekBarChangeListener(paddingSeekListener);
		((SeekBar) findViewById(R.id.seekbar_padding_right))
				.setOnSeekBarChangeListener(paddingSeekListener);
		// Labels are filled in directly because the seek bars got their progress before
		// paddingSeekListener was attached, so the listener did not update them.
		updatePaddingLabel(R.id.label_padding_top, ReadSettings.getInstance()
				.getPaddingTop());
		updatePaddingLabel(R.id.label_padding_bottom, ReadSettings.getInstance()
				.getPaddingBottom());
		updatePaddingLabel(R.id.label_padding_left, ReadSettings.getInstance()
				.getPaddingLeft());
		updatePaddingLabel(R.id.label_padding_right, ReadSettings.getInstance()
				.getPaddingRight());

		// 转页方式
		findViewById(R.id.btn_turn_page_lr).setOnClickListener(turnPageListener);
		findViewById(R.id.btn_turn_page_ud).setOnClickListener(turnPageListener);
		// Marks the button of the stored mode as selected when the screen opens.
		updateTurnPageButtons();
	}

	private int getEmptyLineGear() {
		int gear = 0;
		// Stored modes 1 and 2 map to the same gear index; any other value, including 0 and
		// unexpected ones, selects gear 0.
		int cfg = ReadSettings.getInstance().getEmptyLineMode();
		switch (cfg) {
		case 1:
			gear = 1;
			break;
		case 2:
			gear = 2;
			break;
		}
		return gear;
	}

	/**
	 * 获取缩进档位
	 */
	private int getIndentGear() {
		// Stored counts of 1 and 2 map to the gear of the same index; any other count selects the
		// first gear.
		int gear = 0;
		int indentChars = ReadSettings.getInstance().getIndentChars();
		switch (indentChars) {
		case 1:
			gear = 1;
			break;
		case 2:
			gear = 2;
			break;
		}
		return gear;
	}

	private void initStatePanel() {
		// Takes its padding from the chapter padding of PanelStyles and its color from
		// ReadSettings, unlike the banner, which uses PanelStyles for both.
		Padding p = PanelStyles.getChapterPadding();

		statePanel = new StatePanelView(this);

		statePanel.setPadding(p.left, p.top, p.right, p.bottom);

		statePanel.setColor(ReadSettings.getInstance().getStatePanelColor());
		statePanel.setTextSize(getResources().getDimension(R.dimen.state_text_size));
		// The app name stands in for a chapter title in the preview.
		statePanel.setChapterName(getResources().getString(R.string.app_name));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Added after the demo panel, so a RelativeLayout draws it over the text at the top edge.
		demoContainer.addView(statePanel, params);
	}

	private void initStateBanner() {
		Padding p = PanelStyles.getFooterPadding();

		stateBanner = new StateBannerView(this);

		stateBanner.setPadding(p.left, p.top, p.right, p.bottom);

		stateBanner.setColor(PanelStyles.getPanelColor());
		stateBanner.setTextSize(getResources().getDimension(R.dimen.state_text_size));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pinned to the bottom edge and drawn over the demo panel for the same reason as the state
		// panel.
		demoContainer.addView(stateBanner, params);
	}

	private void initDemoPanel() {
		demoPanel = new TextDemoPanel(this);

		// Fixed pixel padding for the preview, independent of the user's padding settings.
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.setDrawMode(1);
		// The panel draws no background, so the background set on panel_content by
		// updateBackground shows through.
		demoPanel.setDrawBackground(false);
		demoPanel.initPaint();
		demoPanel.loadSettings();

		demoPanel.setDrawPaddingEnable(ReadSettings.getInstance().drawPaddingEnabled);

		// Uses the same +12 offset as updateDemoPanelLayout, keeping the drawn line height
		// consistent with the computed preview height.
		demoPanel.setTextsize(ReadSettings.getInstance().getTextSize() + 12);
		demoPanel.setParagraphData(
				getResources().getString(R.string.demo_paragraph_1),
				getResources().getString(R.string.demo_paragraph_2));
		demoPanel.invalidate();

		// This MATCH_PARENT size holds only until onCreate calls updateDemoPanelLayout, which
		// replaces these params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		demoContainer.addView(demoPanel, params);
	}

	private void updateStatePanelVisibility() {
		if (statePanel != null) {
			statePanel.setVisibility(shouldShowStatePanel() ? View.VISIBLE
					: View.GONE);
		}
	}

	private ScaleBar.OnScaleGearChangeListener scaleGearListener = new ScaleBar.OnScaleGearChangeListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onGearSelected(ScaleBar bar, int index, ScaleBar.ScaleGear now) {
			// Dispatches on the bar's view id; each bar's gears carry the value type that the
			// matching setter expects, so the unchecked casts match the gear arrays built in
			// initView.
			switch (bar.getId()) {
			case R.id.scale_indent:
				ReadSettings.getInstance().setIndentChars(
						((ScaleBar.ScaleGear<Integer>) now).value);
				break;
			case R.id.scale_empty:
				ReadSettings.getInstance().setEmptyLineMode(
						((ScaleBar.ScaleGear<Integer>) now).value);
				break;
			case R.id.scale_paragrah_distance:
				ReadSettings.getInstance().setParagraphDistance(
						((ScaleBar.ScaleGear<Float>) now).value);
				break;
			default:
				break;
			}
			// A redraw is requested after every selection, including from a bar with an unknown
			// id.
			if (null != demoPanel) {
				demoPanel.invalidate();
			}
		}

		// Pressing and previewing a gear change nothing; a setting is stored only once a gear is
		// selected.
		@Override
		public void onGearPressed(ScaleBar bar, int index, ScaleBar.ScaleGear now) {
		}

		@Override
		public void onGearPreview(ScaleBar bar, int index, ScaleBar.ScaleGear now) {
		}
	};

	protected SeekBar.OnSeekBarChangeListener paddingSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// oldBottomMargin is read before the new padding is stored. The height then
			// moves by old minus current margin, so it changes only if storing the padding changes
			// ReadingPanelMargins.bottomMargin. This mirrors the up/down branch of
			// updateDemoPanelLayout.
			int oldBottomMargin = ReadingPanelMargins.bottomMargin;
			// This also runs when setProgress is called from code with a new value, so the
			// plus/minus buttons and the turn-mode listener reach storage and labels through here.
			switch (seekBar.getId()) {
			case R.id.seekbar_padding_bottom:
				ReadSettings.getInstance().setPaddingBottom(progress);
				updatePaddingLabel(R.id.label_padding_bottom, progress);
				// Only the bottom padding in up/down mode affects the demo panel height, because
				// only that layout subtracts the bottom margin from the container height.
				if (ReadSettings.getInstance().getTurnPageMode() == 0) {
					if (null != demoPanel) {
						ViewGroup.LayoutParams layoutParams = demoPanel.getLayoutParams();
						layoutParams.height += oldBottomMargin;
						layoutParams.height -= ReadingPanelMargins.bottomMargin;
						demoPanel.setLayoutParams(layoutParams);
					}
				}
				break;
			case R.id.seekbar_padding_left:
				ReadSettings.getInstance().setPaddingLeft(progress);
				updatePaddingLabel(R.id.label_padding_left, progress);
				break;
			case R.id.seekbar_padding_right:
				ReadSettings.getInstance().setPaddingRight(progress);
				updatePaddingLabel(R.id.label_padding_right, progress);
		        break;
			case R.id.seekbar_padding_top:
				ReadSettings.getInstance().setPaddingTop(progress);
				updatePaddingLabel(R.id.label_padding_top, progress);
		        break;
		    default:
		    	break;
		    }
			if (null != demoPanel) {
				demoPanel.invalidate();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reports the finished drag to the Sensors Data analytics SDK as a view click.
			SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
		}
	};

	protected View.OnClickListener turnPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than the left-right button selects up/down mode.
			boolean isTurnPageLr = v.getId() == R.id.btn_turn_page_lr;

			if (isTurnPageLr) {

				ReadSettings.getInstance().setTurnPageMode(1);

			} else {

				ReadSettings.getInstance().setTurnPageMode(0);

			}

			// The mode is stored before these updates, because each of them reads it back from
			// ReadSettings.
			updateTurnPageButtons();

			updateStatePanelVisibility();

			updateBannerVisibility();

			if (null != demoPanel) {

				updateDemoPanelLayout();
				// Padding is drawn in the preview only in left-right mode.
				demoPanel.setDrawPaddingEnable(isTurnPageLr);
				demoPanel.invalidate();
			}

			((SeekBar) findViewById(R.id.seekbar_padding_top))
					.setProgress(ReadSettings.getInstance()
							.getPaddingTop());
			((SeekBar) findViewById(R.id.seekbar_padding_bottom))
					.setProgress(ReadSettings.getInstance()
							.getPaddingBottom());
			((SeekBar) findViewById(R.id.seekbar_padding_left))
					.setProgress(ReadSettings.getInstance()
							.getPaddingLeft());
			((SeekBar) findViewById(R.id.seekbar_padding_right))
					.setProgress(ReadSettings.getInstance()
							.getPaddingRight());

			// Reports the click to the Sensors Data analytics SDK.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	protected View.OnClickListener paddingButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays null for an unknown id, and then only the click is tracked.
			SeekBar seekBar = null;

			switch (v.getId()) {

			case R.id.btn_padding_bottom_sub:
			case R.id.btn_padding_bottom_add:
				seekBar = (SeekBar) findViewById(R.id.seekbar_padding_bottom);
				break;

			case R.id.btn_padding_left_sub:
			case R.id.btn_padding_left_add:
				seekBar = (SeekBar) findViewById(R.id.seekbar_padding_left);
				break;

			case R.id.btn_padding_right_sub:
			case R.id.btn_padding_right_add:
				seekBar = (SeekBar) findViewById(R.id.seekbar_padding_right);
				break;

			case R.id.btn_padding_top_sub:
			case R.id.btn_padding_top_add:
				seekBar = (SeekBar) findViewById(R.id.seekbar_padding_top);
				break;
			default:
				break;
			}

			if (null != seekBar) {
				int curProgress = seekBar.getProgress();
				
				// Any button that is not one of the four minus buttons counts as a plus button.
				if (v.getId() != R.id.btn_padding_top_sub && v.getId() != R.id.btn_padding_bottom_sub
						&& v.getId() != R.id.btn_padding_left_sub && v.getId() != R.id.btn_padding_right_sub) {
					curProgress += 1;
				} else {
					curProgress -= 1;
				}
				
				// Limited to 0..40. Example: plus at 40 gives 41, clamped to 40; a setProgress
				// with an unchanged value does not fire paddingSeekListener again.
				seekBar.setProgress(clampProgress(curProgress, 0, 40));
			}

			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	protected final int clampProgress(int progress, int min, int max) {
		// Bounds are inclusive: a value equal to min or max returns that bound.
		if (progress <= min) {
			return min;
		}

		if (progress >= max) {
			return max;
		}

		return progress;
	}

	protected void updateTurnPageButtons() {
		// Mode 1 selects the left-right button; any other stored value selects the up/down button.
		if (ReadSettings.getInstance().getTurnPageMode() == 1) {
			findViewById(R.id.btn_turn_page_lr).setSelected(true);
			findViewById(R.id.btn_turn_page_ud).setSelected(false);
		} else {
			findViewById(R.id.btn_turn_page_lr).setSelected(false);
			findViewById(R.id.btn_turn_page_ud).setSelected(true);
		}
	}

	protected void updatePaddingLabel(int viewId, int progress) {
		String text = "";
		switch (viewId) {
		case R.id.label_padding_top:
			text = getString(R.string.margin_setting_top);
			break;
		case R.id.label_padding_bottom:
			text = getString(R.string.margin_setting_bottom);
			break;
		case R.id.label_padding_left:
			text = getString(R.string.margin_setting_left);
			break;
		case R.id.label_padding_right:
			text = getString(R.string.margin_setting_right);
			break;
		default:
			break;
		}
		// The label reads as its localized side prefix followed by the number. Example: progress
		// 12 on the top label appends 12 to the top prefix.
		text = text + progress;
		((TextView) findViewById(viewId)).setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typeset_layout);

		// initView must run before initDemoPanel because it looks up demoContainer, which the
		// demo, state and banner views are added to.
		initData();

		initView();

		updateBackground();
		
		initDemoPanel();

		initStatePanel();

		initStateBanner();

		// Sizing comes after all three preview views exist, since updateDemoPanelLayout returns
		// early without the demo panel.
		updateDemoPanelLayout();

		updateStatePanelVisibility();

		updateBannerVisibility();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (demoContainer != null) {
			// Detaches the container background and clears the callbacks on the reader background
			// drawable through BitmapUtils when the screen is destroyed.
			demoContainer.setBackgroundDrawable(null);

			BitmapUtils.clearCallbacks(ReadSettings.getInstance().getBackgroundDrawable(this));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Records the current mode, so a turn mode picked on this screen is kept when the screen
		// pauses.
		savedTurnMode = ReadSettings.getInstance().getTurnPageMode();
	}

	@Override
	protected void onResume() {
		super.onResume();

		savedTurnMode = ReadSettings.getInstance().getTurnPageMode();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (monitor != null) {
			monitor.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (monitor != null) {
			monitor.stop();
		}
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	public void updateBackground() {
		Drawable background = null;

		// Any Throwable from loading the background is logged, and background stays null, so the
		// plain background color is used instead.
		try {
			background = ReadSettings.getInstance().getBackgroundDrawable(this);
		} catch (Throwable e) {
			Logger.error(e);
		}

		if (background != null) {

			// When the stretch option is on and the drawable is a bitmap, it is tiled on both axes
			// with dithering before being applied; other drawables are applied unchanged.
			if (PageBackground.getInstance()
					.isStretchBackground()
					&& background instanceof BitmapDrawable) {
				((BitmapDrawable) background).setTileModeXY(
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				((BitmapDrawable) background).setDither(true);

				findViewById(R.id.panel_content).setBackgroundDrawable(
						background);

			} else {
				findViewById(R.id.panel_content).setBackgroundDrawable(
						background);

			}
		} else {
			// The configured background color is used when no drawable is available.
			findViewById(R.id.panel_content).setBackgroundColor(
					ReadSettings.getInstance().getBackgroundColor());

		}
	}

}
