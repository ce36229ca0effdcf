/*
 * Supplies shared panel styling: whether the classic panel style (value 1) is active, paddings
 * built from dimension resources, and two lazily created Paint objects tinted with the reader's
 * text colour at partial opacity. Every padding getter builds a new Padding on each call, so
 * callers may adjust the result without affecting others.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Color;
import android.graphics.Paint;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.view.Padding;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

public class PanelStyles {

	/**
	 * Created on first use and shared by all callers. The colour is reset on every get, so a
	 * caller's colour change lasts only until the next get.
	 */
	private static Paint fillPaint;
	private static Paint textPaint;
	
	
	public static boolean isClassicMode(){
		return ReadSettings.getInstance().getPanelStyle() == 1;
	}
	
	
	/**
	 * Default padding with the left side reduced by the left safe inset and the right side widened
	 * by 4dp.
	 */
	public static Padding getFooterPadding() {
		Padding padding = getDefaultPadding();
		padding.left -= CurlUtil.getSafeInsets().left;
		padding.right += AppUtils.dpToPxInt(4);
		return padding;
	}
	
	public static Padding getDefaultPadding(){
		// Horizontal and vertical padding, each rounded to whole pixels.
		int H =(int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr) + 0.5f);
		int V = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_padding_tb) + 0.5f);
		Padding padding = new Padding(H,V,H,V);	
		return padding;
	}

	public static Padding getChapterPadding() {
		Padding padding = getChapterNamePadding();
		padding.left -= CurlUtil.getSafeInsets().left;
		padding.right += AppUtils.dpToPxInt(4);
		return padding;
	}
	
	/**
	 * Bottom padding is always 0. Only Error is caught around the resource reads; any value not
	 * read before the Error stays 0.
	 */
	public static Padding getChapterNamePadding() {
		int H = 0, V = 0;
		try {
			H = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_padding_lr) + 0.5f);
	        V = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_padding_tb) + 0.5f);
		} catch (Error e) {
			e.printStackTrace();
		} 
        return new Padding(H, V, H, 0);
    }

	
	public static Paint getFillPaint()
	{
		if (fillPaint == null)
			fillPaint = new Paint();
		fillPaint.setColor(getPanelColor());
		return fillPaint;
	}
	
	public static Paint getTextPaint()
	{
		// Antialiasing, stroke and text size are set once at creation; later gets only refresh the
		// colour.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setDither(true);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setStrokeCap(Paint.Cap.ROUND);
			textPaint.setTextSize(ApplicationInit.appContext.getResources()
	                .getDimension(R.dimen.read_ui_real_textsize));
		}
		textPaint.setColor(getPanelColor());
		return textPaint;
	}
	
	public static int getPanelColor()
	{
		// Keeps the text colour's RGB and forces alpha to 125 of 255, about half opaque.
		return Color.argb(125, Color.red(ReadSettings.getInstance()
				.getTextColor()), Color.green(ReadSettings.getInstance()
				.getTextColor()), Color.blue(ReadSettings.getInstance()
				.getTextColor()));
	}

	
}
