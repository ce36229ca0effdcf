/*
 * A RelativeLayout top bar that, once its XML children are inflated, finds its back button, title,
 * close button and certificate image by id and restyles them from SkinManager's current theme. The
 * order matters: onFinishInflate must resolve the child views before applyTheme runs, because
 * applyTheme dereferences them whenever the theme supplies a value. applyTheme runs only from
 * onFinishInflate, so later skin changes are not picked up by an existing bar.
 */
package com.ralmetix.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.skin.SkinManager;

import com.ralmetix.android.lib.R;

public class CommonTopbar extends RelativeLayout {
	
	private TextView backButton;
	private TextView titleView;
	private TextView closeButton;
	private ImageView certificateView;
	private SkinManager themeManager;
	public final static String CERTIFICATE_SELECTOR = "ipay_pay_certificate_selector";
	/**
	 * Cached from SkinManager.hasAdditionPadding() in applyTheme; it decides which of the two
	 * background keys is requested.
	 */
	private boolean isAdditionPadding;
	/**
	 * Resource names passed to SkinManager; the first two are alternative backgrounds for the bar
	 * itself.
	 */
	private final String bgAdditionPaddingTopKey = "topbar_bg_addition_padding_top";
	private final String topbarBgKey = "topbar_bg";
	private final String backSelectorKey = "btn_topbar_back_selector";
	private final String titleColorKey = "uniform_top_bar_title_color";
	private final String titleTextSelectorKey = "btn_topbar_text_selector";
	private final String edgeSelectorKey = "btn_topbar_edge_selector";
	private final String drawableKey="drawable";

	
	public CommonTopbar(Context context) {
		this(context, null);
	}
	
	public CommonTopbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CommonTopbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Applies only what SkinManager returns: a null drawable or a color of 0 leaves the inflated
	 * layout's own value in place. The button and title fields must already be looked up, since
	 * they are dereferenced whenever a themed value exists.
	 */
	private void applyTheme() {
	
		// 装载资源
		themeManager = SkinManager.getInstance();
		// 设置底图
		isAdditionPadding=themeManager.hasAdditionPadding();
		// For example, when hasAdditionPadding() is true the topbar_bg_addition_padding_top
		// drawable is requested instead of topbar_bg.
		Drawable topbarBg=themeManager.getDrawable(isAdditionPadding?bgAdditionPaddingTopKey:topbarBgKey);
		if(topbarBg!=null)
			setBackgroundDrawable(topbarBg);
		// 设置返回按钮
		Drawable backBackground=themeManager.getDrawable(backSelectorKey);
		if(backBackground!=null)
			backButton.setBackgroundDrawable(backBackground);
		// 标题设置颜色
		int titleColor=themeManager.getColor(titleColorKey);
		if(titleColor!=0)
            titleView.setTextColor(titleColor);
		// 关闭按钮设置颜色
        ColorStateList closeTextColor=themeManager.getColorStateList(titleTextSelectorKey);
		if(closeTextColor!=null)
            closeButton.setTextColor(closeTextColor);
		// 关闭按钮设置字底图	
        Drawable closeBtnEdge=themeManager.getDrawable(edgeSelectorKey);
		if(closeBtnEdge!=null)
            closeButton.setBackgroundDrawable(closeBtnEdge);
	} 
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Ids come from the library's R; if the layout lacks one, that field stays null and
		// applyTheme throws once the theme has a value for it.
		backButton=(TextView)findViewById(R.id.title_back);
		titleView=(TextView)findViewById(R.id.title_textview);
		closeButton=(TextView)findViewById(R.id.title_close);
		certificateView=(ImageView)findViewById(R.id.certificate);
		applyTheme();
	}

}
