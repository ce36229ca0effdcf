/*
 * Holds the child views of the reward panel, looked up once by bindViews from a root view. Callers
 * then use the public fields directly.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;

public class DailyRewardPanel {

    public View root;
    public ImageView bgImage;
    public TextView rightTopText;
    public TextView buyButton;

    public TextView coinsText;

    public TextView getDailyText;
    public TextView getOnceText;

    /**
     * Every view field stays null until this runs; it stores the root and finds each child by id.
     */
    public void bindViews(View root) {
        this.root = root;
        root.getContext();

        bgImage = root.findViewById(R.id.bg);
        rightTopText = root.findViewById(R.id.right_top_text);
        buyButton = root.findViewById(R.id.buy);

        coinsText = root.findViewById(R.id.coins);
        getDailyText = root.findViewById(R.id.get_daily);
        getOnceText = root.findViewById(R.id.get_once);
    }

}
