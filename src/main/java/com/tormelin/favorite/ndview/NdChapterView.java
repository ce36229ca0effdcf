/*
 * Builds a two-part row in code: a percent label pinned to the right edge, and a chapter-name
 * label filling the left side up to it. Both labels use 17sp black text, vertically centred, and
 * the name wraps to at most two lines. Both setColor overloads recolour the two labels together.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NdChapterView extends RelativeLayout {
    // 章节名称
    private TextView chapterNameView = null;
    // 百分比
    private TextView percentView = null;

    public NdChapterView(Context context) {
        super(context);
        percentView = new TextView(context);
        percentView.setTextSize(17.0f);
        percentView.setTextColor(Color.BLACK);
        // The name label's LEFT_OF rule below refers to this id, so the two values must change
        // together.
        percentView.setId(9014);
        percentView.setClickable(false);
        percentView.setGravity(Gravity.CENTER_VERTICAL);
        percentView.setBackgroundDrawable(null);
        // Full parent height combined with centre-vertical gravity keeps the text centred in the
        // row's height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(percentView, params);
        chapterNameView = new TextView(context);
        chapterNameView.setTextSize(17.0f);
        chapterNameView.setTextColor(Color.BLACK);
        chapterNameView.setClickable(false);
        chapterNameView.setMaxLines(2);
        chapterNameView.setGravity(Gravity.CENTER_VERTICAL);
        chapterNameView.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramss.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramss.addRule(RelativeLayout.LEFT_OF, 9014);
        this.addView(chapterNameView, paramss);
    }

    public void setChapterName(String chapterName) {
        this.chapterNameView.setText(chapterName);
    }

    public void setColor(int nColor) {
        this.chapterNameView.setTextColor(nColor);
        this.percentView.setTextColor(nColor);
    }

    /**
     * Appends a percent sign to the number, so 35 shows as "35%"; there is no range check.
     */
    public void setPercentView(int nPercent) {
        this.percentView.setText(nPercent + "%");
    }

    public void setColor(ColorStateList csl) {
        this.chapterNameView.setTextColor(csl);
        this.percentView.setTextColor(csl);
    }
}
