/*
 * Subclass of RoundedImageView that adds setCircle, which turns the oval shape on or off. It
 * provides only the one- and two-argument constructors.
 */
package com.syreno.imageviewlib.roundimageview.newview;

import android.content.Context;
import android.util.AttributeSet;

import com.syreno.imageviewlib.roundimageview.RoundedImageView;

/**
 * 圆角图片，setCircle 切成圆形。
 */
public class RoundImageView extends RoundedImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        setOval(circle);
    }
}
