/*
 * Applies day or night styling to the reading screen's menus (top bar, search panel, bottom menu,
 * jump panel, listen panel and right button) through resource lookups in ThemeResources. The
 * constructor looks up and stores most views once from the activity, which is held weakly.
 * refreshTheme compares ReadSettings' theme state with the last value it saw and reapplies every
 * section only when that value changed or the caller forces it. applyPanelTheme and syncMenuState
 * each keep their own last-seen value, so each one notices the same theme change on its own. The
 * flag passed down as night is read from ReadSettings.isDayMode().
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserSessionDao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class ReadMenuTheme {
	/**
	 * Held weakly so the activity can be freed; every use goes through get(), which returns null
	 * once the activity is collected.
	 */
	private WeakReference<Activity> activityRef; // 引用所在activity;
	private View toolTop, topBar;
	private ImageView topBack, txtContent, privateMessage;
	private TextView nameLabel;
	private View downloadText, tipDownload, paraSwitch,searchPanel;
	private EditText keywordText;
	private Button searchStartButton;
	private View placeholderView;
	private ImageView btnRight;
	/**
	 * The last-seen values start at -1, so the first check sees a change unless getThemeState
	 * returns -1.
	 */
	private int lastThemeValue = -1;
	private int lastPanelValue = -1;
	private int lastMenuValue = -1;

	public ReadMenuTheme(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		// The views are looked up during construction, so the activity's layout must already be
		// set before this object is created.
		initDefaults();
		initViews();
	}

	private void initDefaults() {
	}
	
	/**
	 * init搜索面板
	 */
	private void initSearchViews() {
		if (activityRef.get() != null) {
			searchPanel = activityRef.get().findViewById(R.id.search_panel);
			keywordText = (EditText) activityRef.get()
					.findViewById(R.id.keyword_text);
			searchStartButton = (Button) activityRef.get().findViewById(
					R.id.search_start_button);
		}
	}


	/**
	 * init顶部
	 */
	private void initTopViews() {
		if (activityRef.get() != null) {
			toolTop = activityRef.get().findViewById(R.id.tool_top);
			topBar = activityRef.get().findViewById(R.id.topBar);
			activityRef.get().findViewById(R.id.bookmark_ayout);
			try{
				// The top bar's height and top padding come from SmartBarUtils; any Throwable
				// here, such as one from missing layout params, is swallowed so the remaining
				// views are still looked up.
				ViewGroup.LayoutParams topBarLayoutParams = topBar.getLayoutParams();
				topBarLayoutParams.height = SmartBarUtils.getNavigationBarHeight(topBar.getContext());
				topBar.setLayoutParams(topBarLayoutParams);
				topBar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(topBar.getContext()), 0, 0);
			}catch (Throwable e) {
			}
			topBack = (ImageView) activityRef.get().findViewById(R.id.top_back);
			txtContent = (ImageView) activityRef.get().findViewById(R.id.txt_content);
			nameLabel = (TextView) activityRef.get().findViewById(R.id.name_label);
			downloadText = activityRef.get().findViewById(R.id.txt_download);
			tipDownload = activityRef.get().findViewById(R.id.tip_download);
			paraSwitch = activityRef.get().findViewById(R.id.para_switch);
			privateMessage = (ImageView) activityRef.get().findViewById(R.id.private_message);
			privateMessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(View paramView) {
					if(activityRef.get()!=null){
						Intent intent = new Intent(activityRef.get(), MetaDetailActivity.class);
						// When no user is in memory, the saved login session is loaded first; if
						// there is still no user, no activity is started.
						if(UserSession.getUser()==null)
							UserSession.setUser(new UserSessionDao().loadLoginSession());
						UserSession2 user = UserSession.getUser();
				        if(user!=null){
				        	// The entry tells MetaDetailActivity to open the message module, with
				        	// the user's head image as its icon.
				        	MetaDetailHelper.Entry entry = new MetaDetailHelper.Entry();
				        	entry.templet = MetaDetailHelper.Entry.Templet.auto;
				        	entry.code = "Message";
				        	entry.title = ResourceUtil.getString(R.string.userCenter_message);
				        	entry.iconResURL = user.getUserHeadImg();
				        	intent.putExtra("meta_data", entry);
				        	intent.putExtra("newfans", false);
				        	intent.putExtra("isFriendModule", true);
				        	
				        	activityRef.get().startActivity(intent);
				        }
					}
					
					// The click is tracked even when the activity is gone or no user is logged in.
					SensorsDataAutoTrackHelper.trackViewOnClick(paramView);
				}
			});
		}
	}

	/**
	 * 初始化右边
	 */
	private void initRightButton() {
		btnRight = (ImageView) activityRef.get().findViewById(R.id.btn_right);
	}

	/**
	 * init界面
	 */
	private void initViews() {
		initTopViews();
		initSearchViews();
		initRightButton();
	}
	
	/**
	 * 底部
	 */
	private void applyBottomMenuTheme(boolean night) {
		int btnResource = ThemeResources.getThemeResourceId("drawable", "menu_bottom_btn_bg_selector", night);
		if (activityRef.get() == null)
		    return;
		// Views are found by resource name, from text_menu_item_1 to text_menu_item_5; a name with
		// no id (getIdentifier returns 0) is skipped.
		for (int i = 1, c = 5; i <= c; i++){
			int id = ApplicationInit.appContext.getResources().getIdentifier("text_menu_item_" + i, "id",  ApplicationInit.appContext.getPackageName());
			if (id == 0) continue;
			TextView tv = (TextView)activityRef.get().findViewById(id);
			tv.setBackgroundResource(btnResource);
			tv.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(R.color.list_text_selector));
		}
		int dividerResource = ThemeResources.getThemeResourceId("drawable", "menu_bottom_repeat_driver_vertical", night);
		// The vertical dividers menu_divider_vertical_1 to menu_divider_vertical_8 are handled the
		// same way.
		for (int i = 1, c = 8; i <= c; i++){
			int id = ApplicationInit.appContext.getResources().getIdentifier("menu_divider_vertical_" + i, "id",  ApplicationInit.appContext.getPackageName());
			if (id == 0) continue;
			View v = activityRef.get().findViewById(id);
			v.setBackgroundResource(dividerResource);
		}
	}
	
	/**
	 * 搜索面板
	 */
	private void applySearchTheme(boolean night) {
		searchPanel.setBackgroundResource(
				ThemeResources.getThemeResourceId("drawable", "menu_top_bg", R.drawable.topbar_bg, night)); 
		keywordText.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "edit_bg", night));
		keywordText.setTextColor(ThemeResources.getColor("search_text", night));
		searchStartButton.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "btn_search_selector", R.drawable.btn_topbar_edge_selector, night));
		searchStartButton.setTextColor(ThemeResources.getColor("search_btn_text", night));
	}
	
    
	private void applyTopTheme(boolean night) {
		topBar.setBackgroundResource(
				ThemeResources.getThemeResourceId("drawable", "menu_top_bg", R.drawable.topbar_bg, night));
		// The top padding is set again on each theme pass, as in initTopViews.
		topBar.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(topBar.getContext()) , 0, 0);
		topBack.setImageResource(
				ThemeResources.getThemeResourceId("drawable", "menu_top_back_selector", R.drawable.btn_topbar_back_selector, night));
		topBack.setImageResource(
				ThemeResources.getThemeResourceId("drawable", "menu_top_back_selector", R.drawable.btn_topbar_back_selector, night));
		txtContent.setBackgroundResource(
				ThemeResources.getThemeResourceId("drawable", "menu_top_content_selector", night));
		nameLabel.setTextColor(ApplicationInit.appContext.getResources().getColorStateList(ThemeResources.getThemeResourceId("color", "menu_top_title", night)));
		downloadText.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "menu_top_download_selector", night));
		// The download tip's gradient reads ReadSettings itself rather than using the night
		// argument.
		applyThemeGradient(tipDownload);
		paraSwitch.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "para_comment_open_selector", night));
		//生成顶部栏私信按钮
		Drawable privateMessageDrawable = ResourceUtil.getDrawable4(night ? R.drawable.private_msg_menu_day : R.drawable.private_msg_menu_night);
		Drawable privateMessageSelectDrawable = ResourceUtil.getDrawable4(night ? R.drawable.private_msg_menu_sel_day : R.drawable.private_msg_menu_sel_night);
        privateMessage.setImageDrawable(DrawableFactory.createSelectedSelector(privateMessageDrawable, privateMessageSelectDrawable));
	}

	/**
	 * 右边
	 */
	private void applyRightButtonTheme(boolean night) {
		try {
			btnRight.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "slid_img_bg", night));
			btnRight.setImageResource(ThemeResources.getThemeResourceId("drawable", "slid_img_src_selector", night));
		} catch (OutOfMemoryError error) {
			System.gc();
			error.printStackTrace();
		}
	}

    
    public static void applyThemeGradient(View view) {
    	// The isDayMode() result is passed as the night argument.
    	applyGradientBackground(view, ReadSettings.getInstance().isDayMode());
    }
    
    public static void applyGradientBackground(View view,boolean night) {
    	buildGradientBackground(view, night, true);
	}
	
	public static void buildGradientBackground(View view,boolean night, boolean right) {
		// A two-color gradient runs from top-left to bottom-right, with the lighter or darker red
		// pair chosen by the flag.
		GradientDrawable bgGradientDrawable = DrawableFactory.createGradientDrawable(ApplicationInit.appContext, 
				new int[] {Color.parseColor(night ? "#ff6060" : "#b94646"),Color.parseColor(night ? "#ff2d35" : "#bd252b")}
    	, GradientDrawable.Orientation.TL_BR);
		// The corner radius is 6 converted by AppUtils.getFrameDpInt and is used for every rounded
		// corner.
		float padding = AppUtils.getFrameDpInt(6.0F);
		float[] cornerRadii = null;
		if (right) {
			// The eight values are x/y radius pairs in the order GradientDrawable uses, clockwise
			// from top-left, so right leaves the bottom-right corner square and otherwise the
			// bottom-left corner.
			cornerRadii = new float[] { padding, padding, padding, padding, 0, 0, padding, padding };
		} else {
			cornerRadii = new float[] { padding, padding, padding, padding, padding, padding, 0, 0 };
		}
		DrawableFactory.applyCornerRadii(bgGradientDrawable, cornerRadii);
		
		// ViewCompat sets the background on every supported API level.
		ViewCompat.setBackground(view, bgGradientDrawable);
	}

	public void setPrivateMessageSelected(boolean selected) {
		// The selected state switches the selector built in applyTopTheme to its selected image.
		privateMessage.setSelected(selected);
	}

	/**
	 * 初始化阅读页菜单主题颜色
	 */
	public boolean refreshTheme(boolean force) {
		boolean changed = false;
		// The theme state is cached, so repeated calls with no change in settings do no work.
		if (lastThemeValue != ReadSettings.getInstance().getThemeState()) {
			lastThemeValue = ReadSettings.getInstance().getThemeState();
			changed = true;
		}
		// Returns false and applies nothing when the state is unchanged and force is false;
		// forcing reapplies the current theme.
		if (!changed && !force)
			return false;
		boolean night = ReadSettings.getInstance().isDayMode();
		// Tags under the top toolbar are applied recursively with 0 when the flag is true and 1
		// otherwise, before the explicit per-view styling below.
		if (toolTop != null)
			ViewTagBinder.applyTagsRecursive(toolTop, night ? 0 : 1);
		applyTopTheme(night);
		applySearchTheme(night);
		applyBottomMenuTheme(night);
		// The listen panel is styled here, but the jump panel is not; applyPanelTheme handles the
		// jump panel with its own change check.
		applyListenPanelTheme(night);
		applyRightButtonTheme(night);
	    return true;
	}
	
	/** 同步当前菜单状态 */
	public void syncMenuState() {
		// Only updates lastMenuValue when the activity exists and the theme state differs from it.
		if (activityRef.get() != null && lastMenuValue != ReadSettings.getInstance().getThemeState()) {
			lastMenuValue = ReadSettings.getInstance().getThemeState();
			ReadSettings.getInstance().isDayMode();
		}
	}
	
	/**
	 * 阅读界面：跳转菜单
	 */
	public void applyPanelTheme() {
		if (activityRef.get() == null)
			return;
		boolean changed = false;
		// This separate cached value lets the jump panel pick up a theme change even after
		// refreshTheme has already recorded it.
		if (lastPanelValue != ReadSettings.getInstance().getThemeState()) {
			lastPanelValue = ReadSettings.getInstance().getThemeState();
			changed = true;
		}
		if (changed) {
			boolean night = ReadSettings.getInstance().isDayMode();
			// Unlike the menus, the jump panel's views are looked up by id on each call instead of
			// being stored.
			ThemeResources.applySeekBarTextStyle((SeekBar)activityRef.get().findViewById(R.id.seek), night);
			TextView tvPercent = (TextView)activityRef.get().findViewById(R.id.tv_percent);
			tvPercent.setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "tv_percent_bg", night));
			tvPercent.setTextColor(ThemeResources.getColor("tv_percent_text", night));
			activityRef.get().findViewById(R.id.jump_panel).
					setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_buttom_bg", night));
		}
	}
	
	
	/**
	 * 阅读界面：听书菜单
	 */
	public void applyListenPanelTheme(boolean night) {
		if (activityRef.get() == null)
			return;
		// Returns early when the activity's layout has no listen panel, so screens without it skip
		// this styling.
		if (activityRef.get().findViewById(R.id.LinearLayoutListener) == null) 
			return;
		activityRef.get().findViewById(R.id.LinearLayoutListener).
		setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "text_buttom_bg", night));

		ThemeResources.applySeekBarTextStyle((SeekBar) activityRef.get().findViewById(R.id.listen_progress_seekBar), night);
		ThemeResources.applySeekBarTextStyle((SeekBar) activityRef.get().findViewById(R.id.listen_volume_seekBar), night);
		activityRef.get().findViewById(R.id.img_stop_watch).
		setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "btn_stop_watch", night));
		activityRef.get().findViewById(R.id.ll_time_list).
		setBackgroundResource(ThemeResources.getThemeResourceId("drawable", "bottom_time_bg", night));

		int driveResource = ThemeResources.getThemeResourceId("drawable", 
				"menu_bottom_repeat_driver_horizontal", night);
		// The horizontal lines line_1 to line_10 are skipped when their id is missing or the view
		// is not in the layout.
		for (int i = 1, c = 10; i <= c; i++) {
			int id = ApplicationInit.appContext.getResources().getIdentifier("line_" + i, 
					"id",  ApplicationInit.appContext.getPackageName());
			if (id == 0)
				continue;
			View v = activityRef.get().findViewById(id);
			if (v != null)
				v.setBackgroundResource(driveResource);
		}
	}

}
