/*
 * Renders an author's note page inside the reader: a title, author avatar, note text, a
 * recommendation link and an optional recommended-book panel with cover, name and star rating.
 * onFinishInflate looks up the child views and wires the clicks, and it must run before bind or
 * refreshColors, which use those fields. bind fills the views from an AuthorWordInfo, and each
 * loaded image calls back to the BaseReadItem listener so the owning item can refresh. Colors,
 * background and text size come from the shared ReadSettings, and theme work is skipped when the
 * cached color and day mode are unchanged.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.parser.chapter.AuthorWordInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.os.ViewUtils;
import com.tormelin.setting.ReadSettings;
import com.syreno.imageviewlib.roundimageview.newview.RoundImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AuthorWordView extends LinearLayout implements ViewPage.HitTestable {
    TextView titleView, authorTitleView;
    View lineLeft;
    View lineRight;
    TextView authorView;
    TextView contentView, recommendView, recommendLinkView;
    RoundImageView headImage;
    ImageView bookCover;
    TextView bookNameView;
    RatingBar starBar, starBarNight;
    TextView starText;
    View bookPanel;
    /**
     * Views that react to taps, built in onFinishInflate and handed out through getViews for
     * hit-testing.
     */
    View[] clickableViews;
    /**
     * Notified after each image load callback; it may be null, so every use checks it first.
     */
    private BaseReadItem listener;
    /**
     * Last applied text color, so applyTheme recolors the views only when the setting changes.
     */
    private int currentColor;
    /**
     * Null until the first applyTheme, which forces the day/night resources to be applied at least
     * once.
     */
    private Boolean dayMode;

    /**
     * Every constructor ends in the empty init, so child lookups happen only in onFinishInflate,
     * and the view works only when inflated from a layout that has these ids.
     */
    public AuthorWordView(Context context) {
        super(context);
        init(context);
    }

    public AuthorWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AuthorWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AuthorWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Actions are passed on only when the host context is a BaseActivity; in any other context the
     * tap does nothing.
     */
    private void runNdAction(String action) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).executeNdAction(action);
        }
    }

    /**
     * The target size comes from the ImageView's layout params. The default resource is set first,
     * so a placeholder shows until the bitmap arrives.
     */
    private void loadImage(String url, final ImageView imageView, int defResId) {
        int w = imageView.getLayoutParams().width;
        int h = imageView.getLayoutParams().height;
        imageView.setImageResource(defResId);
        DrawablePulloverHolder.getPuller().pullDrawable(getContext(), url, w, h, 0, 0, new IDrawablePullover.PullCallbackAdapter() {
            @Override
            public void onBitmapLoaded(int requestSn, Bitmap bitmap, String url) {
                ViewHelper.setImageBitmap(imageView, bitmap, new ViewPage.Callback() {
                    @Override
                    public void onReady() {
                        if (listener != null)
                            listener.notifyChanged();
                    }
                });
            }

            // The listener is notified on this path too, so the owning item refreshes even when no
            // bitmap is delivered.
            @Override
            public void onExtraResult(String url, int code, String msg) {
                if (listener != null)
                    listener.notifyChanged();
            }
        });
    }

    private void applyTheme() {
        int color = ReadSettings.getInstance().getTextColor();
        if (currentColor != color) {
            currentColor = color;

            lineLeft.setBackgroundColor(color);
            lineRight.setBackgroundColor(color);

            titleView.setTextColor(color);
            authorView.setTextColor(color);
            recommendView.setTextColor(color);
            recommendLinkView.setTextColor(color);
            contentView.setTextColor(color);
            bookNameView.setTextColor(color);
            starText.setTextColor(color);
        }

        boolean isDayMode = ReadSettings.getInstance().isDayMode();
        if (dayMode == null || isDayMode != dayMode) {
            dayMode = isDayMode;

            Drawable drawable;
            if (dayMode) {
                drawable = getResources().getDrawable(R.drawable.author_word_bg_new);
            } else {
                drawable = getResources().getDrawable(R.drawable.author_word_bg_new_night);
            }
            // Day mode keeps the panel background fully opaque (255); night mode scales it to 0.05
            // × 255 = 12.75, cast to alpha 12.
            drawable.setAlpha((int) ((isDayMode ? 1f : 0.05f) * 255));
            ViewUtils.setBackground(bookPanel, drawable);
            // Only one of the two rating bars is visible at a time, and bind sets the same rating
            // on both, so switching modes needs no new data.
            starBar.setVisibility(isDayMode ? VISIBLE : GONE);
            starBarNight.setVisibility(isDayMode ? GONE : VISIBLE);

            authorTitleView.setBackgroundResource(isDayMode ? R.color.uniform_text_3 : R.color.chapter_author_title_bg_color_night);
            authorTitleView.setTextColor(getResources().getColor(isDayMode ? R.color.uniform_block : R.color.chapter_author_title_text_color_night));
        }
    }

    private void applyTextSize() {
        float size = ReadSettings.getInstance().getTextSize();
        // The body size grows with the reader setting, for example size 20 gives (20 + 12) × 0.8 =
        // 25.6, and the author title gets 25.6 × 0.8 = 20.48.
        float base = (size + 12.0f) * 0.8f;
        authorTitleView.setTextSize(base * 0.8f);
        // The title grows at half the rate, so size 20 gives (10 + 12) × 0.8 = 17.6.
        titleView.setTextSize((size / 2f + 12f) * 0.8f);
        authorView.setTextSize(base);
        recommendView.setTextSize(base);
        recommendLinkView.setTextSize(base);
        contentView.setTextSize(base);
    }

    @Override
    public View[] getViews() {
        return this.clickableViews;
    }

    @Override
    public void refreshColors() {
        applyTheme();
    }


    /**
     * The tags set here hold the action strings that the click listeners from onFinishInflate read
     * back, so taps do nothing until bind has run with non-null actions.
     */
    public void bind(AuthorWordInfo ai, BaseReadItem listener) {
        this.listener = listener;
        titleView.setText(ai.title);
        contentView.setText(ai.content);
        recommendView.setText(ai.recommend);
        recommendLinkView.setText(ai.recommendLink);
        recommendLinkView.setTag(ai.recommendLink);
        authorView.setText(ai.author);

        loadImage(ai.avatarUrl, headImage, R.drawable.default_avatar);

        AuthorWordInfo.BookInfo bi = ai.book;
        // With no book the whole panel is hidden, and its tag, cover and rating are left as they
        // were.
        boolean hasBook = bi != null;
        bookPanel.setVisibility(hasBook ? VISIBLE : GONE);
        if (hasBook) {
            bookPanel.setTag(bi.action);

            bookNameView.setText(bi.name);
            // A rating that is not a number throws from parseFloat and leaves both bars unchanged.
            // A failure in loadImage also skips the bars. starText below still shows the raw
            // string either way.
            try {
                loadImage(bi.coverUrl, bookCover, R.drawable.bookcover_0);

                starBar.setRating(Float.parseFloat(bi.rating));
                starBarNight.setRating(Float.parseFloat(bi.rating));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            starText.setText(bi.rating);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        authorTitleView = findViewById(R.id.author_title);
        lineLeft = findViewById(R.id.line_left);
        lineRight = findViewById(R.id.line_right);

        contentView = findViewById(R.id.content);
        authorView = findViewById(R.id.author);
        recommendView = findViewById(R.id.recommend);
        recommendLinkView = findViewById(R.id.recommendLink);
        bookCover = findViewById(R.id.bookCover);
        bookNameView = findViewById(R.id.bookName);
        starBar = findViewById(R.id.star);
        starBarNight = findViewById(R.id.star_night);
        bookPanel = findViewById(R.id.bookPanel);
        starText = findViewById(R.id.starText);
        headImage = findViewById(R.id.head);
        headImage.setCircle(true);

        // Only these three are reported for hit-testing, and the avatar has no click listener
        // here.
        clickableViews = new View[]{recommendLinkView, headImage, bookPanel};

        recommendLinkView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Object c = v.getTag();
                if (c != null) {
                    runNdAction(String.valueOf(c));
                }
                // Tracking runs whether or not an action was found in the tag.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bookPanel.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Object c = v.getTag();
                if (c != null) {
                    runNdAction(String.valueOf(c));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Sizing is applied once at inflation; nothing shown here calls applyTextSize again when
        // the setting changes.
        try {
            applyTextSize();
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // Any throwable from the framework's accessibility dispatch is logged and not passed to
        // the caller.
        try {
            super.sendAccessibilityEventUnchecked(event);
        } catch (Throwable e) {
            Logger.d(e);
        }
    }

    /**
     * Swaps the image-load listener without touching the bound content.
     */
    public void setParagraph(BaseReadItem listener) {
        this.listener = listener;
    }
}
