/*
 * Shows a bottom popup when the reader leaves a book, offering a swipeable carousel of recommended
 * books for the given book id. The constructor fills the pager with seven blank placeholder
 * entries and requests protocol 400262 through NetDataManager. It also schedules a 2-second
 * main-thread fallback that reads the cached response from file. Whichever source first delivers a
 * response with resultState 10000 replaces the placeholders through onDataLoaded, and the
 * dataLoaded flag makes that replacement happen only once. Selecting a page calls bindBookInfo,
 * which copies the centred book into the fixed labels and tags the description and confirm views
 * with it so their click handlers know which book to open; BooksAdapter supplies the pages and
 * also lays them out as a scaled, overlapping cover strip.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.util.ActivityUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ExitReadingPopupWindow extends BottomPopup<ExitReadingPopupWindow.ExitReadingViewHolder> {
    /**
     * Holds the latest response passed to onDataLoaded, including one that fails the resultState
     * check; the click reports read its sourceVersion and send an empty string while it is null.
     */
    private ProtocolData.Response_400262 response;
    /**
     * Becomes true only when a successful response has been bound, after which any later delivery
     * from the network or from the fallback is ignored.
     */
    private boolean dataLoaded = false;
    /**
     * The fallback runnable posted on the main handler; cancelTimeout removes it and sets this to
     * null.
     */
    private Runnable pendingTimeout = null;

    public ExitReadingPopupWindow(Activity activity, String bookId, BookActionListener listener) {
        super(activity);
        ExitReadingViewHolder vh = getViewHolder();
        // Keeps up to five pages on each side of the current one attached, so the side covers that
        // transformPage places next to the centre cover actually exist.
        vh.booksPager.setOffscreenPageLimit(5);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Skips positions the adapter cannot serve, so getItem is never asked for an index
                // past the data.
                if (vh.booksAdapter.getItemCount() <= position) {
                    return;
                }
                bindBookInfo(vh.booksAdapter.getItem(position));
                reportBookExposure(vh.booksAdapter.getItem(position));
            }
        };
        vh.booksPager.registerOnPageChangeCallback(pageChangeCallback);

        // Seven blank entries give the carousel something to lay out before data arrives; the
        // author and description masks stay visible until onDataLoaded hides them.
        List<ProtocolData.Response_400262_BookInfo> list = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            list.add(ProtocolData.getInstance().new Response_400262_BookInfo());
        }

        bindBooks(list);

        vh.confirmButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The book comes from the tag set by bindBookInfo; if no page has been selected
                // yet the tag is absent and the tap only reaches the tracking call.
                ProtocolData.Response_400262_BookInfo info = (ProtocolData.Response_400262_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (info != null) {
                    ActivityHandlerHolder.getListener().handle(activity, info.readOnlineHref);
                    if (listener != null) {
                        listener.onBookClick(info);
                    }

                    new ReportSender.ReportBuilder("Click")
                            .setSerial0(String.valueOf(info.bookId))
                            .setSerial1("90030002")
                            .setSerial4(response == null ? "" : response.sourceVersion).send();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vh.cancelButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                AnalyticsReporter.reportClickPositionTime(50010300L);
                new ReportSender.ReportBuilder("Click")
                        .setSerial1("90030003")
                        .setSerial4(response == null ? "" : response.sourceVersion).send();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vh.descText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ProtocolData.Response_400262_BookInfo info = (ProtocolData.Response_400262_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (info != null) {
                    new ReportSender.ReportBuilder("Click")
                            .setSerial1("90030005")
                            .setSerial0(String.valueOf(info.bookId))
                            .setSerial4(response == null ? "" : response.sourceVersion).send();

                    ActivityHandlerHolder.getListener().handle(activity, info.bookDetailsHref);
                    if (listener != null) listener.onBookClick(info);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vh.booksAdapter.setClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // AppUtils gates repeated cover taps with a key taken from the pager and a value
                // of 1000; a refused tap is tracked but opens nothing.
                if (!AppUtils.isFrameEnabled(vh.booksPager.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ProtocolData.Response_400262_BookInfo info = (ProtocolData.Response_400262_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (info == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // realPosition was stored on the cover by ViewHolder.bindData and is compared with
                // the pager's current item to find how many pages away the tapped cover is.
                int current = (int) v.getTag(R.id.style_click_position);
                int scrollCount = Math.abs(current - vh.booksPager.getCurrentItem());

                if (scrollCount > 0) {
                    // scroll the tapped cover into the center first, then open it
                    vh.booksPager.setCurrentItem(current, true);
                    // The delay grows by 200 ms per page of distance, so a cover two pages from
                    // the centre scrolls in and opens after 400 ms.
                    vh.booksPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityHandlerHolder.getListener().handle(activity, info.bookDetailsHref);
                            if (listener != null) {
                                listener.onBookClick(info);
                            }
                        }
                    }, (long) (scrollCount * 200));
                } else {
                    ActivityHandlerHolder.getListener().handle(activity, info.bookDetailsHref);
                    if (listener != null) {
                        listener.onBookClick(info);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        NetWriter netWriter = new NetWriter();
        netWriter.append("bookid", bookId);
        String url = netWriter.url(400262);

        NetDataManager netDataManager = new NetDataManager();
        final ContentValues params = new ContentValues();
        params.put("bookid", bookId);
        // The same cacheName is passed to the pull and to the fallback's loadFromFile, so both
        // refer to one cache entry.
        final String cacheName = netDataManager.buildCacheName(DataSourceType.ACT, 400262, null, params, ProtocolData.Response_3703.class);

        netDataManager.submitPullIfExpired(DataSourceType.ACT, 400262, url, ProtocolData.Response_400262.class, null, cacheName, new DataListener<ProtocolData.Response_400262>() {
            @Override
            public void onPulled(int tasK, ProtocolData.Response_400262 data, DataResult piece) {
                // Cancels the fallback before binding, so it cannot run after the network has
                // answered.
                cancelTimeout();
                onDataLoaded(bookId, data);
            }

            @Override
            public void onError(int type, int errorCode, DataResult netResult) {
            }

            @Override
            public void onException(int type, int resId, DataResult netResult, Throwable error) {
                DataListenerHelper.notifyException(this, type, resId, netResult, error);
            }
        }, true);


        // falls back to the cached response if the network has not answered within 2 seconds
        pendingTimeout = new Runnable() {
            @Override
            public void run() {
                if (dataLoaded) {
                    return;
                }
                // Returns null when nothing is cached under cacheName, and in that case the
                // placeholders remain.
                ProtocolData.Response_400262 data = netDataManager.loadFromFile(DataSourceType.ACT, ProtocolData.Response_400262.class, cacheName);
                if (data != null) {
                    onDataLoaded(bookId, data);
                }
            }
        };
        // Posted on the application-wide handler rather than a view, which is why onDismiss has to
        // cancel it.
        ApplicationInit.mainHandler.postDelayed(pendingTimeout, 2000);
    }

    private void bindBooks(List<ProtocolData.Response_400262_BookInfo> list) {
        ExitReadingViewHolder holder = getViewHolder();
        holder.booksAdapter.setDataArray(list);
        // Starts at the adapter's middle index rather than 0, leaving pages to scroll to on both
        // sides while the adapter is in unlimited mode.
        holder.booksPager.setCurrentItem(holder.booksAdapter.getMidIndex(), false);
    }

    private void bindBookInfo(ProtocolData.Response_400262_BookInfo info) {
        getViewHolder().authorText.setText(info.authorName);
        getViewHolder().bookNameText.setText(info.bookName);
        getViewHolder().descText.setText(info.introduce);
        getViewHolder().descText.setTag(R.id.style_click_wrap_data, info);
        getViewHolder().confirmButton.setTag(R.id.style_click_wrap_data, info);
    }

    private void onDataLoaded(String bookId, ProtocolData.Response_400262 data) {
        // Stored before the checks, so even a failed or late response updates the sourceVersion
        // used in reports.
        response = data;
        ExitReadingViewHolder vh = getViewHolder();
        if (vh == null) {
            return;
        }
        if (dataLoaded) {
            return;
        }

        // Only resultState 10000 counts as success; otherwise dataLoaded stays false, so the other
        // source can still supply the books.
        if (data != null && data.resultState == 10000) {
            dataLoaded = true;
            bindBooks(data.books);
            vh.authorMask.setVisibility(View.GONE);
            vh.descMask.setVisibility(View.GONE);
        }
    }

    private void reportBookExposure(ProtocolData.Response_400262_BookInfo info) {
        // Entries without a details link, such as the blank placeholders, are not reported.
        if (TextUtils.isEmpty(info.bookDetailsHref)) {
            return;
        }
        // Posting defers the report to a later pass of the UI thread; any exception from building
        // or sending it is only printed.
        getViewHolder().authorText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList nodeArray = new ArrayList<>();
                    nodeArray.add(TrackPositionHelper.buildPositionJsonWithModule(50010500L, info.bookId + "", info.bookName));
                    AnalyticsReporter.reportExposureWithTime(50010500L, nodeArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can be called repeatedly; after the first call pendingTimeout is null and nothing else
     * happens.
     */
    private void cancelTimeout() {
        if (pendingTimeout != null) {
            ApplicationInit.mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }

    ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.exit_reading_layout, null);
    }

    @Override
    protected ExitReadingViewHolder createViewHolder() {
        return new ExitReadingViewHolder();
    }

    @Override
    protected void onDismiss() {
        cancelTimeout();
        super.onDismiss();
    }

    /**
     * Opts out of BottomPopup's automatic dismissal.
     */
    @Override
    protected boolean canAutoDismiss() {
        return false;
    }

    public interface BookActionListener {
        void onBookClick(ProtocolData.Response_400262_BookInfo info);

        void onCancel();
    }

    public class ExitReadingViewHolder implements BottomPopup.BottomPopupHolder {
        public TextView titleText, bookNameText, authorText, descText;
        public ImageView authorMask, descMask;
        public ViewPager2 booksPager;
        BooksAdapter booksAdapter;
        public View cancelButton, confirmButton;

        @Override
        public void bind(View root) {
            Context context = root.getContext();
            authorText = root.findViewById(R.id.author);
            bookNameText = root.findViewById(R.id.book_name);

            // Only on API levels 20 to 22 the book name gets a minimum height of 45 dp.
            if (Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT < 23) {
                bookNameText.setMinHeight(AppUtils.getFrameDpInt(45f));
            }

            descText = root.findViewById(R.id.desc);
            descMask = root.findViewById(R.id.desc_mask);
            authorMask = root.findViewById(R.id.book_author_mask);
            titleText = root.findViewById(R.id.title);
            cancelButton = root.findViewById(R.id.cancel);
            confirmButton = root.findViewById(R.id.confirm);
            booksPager = root.findViewById(R.id.books);
            booksAdapter = new BooksAdapter(context);
            booksAdapter.setUnlimited(true);
            booksPager.setAdapter(booksAdapter);
            booksPager.setPageTransformer(booksAdapter);
            booksPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

            // When the root belongs to an activity, the pager is widened to the full screen width
            // so side covers can show across the screen.
            Activity activity = ActivityUtils.getActivity(root);
            if (activity != null) {
                booksPager.getLayoutParams().width = AppUtils.getScreenSize(activity)[0];
            }

            boolean isNight = ReadSettings.getInstance().isNightMode();
            // Night mode applies tag set 0 and day mode applies set 1; BooksAdapter.ViewHolder
            // uses the same mapping.
            ViewTagBinder.applyTagsRecursive(root, isNight ? 0 : 1);

            // The confirm button background is a left-to-right two-colour gradient whose colours
            // depend on night mode.
            GradientDrawable gradientDrawable = DrawableFactory.createGradientDrawableStroked(context,
                    new int[]{Color.parseColor(isNight ? "#6378ff" : "#5464d0"), Color.parseColor(isNight ? "#75aaff" : "#638cd3")},
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0,
                    0,
                    AppUtils.getFrameDpInt(19f));
            ViewCompat.setBackground(confirmButton, gradientDrawable);
        }
    }

    public static class BooksAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_400262_BookInfo, BooksAdapter.ViewHolder>
            implements ViewPager2.PageTransformer {
        private View.OnClickListener clickListener;

        public BooksAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.layout_exit_read_book, parent, false);
            ViewHolder viewHolder = new ViewHolder(root);
            // The listener is read here when each holder is created, so only holders created after
            // setClickListener receive it.
            viewHolder.cover.setOnClickListener(clickListener);
            return viewHolder;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages without a holder tag are left untransformed.
            ViewHolder vh = (ViewHolder) page.getTag(R.id.style_view_holder);
            if (vh == null) {
                return;
            }
            View parent = (View) page.getParent();
            // Uses the parent's width once it has been laid out, and the cached screen width
            // before that.
            int screenWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : AppUtils.getScreenSizeCached()[0];
            int width = vh.cover.getWidth();
            int height = vh.cover.getHeight();

            vh.cover.setPivotY(height / 2);
            // Scale shrinks linearly with distance from the centre and stops at 0.87: position 0
            // gives 1.0, 0.5 gives 0.935, and 1 or beyond gives 0.87.
            float pivotScale = Math.min(1.0f, Math.abs(position) > 1 ? 0.87f : 1 - Math.abs(position) * 0.13f);
            vh.cover.setScaleY(pivotScale);

            // The horizontal pivot moves toward the side nearest the centre: position 0 gives 0.5,
            // 0.5 gives 0, and -0.5 gives 1, so side covers shrink toward the middle cover.
            float pivotX = MathUtils.clamp(0.5f - position, 0f, 1f);
            vh.cover.setPivotX(pivotX * width);
            vh.cover.setScaleX(pivotScale);

            // This simplifies to position × (screenWidth − width). With a 1080 px page and a 300
            // px cover at position 1, the translation is −780, pulling a page that would sit 1080
            // px away in to 300 px, directly beside the centre cover.
            float left = position * screenWidth - ((width / 2 + (position - 0.5f) * width));

            // For position 0 the direction is fixed at 1, which avoids dividing by zero.
            float direction = position == 0 ? 1f : Math.abs(position) / position;
            // Beyond one page, each cover is pulled another 13% of the cover width per extra page
            // toward the centre, closing the gaps that the 0.87 scale leaves; at position 2 with a
            // 300 px cover that adds 39 px.
            float translateX = Math.abs(position) <= 1 ? 0 : width * 0.13f * (Math.abs(position) - 1) * direction;
            page.setTranslationX(-(left + translateX));

            Drawable background = vh.cover.getBackground();
            if (background != null) {
                // Background alpha fades from 255 at the centre to 0 at one page away; position
                // 0.5 gives 127.
                background.setAlpha((int) (255 * MathUtils.clamp(1 - Math.abs(position), 0f, 1f)));
            }
        }

        public static class ViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_400262_BookInfo> {
            public ImageView cover;

            public ViewHolder(View root) {
                super(root);
                cover = root.findViewById(R.id.book_cover);
                ViewTagBinder.applyTagsRecursive(root, !ReadSettings.getInstance().isNightMode() ? 1 : 0);
            }

            @Override
            public void bindData(ProtocolData.Response_400262_BookInfo data, int position, int realPosition) {
                // Shows the default cover until the image at imgUrl has loaded.
                DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl, R.drawable.default_cover, cover);
                cover.setTag(R.id.style_click_wrap_data, data);
                // The data and realPosition tags are what the adapter's click listener reads to
                // open the book and to work out the scroll distance.
                cover.setTag(R.id.style_click_position, realPosition);
            }

            /**
             * The two-argument overload binds nothing; only the three-argument form fills the
             * cover.
             */
            @Override
            public void bindData(ProtocolData.Response_400262_BookInfo data, int position) {

            }
        }

    }
}
