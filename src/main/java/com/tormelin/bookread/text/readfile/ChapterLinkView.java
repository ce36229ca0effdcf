/*
 * Shows one chapter link inside a read page: an optional icon and the link text as an underlined
 * title, sized and colored from the reading settings. onFinishInflate finds the child views, so it
 * must have run before setLinkData. setLinkData loads the icon asynchronously and tells the
 * ReadPage listener when the bitmap is in place. A tap sends the link's jumpUrl to
 * BookReadReceiver. As a HitTestable it reports itself as its only hit view.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tormelin.R;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.changdulib.parser.chapter.ChapterLinkInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ChapterLinkView extends LinearLayout
        implements
        ViewPage.HitTestable {

    ImageView iconView;

    TextView titleView;

    View[] views;

    private ChapterLinkInfo linkItem;
    private ReadPage actionListener;

    public ChapterLinkView(Context context) {

        super(context);

        initClickListener(context);

    }

    public ChapterLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initClickListener(context);
    }

    public ChapterLinkView(Context context, AttributeSet attrs,
                           int defStyle) {

        super(context, attrs, defStyle);

        initClickListener(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChapterLinkView(Context context, AttributeSet attrs,
                           int defStyle, int defStyleRes) {

        super(context, attrs, defStyle, defStyleRes);

        initClickListener(context);
    }

    /**
     * Every constructor installs the same tap handler; taps before setLinkData do nothing but
     * still get tracked.
     */
    private void initClickListener(Context context) {

        this.setOnClickListener(new OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                if (linkItem != null) {
                    BookReadReceiver.sendJump(linkItem.jumpUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void applyTextColor() {

        titleView.setTextColor(ReadSettings.getInstance().getTextColor());
    }

    private void applyTextSize() {
        // Maps the setting level to a size: level 8 gives (8 + 12) * 0.8 = 16, in the default
        // scaled-pixel unit of setTextSize.
        float changedSize =
                (ReadSettings.getInstance().getTextSizeLevel() + 12) * .8f;
        titleView.setTextSize(changedSize);
    }

    @Override
    public View[] getViews() {

        return views;
    }

    @Override
    public void refreshColors() {
        applyTextColor();
    }

    public void setActionListener(ReadPage listener) {
        this.actionListener = listener;
    }

    public void setLinkData(ChapterLinkInfo item) {
        linkItem = item;
        // The icon is hidden when the link has no icon URL, but the load is still requested with
        // that URL.
        iconView.setVisibility(StringUtil.isEmpty(item.iconUrl) ? GONE : VISIBLE);
        DrawablePulloverHolder.getPuller().pullDrawable(getContext(), item.iconUrl,
                new IDrawablePullover.PullCallbackAdapter() {
                    @Override
                    public void onBitmapLoaded(int position, Bitmap bmp, String url) {
                        ViewHelper.setImageBitmap(iconView, bmp, new ViewPage.Callback() {
                            @Override
                            public void onReady() {
                                // actionListener must have been set before the bitmap arrives,
                                // since it is called here without a null check.
                                actionListener.notifyChanged();
                            }
                        });
                    }
                });
        // The text is HTML-escaped before going inside the anchor, so characters such as < or &
        // show literally instead of being read as markup.
        String title = TextUtils.htmlEncode(String.valueOf(item.text));
        String text = "<a href=''>" + title + "</a>";
        ViewHelper.setLinkText(getContext(), titleView, text, null, getResources().getColor(R.color.chapter_link_text_colo));
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.left_icon);
        titleView = (TextView) findViewById(R.id.text);

        // The view reports itself as the only area for hit testing.
        views = new View[]{this};
        applyTextSize();
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        try {
            // Any throwable from dispatching accessibility events is logged and swallowed so it
            // doesn't crash drawing.
            super.sendAccessibilityEventUnchecked(event);
        } catch (Throwable e) {
            Logger.debug(e);
        }
    }

}
