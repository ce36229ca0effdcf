/*
 * Static helpers that build GradientDrawable shapes (rounded rectangles, ovals, gradients) and
 * StateListDrawable selectors in code instead of XML. The convenience methods fill in defaults and
 * delegate down a chain: createRoundRect to createStrokedRoundRect, and createGradientDrawable to
 * createGradientDrawableStroked to createGradientDrawableFull, which uses applyCornerRadius and
 * applyGradientCenter. All selector builders end in createStateListDrawable, which adds the states
 * in array order. Each call returns a new drawable, so callers share no state.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class DrawableFactory {

    /**
     * 生成圆角矩阵
     */
    public static final GradientDrawable createRoundRect(Context context, int color, int radius) {

        // A stroke width of 0 means setStroke draws no border, so the result is a plain filled
        // rounded rectangle.
        return createStrokedRoundRect(context, color, 0, 0, radius);
    }

    /**
     * 生成圆角矩阵，带描边
     */
    public static final GradientDrawable createStrokedRoundRect(Context context, int color, int strokeColor, int strokeWidth, int radius) {

        GradientDrawable result = new GradientDrawable();

        applyCornerRadius(result, radius);

        result.setColor(color);
        // Always called, even with width 0, unlike the gradient and oval builders, which skip the
        // stroke when the width is not positive.
        result.setStroke(strokeWidth, strokeColor);

        return result;
    }

    public static final GradientDrawable createCornerRadiiDrawable(Context context, int color, int strokeColor, int strokeWidth, float[] radii) {
        GradientDrawable result = new GradientDrawable();

        // GradientDrawable expects eight radii: an x/y pair for each corner, starting top-left and
        // going clockwise.
        applyCornerRadii(result, radii);

        result.setColor(color);
        result.setStroke(strokeWidth, strokeColor);

        return result;
    }

    /**
     * 渐变色
     *
     * @param colors      颜色列表
     * @param orientation 渐变方向
     */
    public static final GradientDrawable createGradientDrawable(Context context, int[] colors, Orientation orientation) {

        return createGradientDrawableStroked(context, colors, orientation, 0, 0, 0);
    }

    /**
     * 渐变色,带可配置参数
     *
     * @param colors      颜色列表
     * @param orientation 渐变方向
     * @param centerX     x,y[0,1],多个颜色的情况下颜色中心位置
     */
    public static final GradientDrawable createGradientDrawableFull(Context context, int[] colors, Orientation orientation, float centerX, float centerY, int strokeColor, int strokeWidth, int cornerRadius) {

        GradientDrawable result = new GradientDrawable();

        // A radius of 0 or less leaves the default square corners untouched.
        if (cornerRadius > 0) {
            applyCornerRadius(result, cornerRadius);
        }

        // This sets the gradient colors and orientation and the gradient center. Below Jelly Bean
        // only the first color is used, as a solid fill.
        applyGradientCenter(result, colors, orientation, centerX, centerY);

        if (strokeWidth > 0) {
            result.setStroke(strokeWidth, strokeColor);
        }

        return result;
    }

    /**
     * 渐变色,带描边
     *
     * @param colors      颜色列表
     * @param orientation 渐变方向
     */
    public static final GradientDrawable createGradientDrawableStroked(Context context, int[] colors, Orientation orientation, int strokeColor, int strokeWidth, int cornerRadius) {

        // A center of 0.5/0.5 places the color transition in the middle of the shape.
        return createGradientDrawableFull(context, colors, orientation, 0.5f, 0.5f, strokeColor, strokeWidth, cornerRadius);
    }

    /**
     * 生成对应资源复合点击效果selector
     *
     * @param resid   bitmap资源id
     * @return 对应selector
     * @see StateListDrawable
     * @see #createPressedSelector(Drawable, Drawable)
     */
    public static final Drawable createPressedStateDrawable(Context context, @DrawableRes int resid) {

        Drawable normal = ContextCompat.getDrawable(context, resid);

        // mutate() gives this copy its own state, so the alpha change does not also dim the normal
        // drawable loaded from the same resource. 127 is about half of the 0–255 alpha range.
        Drawable pressed = ContextCompat.getDrawable(context, resid).mutate();
        pressed.setAlpha(127);

        return createPressedSelector(normal, pressed);
    }

    /**
     * 复合点击效果selector状态
     *
     * @param pressed 点击后
     * @param normal  点击前
     */
    public static final Drawable createPressedSelector(Drawable normal, Drawable pressed) {

        // StateListDrawable uses the first entry that matches. WILD_CARD matches every state, so
        // it must come last, or the pressed entry would never be chosen.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, StateSet.WILD_CARD};
        Drawable[] drawables = new Drawable[]{pressed, normal};

        return createStateListDrawable(states, drawables);
    }

    /**
     * 复合是否可用效果selector状态
     *
     * @param disable 不可用时状态
     * @param enable  可用时状态
     * @return 对应selector
     * @see StateListDrawable
     */
    public static final Drawable createEnabledSelector(Drawable disable, Drawable enable) {

        int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}, StateSet.WILD_CARD};
        // The parameters arrive as (disable, enable), but the array puts enable first to line up
        // with state_enabled. Any other state falls through to the disabled drawable.
        Drawable[] drawables = new Drawable[]{enable, disable};

        return createStateListDrawable(states, drawables);
    }

    /**
     * 生成椭圆形区域
     */
    public static final Drawable createOvalDrawable(int color) {

        return createStrokedOvalDrawable(color, 0, 0);
    }

    /**
     * 生成带描边椭圆形区域
     */
    public static final Drawable createStrokedOvalDrawable(int fillColor, int strokeColor, int strokeWidth) {

        GradientDrawable result = new GradientDrawable();
        result.setColor(fillColor);
        if (strokeWidth > 0) {
            result.setStroke(strokeWidth, strokeColor);
        }
        // The OVAL shape fills the bounds, so a square area gives a circle.
        result.setShape(GradientDrawable.OVAL);

        return result;
    }

    /**
     * 复合是否选中效果selector状态
     *
     * @param disable 未选中时状态
     * @param enable  选中时状态
     * @return 对应selector
     * @see StateListDrawable
     * @see #createEnabledSelector(Drawable, Drawable)
     */
    public static final Drawable createSelectedSelector(Drawable disable, Drawable enable) {

        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, StateSet.WILD_CARD};
        // Same layout as createEnabledSelector: the second argument is shown when selected, and
        // the first argument is shown otherwise.
        Drawable[] drawables = new Drawable[]{enable, disable};

        return createStateListDrawable(states, drawables);
    }

    /**
     * states and drawables are paired by index. If drawables is shorter, this throws
     * ArrayIndexOutOfBoundsException, and extra drawables are ignored. Put more specific states
     * before WILD_CARD.
     */
    public static final Drawable createStateListDrawable(int[][] states, Drawable[] drawables) {

        StateListDrawable sld = new StateListDrawable();

        for (int i = 0; i < states.length; i++) {
            sld.addState(states[i], drawables[i]);
        }

        return sld;
    }

    public static void applyCornerRadii(Drawable drawable, float[] radii) {
        // Drawables of any other type are left unchanged without an error.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadii(radii);
        }
    }

    public static void applyCornerRadius(GradientDrawable drawable, int cornerRadius) {
        drawable.setCornerRadius(cornerRadius);
    }

    public static void applyGradient(GradientDrawable drawable, int[] colors, Orientation orientation) {
        applyGradientCenter(drawable, colors, orientation, 0.5f, 0.5f);
    }

    public static  void applyGradientCenter(GradientDrawable drawable, int[] colors, Orientation orientation, float centerX, float centerY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            drawable.setColors(colors);
            drawable.setOrientation(orientation);
        } else {
            // An empty colors array throws here on older devices.
            drawable.setColor(colors[0]);
        }

        // Applied on both branches. It only has an effect when the drawable draws a gradient.
        drawable.setGradientCenter(centerX, centerY);
    }
}
