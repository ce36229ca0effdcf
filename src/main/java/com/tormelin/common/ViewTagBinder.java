/*
 * Reapplies theme attributes stored in a view's String tag, so a view tree can be restyled when
 * the day/night mode changes. The tag holds ";"-separated entries of the form key:values, where
 * values is a comma list indexed by dayMode. applyTagsRecursive visits children before their
 * parent, applyTags parses one view's tag, and applyAttribute picks the value for the mode. It
 * then sets a text color, an image, a compound drawable, or a background drawable or color.
 * clearDrawingCaches separately walks a tree and destroys each view's drawing cache.
 */
package com.tormelin.common;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.ui.util.ResourceUtil;

/**
 * 通过view的tag绑定主题相关属性，以便刷新时重新设置
 */
public class ViewTagBinder {
	public final static String KEY_BACKGROUND = "background";

	public final static String KEY_BACKGROUND_COLOR = "backgroundColor";

	public final static String KEY_TEXT_COLOR = "textColor";

	public final static String KEY_SRC = "src";

	public final static String KEY_DRAWABLE_LEFT = "drawableLeft";

	public final static String KEY_DRAWABLE_RIGHT = "drawableRight";

	public final static String KEY_DRAWABLE_TOP = "drawableTop";

	public final static String KEY_DRAWABLE_BOTTOM = "drawableBottom";

	/**
	 * Depth-first: children's caches are destroyed before the parent's.
	 */
	public static void clearDrawingCaches(View view) {
		if (view == null)
			return;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = group.getChildAt(i);
				clearDrawingCaches(child);
			}
		}
		view.destroyDrawingCache();
		return;
	}

	/**
	 * 解析color变量名或者#XXXXX形式的颜色值
	 */
	private static ColorStateList parseColorList(String colorText) {
		ColorStateList color = null;
		try {
			// A leading "#" is parsed as a literal color by Color.parseColor; anything else is
			// looked up as a color resource name. Any exception is printed and null is returned,
			// so callers skip the attribute.
			if (colorText.startsWith("#")) {
				color = ColorStateList.valueOf(Color.parseColor(colorText));
			} else {
				color = ResourceUtil.getColorByName(colorText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return color;
	}

	private static Drawable loadDrawable(String name) {
		// Looks in drawable first, then mipmap. A resource id of 0 means neither exists, and the
		// attribute is skipped.
		int resId = ResourceUtil.getResourceId(name, "drawable");
		if (resId == 0) {
			resId = ResourceUtil.getResourceId(name, "mipmap");
		}
		if (resId == 0) {
			return null;
		}
		return ResourceUtil.getDrawable4(resId);
	}

	private static void applyAttribute(View view, String key, String values, int dayMode) {
		// For example, values "#000000,#FFFFFF" with dayMode 1 selects "#FFFFFF". A dayMode beyond
		// the list applies nothing, and dayMode must not be negative.
		String[] valueArray = values.split(",");

		if (valueArray == null || valueArray.length <= dayMode) {
			return;
		}
		String value = valueArray[dayMode];

		switch (key) {
		case KEY_TEXT_COLOR:
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				ColorStateList color = parseColorList(value);
				if (color != null) {
					textView.setTextColor(color);
				}
			}
			break;
		case KEY_SRC:

			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				Drawable drawable = loadDrawable(value);
				if (drawable != null) {
					imageView.setImageDrawable(drawable);
				}
			}
			break;
		case KEY_DRAWABLE_LEFT: {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				Drawable drawable = loadDrawable(value);
				if (drawable != null) {
					// getCompoundDrawables returns left, top, right and bottom in that order; only
					// one slot is replaced here and the other three are kept.
					Drawable[] drawables = textView.getCompoundDrawables();
					textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2],
							drawables[3]);
				}
			}
		}
			break;

		case KEY_DRAWABLE_RIGHT: {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				Drawable drawable = loadDrawable(value);
				if (drawable != null) {
					Drawable[] drawables = textView.getCompoundDrawables();
					textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable,
							drawables[3]);
				}
			}
		}
			break;
		case KEY_DRAWABLE_TOP: {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				Drawable drawable = loadDrawable(value);
				if (drawable != null) {
					Drawable[] drawables = textView.getCompoundDrawables();
					textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawable, drawables[2],
							drawables[3]);
				}
			}
		}
			break;
		case KEY_DRAWABLE_BOTTOM: {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				Drawable drawable = loadDrawable(value);
				if (drawable != null) {
					Drawable[] drawables = textView.getCompoundDrawables();
					textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawable);
				}
			}
		}
			break;
		case KEY_BACKGROUND: {

			Drawable drawable = loadDrawable(value);
			if (drawable != null) {
				// Unlike the text and image cases, this applies to any view type.
				ViewCompat.setBackground(view, drawable);
			}

		}
			break;
		case KEY_BACKGROUND_COLOR: {
			// view设置背景颜色
			ColorStateList color = parseColorList(value);
			if (color != null) {
				// Only the list's default color is used, so state-specific colors are dropped.
				view.setBackgroundColor(color.getDefaultColor());
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 以;隔开的属性:属性值
	 */
	private static void applyTags(View view, int dayMode) {
		if (view == null)
			return;
		Object tag = view.getTag();
		if (!(tag instanceof String))
			return;

		String tagText = (String) tag;
		if (StringUtil.isEmpty(tagText))
			return;

		// For example, "textColor:#333333,#999999;src:icon_day,icon_night" yields two entries.
		String[] kvPairs = tagText.split(";");
		if (kvPairs == null)
			return;

		for (String kv : kvPairs) {
			if (StringUtil.isEmpty(kv))
				continue;
			// Only the part after the first ":" is used; text after a second ":" is ignored.
			String[] pair = kv.split(":");
			if (pair.length <= 1 || StringUtil.isEmpty(pair[0]) || StringUtil.isEmpty(pair[1]))
				continue;
			applyAttribute(view, pair[0], pair[1], dayMode);
		}
	}

	/**
	 * 根据绑定的属性动态设置主题属性
	 */
	public static void applyTagsRecursive(View view, int dayMode) {
		if (view == null)
			return;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = group.getChildAt(i);
				applyTagsRecursive(child, dayMode);
			}
			// The group's own tag is applied after all of its children.
			applyTags(view, dayMode);// 根自己也要做一下
		} else {
			applyTags(view, dayMode);
		}
	}
}
