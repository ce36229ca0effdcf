/*
 * Looks up theme variants of app resources by name. Each lookup prepends dn_day_ when
 * isNeedCustomSkin is true and dn_night_ otherwise, resolves the name with getIdentifier in the
 * app's own package, and falls back to a caller-given default id when the themed resource is
 * missing. The nested ResourceTypes classes hold the type strings and the unprefixed names callers
 * pass in. Every lookup goes through ApplicationInit.appContext, so it must be set before any
 * method here runs.
 */
package com.tormelin.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.view.ViewHelper;

public class ThemeResources {
	
	/**
	 * Type strings are the defType argument of getIdentifier; the names below are given without
	 * the day or night prefix.
	 */
	public static final class ResourceTypes{
		public static final String STYLE = "style";
		public static final String DIMEN = "dimen";
		public static final String COLOR = "color";
		public static final String DRAWABLE = "drawable";
		public static final class SeekBarStyleNames {
			public static final String SEEK_STYLE = "seek_style";
		}
		
		/**
		 * The string value, not the constant name, is what gets looked up; for example
		 * TEXER_ERROR_REPORT resolves "text_top_error_report".
		 */
		public static final class ReaderResourceNames{
			public static final String READ_SHICHUAN = "read_shichuan";
			public static final String MENU_TOP_BG="menu_top_bg";
			public static final String MENU_TOP_BTN_BG_SELECTOR="menu_top_btn_bg_selector";
			public static final String MENU_TOP_CONTENT_SELECTOR = "menu_top_content_selector";
			public static final String MENU_TOP_BACK_SELECTOR = "menu_top_back_selector";
			public static final String MENU_TOP_DOWNLOAD_SELECTOR = "menu_top_download_selector";
			public static final String MENU_BOTTOM_BG = "menu_bottom_bg";
			public static final String MENU_BOTTOM_BTN_BG_SELECTOR ="menu_bottom_btn_bg_selector";
			public static final String MENU_BOTTOM_REPEAT_DRIVER_HORIZONTAL ="menu_bottom_repeat_driver_horizontal";
			public static final String MENU_BOTTOM_REPEAT_DRIVER_VERTICAL = "menu_bottom_repeat_driver_vertical";
			public static final String SHELF_MENU = "shelf_menu";
			
			public static final String TAB_BAR_BG = "tab_bar_bg";
			public static final String TAB_LEFT_SELECTOR = "tab_left_selector";
			public static final String TAB_RIGHT_SELECTOR = "tab_right_selector";
			public static final String TAB_CENTER_SELECTOR = "tab_center_selector";
			
			public static final String BOOKMARK_NONE = "bookmark_none";
			public static final String BOOKNOTE_NONE = "booknote_none";
			public static final String CONTENT_NONE = "content_none";
			public static final String BOOKMARK_DETAIL="bookmark_detail";
			public static final String BOOKNOTE_DETAIL = "booknote_detail";
			
			public static final String TEXT_PAGE_JUMP ="text_page_jump";
			public static final String PARA_COMMENT_OPEN_SELECTOR ="para_comment_open_selector";
			
			public static final String TEXER_ERROR_REPORT = "text_top_error_report";
			public static final String TEXER_TOP_CREATECUT_SELECTOR ="text_top_createcut_selector";
			public static final String TEXER_TOP_PRESENT_SELECTOR ="text_top_present_selector";
			public static final String TEXER_TOP_UPDATETIP_NO_SELECTOR ="text_top_updatetip_no_selector";
			public static final String TEXER_TOP_UPDATETIP_SELECTOR ="text_top_updatetip_selector";
			public static final String TEXER_TOP_BOOK_NOTE_SELECTOR = "text_top_book_note_selector";
			public static final String TEXER_TOP_SEARCH_SELECTOR = "text_top_search_selector";
			public static final String TEXTER_SPEED_SLOW_BG_SELECTOR = "texter_speed_slow_bg_selector";
			public static final String TEXTER_SPEED_FAST_BG_SELECTOR = "texter_speed_fast_bg_selector"; 
			public static final String TEXT_SETTING_SYSTEM_BTN_NOR_NEW = "text_setting_system_btn_nor_new";
			public static final String TEXT_MORE_SETTING_BTN_NOR = "text_more_setting_btn_nor";
			public static final String TEXT_MORE_SETTING_BTN_FONT_NEW="text_more_setting_btn_font_new";
			
			public static final String BTN_READ_EXIT = "btn_read_exit";
			public static final String BTN_STOP_WATCH ="btn_stop_watch";
			public static final String BTN_PAGE_SELECTOR ="btn_page_selector";
			public static final String TEXT_SCROLL_CLOSE_SELECTOR="text_scroll_close_selector";
			public static final String TEXT_READER_CLOSE_SELECTOR="text_reader_close_selector";
			public static final String TEXT_BUTTOM_BG="text_buttom_bg";
			public static final String READ_LEFT_SELECT = "read_left_select";
			public static final String READ_CENTER_SELECT = "read_center_select";
			public static final String READ_RIGHT_SELECT ="read_right_select";
			public static final String READ_LEFT_NOR = "read_left_nor";
			public static final String READ_CENTER_NOR ="read_center_nor";
			public static final String READ_RIGHT_NOR = "read_right_nor";
			public static final String SEEKBAR_STYLE = "seekbar_style";
			public static final String SEEKBAR_STYLE_TEXT = "seekbar_style_text";
			public static final String SEEKBAR_THUMB = "seekbar_thumb";
			public static final String SEEKBAR_THUMB_TEXT = "seekbar_thumb_text";
			public static final String DN_DAY_SEEKBAR_THUMB_TEXT = "dn_day_seekbar_thumb_text";
			public static final String LIGHTNESS_MAX_SELECTOR = "lightness_max_selector";
			public static final String LIGHTNESS_MIN_SELECTOR = "lightness_min_selector";
			public static final String SLID_IMG_SRC_SELECTOR="slid_img_src_selector";	
			public static final String BTN_ADD_SELECTOR = "btn_add_selector";
			public static final String BTN_SUB_SELECTOR = "btn_sub_selector";
			public static final String FONT_ADD = "font_add";
			public static final String FONT_REDUCE = "font_reduce";
			public static final String SPEED_FAST = "speed_fast";
			public static final String SPEED_SLOW = "speed_slow";
			
			public static final String CHECKBOX_2_SELECTOR = "checkbox_2_selector";
			
			public static final String LIST_SELECTOR = "list_selector";
			public static final String LIST_HEIGHT_SELECTOR = "list_height_selector";
			
			public static final String TEXT_SETING_TURNPAGES_BG="text_seting_turnpages_bg";
			
			public static final String TITLE_SELECTOR = "title_selector";
			public static final String TITLE_UNSEL = "title_unsel";
			
			public static final String TV_PERCENT_BG = "tv_percent_bg";
			
			public static final String BG_TAB_LEFT_SELECTOR = "bg_tab_left_selector";
			public static final String BG_TAB_MIDDLE_SELECTOR = "bg_tab_middle_selector";
			public static final String BG_TAB_RIGHT_SELECTOR = "bg_tab_right_selector";
			
			public static final String READ_GIRL ="read_girl";
			public static final String READ_BOY ="read_boy";
			public static final String MORE_SETTING ="more_setting";
			public static final String READ_GUANDONG = "read_guandong";
			/**
			 * Looked up as "real_voice", so a night lookup tries dn_night_real_voice.
			 */
			public static final String READ_REAL_VOICE ="real_voice";
			
			public static final String CHANGDU_LOCK="changdu_lock";
			
			public static final String SLID_IMG_BG="slid_img_bg";
			public static final String SLID_IMG_BG_WEB="slid_img_bg_web";
			
			public static final String BLANK = "blank";
			
			public static final String EDIT_BG="edit_bg";
			public static final String BTN_SEARCH_SELECTOR = "btn_search_selector";
			
			/**
			 * These two are not final, so any code can reassign them and change the name that
			 * later lookups use.
			 */
			public static String SIMPLE_TRADITIONAL_SELECTOR = "simple_traditional_selector";
			public static String ICON_CHAPTER_REFRESH = "icon_chapter_refresh";
			public static final String ICON_VIP_PREVIEW="icon_vip_preview";
			
			public static final String BOTTOM_TIME_BG = "bottom_time_bg";
			
			public static final String PANEL_SETTING_SELECTOR = "panel_setting_selector";
		}
		
		/**
		 * Further unprefixed names, resolved the same way as the reader names.
		 */
		public static final class MenuResourceNames{
			public static final String MENU_TOP_TITLE ="menu_top_title";
			public static final String TV_PERCENT_TEXT = "tv_percent_text";
			public static final String LABEL_RECOMMEND_TAB = "label_recommend_tab";
			public static final String SEARCH_TEXT ="search_text";
			public static final String SEARCH_BTN_TEXT ="search_btn_text";
			public static final String BTN_ROLLING_EXIT ="btn_rolling_exit";
			public static final String LABEL_ROLL="label_roll";
			public static final String PLAY_PERCENT ="play_percent";
			public static final String LIST_TEXT_SELECTOR ="list_text_selector";
			public static final String UNIFORM_TAB_TITLE_SELECTOR="uniform_tab_title_selector";
			public static final String CONTENT_BACKGROUND="content_background";
			public static final String CARTOON_CHAPTER_NAME_SELECTOR = "cartoon_chapter_name_selector";
		}
	}
	
	
	/**
	 * 
	 * @Description 获取主题色
	 * @param defaultResId 默认的resId (带前缀的资源没有对应值的时候使用)
	 * @param isNeedCustomSkin true取dn_day_前缀，false取dn_night_前缀
	 * @return int
	 */
	public static int getColor(String resName,int defaultResId,boolean isNeedCustomSkin){
		// Resolution order is themed color, then defaultResId, then 0. For example, with
		// isNeedCustomSkin false and the name "menu_top_title", the color dn_night_menu_top_title
		// is tried and the default id is used only if it is missing. An empty or null name returns
		// 0 with no lookup. 0 is also the value of fully transparent black, so the result alone
		// cannot tell a missing color from a transparent one.
		if(!TextUtils.isEmpty(resName)){
			int resId = getThemeResourceId(ResourceTypes.COLOR, resName, isNeedCustomSkin);
			if(resId !=0){
				return ApplicationInit.appContext.getResources().getColor(resId);
			}else if(defaultResId!=0) return ApplicationInit.appContext.getResources().getColor(defaultResId);
		}
		return 0;
	}
	
	/**
	 * 
	 * @Description 获取主题色
	 * @param resName 不需前缀
	 * @return int
	 */
	public static int getColor(String resName,boolean isNeedCustomSkin){
		// With no default, a missing themed color returns 0.
		return getColor(resName, 0, isNeedCustomSkin);
	}
	
	
	public static ColorStateList getColorStateList(String resName,int defaultResId,boolean isNeedCustomSkin){
		// Same order as getColor, but returns null when neither the themed nor the default
		// resource exists.
		if(!TextUtils.isEmpty(resName)){
			int resId = getThemeResourceId(ResourceTypes.COLOR, resName, isNeedCustomSkin);
			if(resId !=0){
				return ApplicationInit.appContext.getResources().getColorStateList(resId);
			}else if(defaultResId!=0) return ApplicationInit.appContext.getResources().getColorStateList(defaultResId);
		}
		return null;
	}
	
	
	public static ColorStateList getColorStateList(String resName,boolean isNeedCustomSkin){
		return getColorStateList(resName, 0, isNeedCustomSkin);
	}

	/**
	 * 
	 * @Description 获取主题图片
	 * @param resName @<b><i>不</i></b>需键前缀
	 */
	public static Drawable getDrawable(String resName,int defaultResId,boolean isNeedCustomSkin){
		// Unlike the color methods, there is a third fallback when no default is given: resName
		// itself, unprefixed. For example getDrawable("blank", true) tries dn_day_blank, then
		// blank. A load failure is printed and gives null, as does an empty name.
		Drawable drawable = null;
		if(!TextUtils.isEmpty(resName)){
			int resId = getThemeResourceId(ResourceTypes.DRAWABLE, resName, isNeedCustomSkin);
			try {
				if(resId!=0){
					drawable=ApplicationInit.appContext.getResources().getDrawable(resId);
				}else if(defaultResId!=0) {
					drawable=ApplicationInit.appContext.getResources().getDrawable(defaultResId);
				}else{
					int id=ApplicationInit.appContext.getResources().getIdentifier(resName, ResourceTypes.DRAWABLE, ApplicationInit.appContext.getPackageName());
					if(id!=0){
						drawable=ApplicationInit.appContext.getResources().getDrawable(id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
	
	/**
	 * 
	 * @Description 获取主题图片
	 * @param resName @<b><i>不</i></b>需键前缀
	 */
	public static Drawable getDrawable(String resName,boolean isNeedCustomSkin){
		// Without a default, the unprefixed-name fallback in the overload above applies.
		return getDrawable(resName, 0, isNeedCustomSkin);
	}
	/**
	 * getIdentifier returns 0 for an unknown name, so a missing themed resource yields
	 * defaultResId, which is 0 for the shorter overload; the callers above treat 0 as not found.
	 */
	public static int getThemeResourceId(String resType,String resName,int defaultResId,boolean isNeedCustomSkin){
		int resId=ApplicationInit.appContext.getResources().getIdentifier(((isNeedCustomSkin)?DAY_PREFIX:NIGHT_PREFIX)+resName, resType, ApplicationInit.appContext.getPackageName());
		return resId!=0?resId:defaultResId;
	}
	
	public static int getThemeResourceId(String resType,String resName,boolean isNeedCustomSkin){
		return getThemeResourceId(resType, resName, 0, isNeedCustomSkin);
	}
	/**
	 * 
	 * @Description 设置 {@link SeekBar}样式
	 */
	public static void applySeekBarStyle(SeekBar seekBar,boolean isNeedCustomSkin){
		// Uses the themed seekbar_style drawable, falling back to R.drawable.seekbar_style. The
		// thumb is passed as a resource id, either themed seekbar_thumb or
		// R.drawable.seekbar_thumb; ViewHelper.styleSeekBar applies them.
		ViewHelper.styleSeekBar(seekBar, ThemeResources.getDrawable(ResourceTypes.ReaderResourceNames.SEEKBAR_STYLE, R.drawable.seekbar_style, isNeedCustomSkin),  ThemeResources.getThemeResourceId(ResourceTypes.DRAWABLE, ResourceTypes.ReaderResourceNames.SEEKBAR_THUMB, R.drawable.seekbar_thumb, isNeedCustomSkin));
	}
	
	/**
	 * 
	 * @Description 设置 {@link SeekBar}样式(文本类)
	 */
	public static void applySeekBarTextStyle(SeekBar seekBar,boolean isNeedCustomSkin){
		// For a night lookup the thumb tries dn_night_seekbar_thumb_text and falls back to the
		// day-prefixed drawable, so night mode without its own thumb gets the day one.
		ViewHelper.styleSeekBar(seekBar, ThemeResources.getDrawable(ResourceTypes.ReaderResourceNames.SEEKBAR_STYLE_TEXT, R.drawable.seekbar_style_text, isNeedCustomSkin),  ThemeResources.getThemeResourceId(ResourceTypes.DRAWABLE, ResourceTypes.ReaderResourceNames.SEEKBAR_THUMB_TEXT, R.drawable.dn_day_seekbar_thumb_text, isNeedCustomSkin));
	}
	
	/**
	 * Compile-time constants, so declaring them after the methods that use them has no effect on
	 * their values.
	 */
	private static final String DAY_PREFIX="dn_day_";
	private static final String NIGHT_PREFIX="dn_night_";
}
