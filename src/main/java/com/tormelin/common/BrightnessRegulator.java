/*
 * Controls the screen brightness of one activity window through a panel that it adds to the bottom
 * of a host layout. It also has static helpers that turn a 0–255 level (or -1 for the system
 * value) into a window brightness fraction and that read or write the system brightness settings.
 * An instance comes from createBrightnessRegulator on the main thread, and init inflates the
 * panel, wires the seek bar, step buttons and toggles, and loads the saved level. Each user change
 * sets the window brightness, refreshes the step buttons and the percent label, and stores the
 * level. The level goes into the SavePower profile for its current mode or into the custom value
 * in ReadSettings. A delayed handler message then hides the panel three seconds after the last
 * interaction.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.power.SavePower;

/**
 * 屏幕亮度调节
 * 
 * 调节模式：系统所使用亮度值：-1、0~255
 * 
 * Android系统中亮度使用模式：
 * Settings.System 中的 SCREEN_BRIGHTNESS_MODE
 * 0 : 手动亮度，1 ：自动亮度
 */
public class BrightnessRegulator {
	/** 使用Android系统亮度 */
	public static final int BRIGHTNESS_BY_SYSTEM = -1;

	/**
	 * Lowest window fraction used when gamma correction is off: 0.04 × 255 ≈ 10.2, so levels 0 to
	 * 10 all give the same brightness.
	 */
	public static final float MIN_BRIGHTNESS = 0.04f;
	/**
	 * Key and values of the system brightness mode setting, read by isAutoBrightness and written
	 * by setAutoBrightness.
	 */
	public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
	public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;

	// 亮度面板自动隐藏的延时，单位毫秒
	private static final int DELAYED_TIME_HIDDENT = 3000;

	private static final int BRIGHT_MAX_PROGRESS = 255;

	private static final int BRIGHT_MIN_PROGRESS = 0;

	// 每次调节亮度，步长为：STEP_BRIGHTNESS
	private static final int STEP_BRIGHTNESS = 10;

	private static final int STEP = 25;

	/** 消息：亮度面板消隐 */
	private static final int MESSAGE_BRIGHTNESS_HIDDENT = 1635;

	/**
	 * Static snapshot of the system auto-brightness mode, shared by all instances; written by
	 * pushSystemAutoBrightSetting and setAutoBrightnessOutside.
	 */
	private static boolean isAutoBrightness = false;

	/**
	 * Window whose brightness is changed; release sets it to null, after which check fails and
	 * showing or hiding the panel does nothing.
	 */
	private Activity activity = null;

	/**
	 * Host the panel is added to; only FrameLayout and RelativeLayout hosts receive it.
	 */
	private ViewGroup layoutShell = null;
	private View layoutBrightness = null;

	private BrightnessListener brightnessListener;

	private TextView txtPercent;

	private Animation hideAnim;
	private Animation showAnim;

	/**
	 * When true, showBrightnessPanel styles the panel with the dark resource set even if the dark
	 * theme is off.
	 */
	private boolean forceDayMode;

	// 亮度调节面板高度
	private int brightPanelHeight;
	
	/**
	 * Content area whose background is swapped when the day/night state changes.
	 */
	private View panelBrightContent ;

	/**
	 * Private so that instances come only from createBrightnessRegulator, which checks arguments
	 * and thread before init inflates views.
	 */
	private BrightnessRegulator(Activity activity, ViewGroup layoutShell) {
		this.activity = activity;
		this.layoutShell = layoutShell;
		init();
	}

	/**
	 * Adds the panel at full width and content height, pinned to the bottom of the host; other
	 * ViewGroup types are left without a panel.
	 */
	private void addViews2Shell() {
		try {
			layoutBrightness = View.inflate(activity,
					R.layout.layout_brightness, null);
		} catch (Throwable e) {
			Logger.printException(e);
		}

		if (null != layoutBrightness) {
			if (layoutShell instanceof FrameLayout) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				layoutShell.addView(layoutBrightness, params);
			} else if (layoutShell instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutShell.addView(layoutBrightness, params);
			}
		}

	}

	/**
	 * Guards show and hide: true only while an activity is attached, it is not finishing, and the
	 * call runs on the main thread.
	 */
	private boolean check() {
		return activity != null && !activity.isFinishing()
				&& AppUtils.isMainThread();
	}

	/**
	 * Throws IllegalArgumentException for a null activity or host and RuntimeException off the
	 * main thread, since construction touches views and creates the Handler.
	 */
	public static BrightnessRegulator createBrightnessRegulator(
			Activity activity, ViewGroup view) throws Throwable {
		if (null == activity) {
			throw new IllegalArgumentException("The argument of activity is null");
		}

		if (null == view) {
			throw new IllegalArgumentException("The argument of view is null");
		}

		if (!AppUtils.isMainThread()) {
			throw new RuntimeException(
					"BrightnessRegulator need to running in main thread!");
		}

		return new BrightnessRegulator(activity, view);
	}

	/**
	 * 延后通知消失
	 */
	private void delayedHidentBrightnessMessage() {
		// Cancelling first restarts the countdown from the latest action, so two taps 2 s apart
		// hide the panel 3 s after the second tap, not 1 s after it.
		if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDDENT)) {
			brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDDENT);
		}
		brightnessHandler.sendEmptyMessageDelayed(MESSAGE_BRIGHTNESS_HIDDENT,
				DELAYED_TIME_HIDDENT);
	}

	/**
	 * 获取亮度百分比
	 * 
	 * @param brightness
	 *            0~255、-1
	 * @return 0~1 的亮度值，-1 表示使用系统亮度
	 */
	public static float getBrightPerence(int brightness,
			boolean isCreateOnGamma) {
		// Every branch overwrites this start value. Example without gamma: 128 → 128/255 ≈ 0.502;
		// 5 → 0.0196, raised to 0.04; 300 is clamped to 255 → 1.0. The value -1 passes through,
		// and as a window screenBrightness it means follow the system.
		float float_value = 0.04f;
		if (brightness == BRIGHTNESS_BY_SYSTEM) {
			float_value = -1;
		} else {
			// 只取0~255
			if (brightness > 255) {
				brightness = 255;
			} else if (brightness < 0) {
				brightness = 0;
			}

			// 转为float类型 0~1
			float_value = brightness * 1.0f / 255;

			// 对Gamma校正的支持
			if (BrightnessCorrector.getInstance().isEnabled()) {
				// With gamma correction on, the floor is the corrector's gamma value instead of
				// MIN_BRIGHTNESS, and the curve is applied only when isCreateOnGamma is true.
				float_value = float_value < BrightnessCorrector.getInstance().getGamma()
						? BrightnessCorrector.getInstance().getGamma() : float_value;
				if (isCreateOnGamma) {
					float_value = BrightnessCorrector.getInstance().correctFloatLevel(float_value);
				}
			} else if (float_value < MIN_BRIGHTNESS) {
				float_value = MIN_BRIGHTNESS;
			}
		}
		return float_value;
	}

	/**
	 * 获取当前保存的亮度值：0 ~255
	 * 
	 * @return
	 */
	private int getBrightness() {
		// In power-saving light mode (light mode equal to SavePower.version), profile mode 0 reads
		// the day level, 1 the night level, 3 the manual level, and any other mode the day level.
		// Otherwise the custom level is read. saveBrightnessProgress and setTxtPercent() use the
		// same switch and must stay in step.
		int brightness = 0;
		if (settingContent.getLightMode() == SavePower.version) {
			int mode = SavePower.getInstance().getMode();
			switch (mode) {
			case 0:
				brightness = SavePower.getInstance().getDayScreenLight();
				break;
			case 1:
				brightness = SavePower.getInstance().getNightScreenLight();
				break;
			case 3:
				brightness = SavePower.getInstance().getManualScreenLight();
				break;
			default:
				brightness = SavePower.getInstance().getDayScreenLight();
				break;
			}
		} else {
			brightness = settingContent.getCustomBrightness();
		}
		return brightness;
	}

	public static int getScreenBrightness() {
		// Returns 0 when the system setting cannot be read.
		int value = 0;
		try {
			value = Settings.System.getInt(
					ApplicationInit.appContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			Logger.printException(e);
		}
		return value;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// settingContent must be set before getBrightness runs below, and both step buttons must
		// be found before setBrightButton, which skips its work otherwise.
		forceDayMode = false;
		settingContent = ReadSettings.getInstance();
		addViews2Shell();

		panelBrightness = layoutBrightness.findViewById(R.id.panel_brightness);
		panelBrightness.setOnClickListener(panelBrightListener);
		// The panel starts hidden; showBrightnessPanel makes it visible.
		panelBrightness.setVisibility(View.GONE);
		panelBrightContent = panelBrightness.findViewById(com.tormelin.R.id.panel_bright_content);
		panelBrightnessOpeat = panelBrightness.findViewById(R.id.panel_bright_opeat);

		// initBrightnessBar
		barBrightness = (SeekBar) layoutBrightness.findViewById(R.id.bar_brightness);
		barBrightness.setOnSeekBarChangeListener(brightChangeListener);
		// The listener is already attached, but it ignores this change because it is not from the
		// user, so nothing is applied or saved here.
		barBrightness.setProgress(getBrightness());
		ViewHelper.refreshSeekBarOnTouch(barBrightness, brightChangeListener);

		btnMinishBrightness = (Button) layoutBrightness.findViewById(R.id.btn_minish_brightness);
		btnMinishBrightness.setOnClickListener(minishBrightnessListener);

		panelMinishBrightness = layoutBrightness.findViewById(R.id.panel_minish_brightness);
		panelMinishBrightness.setOnClickListener(minishBrightnessListener);

		btnMaxishBrightness = (Button) layoutBrightness.findViewById(R.id.btn_maxish_brightness);
		btnMaxishBrightness.setOnClickListener(maxishBrightnessListener);

		panelMaxishBrightness = layoutBrightness.findViewById(R.id.panel_maxish_brightness);
		panelMaxishBrightness.setOnClickListener(maxishBrightnessListener);

		setBrightButton(getBrightness());

		txtPercent = (TextView) layoutBrightness.findViewById(R.id.txt_percent);

		// 是否使用系统亮度
		btnSystemBright = (Button) layoutBrightness.findViewById(R.id.btn_system_bright);
		btnSystemBright.setOnClickListener(brightClickListener);

		// Toggle states start from the stored settings; the touch toggle ends up with the
		// touch-change flag set below.
		btnSystemBright.setSelected(ReadSettings.getInstance().isSystemBright());
		panelSystemBrightness = layoutBrightness.findViewById(R.id.panel_system_bright);
		panelSystemBrightness.setOnClickListener(brightClickListener);

		btnBrightTouchChg = (Button) layoutBrightness.findViewById(R.id.btn_bright_touch_chg);
		btnBrightTouchChg.setOnClickListener(brightClickListener);
		btnBrightTouchChg.setSelected(ReadSettings.getInstance().isSystemBright());
		panelBrightTouchChg = layoutBrightness.findViewById(R.id.panel_bright_touch_chg);
		btnBrightTouchChg.setSelected(ReadSettings.getInstance().isTouchChangeEnabled());
		panelBrightTouchChg.setOnClickListener(brightClickListener);

		spLine = layoutBrightness.findViewById(R.id.sp_line);
		spLine2 = layoutBrightness.findViewById(R.id.sp_line2);

		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
		// 150 ms overrides whatever duration the animation resources declare.
		hideAnim.setDuration(150);
		showAnim.setDuration(150);
	}

	/**
	 * 判断系统是否处于自动亮度模式
	 * 
	 * @return
	 */
	public static boolean isAutoBrightness() {
		// Stays false when the mode setting cannot be read.
		boolean sysBrigntness = false;
		try {
			sysBrigntness = SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System
					.getInt(ApplicationInit.appContext.getContentResolver(),
							SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
			Logger.printException(e);
		}
		return sysBrigntness;
	}
	
	/**
	 * Logs the value cached by pushSystemAutoBrightSetting; it changes no setting.
	 */
	public static void popSystemAutoBrightness() {
		Logger.debug("-- system auto brightness:"+isAutoBrightness+ " --");
	}

	
	public static void pushSystemAutoBrightSetting() {
		// Snapshots the current system mode into the shared static field before the app takes over
		// brightness.
		isAutoBrightness = isAutoBrightness();
		Logger.debug("-- system auto brightness:"+isAutoBrightness+ " --");
	}

	
	/**
	 * 仅设值不保存
	 * 
	 * @param activity
	 * @param brightness
	 */
	public static void restoreBrightness(Activity activity, int brightness) {
		// Applies a level to the window without saving it and with isCreateOnGamma false, so the
		// gamma floor can apply but the gamma curve does not.
		if (null == activity) {
			return;
		}

		try {
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			float perence = getBrightPerence(brightness, false);
			params.screenBrightness = perence;
			activity.getWindow().setAttributes(params);
		} catch (Exception e) {
			Logger.printException(e);
		}
	}

	/**
	 * 从系统中恢复自定义的亮度设置值
	 * 
	 * @param activity
	 */
	public static void resumeBrightness(Activity activity) {
		// Picks the source of the level: follow-system gives -1, power-saving mode lets SavePower
		// refresh its profile, and otherwise the custom level is applied.
		if (null == activity) {
			return;
		}
		
		
		if (ReadSettings.getInstance().isSystemBright()) {
			BrightnessRegulator.setBrightness(activity,BRIGHTNESS_BY_SYSTEM);
		} else {
			if(ReadSettings.getInstance().getLightMode() == SavePower.version ) {
				SavePower.getInstance().updateAutoMode();
				SavePower.refreshBrightness(activity);
			} else {
				SavePower.applyBrightnessNow(activity,ReadSettings.getInstance().getCustomBrightness());
			}
		}
	}
	
	/**
	 * Writes into the profile slot chosen by the same mode switch as getBrightness and persists it
	 * with saveParams; outside power-saving mode only the custom value is set.
	 */
	private void saveBrightnessProgress(int progress) {
		ReadSettings settings = ReadSettings.getInstance();
		if(settings.getLightMode() == SavePower.version ) {
			int mode = SavePower.getInstance().getMode();
			switch (mode) {
				case 0:
					SavePower.getInstance().setDayScreenLight(progress);
					break;
				case 1:
					SavePower.getInstance().setNightScreenLight(progress);
					break;
				case 3:
					SavePower.getInstance().setManualScreenLight(progress);
					break;
				default:
					SavePower.getInstance().setDayScreenLight(progress);
					break;
			}
			SavePower.getInstance().saveParams();
		} else {
			settings.setCustomBrightness(progress);
		}
	}	

	/**
	 * 写入系统亮度设置并通知变更
	 * 
	 * @param activity
	 * @param brightness
	 *            0~255
	 */
	public static void saveDeviceBrightness(Activity activity, int brightness) {
		try {
			// Writing system settings needs the WRITE_SETTINGS permission; a failure is logged and
			// the method returns normally.
			Settings.System.putInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			// Notifying the setting URI lets content observers of screen brightness see the new
			// value.
			activity.getContentResolver().notifyChange(
					Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
		} catch (Exception e) {
			Logger.printException(e);
		}
	}

	/**
	 * 设置系统亮度模式是否为自动
	 * 
	 * @param auto
	 */
	public static void setAutoBrightness(boolean auto) {
		// Stores 1 for automatic and 0 for manual in the system mode setting, then notifies
		// observers of that key.
		try {
			Settings.System.putInt(ApplicationInit.appContext.getContentResolver(),
					SCREEN_BRIGHTNESS_MODE,
					auto ? SCREEN_BRIGHTNESS_MODE_AUTOMATIC : SCREEN_BRIGHTNESS_MODE_MANUAL);
			ApplicationInit.appContext.getContentResolver().notifyChange(
					Settings.System.getUriFor(SCREEN_BRIGHTNESS_MODE), null);
		} catch (Exception e) {
			Logger.printException(e);
		}
	}
	
	/**
	 * 设置当前系统亮度
	 * 
	 * @param activity
	 * @param brightness
	 *            0~255、-1
	 */
	public static void setBrightness(Activity activity, int brightness) {
		// Changes only this window's brightness, with the gamma curve applied; the system setting
		// is left unchanged.
		if (null == activity) {
			return;
		}

		try {
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			float perence = getBrightPerence(brightness, true);
			params.screenBrightness = perence;
			activity.getWindow().setAttributes(params);
		} catch (Exception e) {
			Logger.printException(e);
		}
	}

	/**
	 * 设置是否使用系统亮度
	 * 
	 * @param flag 指定 是否使用系统亮度
	 */
	public static void setFollowSystemBrightness(Activity activity, boolean flag) {
		// Following the system sets the window to -1. Leaving it snapshots the auto mode and
		// records the current system level in SavePower's mode set, then reapplies the app level
		// the same way resumeBrightness does.
		if(flag) {
			BrightnessRegulator.setBrightness(activity, BRIGHTNESS_BY_SYSTEM);
			BrightnessRegulator.popSystemAutoBrightness();
		} else {	
			BrightnessRegulator.pushSystemAutoBrightSetting();
			SavePower.getModeSet().setSystemBrightness(SavePower.getSystemBrightness(activity));
			if(ReadSettings.getInstance().getLightMode() == SavePower.version ) {
				SavePower.getInstance().updateAutoMode();
				SavePower.refreshBrightness(activity);
			} else {
				SavePower.applyBrightnessNow(activity,ReadSettings.getInstance().getCustomBrightness());
			}
			
		}
	}

	/**
	 * Disables the manual controls while brightness follows the system; the seek bar is redrawn
	 * after its enabled state changes.
	 */
	private void setViewEnabled(boolean enabled) {
		if (null != panelBrightnessOpeat) {
			panelBrightnessOpeat.setEnabled(enabled);
		}
		if (null != btnMaxishBrightness) {
			btnMaxishBrightness.setEnabled(enabled);
		}
		if (null != panelMinishBrightness) {
			panelMinishBrightness.setEnabled(enabled);
		}
		if (null != this.btnMinishBrightness) {
			btnMinishBrightness.setEnabled(enabled);
		}
		if (null != this.panelMaxishBrightness) {
			panelMaxishBrightness.setEnabled(enabled);
		}
		if (null != this.barBrightness) {
			barBrightness.setEnabled(enabled);
			ViewHelper.refreshProgressBar(barBrightness);
		}
	}

	/**
	 * Does nothing until init has found both step buttons; val uses the 0–255 scale, and the
	 * selected state marks the end that has been reached.
	 */
	private void setBrightButton(int val) {
		if ((null != this.btnMaxishBrightness)
				&& (null != this.btnMinishBrightness)) {
			// At either limit the button for that end is disabled and the other one is
			// re-enabled. The middle branch re-enables both buttons.
			if (val <= 0) {
				btnMinishBrightness.setSelected(true);
				btnMinishBrightness.setEnabled(false);
				btnMaxishBrightness.setSelected(false);
				btnMaxishBrightness.setEnabled(true);
			} else if (val >= 255) {
				btnMaxishBrightness.setSelected(true);
				btnMaxishBrightness.setEnabled(false);
				btnMinishBrightness.setSelected(false);
				btnMinishBrightness.setEnabled(true);
			} else {
				btnMaxishBrightness.setSelected(false);
				btnMaxishBrightness.setEnabled(true);
				btnMinishBrightness.setSelected(false);
				btnMinishBrightness.setEnabled(true);
			}
		}
	}
	
	/**
	 * Truncates to a whole percent: 128 → 50.19 → 50%, and 254 → 99.6 → 99%, so only 255 shows
	 * 100%.
	 */
	private void setTxtPercent(int val) {
		if (null != txtPercent) {
			//defensive code
			try {
				val = (int) (((double) val) / 255F * (double) 100);
				txtPercent.setText(new StringBuilder().append(val).append("%")
						.toString());
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the constructing
	 * thread, which the factory requires to be the main thread.
	 */
	private Handler brightnessHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_BRIGHTNESS_HIDDENT:
				hideBrightnessPanel();
				break;
			
			default:
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	/**
	 * Reads the stored level with the same mode switch as getBrightness and shows it as a
	 * truncated percent.
	 */
	private void setTxtPercent() {
		if (null != txtPercent) {
			int t = 0;
			ReadSettings settings = ReadSettings.getInstance();
			if(settings.getLightMode() == SavePower.version ) {
				int mode = SavePower.getInstance().getMode();
				switch (mode) {
				case 0:
					t = SavePower.getInstance().getDayScreenLight();
					break;
				case 1:
					t = SavePower.getInstance().getNightScreenLight();
					break;
				case 3:
					t = SavePower.getInstance().getManualScreenLight();
					break;
				default:
					t = SavePower.getInstance().getDayScreenLight();
					break;
				}
			} else {
				t = settings.getCustomBrightness();
			}
			t = (int) (((double) t) / 255F * (double) 100);
			txtPercent.setText(new StringBuilder().append(t).append("%")
					.toString());
		}
	}

	private View panelBrightnessOpeat;
	private SeekBar barBrightness;
	private Button btnMinishBrightness;
	private View panelMinishBrightness;
	private Button btnMaxishBrightness;
	private View panelMaxishBrightness;
	private Button btnSystemBright;
	private View panelSystemBrightness;
	private Button btnBrightTouchChg;
	private View panelBrightTouchChg;
	private View panelBrightness;
	private View spLine;
	private View spLine2;
	private ReadSettings settingContent;

	/**
	 * Only user drags change the window live. Calls to setProgress from init, showBrightnessPanel
	 * and the step buttons are ignored here.
	 */
	private SeekBar.OnSeekBarChangeListener brightChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// Dragging cancels the pending auto-hide; the countdown starts again when the
				// finger lifts.
				brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDDENT);

				setBrightness(activity, progress);

				setBrightButton(progress);

				setTxtPercent(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The level is stored once when the drag ends, not at every step of the drag.
			saveBrightnessProgress(seekBar.getProgress());
			delayedHidentBrightnessMessage();
		}
	};

	/**
	 * Setting any click listener makes the panel clickable, so taps on empty panel areas are
	 * consumed there.
	 */
	public View.OnClickListener panelBrightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Steps down from the stored level, not the bar position, and clamps at zero: 5 − 10 = −5 → 0.
	 * The level is saved first, then the bar, window, buttons and label are updated.
	 */
	private View.OnClickListener minishBrightnessListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int brightness = getBrightness();

			brightness = brightness - STEP_BRIGHTNESS;
			brightness = brightness > 0 ? brightness : 0;

			saveBrightnessProgress(brightness);
			if (null != barBrightness) {
				barBrightness.setProgress(brightness);
			}

			setBrightness(activity, brightness);

			setBrightButton(brightness);

			setTxtPercent(brightness);

			delayedHidentBrightnessMessage();
		}
	};

	/**
	 * Steps up from the stored level and clamps at 255: 250 + 10 = 260 → 255.
	 */
	private View.OnClickListener maxishBrightnessListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int brightness = getBrightness();

			brightness = brightness + STEP_BRIGHTNESS;
			brightness = brightness < 255 ? brightness : 255;
			
			saveBrightnessProgress(brightness);
			if (null != barBrightness) {
				barBrightness.setProgress(brightness);
			}

			setBrightness(activity, brightness);
			setBrightButton(brightness);
			setTxtPercent(brightness);

			delayedHidentBrightnessMessage();
		}
	};
	/**
	 * Each toggle's button and its surrounding panel share this handler. Switching system
	 * brightness flips the selection, enables or disables the manual controls, and persists and
	 * applies the flag. It also cancels the pending hide so the panel stays open. The touch-change
	 * toggle only flips and persists its flag.
	 */
	private View.OnClickListener brightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (((id == R.id.btn_system_bright) || (id == R.id.panel_system_bright))
					&& (null != btnSystemBright)) {
				boolean followSystem = !btnSystemBright.isSelected();
				btnSystemBright.setSelected(followSystem);
				setViewEnabled(!followSystem);
				ReadSettings.getInstance().setSystemBright(followSystem);
				BrightnessRegulator.setFollowSystemBrightness(activity, followSystem);
				if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDDENT)) {
					brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDDENT);
				}
			} else if ((id == R.id.panel_bright_touch_chg || id == R.id.btn_bright_touch_chg)
					&& (null != btnBrightTouchChg)) {
				boolean touchChange = !btnBrightTouchChg.isSelected();
				btnBrightTouchChg.setSelected(touchChange);
				ReadSettings.getInstance().setTouchChange(touchChange);
			}
		}
	};

	/**
	 * Returns the panel's top offset inside its parent and caches it once it is positive; before
	 * layout it is 0 and is read again on the next call.
	 */
	public int getBrightPanelHeight() {
		if(brightPanelHeight <= 0) {
			if(null != panelBrightness) {
				brightPanelHeight = panelBrightness.getTop();
			}
		}
		return brightPanelHeight;
	}
	
	/**
	 * Always cancels the pending auto-hide. When check passes, the listener is told the panel is
	 * hidden even if it was already hidden.
	 */
	public void hideBrightnessPanel() {
		
		if (null != brightnessHandler) {
			if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDDENT)) {
				brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDDENT);
			}
		}
		View panel = panelBrightness;
		if (check() && null != panel ) {
			boolean isShowing = isBrightnessShow();
			if(isShowing) {
				// The hide animation starts before the visibility is set to GONE.
				if(null != hideAnim) {
					panel.startAnimation(hideAnim);
				}
				panel.setVisibility(View.GONE);
			}
			if (null != brightnessListener) {
				brightnessListener.onPanelHidden(panelBrightness);
			}
		}
	}
	
	/**
	 * A null point or a point above the panel's top edge hides the panel; touches at or below that
	 * edge leave it open.
	 */
	public void hideBrightnessPanel(PointF pointF) {
		if(null == pointF || pointF.y < getBrightPanelHeight()) {
			hideBrightnessPanel();
		}
	}
	

	public boolean isBrightnessShow() {
		return null != panelBrightness
				&& panelBrightness.getVisibility() == View.VISIBLE;
	}

	/**
	 * Cancels the auto-hide so it does not fire while paused; the panel keeps its current
	 * visibility.
	 */
	public void pause() {
		if (null != brightnessHandler) {
			if (brightnessHandler.hasMessages(MESSAGE_BRIGHTNESS_HIDDENT)) {
				brightnessHandler.removeMessages(MESSAGE_BRIGHTNESS_HIDDENT);
			}
		}

	}

	/**
	 * Removes the panel from the host and drops the activity, after which check fails and show and
	 * hide return early.
	 */
	public void release() {
		if ((null != layoutShell) && (null != layoutBrightness)) {
			layoutShell.removeView(layoutBrightness);
			layoutBrightness = null;
		}

		if (null != showAnim) {
			showAnim = null;
		}

		if (null != hideAnim) {
			hideAnim = null;
		}

		brightnessListener = null;
		activity = null;
	}

	/**
	 * Callbacks registered through setOnBrightnessListener; the panel's show and hide paths report
	 * through onPanelShown and onPanelHidden.
	 */
	public static interface BrightnessListener {
		public void onBrightnessChanged(View view, int newBrightness);

		public void onBrightnessReset();

		public void onPanelHidden(View view);

		public void onPanelTouched(View view);

		public void onPanelShown(View view);
	}

	/**
	 * Public entry to the private store, using the same mode-based slot selection.
	 */
	public void saveProgressData(int progress) {
		saveBrightnessProgress(progress);
	}
	
	public int getBrightData() {
		return getBrightness();
	}
	
	public void setOnBrightnessListener(BrightnessListener l) {
		this.brightnessListener = l;
	}
	
	/**
	 * Updates the shared snapshot and the system toggle's look only; nothing is applied to the
	 * window or persisted.
	 */
	public void setAutoBrightnessOutside(boolean data) {
		isAutoBrightness = data;
		this.btnSystemBright.setSelected(data);
	}
	
	/**
	 * Applies the level to the window and refreshes the buttons and label, but does not move the
	 * seek bar or store the value.
	 */
	public void setProgressData( int data) {
		BrightnessRegulator.setBrightness(activity, data);
		setBrightButton(data);
		setTxtPercent(data);			
	}
	
	/**
	 * Day-mode state the panel was last styled for; it starts at -1, so the first show restyles
	 * unless the settings report -1 themselves.
	 */
	private int mLaseDayModeState = -1;
	
	/**
	 * Restyling, the percent refresh and the show animation happen only when the panel is hidden.
	 * Bar, buttons, label and toggle are reloaded from the settings on every call. The auto-hide
	 * countdown does not start here; it begins with the first drag release or step tap.
	 */
	public void showBrightnessPanel() {

		if (!check() || null == panelBrightness || settingContent == null) {
			return;
		}

		if (!isBrightnessShow()) {
			boolean isThemeChange = mLaseDayModeState != ReadSettings
					.getInstance().getDayModeState();
			if (isThemeChange) {
				mLaseDayModeState = ReadSettings.getInstance().getDayModeState();
			}

			if (isThemeChange) {

				// forceDayMode makes the panel use the dark resource set even when the dark theme
				// is off.
				boolean dark = ReadSettings.getInstance().isDarkTheme()
						|| forceDayMode;
				ThemeResources.applySeekBarStyle(barBrightness, dark);
				panelBrightContent.setBackgroundDrawable(ThemeResources
						.getDrawable("text_buttom_bg", dark));
				txtPercent.setBackgroundDrawable(ThemeResources.getDrawable(
						"tv_percent_bg", dark));
				txtPercent.setTextColor(ThemeResources.getColor("tv_percent_text", dark));
				spLine.setBackgroundResource(ThemeResources
						.getThemeResourceId(
								"drawable",
								"menu_bottom_repeat_driver_vertical", dark));

				spLine2.setBackgroundResource(ThemeResources
						.getThemeResourceId(
								"drawable",
								"menu_bottom_repeat_driver_vertical", dark));

				panelSystemBrightness.setBackgroundResource(ThemeResources
						.getThemeResourceId(
								"drawable",
								"panel_setting_selector",
								R.drawable.bg_setting_item_selector, dark));

				panelBrightTouchChg.setBackgroundResource(ThemeResources
						.getThemeResourceId(
								"drawable",
								"panel_setting_selector",
								R.drawable.bg_setting_item_selector, dark));

				btnSystemBright.setBackgroundDrawable(ThemeResources
						.getDrawable("checkbox_2_selector",
								R.drawable.checkbox_2_selector, dark));


				btnBrightTouchChg.setBackgroundDrawable(ThemeResources.getDrawable("checkbox_2_selector",
						R.drawable.checkbox_2_selector, dark));
			}

			setTxtPercent();
			panelBrightness.setVisibility(View.VISIBLE);
			panelBrightness.startAnimation(showAnim);
		}

		final int brightness = getBrightness();
		if (null != barBrightness) {
			barBrightness.setProgress(brightness);
		}

		setBrightButton(brightness);
		setTxtPercent(brightness);

		// While brightness follows the system, the manual controls are shown disabled.
		final boolean followSystem = settingContent.isSystemBright();
		if (null != btnSystemBright) {
			btnSystemBright.setSelected(followSystem);
		}
		setViewEnabled(!followSystem);

		if (null != brightnessListener) {
			brightnessListener.onPanelShown(panelBrightness);
		}
	}
	
	public void setForceDayMode(boolean forceDayMode) {
		// Takes effect only at the next show that follows a day-mode state change, since styling
		// is skipped otherwise.
		this.forceDayMode = forceDayMode;
	}
	
	public void userSystemLight(boolean isUseSystem) {
		// Persists the flag and applies it to the window; the panel's toggle and control states
		// are refreshed the next time the panel is shown.
		ReadSettings.getInstance().setSystemBright(isUseSystem);
		BrightnessRegulator.setFollowSystemBrightness(activity, isUseSystem);
	}
}
