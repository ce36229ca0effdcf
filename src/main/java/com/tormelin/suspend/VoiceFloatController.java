/*
 * Keeps a small floating window over the app showing the book name, cover and playback progress
 * carried by media broadcasts. The receiver registered at construction handles three actions.
 * Progress builds the window on first use through ensureProgressHolder and createFloatView, shows
 * it and refreshes FloatViewHolder; close removes the window; hide hides the suspending view. The
 * window is a SuspendingView wrapping the inflated layout, added to the WindowManager, and onShow
 * and onHide show the float view opposite to it. A tap either restores the suspending view or
 * dispatches the last action URL, and destroy removes the window and both registrations.
 */
package com.tormelin.suspend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.util.ActivityUtils;
import com.tormelin.bookshelf.SuspendingView;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.bitmaps.RegionCropProcessor;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.home.AdvManager;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.realvoice.receiver.MediaPlayReceiver;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VoiceFloatController extends SuspendingViewBase implements
        SuspendingView.SuspendingListener {

    private Context context;
    /**
     * Supplies the window token used in createFloatView. Without an attached token, the window
     * falls back to TYPE_APPLICATION.
     */
    private View anchorView;
    /**
     * Checked in showFloatView: while it reports an ad showing, the window is not made visible.
     */
    private AdvManager homeFragment;
    private SuspendingView suspendingView = null;
    private WindowManager windowManager = null;
    private View floatView;
    /**
     * Null until ensureProgressHolder builds the window, and cleared together with it in
     * removeFloatView.
     */
    FloatViewHolder progressHolder;
    /**
     * The last non-empty NDACTION from a progress broadcast; a tap on the window dispatches it.
     */
    String ndAction;
    /**
     * 点击事件监听
     */
    private OnClickListener floatClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // While the suspending view reports itself showing, a tap only restores it. Otherwise
            // the tap opens ndAction through NdActionDispatcher, using the activity that hosts the
            // clicked view.
            boolean isTuckTo = suspendingView != null && suspendingView.isShowing();
            if(isTuckTo) {
                suspendingView.restore();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Activity activity = ActivityUtils.getActivity(v);
            if (activity != null) {
                NdActionDispatcher.create(activity).dispatchUrl(ndAction, true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private MediaPlayReceiver mediaReceiver = new MediaPlayReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A progress broadcast builds the window on first use, tries to show it, then
            // refreshes the title, cover and progress.
            if (action.equals(MediaPlayReceiver.ACTION_PROGRESS)) {
                intent.getStringExtra("KEY_BOOK_ID");
                String actionTemp = intent.getStringExtra("NDACTION");
                // An empty NDACTION keeps the previous action, so the tap target survives
                // broadcasts that omit it.
                if (!TextUtils.isEmpty(actionTemp))
                    ndAction = actionTemp;
                String coverUrl = intent.getStringExtra("IMG");
                String name = intent.getStringExtra("book_name");

                int nowTime = intent.getExtras().getInt("now_time", 0);
                int totalTime = intent.getExtras().getInt("total_time", 0);

                // ensureProgressHolder creates the window and holder together. If creation fails
                // both stay null and the update below is skipped.
                if (null == progressHolder) {
                    ensureProgressHolder();
                }
                showFloatView();
                if (null != progressHolder) {
                    progressHolder.update(name, coverUrl, nowTime, totalTime);
                }

            } else if (action.equalsIgnoreCase(MediaPlayReceiver.ACTION_CLOSE)) {
                // Close removes the window entirely, so the next progress broadcast builds a fresh
                // one.
                removeFloatView();
            } else if (action.equalsIgnoreCase(Changdu.HIDE_ACTION)) {
                if (null != suspendingView) {
                    // Hide only hides the suspending view and keeps the window for later.
                    suspendingView.hide();
                }
            }
        }
    };

    public VoiceFloatController(Changdu activity, View anchorView, AdvManager fragmentContext) {
        this.context = activity;
        this.anchorView = anchorView;
        this.homeFragment = fragmentContext;
        // The constructor registers with SuspendingViewManager and, through init, the broadcast
        // receiver. destroy undoes both and also removes the window.
        SuspendingViewManager.getInstance().register(this);

        init();
    }

    private void createFloatView() {
        try {
            // Keeps one window per controller. Both fields are cleared together in
            // removeFloatView, or when building the window fails.
            if (floatView != null || suspendingView != null) {
                return;
            }
            floatView = LayoutInflater.from(context).inflate(R.layout.voicefloatlayout, null);
            //浮窗点击事件
            floatView.setOnClickListener(floatClickListener);

            // Uses a panel tied to anchorView's window token when the view is attached, otherwise
            // a plain application window.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            if(anchorView != null && anchorView.getWindowToken() != null){
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                params.token = anchorView.getWindowToken();
            }else{
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch modal, so key input stays with the activity below and
            // touches outside the window pass through. The no-limits flag lets the window extend
            // past the screen edges.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            // With bottom-right gravity, x and y are offsets from the right and bottom edges, so
            // the y from getPositionY lifts the window above the bottom.
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            suspendingView = new SuspendingView(context, windowManager, params, this);

            suspendingView.addView(floatView);
            // The suspending view is hidden before the window is added, so it only appears once
            // showFloatView makes it visible.
            hideFloatView();

            params.x = 0;
            params.y = getPositionY();

            windowManager.addView(suspendingView, params);
        } catch (Throwable e) {
            e.printStackTrace();
            suspendingView = null;
            floatView = null;
        }
    }

    private void init() {
        registerReceiver();
        // Provides the WindowManager that createFloatView adds to and removeFloatView removes
        // from.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int getCollapsedWidth() {
        // Returns 70 percent of the float view's current width, so a 200 px view gives 140.
        // floatView must already exist.
        return (int) (floatView.getWidth() * 0.7f);
    }

    @Override
    public void setAlpha(float alpha) {
        if(floatView != null) {
            if(Build.VERSION.SDK_INT >= 11){
                floatView.setAlpha(alpha);
            }
        }
    }

    @Override
    public int getPositionY() {
        // offsetY from SuspendingViewBase plus a 50 dp margin. It is used both when the window is
        // added and when updatePosition moves it back.
        return offsetY + AppUtils.getFrameDpInt(50);
    }

    @Override
    public void onShow() {
        // onShow and onHide are inverses: the float view hides when onShow arrives and comes back
        // through showFloatView's checks on onHide.
        super.onShow();

        hideFloatView();
    }

    @Override
    public void onHide() {
        super.onHide();

        showFloatView();
    }

    public void ensureProgressHolder() {
        // Builds the holder only alongside a newly created window. If the window already exists,
        // the holder made with it is kept.
        if (null == floatView) {
            createFloatView();
            if (null != floatView) {
                progressHolder = new FloatViewHolder(floatView);
            }
        }
    }

    public void removeFloatView() {
        if (null != suspendingView && null != windowManager) {
            try {
                // A failing removeView is only logged and the references are cleared anyway, so a
                // later progress broadcast rebuilds the window.
                windowManager.removeView(suspendingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            suspendingView = null;
            floatView = null;
            progressHolder = null;
        }
    }

    public void resetSuspendView() {
        if (suspendingView != null) {
            suspendingView.hide();
        }
    }

    public void hideFloatView() {
        if (null != suspendingView) {
            suspendingView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        // Returns false when no window has been created.
        return suspendingView != null ? suspendingView.isShowing() : false;
    }

    public void destroy() {
        // Order: remove the window, leave SuspendingViewManager, then stop receiving broadcasts.
        removeFloatView();
        SuspendingViewManager.getInstance().unregister(this);
        unregisterReceiver();
    }

    public void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MediaPlayReceiver.ACTION_PROGRESS);
            intentFilter.addAction(MediaPlayReceiver.ACTION_CLOSE);
            intentFilter.addAction(Changdu.HIDE_ACTION);
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // these actions to it.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(mediaReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mediaReceiver, intentFilter);
            }
        } catch (Throwable e) {
            // Registration errors are only logged, and the controller then receives no broadcasts.
            Logger.printException(e);
        }
    }

    public void showFloatView() {
        // Three guards apply. Nothing is shown while an ad is up or while the inherited visible
        // flag is set, and visibility changes only when a suspending view exists and is not
        // already visible.
        if (null != homeFragment && homeFragment.isAdShowing()) {
            return;
        }
        if (visible)
            return;
        if ((suspendingView != null) && (suspendingView.getVisibility() != View.VISIBLE)) {
            suspendingView.setVisibility(View.VISIBLE);
            // 将View重新定位回原来位置
            updatePosition();
        }
    }

    public void unregisterReceiver() {
        try {
            if (null != context) {
                // unregisterReceiver throws when the receiver is not registered. Catching it lets
                // destroy run after a failed registration or more than once.
                context.unregisterReceiver(mediaReceiver);
            }
        } catch (Throwable e) {
            Logger.printException(e);
        }
    }

    public void updatePosition() {
        if (null == suspendingView) {
            return;
        }
        // Moves the window to x offset 0 from the right edge and the current getPositionY height.
        suspendingView.moveTo(0, getPositionY());
    }

    /**
     * Binds the cover, title and progress views inside floatView. It remembers the last cover URL
     * so repeated broadcasts do not reload the same image.
     */
    class FloatViewHolder {
        private TextView bookNameView;
        private RoundedImageView headerImage;
        private TextView progressText;
        private ClipDrawable progressDrawable;

        String bookName;
        String coverUrl;

        IDrawablePullover imagePuller = DrawablePulloverHolder.getPuller();

        public FloatViewHolder(View parentView) {
            headerImage = (RoundedImageView) parentView.findViewById(R.id.header_img);
            headerImage.setBorderWidth(2);
            headerImage.setOval(true);
            headerImage.setBorderColor(ColorStateList.valueOf(Color.WHITE));
            bookNameView = (TextView) parentView.findViewById(R.id.book_name);
            progressText = (TextView) parentView.findViewById(R.id.string_pro);
            View progressBg = parentView.findViewById(R.id.bg_pro);
            // The progress background must be a LayerDrawable with a clip layer; setProgress
            // drives the filled portion through that layer's level.
            LayerDrawable layerDrawable = (LayerDrawable) progressBg.getBackground();
            progressDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip);
        }

        /**
         * Treats duration as seconds and drops whole hours. For example, 3725 leaves 125, giving
         * minute 2 and second 5, which formats as 02:05.
         */
        private String formatTime(int duration) {
            StringBuffer durationText = new StringBuffer();
            int temp = duration % 3600;
            int minute = temp / 60;
            durationText.append(minute < 10 ? "0" + minute + ":" : minute + ":");
            int second = temp % 60;
            durationText.append(second < 10 ? "0" + second : "" + second);
            return durationText.toString();
        }

        public void loadCover(String imageUrl) {
            // Skips empty URLs and the URL requested last, compared ignoring case. coverUrl is
            // updated as soon as the request is issued, not when the image arrives.
            if (!TextUtils.isEmpty(imageUrl)
                    && !imageUrl.equalsIgnoreCase(coverUrl)) {
                imagePuller.pullDrawable(context, imageUrl,
                        R.drawable.default_cover,
                        AppUtils.getFrameDpInt(40),
                        AppUtils.getFrameDpInt(40),
                        new IDrawablePullover.PullCallbackAdapter() {
                            @Override
                            public void onBitmapLoaded(int id, Bitmap origin, String url) {
                                // top is 30 percent of the height, and size is the smaller of 70
                                // percent of the height and the width. For a 100 by 200 bitmap
                                // that gives top 60 and size 100, the values handed to
                                // RegionCropProcessor.
                                int top = origin.getHeight() * 3 / 10;
                                int size = Math.min(origin.getHeight() * 7 / 10, origin.getWidth());
                                Bitmap result = new RegionCropProcessor(0, top, size, size).process(origin);
                                headerImage.setImageBitmap(result);
                            }
                        });
                coverUrl = imageUrl;
            }
        }

        public void setBookName(String name) {
            if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(bookName)) {
                bookNameView.setText(name);
            }
        }

        public void setProgress(int now, int total) {
            StringBuilder progressBuilder = new StringBuilder();
            progressBuilder.append(formatTime(now));
            progressBuilder.append(" / ");
            progressBuilder.append(formatTime(total));
            progressText.setText(progressBuilder.toString());

            // ClipDrawable levels run from 0 to 10000, so now/total is scaled and clamped. For
            // example, 90 of 360 seconds shows 01:30 / 06:00 and level 2500, a quarter filled.
            // With total 0, a positive now makes the float division infinite and the result clamps
            // to 10000, while 0/0 is NaN and casts to 0.
            int level = (int) ((float) now / total * 10000);

            if (level > 10000) {
                level = 10000;
            }

            if (level < 0)
                level = 0;

            progressDrawable.setLevel(level);
        }

        public void update(String name, String coverUrl, int now, int total) {
            // Applies cover, title and progress in turn. The first two ignore empty values and the
            // cover also skips a repeated URL, while progress is always redrawn.
            loadCover(coverUrl);
            setBookName(name);
            setProgress(now, total);

        }

    }

}
