/*
 * Hosts the reader's settings screen. It binds rows, toggles, seek bars and option strips to
 * ReadSettings, ScreenSettings, AppUtils and PlaySettings, and mirrors text-related changes in an
 * embedded TextDemoPanel preview. onCreate inflates the layout and the reusable page-setting view,
 * then runs initData, initView and initDemoPanel in that order. initView needs the flags initData
 * loads, and later refreshes need the demo panel. onResume reloads typefaces and calls
 * onSettingsRefresh, which copies the stored values into the views. Numbered dialogs are built
 * lazily through showDialog and onCreateDialog, and all but the page-setting dialog are discarded
 * on dismiss.
 */
package com.tormelin.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tormelin.AboutActivity;
import com.tormelin.AnalyticsHelper;
import com.tormelin.AppConfig;
import com.tormelin.AppConfig2;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.SimpleBrowserActivity;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.cache.BookCacheUtils;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.panel.BasePanel;
import com.tormelin.speech.PlaySettings;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.storage.FileUtils;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.power.ScreenSettings;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareUiActivity;
import com.tormelin.tts.TtsEngine;
import com.tormelin.tts.TtsFactory;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class SettingAll extends BaseActivity
{

    /**
     * Reader controller that receives lifecycle and back-key calls; each site that forwards to it
     * checks it for null first.
     */
    private BasePanel readerController = null;
    /**
     * Dialog ids passed to showDialog. onCreateDialog and onPrepareDialog switch on the same
     * values, so a new id needs a case in both.
     */
    private static final int DIALOG_FONT_SIZE = 1;
    private static final int DIALOG_FONT_SPACING = 3;
    private static final int DIALOG_LINE_SPACING = 4;
    private static final int DIALOG_SOUND = 5;
    private static final int DIALOG_ORIENTATION = 8;
    private static final int DIALOG_PAGE_SETTING = 9;
    private static final int DIALOG_KEEP_SCREEN_ON = 10;
    private BaseDialog currentDialog = null;
    /**
     * Labels indexed by UI position 0..2, not by the stored orientation mode. onCreate fills them
     * from R.array.orientation_option before any view reads them.
     */
    private static String[] orientationOptions;
    /**
     * Request code for TypefaceActivity. onActivityResult re-reads the chosen font name only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_FONT_STYLE = 4001;

    private static final String CURRENT_TAB_KEY = "currentTab";  
    private String strBold;
    private String strItalic;
    private String strUnderline;
    /**
     * Set by refreshDemo from whether ReadSettings returns a non-null bold, italic or underline
     * style, then passed to updateFontStyleLabel.
     */
    private boolean isBold;
    private boolean isItalic;
    private boolean isUnderline;
    /**
     * The same singleton as ReadSettings.getInstance(). refreshAllViews calls reloadSettings on it
     * before reading the download flags.
     */
    private ReadSettings settingConfig;
    private static CryptoHelper utilHelper = new CryptoHelper();

    private FontSettingPanel fontSettingHelper;
    private ArrayList<ProtocolData.FontInfo> fontInfoList;
    /**
     * Twelve preset text colors. onActivityResult treats a result code from 0 to 11 on request 1
     * as an index into this array.
     */
    public static final int[] PRESET_COLORS = {
    	Color.rgb(0, 0, 0), Color.rgb(17, 37, 186), Color.rgb(20, 71, 100), Color.rgb(22, 143, 219),
    	Color.rgb(51, 0, 0), Color.rgb(82, 116, 32), Color.rgb(112, 186, 6), Color.rgb(127, 26, 242),
    	Color.rgb(153, 153, 153), Color.rgb(205, 1, 1), Color.rgb(209, 26, 203), Color.rgb(255, 255, 255) };

    /**
     * Linear search for the position of an exact ARGB match. A color not in the table also yields
     * 0, the same index as black, so callers cannot tell the two cases apart.
     */
    static public int indexOfColor(int color) {
		for (int i = 0; i < PRESET_COLORS.length; i++) {
			if (color == PRESET_COLORS[i])
				return i;
		}
		return 0;
	}
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
    	super.onCreate (savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Inflated once without a parent and reused each time the page-setting dialog is shown.
        // Its checkbox states therefore persist between showings until bindPageSettingOptions
        // resets them.
        pageSettingView = View.inflate(SettingAll.this, R.layout.layout_page_setting, null);
        orientationOptions =
                getResources().getStringArray(R.array.orientation_option);
        // initView must follow initData, which loads the sign and charge flags that initView
        // applies to the buttons; initDemoPanel must run before any refresh touches demoPanel.
        settingConfig=ReadSettings.getInstance();
        initData();
        initView();
        initDemoPanel();
        
        showVersion();
        showSharePoint();//已共享点的状态栏显示
    }

    @Override
    public void onDestroy() {
    	// The preview bitmap is released and the field cleared before the superclass teardown, so
    	// nothing may use demoPanel after this point.
    	demoPanel.recycleBitmap();
    	demoPanel = null;
    	System.gc();
        super.onDestroy();
        if(readerController!=null) readerController.onDestroy();
    }

    @Override
    protected void onPause () {
        super.onPause();
        if(readerController!=null) readerController.onPause();
    }

    /**作用：搜索指定的后缀名*/
    private boolean endsWithAnySuffix(String fileName, String[] suffixes) {
      // Matches a suffix only exactly as given or fully upper-cased. With ".jpg", a name ending
      // ".JPG" passes but ".Jpg" does not.
      for (String suffix : suffixes)
         if (fileName.endsWith(suffix) || fileName.endsWith(suffix.toUpperCase())) {
            return true;
         }
		return false;
	}

    /**作用：按图片后缀名和文件大小过滤*/
    public class ImageFileFilter implements FileFilter {

		/**
		 * Accepts a file only when its name ends with one of the R.array.fileEndingImage suffixes
		 * and File.length() is at most 0x032000 bytes. A file that does not exist reports length 0
		 * and so passes the size test.
		 */
		@Override
		public boolean accept(File pathname) {
			String pathName = pathname.getName();
			return endsWithAnySuffix(pathName, getResources().getStringArray(R.array.fileEndingImage))
					&& pathname.length() <= 0x032000; 
		}
    }

    /**
     * Selects exactly the view identical to v and clears the others; a view not in the array
     * leaves all three unselected.
     */
    private void selectOrientationView(View v) {
		for (int i = 0; i < screenOrientationViews.length; i++) {
			if (v == screenOrientationViews[i])
				screenOrientationViews[i].setSelected(true);
			else
				screenOrientationViews[i].setSelected(false);
		}
	}

    /**
     * Three orientation choices indexed by UI position, filled in initView.
     */
    public TextView[] screenOrientationViews = new TextView[3];

    private View.OnClickListener screenOrientationClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			// Reference comparison finds the tapped view's position, which applyScreenOrientation
			// converts to a stored mode before the highlight moves.
			for (int i = 0; i < screenOrientationViews.length; i++) {
				if (v == screenOrientationViews[i])
					applyScreenOrientation(i);
			}
			selectOrientationView(v);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

		}
	};

	/**
	 * Selects only the view identical to v, so the highlight always shows at most one page-turn
	 * mode.
	 */
	private void selectPageTurnView(View v) {
		for (int i = 0; i < pageTurnModeViews.length; i++) {
			pageTurnModeViews[i].setSelected(v == pageTurnModeViews[i]);
		}
	}

	/**
	 * Five cumulative-time choices; tapping index i stores i as the ReadSettings cumulate time.
	 */
	public TextView[] eyeStrainViews = new TextView[5];

	/**
	 * Four page-turn choices whose indices 0..3 are the cases applyPageTurnMode handles.
	 */
	public TextView[] pageTurnModeViews = new TextView[4];

	// 翻页方式
	private View.OnClickListener pageTurnClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			// Only the matching index is written to settings; the highlight update that follows
			// keeps the stored mode and the selection in step.
			for (int i = 0; i < pageTurnModeViews.length; i++) {
				if (v == pageTurnModeViews[i]) {
					applyPageTurnMode(i);
				}
			}
			selectPageTurnView(v);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Wi-Fi state is pushed back through SavePower only when the stored power-saving version
		// equals SavePower.version.
		if (ReadSettings.getInstance().getSavePowerVersion() == SavePower.version) {
			SavePower.getInstance().updateWifi(SettingAll.this, SavePower.getInstance().isWifiOn());
		}

		// Typefaces are reloaded before onSettingsRefresh, because its refreshDemo step checks the
		// stored font name against ColorTypefaces.
		ColorTypefaces.loadTypefaces();// 设置字体

		if (fontSettingHelper != null) {
			fontSettingHelper.onThemeChanged();
		}
		if(readerController!=null) readerController.onResume();
		// Copies the stored settings into the views each time the screen returns, which picks up
		// changes made in the sub-screens this activity launches.
		onSettingsRefresh();
	}

	/**
	 * Construction failures are logged and swallowed, leaving fontSettingHelper null; onResume and
	 * onKeyDown check it for null before use.
	 */
	private void initFontSettingHelper() {
		try {
			fontSettingHelper = new FontSettingPanel(this, demoPanel);
		} catch (Exception e) {
			Logger.d(e);
		}

	}

	/**
	 * Uses fontSettingHelper without a null check, so the helper must have been constructed before
	 * this is called.
	 */
	public void refreshFonts() {
		fontSettingHelper.reloadFonts();
	}

	public void setFontList(ArrayList<ProtocolData.FontInfo> list) {
		fontSettingHelper.setFontList(list);
	}

	@Override
	public ViewType getActivityType() {
		return ViewType.color_setting;
	}

	private void initReaderHelper() {
		try {
			fontSettingHelper = new FontSettingPanel(this, demoPanel);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	/**
	 * Seeds the SettingScheme directory with the default asset schemes when it is missing or
	 * empty, with listFiles returning null or zero entries. It then ensures the file for the
	 * active day or night scheme exists. Any exception is only logged.
	 */
	private void backupSettingScheme()
	{
		try {
			
			File testCanUseFile = new File(StorageUtils
					.getWritablePath("SettingScheme/"));
			
			if(!testCanUseFile.exists())
			{
				resetFontScheme();
			}
			else
			{
				File[] usableSchemes = testCanUseFile.listFiles();
				if (usableSchemes == null || usableSchemes.length == 0)
					resetFontScheme();
			}
			// Chooses the day scheme in day mode and the night scheme otherwise; the false
			// argument is passed through to FileUtils.ensureSchemeFile.
			FileUtils.ensureSchemeFile(ReadSettings.getInstance().isDayMode()?ReadSettings.getInstance().getDayScheme():ReadSettings.getInstance().getNightScheme(),false);
		} catch (Exception e) {
			Logger.d(e);
		}

	}

	/**
	 * The reset flag is set only after saveSchemes returns without throwing; on failure it is left
	 * as it was.
	 */
	private void resetFontScheme() {
		try {
			// 载入系统配置文件并写复位配置
			FileUtils.saveSchemes(TextBackSchemeLoader.loadDefaultAssetSchemes());

			ReadSettings.getInstance().setSchemesReset(true);
		} catch (Exception e) {
			Logger.d(e);
		}
	}

	private FrameLayout containerView;
	/**
	 * Mirror flags for the sign tip, the floating sign button and the charge confirmation.
	 * initData loads them, and the click listeners toggle them and persist them through AppUtils.
	 */
	private boolean everydaySignChecked;
	private boolean signChecked;
	private boolean chapterRewardChecked;
	private Button everydaySignButton;
	private Button signSelectedButton;
	/**
	 * The three style labels are read once here and reused by updateFontStyleLabel for every
	 * refresh.
	 */
	private void initData() {
		strBold = getString(R.string.bold_type);
		strItalic = getString(R.string.italic_type);
		strUnderline = getString(R.string.underline);
		everydaySignChecked = AppUtils.isSignTip();
		signChecked = AppUtils.isSuspendingSignShow();
		chapterRewardChecked = AppUtils.isChargeConfirmed();
	}



	private void initView() {
		// Read once and reused for the API checks on the sound row and the keep-screen-on panel.
		int sdkVersionInt = Build.VERSION.SDK_INT;

		//声音设置
		findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
		findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);

		// Both sound rows are already hidden above, and no branch here shows them again. For the
		// matching package below API 21 the row only gets its click listener, which opens
		// DIALOG_SOUND. Other AndReader builds force PlaySettings simulate type 1.
		if(AppConfig.isAndReader){
			if (this.getPackageName().compareToIgnoreCase("com.jiasoft.swreader") == 0 && sdkVersionInt < 21) {

				findViewById(R.id.label_sound_setting).setOnClickListener(settingPanelClickListener);
			} else {

				findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
				findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);
				PlaySettings.setSimulateType(1);
			}
		}else{

			findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
			findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);
		}

		// 字体样式
		findViewById(R.id.label_font_style).setOnClickListener(settingPanelClickListener);
		// 字间距
		findViewById(R.id.label_font_spacing).setOnClickListener(settingPanelClickListener);
		// 行间距
		findViewById(R.id.label_line_spacing).setOnClickListener(settingPanelClickListener);
		// 文字属性
		findViewById(R.id.label_font_type).setOnClickListener(settingPanelClickListener);

		// 软件语言
		LinearLayout languageButton=(LinearLayout)findViewById(R.id.language_setting);
		View languageLine=findViewById(R.id.language_setting_underline);
		// 暂隐藏该功能
		languageButton.setVisibility(View.GONE);
		languageLine.setVisibility(View.GONE);
		// The listener stays attached while the row is GONE, so making the row visible again is
		// enough to reopen SettingLanguageActivity.
		languageButton.setOnClickListener(settingPanelClickListener);

		// 清除缓存
		findViewById(R.id.layout_clear_cache).setOnClickListener(settingPanelClickListener);
		// about
		findViewById(R.id.panel_about).setOnClickListener(settingPanelClickListener);
		// 隐私政策、服务条款
		findViewById(R.id.panel_privacy).setOnClickListener(settingPanelClickListener);
		// 意见反馈
		findViewById(R.id.panel_feed_back).setOnClickListener(settingPanelClickListener);
		// 面对面传书
		View sharePanel = findViewById(R.id.panel_share_app);
		View spDividerView = findViewById(R.id.divider_share_app);
		sharePanel.setOnClickListener(settingPanelClickListener);
		// One resource flag controls both the share panel and its divider, so they appear or
		// vanish together.
		boolean show_shareclient = getResources().getBoolean(R.bool.show_share_client);
		sharePanel.setVisibility(show_shareclient ? View.VISIBLE : View.GONE);
		spDividerView.setVisibility(show_shareclient ? View.VISIBLE : View.GONE);
		
		// 网络测速
		findViewById(R.id.panel_net_check).setOnClickListener(settingPanelClickListener);

		// The feedback row shows only when ShareApiProvider.isShareSupported returns true for this
		// activity.
		findViewById(R.id.panel_feed_back).setVisibility(
				ShareApiProvider.isShareSupported(SettingAll.this) ? View.VISIBLE
						: View.GONE);
		
		aboutPointView = (ImageView) findViewById(R.id.about_point);
		aboutNumView = (TextView) findViewById(R.id.text_about_num);

		// 恢复默认设置
		findViewById(R.id.back_default_setting).setOnClickListener(settingPanelClickListener);
		//自动启动每日签到
		everydaySignButton = (Button)findViewById(R.id.everyday_sign_selected);
		// Initial selection comes from the flags loaded in initData. The button and its
		// surrounding row share signListener, so a tap on either toggles the same flag.
		everydaySignButton.setSelected(everydaySignChecked);
		everydaySignButton.setOnClickListener(signListener);
		findViewById(R.id.everyday_sign).setOnClickListener(signListener);
		//显示隐藏签到浮标
		signSelectedButton = (Button)findViewById(R.id.bt_sign_selected);
		signSelectedButton.setSelected(signChecked);
		signSelectedButton.setOnClickListener(signListener);
		findViewById(R.id.ll_suspending_sign).setOnClickListener(signListener);

		soundTypeView =(TextView)findViewById(R.id.sound_type_value);
		fontSizeView = (TextView) findViewById(R.id.font_size_value);
		findViewById(R.id.label_font_size).setOnClickListener(settingPanelClickListener);
		fontStyleView = (TextView) findViewById(R.id.font_style_value);
		fontSpacingView = (TextView) findViewById(R.id.font_spacing_value);
		lineSpacingView = (TextView) findViewById(R.id.line_spacing_value);
		fontTypeView = (TextView) findViewById(R.id.font_type_value);

		containerView = (FrameLayout) findViewById(R.id.container);
		// Both seek bars write straight to ReadSettings while they move, independently of the
		// spacing dialogs.
		line_spacing_seekBar = (SeekBar) findViewById(R.id.line_spacing_seekbar);
		line_spacing_seekBar.setOnSeekBarChangeListener(lineSpacingChangeListener);
		font_spacing_seekBar = (SeekBar) findViewById(R.id.font_spacing_seekbar);
		font_spacing_seekBar.setOnSeekBarChangeListener(fontSpacingChangeListener);

		read_setting_layout = (LinearLayout) findViewById(R.id.read_setting_layout);
		read_setting_layout.setOnClickListener(settingPanelClickListener);
		
		typeSet_layout = (LinearLayout) findViewById(R.id.typeset_setting_layout);
		typeSet_layout.setOnClickListener(settingPanelClickListener);

		read_speech_layout = (LinearLayout) findViewById(R.id.read_speech_layout);
		read_speech_layout.setOnClickListener(settingPanelClickListener);
		// The speech row and its divider follow the same resource flag.
		read_speech_layout.setVisibility(ResourceUtil.getBoolean2(R.bool.is_show_text_to_speech) ? View.VISIBLE : View.GONE);
		findViewById(R.id.dv_read_speech_layout).setVisibility(ResourceUtil.getBoolean2(R.bool.is_show_text_to_speech) ? View.VISIBLE : View.GONE);
		
		// 翻页设置
		pageSetting_layout = (LinearLayout) findViewById(R.id.panel_page_setting);
		pageSetting_layout.setOnClickListener(settingPanelClickListener);
		
		// The Spain and stories product flags hide the orientation panel, its option strip and its
		// divider.
		if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) || ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
			findViewById(R.id.panel_screen_orientation).setVisibility(View.GONE);
			findViewById(R.id.ll_panel_screen_orientation).setVisibility(View.GONE);
			findViewById(R.id.divider_panel_screen_orientation).setVisibility(View.GONE);
		}
		
		// 常亮
		boolean isSystemEnable = true;
		// From API 23 the keep-screen-on panels appear only when the app may write system
		// settings; on older versions they always show.
		if (sdkVersionInt >= 23) {
			isSystemEnable = Settings.System.canWrite(this);
		}
		findViewById(R.id.panel_keep_screen_on).setVisibility(isSystemEnable ? View.VISIBLE : View.GONE);
		findViewById(R.id.panel_keep_screen_on_1).setVisibility(isSystemEnable ? View.VISIBLE : View.GONE);
		orientationView = (TextView) findViewById(R.id.text_orientation);
		eyeStrainView = (TextView) findViewById(R.id.text_eye_strain);
		keepScreenOnView = (TextView) findViewById(R.id.text_keep_screen_on);

		downloadAnimationView = findViewById(R.id.checkbox_download_animation);
		downloadAnimationView.setOnClickListener(downloadOptionListener);
		findViewById(R.id.panel_download_animation).setOnClickListener(downloadOptionListener);
		downloadSoundView = findViewById(R.id.checkbox_download_sound);
		downloadSoundView.setOnClickListener(downloadOptionListener);
		findViewById(R.id.panel_download_sound).setOnClickListener(downloadOptionListener);

		// Array order sets UI positions 0..2, which applyScreenOrientation and refreshAllViews map
		// to and from stored modes.
		screenOrientationViews[0] = (TextView) findViewById(R.id.screen_orientation_1);
		screenOrientationViews[1] = (TextView) findViewById(R.id.screen_orientation_2);
		screenOrientationViews[2] = (TextView) findViewById(R.id.screen_orientation_3);

		screenOrientationViews[0].setOnClickListener(screenOrientationClickListener);
		screenOrientationViews[1].setOnClickListener(screenOrientationClickListener);
		screenOrientationViews[2].setOnClickListener(screenOrientationClickListener);

		eyeStrainViews[0] = (TextView) findViewById(R.id.eye_strain_1);
		eyeStrainViews[1] = (TextView) findViewById(R.id.eye_strain_2);
		eyeStrainViews[2] = (TextView) findViewById(R.id.eye_strain_3);
		eyeStrainViews[3] = (TextView) findViewById(R.id.eye_strain_4);
		eyeStrainViews[4] = (TextView) findViewById(R.id.eye_strain_5);

		eyeStrainViews[0].setOnClickListener(eyeStrainClickListener);
		eyeStrainViews[1].setOnClickListener(eyeStrainClickListener);
		eyeStrainViews[2].setOnClickListener(eyeStrainClickListener);
		eyeStrainViews[3].setOnClickListener(eyeStrainClickListener);
		eyeStrainViews[4].setOnClickListener(eyeStrainClickListener);

		keepScreenOnViews[0] = (TextView) findViewById(R.id.screen_on_1);
		keepScreenOnViews[1] = (TextView) findViewById(R.id.screen_on_2);
		keepScreenOnViews[2] = (TextView) findViewById(R.id.screen_on_3);
		keepScreenOnViews[3] = (TextView) findViewById(R.id.screen_on_4);
		keepScreenOnViews[0].setOnClickListener(keepScreenOnClickListener);
		keepScreenOnViews[1].setOnClickListener(keepScreenOnClickListener);
		keepScreenOnViews[2].setOnClickListener(keepScreenOnClickListener);
		keepScreenOnViews[3].setOnClickListener(keepScreenOnClickListener);

		// Order matches cases 0..3 of applyPageTurnMode: cover, slide, vertical and no animation,
		// per its comments.
		pageTurnModeViews[0] = (TextView) findViewById(R.id.turn_page_sim_tv);
		pageTurnModeViews[1] = (TextView) findViewById(R.id.turn_page_sli_tv);
		pageTurnModeViews[2] = (TextView) findViewById(R.id.turn_page_ud_tv);
		pageTurnModeViews[3] = (TextView) findViewById(R.id.turn_page_no_tv);

		pageTurnModeViews[0].setOnClickListener(pageTurnClickListener);
		pageTurnModeViews[1].setOnClickListener(pageTurnClickListener);
		pageTurnModeViews[2].setOnClickListener(pageTurnClickListener);
		pageTurnModeViews[3].setOnClickListener(pageTurnClickListener);
		
		View chapterRewardTip = findViewById(R.id.ll_chapter_reward_tip) ;
		chapterRewardTip.setOnClickListener(chapterRewardListener);
		chapterRewardTip.setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
		findViewById(R.id.dv_chapter_reward_tip).setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
		
		chapterRewardSelector = (Button) findViewById(R.id.chapter_reward_selecter);
		// The selector is shown selected when the charge confirmation is off; its state is always
		// the inverse of chapterRewardChecked.
		chapterRewardSelector.setSelected(!chapterRewardChecked);
		chapterRewardSelector.setOnClickListener(chapterRewardListener);
		
		View debugBtn = findViewById(R.id.panel_debug);
		// The debug entry is visible only when TestConfig reports debug mode.
		debugBtn.setVisibility(com.tormelin.changdulib.TestConfig.getInstance().isDebug() ? View.VISIBLE : View.GONE);
		debugBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				DebugCenterActivity.start(v.getContext());

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Maps a UI position to the stored mode with (position + 2) % 3, so 0 becomes 2, 1 becomes 0
	 * and 2 becomes 1. refreshAllViews and DIALOG_ORIENTATION undo this with (mode + 1) % 3.
	 * Position 0 also sends an analytics event. Every call flags the reader properties as changed
	 * and clears the cached book pages asynchronously.
	 */
	private void applyScreenOrientation(int orientation) {

		if (orientationView != null)
			orientationView.setText(orientationOptions[orientation]);
		if (orientation == 0) {
			AnalyticsHelper.reportUmengEventWithLabel(this, "CBL-SZ-003", "侧边栏-设置-重力感应开关");
		}

		int mode = orientation;
		mode = mode + 2;
		mode = mode % 3;

		keepProperties = true;
		ReadSettings.getInstance().setPropertiesChanged(true);
		ReadSettings.getInstance().setScreenOrientation(mode);

		BookCacheUtils.clearCacheAsync();// 取消内存缓存

	}

	public TextView keepScreenOnView;
	private TextView spaceSettingView;
	private ImageView aboutPointView;
	private Button chapterRewardSelector;

	public TextView soundTypeView;
	public TextView fontStyleView;
	public TextView fontSpacingView;
	public TextView lineSpacingView;
	public TextView fontTypeView;
	private SeekBar line_spacing_seekBar;
	private SeekBar font_spacing_seekBar;
	/**
	 * Separator used by updateFontStyleLabel to join the bold, italic and underline labels.
	 */
	private static final String SEPARATOR = " ";

	private TextView aboutNumView;
	private View pageSettingView;

	/**
	 * Shows the new-feature dot while AppUtils.isFace2Face is set; the share panel click clears
	 * that flag and hides the dot again.
	 */
	public void showSharePoint() {
		if (AppUtils.isFace2Face())
			findViewById(R.id.share_app_point).setVisibility(View.VISIBLE);
	}

	/**
	 * On any lookup failure the version stays empty, so the label reads just "V". The about dot is
	 * hidden every time this runs.
	 */
	public void showVersion() {
    	String Version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			Version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		aboutPointView.setVisibility(View.INVISIBLE); 
		aboutNumView.setText("V"+ Version);

	}

	/**
	 * Called at startup and again from saveFontStyle, so the preview reloads its settings whenever
	 * the font name is saved.
	 */
	private void initDemoPanel() {
		// 实例化Panel
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.loadSettings();
		demoPanel.refresh();
		demoPanel.invalidate();

	}

	private LinearLayout typeSet_layout;
	private TextDemoPanel demoPanel;
	
	private LinearLayout read_setting_layout;
	
	private LinearLayout read_speech_layout;

	/**
	 * Re-enables the clear-cache row in case its click handler left it disabled.
	 */
	private void onSettingsRefresh() {
		refreshAllViews();
		findViewById(R.id.layout_clear_cache).setClickable(true);
	}

	/**
	 * Copies stored values into each view, with null checks on views that may be absent. Several
	 * rows are synced by performClick on their option strip. That runs the strip's listener, which
	 * writes the same value back to settings and sends an analytics click.
	 */
	private void refreshAllViews() {
		if (orientationView != null) {

			// A stored mode m is shown at UI position (m + 1) % 3; for example, mode 0 selects
			// position 1 and mode 2 selects position 0.
			orientationView.setText(orientationOptions[(settingContent.getScreenOrientation() + 1) % 3]);

            selectOrientationView(screenOrientationViews[(ReadSettings.getInstance().getScreenOrientation() + 1) % 3]);
        }
        updateSortLabel(settingContent.getSortType());

		if (eyeStrainView != null) {

			// An index past the options array falls back to 0. With five labels, a stored 7
			// displays option 0, and the performClick below then stores 0.
			int cumulateTime = settingContent.getCumulateTime();
			if (cumulateTime >= getResources().getStringArray(R.array.options_cumulate_time).length) {
				cumulateTime = 0;
			}
            eyeStrainView.setText(getResources().getStringArray(R.array.options_cumulate_time)[cumulateTime]);
            eyeStrainViews[cumulateTime].performClick();
        }
		if (keepScreenOnView != null) {
			// The keep-screen-on index is used unchecked on both the options array and the
			// four-view strip, so it must fit both.
			keepScreenOnView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[ScreenSettings
					.getKeepScreenOn()]);
			keepScreenOnViews[ScreenSettings.getKeepScreenOn()].performClick();
		}
		if (spaceSettingView != null) {
			spaceSettingView.setText(getResources().getStringArray(R.array.options_space_setting)[settingContent
					.getSpaceSetting()]);
		}
		if (everydaySignButton != null) {
			everydaySignButton.setSelected(AppUtils.isSignTip());
		}
		if (signSelectedButton != null) {
			// Reloads signChecked from AppUtils so the next toggle flips the persisted value.
			signChecked = AppUtils.isSuspendingSignShow();
			signSelectedButton.setSelected(signChecked);
		}
		if(lineSpacingView!=null){
			lineSpacingView.setText(""+ReadSettings.getInstance().getLineSpacing());
			line_spacing_seekBar.setProgress(ReadSettings.getInstance().getLineSpacing());
		}
		if(fontSpacingView!=null){
			fontSpacingView.setText(""+ReadSettings.getInstance().getFontSpacing());
			font_spacing_seekBar.setProgress(ReadSettings.getInstance().getFontSpacing());
		}
		// The reload happens before the download checkboxes read their flags, so they reflect what
		// is persisted.
		settingConfig.reloadSettings();
		downloadAnimationView.setSelected(settingConfig.isDownloadAnimationEnabled());
		downloadSoundView.setSelected(settingConfig.isDownloadSoundEnabled());
		refreshDemo();
		
		if (chapterRewardSelector != null)
		{
			chapterRewardSelector.setSelected(!chapterRewardChecked);
		}
	}

	private View downloadAnimationView;

	private View downloadSoundView;
	
	// 刷新示例
	private void refreshDemo() {
		// Font size is stored as an index, and the preview and label draw at index + 12, so index
		// 4 gives 16. A negative index is treated as 0 for the preview only.
		demoPanel.setColor(settingContent.getTextColor());                                                                                             
		int size = ReadSettings.getInstance().getFontSizeIndex();
		if (size < 0)
			size = 0;
		demoPanel.setTextsize(size + 12);
		// A stored -1 means unset, in which case the preview uses line spacing 4 and font spacing
		// 0.
		int spacing = ReadSettings.getInstance().getLineSpacing();
		if (spacing != -1)
			demoPanel.setV_spacing(spacing);
		else
			demoPanel.setV_spacing(4);

		int hspacing = ReadSettings.getInstance().getFontSpacing();
		if (hspacing != -1)
			demoPanel.setH_spacing(hspacing);
		else
			demoPanel.setH_spacing(0);

		// A non-null style object counts as the attribute being on. The preview only receives true
		// here, and loadSettings below reapplies the stored settings.
		if (ReadSettings.getInstance().getBoldStyle() != null) {
			isBold = true;
			demoPanel.setBoldText(true);
		} else
			isBold = false;
		if (ReadSettings.getInstance().getItalicStyle() != null) {
			isItalic = true;
			demoPanel.setItalic(true);
		} else
			isItalic = false;
		if (ReadSettings.getInstance().getUnderlineStyle() != null) {
			isUnderline = true;
			demoPanel.setUnderline(true);
		} else
			isUnderline = false;
		demoPanel.loadSettings();

		demoPanel.invalidate();
		
		// The voice label is hidden when TtsFactory returns no engine info.
		TtsEngine.Info ttsInfo = TtsFactory.getInstance().getInfo();
		if (ttsInfo == null) {
			soundTypeView.setVisibility(View.GONE);
		} else {
			soundTypeView.setVisibility(View.VISIBLE);
			soundTypeView.setText(ttsInfo.label);
        }

        // If the stored font is no longer available, the default font name is saved for day and
        // night and flagged as a property change before the label is set.
        if (ColorTypefaces.isTypefaceAvailable(ReadSettings.getInstance().getFontStyleName())) {
            fontStyleView.setText(ReadSettings.getInstance().getFontStyleName());
        } else {
            saveFontStyle(getString(R.string.string_defaule), true);
            fontStyleView.setText(ReadSettings.getInstance().getFontStyleName());
        }

		fontSizeView.setText(""+(ReadSettings.getInstance().getFontSizeIndex() + 12));
		fontSpacingView.setText(""+ReadSettings.getInstance().getFontSpacing());
		lineSpacingView.setText(""+ReadSettings.getInstance().getLineSpacing());

		line_spacing_seekBar.setProgress(ReadSettings.getInstance().getLineSpacing());
		font_spacing_seekBar.setProgress(ReadSettings.getInstance().getFontSpacing());

		updateFontStyleLabel(isBold, isItalic, isUnderline);

		// getPageTurnMode must return 0..3 to index the four-view strip.
		selectPageTurnView(pageTurnModeViews[ReadSettings.getInstance().getPageTurnMode()]);

	}

	public TextView orientationView;

	private TextView eyeStrainView;

	/**
	 * Covers all eight combinations. Labels always appear in bold, italic, underline order joined
	 * by single spaces, and all false clears the text.
	 */
	private void updateFontStyleLabel(boolean bold, boolean italic, boolean underline) {

		if (bold == true && italic == true && underline == true) {
			fontTypeView.setText(strBold + SEPARATOR + strItalic + SEPARATOR + strUnderline);
		} else if (bold == true && italic == true && underline == false) {
			fontTypeView.setText(strBold + SEPARATOR + strItalic);
		} else if (bold == true && italic == false && underline == true) {
			fontTypeView.setText(strBold + SEPARATOR + strUnderline);
		} else if (bold == false && italic == true && underline == true) {
			fontTypeView.setText(strItalic + SEPARATOR + strUnderline);
		} else if (bold == true && italic == false && underline == false) {
			fontTypeView.setText(strBold);
		} else if (bold == false && italic == false && underline == true) {
			fontTypeView.setText(strUnderline);
		} else if (bold == false && italic == true && underline == false) {
			fontTypeView.setText(strItalic);
		} else if (bold == false && italic == false && underline == false) {
			fontTypeView.setText("");
		}
	}

	/**
	 * Does nothing for a null sortView, a negative sort or a sort past the array end. The label is
	 * cut at the first full-width opening parenthesis, so "A（B）" shows as "A".
	 */
	private void updateSortLabel(int newSort) {
		if (sortView != null && newSort >= 0) {
			
			String labels[] = getResources().getStringArray(R.array.list_sort);
			if (labels != null && newSort < labels.length) {
				String label = labels[newSort];
				int i = label.indexOf('（');
				if (i != -1) {
					sortView.setText(label.substring(0, i));
				} else {
					sortView.setText(label);
				}
			}
		}
	}

	/**
	 * Routes the settings rows by view id: some open numbered dialogs, some start sub-activities,
	 * and the share and cache rows act inline.
	 */
	private OnClickListener settingPanelClickListener = new OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.label_font_size:
				showDialog(DIALOG_FONT_SIZE);
				break;
			case R.id.label_sound_setting:
				showDialog(DIALOG_SOUND);
				break;
			// Started for a result so that onActivityResult can refresh the font label on
			// RESULT_OK.
			case R.id.label_font_style: {
				Intent intent = new Intent(SettingAll.this, TypefaceActivity.class);
				startActivityForResult(intent, REQUEST_FONT_STYLE);

				break;
			}
			case R.id.label_font_type: {
				Intent intent = new Intent(SettingAll.this, SettingFontType.class);
				startActivity(intent);
				break;
			}
			case R.id.language_setting: {
				//多语言
				Intent intent = new Intent(SettingAll.this, SettingLanguageActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.back_default_setting:
				showResetDefaultDialog();
				break;
			case R.id.panel_keep_screen_on:
				showDialog(DIALOG_KEEP_SCREEN_ON);
				break;
			case R.id.panel_screen_orientation:
				showDialog(DIALOG_ORIENTATION);
				break;
			case R.id.panel_share_app:
				
				// The share data is set statically before either launch. The bundle with the
				// face-to-face key is used only when QR codes are enabled; otherwise the plain
				// share UI starts.
				Bundle bundle = new Bundle();
				boolean showQrCode = getResources().getBoolean(R.bool.show_qrcode);
				bundle.putBoolean(ShareUiActivity.face2faceKey, true);
				
				ShareUiActivity.setShareData(null, AppConfig.defaultIconUrl, getString(R.string.changdu_share)
						+ getString(R.string.face2face_content) + ". . .@" + getString(R.string.app_name),
						String.format(getString(R.string.face2face_title),
								getString(R.string.app_name)), AppConfig.face2FaceShareUrl);
				if (showQrCode) {
					ShareUiActivity.startShareUiWithBundle(SettingAll.this, bundle);
				} else {
					ShareUiActivity.startShareUi(SettingAll.this);
				}

				// Clears the new-feature flag and hides the dot that showSharePoint displays.
				AppUtils.setFace2Face(false);
				findViewById(R.id.share_app_point).setVisibility(View.INVISIBLE);

				break;
			case R.id.panel_net_check:
				Intent intent = new Intent(SettingAll.this,NetCheckActivity.class);
				startActivity(intent);
				break;
			case R.id.panel_about:
				Intent aboutIntent = new Intent(SettingAll.this, AboutActivity.class);
				startActivity(aboutIntent);
				break;

			case R.id.panel_privacy:
				//隐私政策，服务条款Html
				SimpleBrowserActivity.launch(SettingAll.this, AppConfig2.servicePolicyUrl);
				break;
			case R.id.panel_feed_back:
				try {
					Intent webIntent = new Intent(SettingAll.this, ShowInfoBrowserActivity.class);
					// Tells NetWriter whether the feedback URL already contains '?' when it
					// appends the base parameters. Both Exception and Error are caught and only
					// printed.
					boolean hasURLParams = AppConfig.feedbackUrl.contains("?");
					webIntent.putExtra("code_visit_url",
							NetWriter.addBaseParatoUrl(AppConfig.feedbackUrl, hasURLParams));
					startActivity(webIntent);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}
				break;
			case R.id.layout_clear_cache:
			    // 计算缓存大小，期间不能多次点击
                v.setClickable(false);
			    // The size is computed synchronously into the static ClearCacheActivity.totalSize,
			    // using the two paths this activity was started with. A total of zero shows a
			    // toast instead of opening the cleaner.
			    ClearCacheActivity.calculateCacheSize(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("real_path"));
			    if (ClearCacheActivity.totalSize == 0L) {
					ToastHelper.queueShortRes(R.string.tv_cache_empty);
			    } else {
                    Intent clearCacheIntent = new Intent(SettingAll.this, ClearCacheActivity.class);
					clearCacheIntent.putExtra("absolutePath", getIntent().getStringExtra("absolutePath"));
					clearCacheIntent.putExtra("real_path", getIntent().getStringExtra("real_path"));
                    startActivity(clearCacheIntent);
                }
                v.setClickable(true);
				break;
			case R.id.read_setting_layout: //阅读布局
				AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "CBL-SZ-004", "侧边栏-设置-阅读布局");
				// Reuses the intent variable declared in the panel_net_check case, which compiles
				// because all switch cases share one scope.
				intent = new Intent(SettingAll.this, SettingReadUIActivity.class);
				startActivity(intent);
				break;
			case R.id.panel_page_setting:
                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "CBL-SZ-002", "侧边栏-设置-翻页设置");
				showDialog(DIALOG_PAGE_SETTING);
				break;
			case R.id.typeset_setting_layout:  //高级排版
				AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "CBL-SZ-001", "侧边栏-设置-高级排版");
				intent = new Intent(SettingAll.this, SettingTypeSet.class);
				startActivity(intent);
				break;
			case R.id.read_speech_layout://朗读设置
				intent = new Intent(SettingAll.this, SettingSpeechTypeActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * showDialog builds each id once. onPrepareDialog removes all but the page-setting dialog on
	 * dismiss, so the next showDialog rebuilds them with the current value preselected.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_FONT_SIZE:
				return new BaseDialog.ActionListDialog(SettingAll.this).setTitle(R.string.font_size)// 字体大小
						.setSingleChoiceItems(R.array.font_size, ReadSettings.getInstance().getFontSizeIndex(),
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(final DialogInterface dialog, final int which) {
										// The index is persisted first and then read back for the
										// label, so the label matches the stored value. Choosing
										// an index other than DEFAULT_FONT_SIZE clears the
										// default-style flag.
										ReadSettings.getInstance().setFontSizeIndex(which, true);
										fontSizeView.setText(""+(ReadSettings.getInstance().getFontSizeIndex() + 12));
										demoPanel.setTextsize(which + 12);
										if (which != ReadSettings.DEFAULT_FONT_SIZE) {
											ReadSettings.getInstance().setDefaultStyle(false);
										}

										demoPanel.invalidate();
										dialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
			case DIALOG_FONT_SPACING:
				return new BaseDialog.ActionListDialog(SettingAll.this).setTitle(R.string.font_spacing)// 字间距
						.setSingleChoiceItems(R.array.h_spacing, ReadSettings.getInstance().getFontSpacing(),
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(final DialogInterface dialog, final int which) {
										// Font spacing is stored as the item index itself; any
										// choice other than item 1 clears the default-style flag.
										demoPanel.setH_spacing(which);
										demoPanel.invalidate();
										ReadSettings.getInstance().setFontSpacing(which);
										fontSpacingView.setText(""+ReadSettings.getInstance().getFontSpacing());
										if (which != 1) {
											ReadSettings.getInstance().setDefaultStyle(false);
										}
										dialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
			case DIALOG_LINE_SPACING:
				// Items are offset by one from stored values: spacing 3 preselects item 2, and
				// choosing item 2 stores 3. A choice other than DEFAULT_LINE_SPACING clears the
				// default-style flag.
				return new BaseDialog.ActionListDialog(SettingAll.this).setTitle(R.string.line_spacing)// 行间距
						.setSingleChoiceItems(R.array.v_spacing, ReadSettings.getInstance().getLineSpacing() - 1,
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(final DialogInterface dialog, final int which) {
										ReadSettings.getInstance().setLineSpacing(which + 1);
										lineSpacingView.setText(""+ReadSettings.getInstance().getLineSpacing());
										demoPanel.setV_spacing(which + 1);
										demoPanel.invalidate();
										if (which != ReadSettings.DEFAULT_LINE_SPACING) {
											ReadSettings.getInstance().setDefaultStyle(false);
										}
										dialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
			case DIALOG_SOUND:
				// The preselection is always item 0. The chosen item is not read; the label is set
				// from the current TTS engine, or left empty without one, and simulate type is
				// forced to 1.
				return new BaseDialog.ActionListDialog(SettingAll.this, R.style.new_dialog, true).setTitle(R.string.label_menu_read)
						.setSingleChoiceItems(R.array.sound_type, 0, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(final DialogInterface dialog, final int which) {
								TtsEngine.Info nowTts = TtsFactory.getInstance().getInfo();
								String nameStr = nowTts == null ? "" : nowTts.label;
								soundTypeView.setText(nameStr);
								PlaySettings.setSimulateType(1);
								dialog.dismiss();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
			case DIALOG_PAGE_SETTING:
				return createPageSettingDialog();
			case DIALOG_ORIENTATION:

				// Converts the stored mode to a UI position with (mode + 1) % 3 for the
				// preselection.
				int selIdx = -1;
				selIdx = ReadSettings.getInstance().getScreenOrientation();
				selIdx = (selIdx + 1) % 3;

				return new BaseDialog.ActionListDialog(SettingAll.this).setTitle(R.string.screen_orientation)// 旋转方式
						.setSingleChoiceItems(R.array.orientation_option, selIdx,
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(final DialogInterface dialog, final int which) {

										if (orientationView != null)
											orientationView.setText(orientationOptions[which]);
										dialog.dismiss();

										// Uses the same (which + 2) % 3 mapping as
										// applyScreenOrientation, but without its analytics event
										// or cache clearing.
										int mode = which;
										mode = mode + 2;
										mode = mode % 3;

										keepProperties = true;
										ReadSettings.getInstance().setPropertiesChanged(true);
										ReadSettings.getInstance().setScreenOrientation(mode);

										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						}).create();
			case DIALOG_KEEP_SCREEN_ON:
				// Writes the chosen index through ScreenSettings and sets the label from the same
				// options array.
				BaseDialog.ActionListDialog keepDialogBuilder = new BaseDialog.ActionListDialog(this);
				keepDialogBuilder.setTitle(R.string.label_keep_screen_on);  // 页面常亮
				keepDialogBuilder.setSingleChoiceItems(R.array.options_keep_screen_on, ScreenSettings.getKeepScreenOn(), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ScreenSettings.setKeepScreenOn(which);

						if (keepScreenOnView != null)
							keepScreenOnView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[which]);
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				keepDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				return keepDialogBuilder.create();
		}
		// Unknown ids produce no dialog.
		return null;
	}

	private OnSeekBarChangeListener lineSpacingChangeListener = new OnSeekBarChangeListener() {
	    @Override
	    public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
	    	// Progress 0 is stored and shown as 1, so line spacing written by the bar never drops
	    	// below 1.
	    	int position = progress;
	    	if (position == 0) {
                position = 1;
            }

	    	lineSpacingView.setText(""+position);
	    	ReadSettings.getInstance().setLineSpacing(position);
			demoPanel.setV_spacing(seekBar.getProgress());
			demoPanel.invalidate();
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	  
	    }
	    @Override
		@SensorsDataInstrumented
	    public void  onStopTrackingTouch(SeekBar seekBar) {
	    	SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
	    }
	 };  

	private OnSeekBarChangeListener fontSpacingChangeListener = new OnSeekBarChangeListener() {
	    @Override
	    public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
	    	// Progress is stored as is, so 0 is a valid font spacing from the bar.
	    	int position = progress;
	    	fontSpacingView.setText(""+position);
	    	ReadSettings.getInstance().setFontSpacing(progress);
			demoPanel.setH_spacing(seekBar.getProgress());
			demoPanel.invalidate();
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	  
	    }
	    @Override
		@SensorsDataInstrumented
	    public void  onStopTrackingTouch(SeekBar seekBar) {
	    	SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
	    }
	 };  

	/**
	 * Removing a dialog on dismiss or cancel makes onCreateDialog run again next time. The
	 * page-setting dialog is kept, and only its checkboxes are rebound from settingConfig.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_FONT_SIZE:
		case DIALOG_LINE_SPACING:
		case DIALOG_FONT_SPACING:
		case DIALOG_SOUND:
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					// id is the captured parameter, so each listener removes exactly the dialog it
					// was attached to.
					removeDialog(id);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					removeDialog(id);
				}
			});
			break;
		case DIALOG_PAGE_SETTING:
			bindPageSettingOptions();
			break;
		case DIALOG_KEEP_SCREEN_ON:
		case DIALOG_ORIENTATION:
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					removeDialog(id);
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					removeDialog(id);
				}
			});
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Taps on a checkbox or its row only flip the checkbox's selected state. Nothing is saved
	 * until the page-setting dialog's confirm button reads the states.
	 */
	private View.OnClickListener saveLineOptionListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkBox_save_one_line:
			case R.id.panel_save_one_line: {
				boolean saveOneLine = pageSettingView.findViewById(R.id.checkBox_save_one_line).isSelected();
				pageSettingView.findViewById(R.id.checkBox_save_one_line).setSelected(!saveOneLine);
				break;
			}
			case R.id.panel_always_turn_next:
			case R.id.check_always_turn_next: {
				boolean alwaysTurnNext = pageSettingView.findViewById(R.id.check_always_turn_next).isSelected();
				pageSettingView.findViewById(R.id.check_always_turn_next).setSelected(!alwaysTurnNext);
				break;
			}
			case R.id.panel_turn_by_soundkey:
			case R.id.checkBox_turn_by_soundkey: {
				boolean turnBySoundKey = pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).isSelected();
				pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setSelected(!turnBySoundKey);
				break;
			}
			default:
				break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Reattaches the listeners and resets the three checkboxes from settingConfig each time the
	 * dialog is prepared, which drops toggles left over from a cancelled showing.
	 */
	private void bindPageSettingOptions() {
		pageSettingView.findViewById(R.id.panel_always_turn_next).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.panel_save_one_line).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.checkBox_save_one_line).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.check_always_turn_next).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.panel_turn_by_soundkey).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setOnClickListener(saveLineOptionListener);
		pageSettingView.findViewById(R.id.checkBox_save_one_line).setSelected(settingConfig.isSaveOneLine());
		pageSettingView.findViewById(R.id.check_always_turn_next).setSelected(settingConfig.isAlwaysTurnNext());
		pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).setSelected(settingConfig.isTurnBySoundKey());
	}

	/**
	 * The cancel button drops the toggles. The confirm button copies the three checkbox states
	 * into settingConfig and flags the properties as changed.
	 */
	private Dialog createPageSettingDialog() {
		final ViewDialog dialog = new ViewDialog(this, R.string.page_setting, pageSettingView, R.string.cancel,
				R.string.common_btn_confirm);
		dialog.show();
		dialog.setListener(new ViewDialog.ResultListener(){

			@Override
			public void onButton1(int which) {
				dialog.cancel();
				
			}

			@Override
			public void onButton2(int which) {
				
				settingConfig.setSaveOneLine(pageSettingView.findViewById(R.id.checkBox_save_one_line).isSelected());
				settingConfig.setAlwaysTurnNext(pageSettingView.findViewById(R.id.check_always_turn_next).isSelected());
				settingConfig.setTurnBySoundKey(pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
				settingConfig.setPropertiesChanged(true);
				settingConfig.setTurnBySoundKey(pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey).isSelected());
				dialog.dismiss();
			}
			
		});
		return dialog;
	}

	private OnClickListener downloadOptionListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			// A row tap retargets to its checkbox and falls through to the checkbox case, so both
			// flip the same setting. The new value negates the stored flag, not the view's current
			// state.
			boolean isSelected = false;
			View target = v;

			switch (v.getId()) {
			case R.id.panel_download_animation:
				target = downloadAnimationView;
			case R.id.checkbox_download_animation:
				isSelected = !settingConfig.isDownloadAnimationEnabled();
				settingConfig.setDownloadAnimationEnabled(isSelected);
				break;
			case R.id.panel_download_sound:
				target = downloadSoundView;
			case R.id.checkbox_download_sound:
				isSelected = !settingConfig.isDownloadSoundEnabled();
				settingConfig.setDownloadSoundEnabled(isSelected);
				break;
			}

			target.setSelected(isSelected);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

		}
	};

	/**
	 * Selects only the tapped view and writes its index through applyKeepScreenOn; refreshAllViews
	 * also triggers this through performClick.
	 */
	private View.OnClickListener keepScreenOnClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			for (int i = 0; i < keepScreenOnViews.length; i++) {
				if (v == keepScreenOnViews[i]) {
					applyKeepScreenOn(i);
					keepScreenOnViews[i].setSelected(true);
				} else
					keepScreenOnViews[i].setSelected(false);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

		}
	};

	public TextView[] keepScreenOnViews = new TextView[4];

	/**
	 * Selects only the tapped view and stores its index as the cumulate time; refreshAllViews also
	 * triggers this through performClick.
	 */
	private View.OnClickListener eyeStrainClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {

			for (int i = 0; i < eyeStrainViews.length; i++) {
				if (v == eyeStrainViews[i]) {
					applyCumulateTime(i);
					eyeStrainViews[i].setSelected(true);
				} else
					eyeStrainViews[i].setSelected(false);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

		}
	};

	/**
	 * Sets the font label, rebuilds the preview, and commits the name synchronously under both the
	 * day and night keys in the "font" preferences. isUpdate decides whether ReadSettings is
	 * marked as changed.
	 */
	public void saveFontStyle(String string, boolean isUpdate) {
		((TextView) findViewById(R.id.font_style_value)).setText(string);
		initDemoPanel();
		SharedPreferences prefs = getSharedPreferences("font", MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("fontStyleDayMode", string);
		editor.putString("fontStyleNightMode", string);
		editor.commit();

		ReadSettings.getInstance().setPropertiesChanged(isUpdate);
	}

	/**
	 * Back goes first to the font helper, then to the reader controller. Otherwise the screen
	 * finishes, first restoring and saving the saved day mode when the current one differs. Every
	 * path except the two consuming handlers returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (fontSettingHelper != null && fontSettingHelper.handleBackKey(keyCode, event)) {
				return true;
			} else if(readerController != null && readerController.onKeyDown(keyCode, event)){
				return true;
			}else if (ReadSettings.getInstance().isDayMode() == ReadSettings.getInstance().isSavedDayMode()) {
				finish();
			} else {
				ReadSettings.getInstance().setDayMode(ReadSettings.getInstance().isSavedDayMode());
				ReadSettings.getInstance().save(this);
				finish();
			}
		}
		return false;
	}
	
	private TextView sortView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 with a result code of 0..11 selects that preset color. Index 4 leaves the
		// default-style flag set, and any other index clears it.
		if (requestCode == 1 && resultCode >= 0 && resultCode < PRESET_COLORS.length) {
			demoPanel.setColor(PRESET_COLORS[resultCode]);
			ReadSettings.getInstance().setTextColor(PRESET_COLORS[resultCode], resultCode);
			if(resultCode != 4)
				ReadSettings.getInstance().setDefaultStyle(false);
			demoPanel.invalidate();
			return;
		}else if(requestCode == REQUEST_FONT_STYLE){
			if(resultCode == RESULT_OK){
				if (ColorTypefaces.isTypefaceAvailable(ReadSettings.getInstance().getFontStyleName())) {
					fontStyleView.setText(ReadSettings.getInstance().getFontStyleName());
				} else {
					saveFontStyle(getString(R.string.string_defaule), true);
					fontStyleView.setText(ReadSettings.getInstance().getFontStyleName());
				}
			}
		}else{
			// Request 1110 reloads the font list through fontSettingHelper.
			if(requestCode == 1110){
				refreshFonts();
			}
		}
		demoPanel.invalidate();
	}
	
	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}
	
	/**
	 * position indexes both ScreenSettings and the options array, so it must be within the array.
	 */
	private void applyKeepScreenOn(int position) {
		ScreenSettings.setKeepScreenOn(position);
		if (keepScreenOnView != null)
			keepScreenOnView.setText(getResources().getStringArray(R.array.options_keep_screen_on)[position]);
	}
	
	/**
	 * position indexes both the stored cumulate time and the options array, so it must be within
	 * the array.
	 */
	private void applyCumulateTime(int position) {
		ReadSettings.getInstance().setCumulateTime(position);
		if (eyeStrainView != null)
			eyeStrainView.setText(getResources().getStringArray(R.array.options_cumulate_time)[position]);
	}
	
	  /**
	   * Each mode sets direction, effect and animation together. Only case 2 uses direction 0, the
	   * effect equals the case number, and only case 3 turns animation off. An index outside 0..3
	   * changes none of these but still flags the properties as changed.
	   */
	  private  void applyPageTurnMode(int which) {
			switch (which) {

			case 0:// 覆盖
				ReadSettings.getInstance().setTurnPageDirection(1);
				ReadSettings.getInstance().setTurnPageEffect(0);
				ReadSettings.getInstance().setTurnPageAnimation(true);// 翻页动画
				break;
			case 1:// 滑动
				ReadSettings.getInstance().setTurnPageDirection(1);
				ReadSettings.getInstance().setTurnPageEffect(1);
				ReadSettings.getInstance().setTurnPageAnimation(true);// 翻页动画
				break;
			case 2:// 上下
				ReadSettings.getInstance().setTurnPageDirection(0);
				ReadSettings.getInstance().setTurnPageEffect(2);
				ReadSettings.getInstance().setTurnPageAnimation(true);// 翻页动画
				break;
			case 3:// 无动画
				ReadSettings.getInstance().setTurnPageDirection(1);
				ReadSettings.getInstance().setTurnPageEffect(3);
				ReadSettings.getInstance().setTurnPageAnimation(false);// 翻页动画
				break;
			default:
				break;
			}
			ReadSettings.getInstance().setPropertiesChanged(true);
		}
	  
	/**
	 * Confirm runs the reset inside showWaiting and posts the view refresh with runOnUiThread, so
	 * the views are updated on the main thread wherever the task runs.
	 */
	private void showResetDefaultDialog() {
		final CustomDialog resetDefaultDialog = new CustomDialog(SettingAll.this, 0, R.string.back_default_setting_label,
				R.string.cancel, R.string.common_btn_confirm);
		resetDefaultDialog.setCanceledOnTouchOutside(true);
		resetDefaultDialog.show();
		resetDefaultDialog.setListener(new CustomDialog.ButtonCallback() {

			@Override
			public void doButton1() {
				resetDefaultDialog.dismiss();

			}

			@Override
			public void doButton2() {
				showWaiting(new Runnable() {

					@Override
					public void run() {
						// Resets reader settings, keep-screen-on, the AndReader simulate type and
						// the charge confirmation. chapterRewardChecked is cleared to match, so
						// the selector ends up selected.
						ReadSettings.getInstance().resetToDefault();
						ReadSettings.getInstance().setRestoredDefault(true);
						ScreenSettings.resetKeepScreenOn();
						if(AppConfig.isAndReader) PlaySettings.setSimulateType(1);
						AppUtils.clearChargeConfirm();
						chapterRewardChecked = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onSettingsRefresh();
								
								TtsEngine.Info ttsInfo = TtsFactory.getInstance().getInfo();
								if (soundTypeView != null
										&& ttsInfo != null) {
									soundTypeView.setText(ttsInfo.label);
								}
							}});
					}
				});
			}});
		resetDefaultDialog.setCanceledOnTouchOutside(true);
	}
	
	private TextView fontSizeView;
	
	/**
	 * Button and row ids share cases, so a tap on either toggles the same flag, updates the button
	 * and persists the value.
	 */
	private OnClickListener signListener = new OnClickListener(){

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.everyday_sign_selected:
				case R.id.everyday_sign:
					everydaySignChecked = !everydaySignChecked;
					everydaySignButton.setSelected(everydaySignChecked);
					AppUtils.setSignTip(everydaySignChecked);
					break;

				case R.id.bt_sign_selected:
				case R.id.ll_suspending_sign:
					signChecked = !signChecked;
					signSelectedButton.setSelected(signChecked);
					AppUtils.setSuspendingSignShow(signChecked);
					break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
		
	};
	
	private LinearLayout pageSetting_layout;
	private OnClickListener chapterRewardListener  = new OnClickListener()
	{

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) 
		{
		   
		 switch (v.getId()) 
			{
			case R.id.chapter_reward_selecter:
			case R.id.ll_chapter_reward_tip:
			
				// Flips the flag, shows its inverse on the selector, and persists the new value
				// through AppUtils.
				chapterRewardChecked = !chapterRewardChecked;
				chapterRewardSelector.setSelected(!chapterRewardChecked);
				AppUtils.setChargeConfirmed(chapterRewardChecked);
				break;

			}
		 SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

	};

}
