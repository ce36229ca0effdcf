/*
 * Static shortcuts for reading app resources without a Context at hand: each method reads from the
 * application context's Resources, or through ContextCompat for colors. Lookups by name go through
 * getIdentifier with the context's package name.
 */
package com.tormelin.ui.util;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.tormelin.frame.FrameGlobals;

/**
 * Every lookup goes through FrameGlobals.appContext, which must be set before any call.
 */
public class ResourceUtil {

	/**
	 * Reads each entry as a resource id, so the array should list references such as drawables; an
	 * entry that is not a reference becomes 0.
	 */
	public static int[] getIntArray(@ArrayRes int arrayResId) {
		TypedArray typedArray = FrameGlobals.appContext.getResources()
				.obtainTypedArray(arrayResId);
		int length = typedArray.length();
		int[] arr = new int[length];
		for (int i = 0; i < length; i++) {
			arr[i] = typedArray.getResourceId(i, 0);
		}
		// The TypedArray has to be recycled; the ids were already copied into arr, so arr stays
		// valid.
		typedArray.recycle();
		return arr;
	}

	public static boolean getBoolean2(@BoolRes int arrayResId) {
		return FrameGlobals.appContext.getResources()
				.getBoolean(arrayResId);
	}

	public static int getColor(@ColorRes int colorResId) {
		int color = ContextCompat.getColor(FrameGlobals.appContext,
				colorResId);
		return color;
	}

	public static ColorStateList getColorStateList(@ColorRes int colorResId) {
		ColorStateList color = ContextCompat.getColorStateList(
				FrameGlobals.appContext, colorResId);
		return color;
	}

	/**
	 * An unknown name gives id 0, which is then passed on to getColorStateList.
	 */
	public static ColorStateList getColorByName(String colorResName) {
		int resId = FrameGlobals.appContext.getResources()
				.getIdentifier(colorResName, "color",
						FrameGlobals.appContext.getPackageName());
		return getColorStateList(resId);
	}

	/**
	 * Same value as getDimension2: the dimension converted to pixels by the display metrics, as an
	 * unrounded float.
	 */
	public static float getDimenPixels(@DimenRes int resId) {
		return getDimension2(resId);
	}

	public static float getDimension2(@DimenRes int resId) {
		return FrameGlobals.appContext.getResources().getDimension(resId);
	}

	public static Drawable getDrawable4(@DrawableRes int resId) {
		return FrameGlobals.appContext.getResources().getDrawable(resId);
	}

	/**
	 * colorId goes straight to the color filter as an ARGB value, not as a resource id, so pass a
	 * resolved color such as one from getColor.
	 */
	public static Drawable getTintedDrawable(int colorId,
			@DrawableRes int drawableId) {
		Drawable myDrawable = FrameGlobals.appContext.getResources()
				.getDrawable(drawableId);
		// mutate gives this drawable its own state, so the filter does not tint other drawables
		// loaded from the same resource.
		Drawable myNewDrawable = myDrawable.mutate();
		// SRC_ATOP paints the color only over the drawable's opaque pixels, which keeps its shape.
		myNewDrawable.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
		return myNewDrawable;
	}

	/**
	 * Returns 0 when no resource of that name and type exists in the app's package.
	 */
	public static int getResourceId(String resName, String type) {

		return FrameGlobals.appContext.getResources()
				.getIdentifier(resName, type,
						FrameGlobals.appContext.getPackageName());
	}

	public static Integer getInteger2(@IntegerRes int resId) {
		return FrameGlobals.appContext.getResources().getInteger(resId);
	}

	public static String getString(@StringRes int resId) {
		return FrameGlobals.appContext.getString(resId);
	}

	/**
	 * 获得格式化的字符，比如<string name="a">啊 %o %s</string>这种
	 */
	public static String getFormattedString(@StringRes int resId,
			Object... formatArgs) {
		return FrameGlobals.appContext.getString(resId, formatArgs);
	}

	public static String[] getStringArray2(@ArrayRes int arrayResId) {
		return FrameGlobals.appContext.getResources()
				.getStringArray(arrayResId);
	}

	/**
	 * 根据string name获取id
	 */
	public static @IdRes int getStringId(String textName) {
		return FrameGlobals.appContext.getResources()
				.getIdentifier(textName, "string",
						FrameGlobals.appContext.getPackageName());
	}

}
