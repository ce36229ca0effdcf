/*
 * A horizontal row with an icon on the left and text on the right, filled from an IconItem's name
 * and icon when it is built. The setters change the text, the icon and the text style afterwards.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表行：左侧图标，右侧文字
 */
public class IconifiedTextView_list extends LinearLayout {

    private final ImageView icon;
    private final TextView text;

    public IconifiedTextView_list(Context context, IconItem item) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        // The text fills the width left over after the icon, which wraps to its own size.
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setText(item.getName());
        setIcon(item.getIcon());
    }

    public void setText(String words) {
        text.setText(words);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // A null drawable hides the icon with GONE, so the icon takes no room in the row.
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setTextSize(int size) {
        // TextView treats this number as scaled pixels (sp).
        text.setTextSize(size);
    }

    public void setColor(int color) {
        text.setTextColor(color);
    }

    public void setColor(ColorStateList colors) {
        text.setTextColor(colors);
    }
}
