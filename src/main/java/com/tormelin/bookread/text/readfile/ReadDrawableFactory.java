/*
 * Builds rounded outline and badge drawables whose colors depend on the ReadSettings night mode at
 * the moment of the call, handing the shape itself to DrawableFactory. A drawable keeps the colors
 * it was built with, so switching modes calls for a new one.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;

public class ReadDrawableFactory {

    /**
     * 创建默认的阴影背景
     */
    public static Drawable createShadowDrawable(Context context, int radius){
        int bgColor,strokeColor;
        float a;
        // In night mode the stroke is black at 6% alpha; otherwise it is a fixed color parsed from
        // a string.
        if(ReadSettings.getInstance().isNightMode()){
            bgColor = Color.BLACK;
            a = 0.06f;
            strokeColor = ColorStateUtils.withAlpha(bgColor, a);
        }else{
            strokeColor =Color.parseColor("#cc5c5c5c");
        }
        return DrawableFactory.createStrokedRoundRect(context,strokeColor,0,0,radius);
    }

    public static Drawable createBorderDrawable(Context context, int radius){
        int bgColor,strokeColor;
        float a;
        // The stroke is black at 4% alpha at night and the given color at 20% alpha by day.
        if(ReadSettings.getInstance().isNightMode()){
            bgColor = Color.BLACK;
            a = 0.04f;
            strokeColor = ColorStateUtils.withAlpha(bgColor, a);
        }else{
            bgColor = Color.parseColor("#5c5c5c");
            a = 0.2f;
            strokeColor = ColorStateUtils.withAlpha(bgColor, a);
        }
        return DrawableFactory.createStrokedRoundRect(context,strokeColor,0,0,radius);
    }
    /**
     * The radius array is passed to DrawableFactory unchanged.
     */
    public static Drawable createRoundedBorderDrawable(Context context, float[] radius){
        int bgColor,strokeColor;
        float a;
        if(ReadSettings.getInstance().isNightMode()){
            bgColor = Color.BLACK;
            a = 0.04f;
            strokeColor = ColorStateUtils.withAlpha(bgColor, a);
        }else{
            bgColor = Color.parseColor("#5c5c5c");
            a = 0.2f;
            strokeColor = ColorStateUtils.withAlpha(bgColor, a);
        }
        return DrawableFactory.createCornerRadiiDrawable(context,strokeColor,0,0,radius);
    }

    public static Drawable createRedBadgeDrawable(Context context, int radius){
        int bgColor = ReadSettings.getInstance().isNightMode() ?  Color.parseColor("#621017") : Color.parseColor("#ff2e43");

        // radius is set at entries 0, 1, 4 and 5 and zero elsewhere; this array goes to
        // DrawableFactory as the corner radii.
        float[] rids = new float[]{radius,radius,0,0,radius,radius,0,0};

        return DrawableFactory.createCornerRadiiDrawable(context,bgColor,0,0, rids);
    }

}
