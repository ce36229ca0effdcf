package com.tormelin.zone.style.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An icon followed by a label (the text right of the icon). setIcon takes the server's text form,
 * in which the icon is an {@code <img src='url'/>} tag and the rest is the label.
 */
public class IconView extends LinearLayout {

    private static final Pattern IMG_TAG = Pattern.compile("<img\\s+src=['\"]([^'\"]*)['\"]\\s*/?>", Pattern.CASE_INSENSITIVE);

    private ImageView iconView;
    private TextView labelView;
    private IDrawablePullover drawablePullover;
    private int horizontalGap;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        labelView.setSingleLine(true);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setDuplicateParentStateEnabled(true);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView.setDuplicateParentStateEnabled(true);
        horizontalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        updateLayout();
    }

    public void setDrawablePullover(IDrawablePullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    /**
     * Reads the icon url out of the text and shows the remaining text as the label.
     */
    public void setIcon(String text) {
        String url = null;
        String label = text == null ? "" : text;
        Matcher m = IMG_TAG.matcher(label);
        if (m.find()) {
            url = m.group(1);
            label = m.replaceAll("");
        }
        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            IDrawablePullover pullover = drawablePullover != null ? drawablePullover : DrawablePulloverHolder.getPuller();
            pullover.pullForImageView(url, iconView);
        }
        labelView.setText(Html.fromHtml(label.replace("&nbsp;", " ").trim()));
        labelView.setVisibility(label.trim().length() == 0 ? GONE : VISIBLE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    /**
     * As setIcon, with a square icon of the given width.
     */
    public void setText(CharSequence text, int iconWidth) {
        setIconShape(iconWidth, iconWidth);
        setIcon(text == null ? null : text.toString());
    }

    /**
     * Sets the label, the text right of the icon, as given (setIcon sets it from the server's form).
     */
    public void setTextRight(CharSequence text) {
        labelView.setText(text);
        labelView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setIconShape(int width, int height) {
        LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setLayoutParams(lp);
    }

    public void setLabelTextSize(float size) {
        setLabelTextSize(size, size);
    }

    /** The label's size, and the right text's, which is the label too. */
    public void setLabelTextSize(float labelSize, float rightSize) {
        labelView.setTextSize(labelSize);
    }

    public void setLabelColor(int color) {
        setLabelColor(color, color);
    }

    public void setLabelColor(int labelColor, int rightColor) {
        labelView.setTextColor(labelColor);
    }

    public void setLabelColor(ColorStateList colors) {
        setLabelColor(colors, colors);
    }

    public void setLabelColor(ColorStateList labelColors, ColorStateList rightColors) {
        if (labelColors != null)
            labelView.setTextColor(labelColors);
    }

    /**
     * true centres the icon and label in the view; false lines them up from the start.
     */
    public void setIconHorizontalAlign(boolean center) {
        setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setIconCenterAlign(int gravity) {
        setGravity(gravity);
    }

    public void setHorizontalGap(int gap) {
        this.horizontalGap = gap;
        updateLayout();
    }

    /**
     * Applies the gap between the icon and the label.
     */
    public void updateLayout() {
        ((LayoutParams) labelView.getLayoutParams()).leftMargin = horizontalGap;
        requestLayout();
    }
}
